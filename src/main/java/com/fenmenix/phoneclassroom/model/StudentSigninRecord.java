/*
 * Stores one user's sign-in state for a sign-in activity in the StudentSigninRecord table. userId
 * keeps different users' rows apart. The lock flag and sign state are plain ints taken from the
 * constants at the top, and nothing here checks that a stored value is one of them. The short
 * constructor fills in the default state and the current time, then hands off to the full
 * constructor. Rows get a database-generated id.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 学生签到保存实体对象
 */
@DatabaseTable(tableName = "StudentSigninRecord")
public class StudentSigninRecord {
    //是否锁定
    public static final int IsLocked_Y = 1;
    /**
     * Values stored in isLocked.
     */
    public static final int IsLocked_N = 0;
    //签到状态
    //未签到
    public static final int SignState_NoSign = 0;
    //锁定
    public static final int SignState_SignLocked = 1;
    //签到
    public static final int SignState_Signed = 2;
    //多次签到
    public static final int SignState_SignMore = 3;
    //默认值
    public static final int SignState_Default = -1;

    //签到活动id
    @DatabaseField(canBeNull = false)
    private String activityId;

    //签到活动名称
    @DatabaseField(canBeNull = false)
    private String activityName;

    //是否锁定 1:锁定 0:解锁
    @DatabaseField(canBeNull = false)
    private int isLocked;

    //用户id 用于区分不同用户的签到数据进行存储
    @DatabaseField(canBeNull = false)
    private long userId;

    //签到状态 0:未签到 1:已签到(锁定) 2:已签到 3:多次签到
    @DatabaseField(canBeNull = false)
    private int signState;

    //签到时间
    @DatabaseField(canBeNull = true)
    private Date signDate;

    /**
     * Database-generated key, 0 until the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * No-arg constructor ORMLite uses when reading rows.
     */
    public StudentSigninRecord() {
    }

    public StudentSigninRecord(String activityId, String activityName, int isLocked, long userId) {
        // Uses SignState_Default (-1), which none of the 0 to 3 states in the signState comment
        // covers. It also stamps signDate with the construction time rather than a time supplied
        // by the caller.
        this(activityId, activityName, isLocked, userId, SignState_Default, new Date());
    }

    /**
     * Sets every field except id; signDate may be null because that column allows it.
     */
    public StudentSigninRecord(String activityId, String activityName, int isLocked, long userId, int signState, Date signDate) {
        this.activityId = activityId;
        this.activityName = activityName;
        this.isLocked = isLocked;
        this.userId = userId;
        this.signState = signState;
        this.signDate = signDate;
    }

    /**
     * Includes every field, id and signDate among them, each on its own line.
     */
    @Override
    public String toString() {
        String str = "";
        str += "\nid = " + id;
        str += "\nactivityId = " + activityId;
        str += "\nactivityName = " + activityName;
        str += "\nisLocked = " + isLocked;
        str += "\nuserId = " + userId;
        str += "\nsignState = " + signState;
        str += "\nsignDate = " + signDate;
        return str;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }
}
