/*
 * ORMLite entity keeping a user's running record for one exam: the best score so far, the time of
 * the latest attempt, the number of attempts, whether a pass was reached and the total seconds
 * spent. The fields are only stored and returned here. Nothing ties them to one another, so
 * setting a new maxscore does not change passed, and raising examcount does not touch
 * lastExamTime. lastExamTime is the only nullable column, so a row can be saved before any attempt
 * time is known.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 新版继续教育考试：考试档案
 *
 */
@DatabaseTable(tableName = "RdpacRenewExamArchives")
public class RdpacRenewExamArchives {

    /**
     * 未通过
     */
    public static final int Default_Passed_N = 0;
    /**
     * 已通过
     */
    public static final int Default_Passed_Y = 1;

    /**
     * Assigned by the database on insert; it stays 0 until ORMLite creates the row.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private long userid;

    @DatabaseField(canBeNull = false)
    private long examid;

    /**
     * 当前最高成绩
     */
    @DatabaseField(canBeNull = false)
    private float maxscore;

    /**
     * 最近一次考试时间
     */
    @DatabaseField(canBeNull = true)
    private Date lastExamTime;

    /**
     * 考试次数
     */
    @DatabaseField(canBeNull = false)
    private int examcount;

    /**
     * 是否实际考试通过。
     * 0表示否，1表示是
     */
    @DatabaseField(canBeNull = false)
    private int passed;

    /**
     * 该试卷的总试用时长
     */
    @DatabaseField(canBeNull = false)
    private long totalExamSeconds;


    /**
     * No-argument constructor for ORMLite, which fills the fields when reading rows.
     */
    public RdpacRenewExamArchives() {
    }


    /**
     * Sets every column except id; only lastExamTime may be null when the row is saved.
     */
    public RdpacRenewExamArchives(long userid, long examid, float maxscore,
                                  Date lastExamTime, int examcount, int passed, long totalExamSeconds) {
        this.userid = userid;
        this.examid = examid;
        this.maxscore = maxscore;
        this.lastExamTime = lastExamTime;
        this.examcount = examcount;
        this.passed = passed;
        this.totalExamSeconds = totalExamSeconds;
    }

    /**
     * True only when passed equals Default_Passed_Y; 0 and any other stored value count as not
     * passed.
     */
    public boolean isPassed() {
        return this.passed == Default_Passed_Y;
    }


    /**
     * Puts each column on its own line; a missing lastExamTime prints as null.
     */
    @Override
    public String toString() {
        String info = "";
        info += "\nid = " + id;
        info += "\nuserid = " + userid;
        info += "\nexamid = " + examid;
        info += "\nmaxscore = " + maxscore;
        info += "\nlastExamTime = " + lastExamTime;
        info += "\nexamcount = " + examcount;
        info += "\npassed = " + passed;
        info += "\ntotalExamSeconds = " + totalExamSeconds;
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


    public long getExamid() {
        return examid;
    }


    public void setExamid(long examid) {
        this.examid = examid;
    }


    public float getMaxscore() {
        return maxscore;
    }


    public void setMaxscore(float maxscore) {
        this.maxscore = maxscore;
    }


    public Date getLastExamTime() {
        return lastExamTime;
    }


    public void setLastExamTime(Date lastExamTime) {
        this.lastExamTime = lastExamTime;
    }


    public int getExamcount() {
        return examcount;
    }


    public void setExamcount(int examcount) {
        this.examcount = examcount;
    }


    public int getPassed() {
        return passed;
    }


    public void setPassed(int passed) {
        this.passed = passed;
    }


    public long getTotalExamSeconds() {
        return totalExamSeconds;
    }


    public void setTotalExamSeconds(long totalExamSeconds) {
        this.totalExamSeconds = totalExamSeconds;
    }

}
