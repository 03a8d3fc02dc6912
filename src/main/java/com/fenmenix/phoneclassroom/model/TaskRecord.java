/*
 * Maps one row of the ORMLite table TaskRecord, a user's study record for a task, keyed by a
 * caller-supplied taskRecordId. The constructor fills the ids, title, time range, task category
 * type, progress code, exam state and study progress. activityId, categoryId, recordCreatedTime,
 * validState, progressType, taskType, validDate, paymentURL and needAuth come only from setters.
 * The int codes are read against the static constants below, which are named after the columns
 * they describe: Type for type, ProgressCode for progressCode, ExamRecordState for examRecordState
 * and TASK_TYPE for taskType.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name: TaskRecord<br>
 * Description: 存储学习记录实体
 */
@DatabaseTable(tableName = "TaskRecord")
public class TaskRecord
{
    /**
     * Leaves every column that has no parameter at 0 or null. Because activityId, categoryId,
     * recordCreatedTime, validState, progressType and validDate are primitive non-null columns, a
     * record saved straight from here stores 0 in each of them.
     */
    public TaskRecord(long taskRecordId, long userId, String title, long startTime, long endTime, int type, int progressCode, int examRecordState, float studyProgress)
    {
        super();
        this.taskRecordId = taskRecordId;
        this.userId = userId;
        this.title = title;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.progressCode = progressCode;
        this.examRecordState = examRecordState;
        this.studyProgress = studyProgress;
    }

    /**
     * No-argument constructor, which ORMLite needs in order to instantiate rows it reads back.
     */
    public TaskRecord()
    { }

