/*
 * ORMLite entity recording that a user took part in a training activity, as a user id and activity
 * id pair. The columns declare no uniqueness, so storing the same pair twice gives two rows.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新版继续教育考试：参加过的培训活动
 *
 */
@DatabaseTable(tableName = "RdpacRenewExamActivityHistory")
public class RdpacRenewExamActivityHistory {
    /**
     * Generated by the database on insert; it stays 0 on an object not yet created.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private long userid;

    /**
     * 培训活动id
     */
    @DatabaseField(canBeNull = false)
    private long activityid;

    /**
     * No-argument constructor for ORMLite, which fills the fields when reading rows.
     */
    public RdpacRenewExamActivityHistory() {
    }

    public RdpacRenewExamActivityHistory(long userid, long activityid) {
        this.userid = userid;
        this.activityid = activityid;
    }

    @Override
    public String toString() {
        String info = "";
        info += "\nid = " + id;
        info += "\nuserid = " + userid;
        info += "\nactivityid = " + activityid;
        return info;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getActivityid() {
        return activityid;
    }

    public void setActivityid(long activityid) {
        this.activityid = activityid;
    }

}
