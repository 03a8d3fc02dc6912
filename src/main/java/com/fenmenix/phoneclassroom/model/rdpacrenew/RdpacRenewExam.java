/*
 * ORMLite entity for one continuing-education exam held for a user: which exam and training
 * activity it belongs to, its type, time, pass score, title, whether signing and going back are
 * allowed, and the agreement text. The yes/no settings are stored as ints, using the Default_
 * constants as 0 and 1 rather than booleans. An exam time of Default_ExamTime_Unlimited maps to
 * Default_ExamTime_Unlimited_Seconds, 60 * 60 * 24 = 86,400 seconds, which is one day. The
 * no-argument constructor lets ORMLite build objects when reading rows; the full constructor fills
 * every column except id. toString lists every column on its own line.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新版继续教育考试信息
 *
 */
@DatabaseTable(tableName = "RdpacRenewExam")
public class RdpacRenewExam {

    /**
     * allowBack is a plain int, so any other integer read from the database is kept as is; nothing
     * here limits it to these two values.
     */
    public static final int Default_AllowBack_No = 0;
    public static final int Default_AllowBack_Yes = 1;

    /**
     * 考试时间不限时
     */
    public static final int Default_ExamTime_Unlimited = 0;
    /**
     * 考试时间不限时 默认使用的最大秒值
     */
    public static final long Default_ExamTime_Unlimited_Seconds = 60 * 60 * 24;

    /**
     * needSign is a plain int as well; nothing here rejects values other than these two.
     */
    public static final int Default_NeedSign_No = 0;
    public static final int Default_NeedSign_Yes = 1;


    /**
     * Assigned by the database when ORMLite creates the row; a new object keeps 0 until then.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Each canBeNull = false column is created NOT NULL, so saving an instance whose title or
     * treaty is null fails; the numeric columns are primitives and can never be null.
     */
    @DatabaseField(canBeNull = false)
    private long userid;

    /**
     * 考试id
     */
    @DatabaseField(canBeNull = false)
    private long examid;

    /**
     * 培训活动id
     */
    @DatabaseField(canBeNull = false)
    private long activityid;

    /**
     * 考试类型
     */
    @DatabaseField(canBeNull = false)
    private int type;

    /**
     * 考试用时
     */
    @DatabaseField(canBeNull = false)
    private int time;

    /**
     * 及格分数
     */
    @DatabaseField(canBeNull = false)
    private float passscore;

    /**
     * 考试标题
     */
    @DatabaseField(canBeNull = false)
    private String title;

    /**
     * 是否需要签字。
     * 0 否，不需要；1 是，需要
     */
    @DatabaseField(canBeNull = false)
    private int needSign;
    /**
     * 是否允许返回：
     * 0 不允许，1 允许
     */
    @DatabaseField(canBeNull = false)
    private int allowBack;
    /**
     * 协议内容
     */
    @DatabaseField(canBeNull = false)
    private String treaty;


    public RdpacRenewExam() {
    }

    /**
     * Arguments follow the column order; title and treaty must be non-null for the row to be
     * saved.
     */
    public RdpacRenewExam(long userid, long examid, long activityid, int type, int time,
                          float passscore, String title, int needSign, int allowBack, String treaty) {
        this.userid = userid;
        this.examid = examid;
        this.activityid = activityid;
        this.type = type;
        this.time = time;
        this.passscore = passscore;
        this.title = title;
        this.needSign = needSign;
        this.allowBack = allowBack;
        this.treaty = treaty;
    }

    @Override
    public String toString() {
        String info = "";
        info += "\nid = " + id;
        info += "\nuserid = " + userid;
        info += "\nexamid = " + examid;
        info += "\nactivityid = " + activityid;
        info += "\ntype = " + type;
        info += "\ntime = " + time;
        info += "\npassscore = " + passscore;
        info += "\ntitle = " + title;
        info += "\nneedSign = " + needSign;
        info += "\nallowBack = " + allowBack;
        info += "\ntreaty = " + treaty;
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

    public long getActivityid() {
        return activityid;
    }

    public void setActivityid(long activityid) {
        this.activityid = activityid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getPassscore() {
        return passscore;
    }

    public void setPassscore(float passscore) {
        this.passscore = passscore;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNeedSign() {
        return needSign;
    }

    public void setNeedSign(int needSign) {
        this.needSign = needSign;
    }

    public int getAllowBack() {
        return allowBack;
    }

    public void setAllowBack(int allowBack) {
        this.allowBack = allowBack;
    }

    public String getTreaty() {
        return treaty;
    }

    public void setTreaty(String treaty) {
        this.treaty = treaty;
    }

}