    public long getTaskRecordId()
    {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId)
    {
        this.taskRecordId = taskRecordId;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getActivityId()
    {
        return activityId;
    }

    public void setActivityId(long activityId)
    {
        this.activityId = activityId;
    }

    public long getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(long categoryId)
    {
        this.categoryId = categoryId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getRecordCreatedTime()
    {
        return recordCreatedTime;
    }

    public void setRecordCreatedTime(long recordCreatedTime)
    {
        this.recordCreatedTime = recordCreatedTime;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getProgressCode()
    {
        return progressCode;
    }

    public void setProgressCode(int progressCode)
    {
        this.progressCode = progressCode;
    }

    public int getValidState()
    {
        return validState;
    }

    public void setValidState(int validState)
    {
        this.validState = validState;
    }

    public int getProgressType()
    {
        return progressType;
    }

    public void setProgressType(int progressType)
    {
        this.progressType = progressType;
    }

    public int getExamRecordState()
    {
        return examRecordState;
    }

    public void setExamRecordState(int examRecordState)
    {
        this.examRecordState = examRecordState;
    }

    public float getStudyProgress()
    {
        return studyProgress;
    }

    public void setStudyProgress(float studyProgress)
    {
        this.studyProgress = studyProgress;
    }

    public int getTaskType()
    {
        return taskType;
    }

    public void setTaskType(int taskType)
    {
        this.taskType = taskType;
    }

    public long getValidDate()
    {
        return validDate;
    }

    public void setValidDate(long validDate)
    {
        this.validDate = validDate;
    }

    public String getPaymentURL()
    {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL)
    {
        this.paymentURL = paymentURL;
    }

    public int getNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(int needAuth) {
        this.needAuth = needAuth;
    }

    @Override
    public String toString()
    {
        // Single-line debug form listing every column, with the String fields wrapped in quotes.
        return "TaskRecord{" +
                "taskRecordId=" + taskRecordId +
                ", userId=" + userId +
                ", activityId=" + activityId +
                ", categoryId=" + categoryId +
                ", title='" + title + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", recordCreatedTime=" + recordCreatedTime +
                ", type=" + type +
                ", progressCode=" + progressCode +
                ", validState=" + validState +
                ", progressType=" + progressType +
                ", examRecordState=" + examRecordState +
                ", studyProgress=" + studyProgress +
                ", validDate=" + validDate +
                ", paymentURL='" + paymentURL + '\'' +
                ", taskType=" + taskType + '\'' +
                ", needAuth='" + needAuth + '\'' +
                '}';
    }

    /**
     * 我的任务类型常量： 0-已分配的任务(任务已分派给我学习) 1-他评(我管理的学员申请的任务)  2-管评(我管理的学员已分派的任务)
     */
    public static final int TASK_TYPE_MINE=0;
    /**
     * Meant for the taskType column, which is nullable and not set by the constructor, so a record
     * built there reads 0, the same as TASK_TYPE_MINE.
     */
    public static final int TASK_TYPE_OTHER_ASSESS=1;
    public static final int TASK_TYPE_MANAGER_ASSESS=2;

    /**
     * 学习记录的状态常量： 0-未开始 1-准备 2-开始 3-退训状态 4-超时 5-完成
     */
    public static final int ProgressCode_NoStart = 0;
    /**
     * Same 0 to 5 scale as TaskUnitRecord's ProgressCode constants and TaskElementRecord's Wait to
     * Finish codes, so a progressCode of 5 is Finish at all three levels.
     */
    public static final int ProgressCode_Ready = 1;
    public static final int ProgressCode_Start = 2;
    public static final int ProgressCode_Quit = 3;
    public static final int ProgressCode_TimeOut = 4;
    public static final int ProgressCode_Finish = 5;

    /**
     * 任务类别常量： 1-强制类任务 2-非强制类任务 3-申请类任务
     */
    public static final int Type_Force = 1;
    /**
     * type holds one of these three; 0, the Java default, matches none of them.
     */
    public static final int Type_NoForce = 2;
    public static final int Type_Apply = 3;

    /**
     * 考试状态： 0-未开始或无考试 1-考试开始 2-考试完成
     */
    public static final int ExamRecordState_NoStart = 0;
    /**
     * 0 covers both an exam not yet started and a task with no exam, so a value of 0 alone does
     * not show whether an exam exists.
     */
    public static final int ExamRecordState_Start = 1;
    public static final int ExamRecordState_Submited = 2;
    /**
     * Primary key supplied by the caller rather than generated; two records with the same id
     * address one row.
     */
    @DatabaseField(id = true)
    private long taskRecordId;
    @DatabaseField(canBeNull = false)
    private long userId;
    @DatabaseField(canBeNull = false)
    private long activityId;    // 活动Id
    @DatabaseField(canBeNull = false)
    private long categoryId;    // 任务Id
    @DatabaseField(canBeNull = false)
    private String title;
    /**
     * startTime and endTime are declared nullable but are primitive longs, so in memory they read
     * 0 when never set.
     */
    @DatabaseField(canBeNull = true)
    private long startTime;
    @DatabaseField(canBeNull = true)
    private long endTime;
    @DatabaseField(canBeNull = false)
    private long recordCreatedTime;
    @DatabaseField(canBeNull = false)
    private int type;
    @DatabaseField(canBeNull = false)
    private int progressCode;
    @DatabaseField(canBeNull = false)
    private int validState; // 任务有效状态 1-自主学习 2-限时学习
    @DatabaseField(canBeNull = false)
    private int progressType;
    @DatabaseField(canBeNull = false)
    private int examRecordState; // 考试结果状态 如果未考试，默认状态为0，有考试则根据考试的情况改变
    /**
     * Stored as a fraction, so 0.25f means a quarter of the task is done.
     */
    @DatabaseField(canBeNull = false)
    private float studyProgress; // 学习进度 (0 - 1)

    @DatabaseField(canBeNull = true)
    private int taskType; // 任务类型

    /**
     * 过期时间
     */
    @DatabaseField(canBeNull = false)
    private long validDate;

    /**
     * Both trailing columns are nullable and set only by their setters; as an int, needAuth reads
     * 0 when unset.
     */
    @DatabaseField(canBeNull = true)
    private String paymentURL;  //任务付款链接地址
    @DatabaseField(canBeNull = true)
    private int needAuth; // 任务是否需要身份证和真实姓名认证

}
