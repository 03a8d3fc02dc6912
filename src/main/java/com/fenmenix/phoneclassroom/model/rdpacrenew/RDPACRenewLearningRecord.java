/*
 * Maps a learning record for a server user to the RDPACRenewLearningRecord table. A row carries
 * the study state as a required number and as optional text, an optional time window, and the time
 * of the last reminder. The constructor fills everything except the local id and the reminder
 * time, which are set later.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 线上课堂学习记录(学习通知)，每个服务器用户一条
 *
 */
@DatabaseTable(tableName = "RDPACRenewLearningRecord")
public class RDPACRenewLearningRecord {

    /**
     * Generated by the database on insert. Until the record is saved it stays 0, so a caller
     * cannot use it to tell records apart before then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * 服务器用户id
     */
    @DatabaseField(canBeNull = false)
    private String serverUserId;

    /**
     * 学习状态
     */
    @DatabaseField(canBeNull = false)
    private int studyState;

    /**
     * 学习状态说明
     */
    @DatabaseField(canBeNull = true)
    private String studyStateString;

    /**
     * 开始时间
     */
    @DatabaseField(canBeNull = true)
    private Date startTime;

    /**
     * 结束时间
     */
    @DatabaseField(canBeNull = true)
    private Date endTime;

    /**
     * 上次提醒时间
     */
    @DatabaseField(canBeNull = true)
    private Date lastNoticTime;

    /**
     * ORMLite calls this empty constructor when it reads rows and then fills the fields itself.
     */
    public RDPACRenewLearningRecord() {
    }

    /**
     * The last reminder time is not a parameter, so it stays null until setLastNoticTime is
     * called. Both dates may be null because their columns allow it.
     */
    public RDPACRenewLearningRecord(String serverUserId, int studyState, String studyStateString,
                                    Date startTime, Date endTime) {
        this.serverUserId = serverUserId;
        this.studyState = studyState;
        this.studyStateString = studyStateString;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Dates print through Date.toString, and a null date prints as the word null.
     */
    @Override
    public String toString() {
        return "RDPACRenewLearningRecord{" +
                "id=" + id +
                ", serverUserId='" + serverUserId + '\'' +
                ", studyState=" + studyState +
                ", studyStateString='" + studyStateString + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", lastNoticTime=" + lastNoticTime +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerUserId() {
        return serverUserId;
    }

    public void setServerUserId(String serverUserId) {
        this.serverUserId = serverUserId;
    }

    public int getStudyState() {
        return studyState;
    }

    public void setStudyState(int studyState) {
        this.studyState = studyState;
    }

    public String getStudyStateString() {
        return studyStateString;
    }

    public void setStudyStateString(String studyStateString) {
        this.studyStateString = studyStateString;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getLastNoticTime() {
        return lastNoticTime;
    }

    public void setLastNoticTime(Date lastNoticTime) {
        this.lastNoticTime = lastNoticTime;
    }
}
