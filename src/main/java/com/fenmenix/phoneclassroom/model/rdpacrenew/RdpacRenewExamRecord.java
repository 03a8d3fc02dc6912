/*
 * An ORMLite-mapped row for one exam attempt. It ties the attempt to an exam activity, a user and
 * an archive, and stores the score, the seconds used, the start and end times, an integer pass
 * flag and a sequence number. The full constructor fills every column except id and sequenceNum.
 * The database generates id on insert, and sequenceNum must be set through its setter before
 * saving or it is stored as 0. isPassed reads the flag by comparing it with Default_Passed_Y.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Rows of this class are stored in the table named here, so renaming the class leaves existing
 * data in place.
 */
@DatabaseTable(tableName = "RdpacRenewExamRecord")
public class RdpacRenewExamRecord {

    /**
     * 测试通过的标识值
     */
    public static final int Default_Passed_Y = 1;

    /**
     * 测试未通过的标识值
     */
    public static final int Default_Passed_N = 0;

    /**
     * 自增长id，数据库主键
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * 测试活动id
     */
    @DatabaseField(canBeNull = false)
    private long examid;
    /**
     * 答题记录对用户id
     */
    @DatabaseField(canBeNull = false)
    private long userid;
    /**
     * 课程包id
     */
    @DatabaseField(canBeNull = false)
    private long archiveid;
    /**
     * 测试成绩
     */
    @DatabaseField(canBeNull = false)
    private float score;
    /**
     * 测试用去的时间（秒）
     */
    @DatabaseField(canBeNull = false)
    private long useSeconds;
    /**
     * 测试开始时间
     */
    @DatabaseField(canBeNull = false)
    private Date startTime;
    /**
     * 测试结束时间
     */
    @DatabaseField(canBeNull = true)
    private Date endTime;
    /**
     * 是否通过测试的标识位
     */
    @DatabaseField(canBeNull = false)
    private int passed;

    /**
     * 该答题记录在当前测试中的比对序号
     */
    @DatabaseField(canBeNull = false)
    private int sequenceNum;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows back.
     */
    public RdpacRenewExamRecord() {
    }

    /**
     * startTime must be non-null because its column rejects null, while endTime may be null for an
     * attempt that has not finished; id stays 0 until ORMLite assigns the generated key on create.
     */
    public RdpacRenewExamRecord(long examid, long userid, long archiveid,
                                float score, long useSeconds, Date startTime,
                                Date endTime, int passed) {
        this.userid = userid;
        this.examid = examid;
        this.archiveid = archiveid;
        this.score = score;
        this.useSeconds = useSeconds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.passed = passed;
    }

    /**
     * 是否通过测试的标识获取
     *
     * @return
     */
    public boolean isPassed() {
        // Only the exact value 1 counts as passed, so passed values of 0, 2 or -1 all return
        // false.
        return passed == Default_Passed_Y;
    }

    @Override
    public String toString() {
        // Each field goes on its own line after a leading newline, and a null startTime or endTime
        // prints as "null".
        String msg = "\nid = " + id;
        msg += "\nexamid = " + examid;
        msg += "\nuserid = " + userid;
        msg += "\narchiveid = " + archiveid;
        msg += "\nscore = " + score;
        msg += "\nuseSeconds = " + useSeconds;
        msg += "\nstartTime = " + startTime;
        msg += "\nendTime = " + endTime;
        msg += "\npassed = " + passed;
        // The compound assignment also yields the finished string, so the sequence number is
        // appended and returned in one step.
        return msg += "\nsequenceNum = " + sequenceNum;
    }

    /**
     * 获取测试记录的id
     *
     * @return
     */
    public long getId() {
        return id;
    }

    /**
     * 设置测试记录的id
     *
     * @param id
     */
    public void setId(long id) {
        // Changing id on an object read from the database makes later updates target a different
        // row.
        this.id = id;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public long getUserid() {
        return userid;
    }

    /**
     * 设置用户id
     *
     * @param userid
     */
    public void setUserid(long userid) {
        this.userid = userid;
    }

    /**
     * 获取测试id
     *
     * @return
     */
    public long getExamid() {
        return examid;
    }

    /**
     * 设置测试id
     *
     * @param examid
     */
    public void setExamid(long examid) {
        this.examid = examid;
    }

    /**
     * 获取测试是否通过的标识值。
     *
     * @return
     */
    public int getPassed() {
        return passed;
    }

    /**
     * 设置测试是否通过的标识值。
     *
     * @param passed
     */
    public void setPassed(int passed) {
        // Any int is accepted here, but isPassed treats every value other than Default_Passed_Y as
        // a fail.
        this.passed = passed;
    }

    /**
     * 获取课程包id
     *
     * @return
     */
    public long getArchiveid() {
        return archiveid;
    }

    /**
     * 设置课程包id
     *
     * @param archiveid
     */
    public void setArchiveid(long archiveid) {
        this.archiveid = archiveid;
    }

    /**
     * 获取成绩
     *
     * @return
     */
    public float getScore() {
        return score;
    }

    /**
     * 设置成绩
     *
     * @param score
     */
    public void setScore(float score) {
        this.score = score;
    }

    /**
     * 获取答题用时
     *
     * @return
     */
    public long getUseSeconds() {
        return useSeconds;
    }

    /**
     * 设置答题用时
     *
     * @param useSeconds
     */
    public void setUseSeconds(long useSeconds) {
        this.useSeconds = useSeconds;
    }

    /**
     * 获取测试开始的时间
     *
     * @return
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * 设置测试开始的时间
     *
     * @param startTime
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取测试结束的时间
     *
     * @return
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * 设置测试结束的时间
     *
     * @param endTime
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns 0 for records built with the full constructor until setSequenceNum has been called.
     */
    public int getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }
}
