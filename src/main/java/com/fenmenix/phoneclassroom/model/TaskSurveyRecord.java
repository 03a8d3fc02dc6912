/*
 * Maps one row of the ORMLite table TaskSurveyRecord, a user's recorded attempt at a survey
 * element. The row holds the element's activity id, title and type together with the record id,
 * submit time, review link, progress code, attempt count and pass state. It declares no id column,
 * so ORMLite DAO calls that locate a row by id, such as update, refresh and deleteById, do not
 * apply to it. There is no explicit constructor; ORMLite uses Java's implicit no-argument one, and
 * every field starts at 0 or null until its setter runs.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Name: TaskSurveyRecord<br>
 * @Description: 保存问卷记录实体
 */
@DatabaseTable(tableName = "TaskSurveyRecord")
public class TaskSurveyRecord
{
    /**
     * userId is a String here, while TaskRecord, TaskUnitRecord and TaskElementRecord store it as
     * a long, so comparing users across these classes needs a conversion.
     */
    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public long getElementActivityId()
    {
        return elementActivityId;
    }

    public void setElementActivityId(long elementActivityId)
    {
        this.elementActivityId = elementActivityId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getElementType()
    {
        return elementType;
    }

    public void setElementType(int elementType)
    {
        this.elementType = elementType;
    }

    public long getRecordId()
    {
        return recordId;
    }

    public void setRecordId(long recordId)
    {
        this.recordId = recordId;
    }

    /**
     * The submit time is kept as a nullable String rather than a number, so it is stored in
     * whatever text form the caller supplies.
     */
    public String getRecordSubmitTime()
    {
        return recordSubmitTime;
    }

    public void setRecordSubmitTime(String recordSubmitTime)
    {
        this.recordSubmitTime = recordSubmitTime;
    }

    /**
     * Null on a new object until set, even though the column is non-null with an empty-string
     * default at the table level.
     */
    public String getRecordReviewLink()
    {
        return recordReviewLink;
    }

    public void setRecordReviewLink(String recordReviewLink)
    {
        this.recordReviewLink = recordReviewLink;
    }

    public int getRecordProgressCode()
    {
        return recordProgressCode;
    }

    public void setRecordProgressCode(int recordProgressCode)
    {
        this.recordProgressCode = recordProgressCode;
    }

    public int getCurrentTimes()
    {
        return currentTimes;
    }

    public void setCurrentTimes(int currentTimes)
    {
        this.currentTimes = currentTimes;
    }

    /**
     * The column is declared nullable, but the primitive int reads 0 in memory when no value was
     * set.
     */
    public int getExamRecordPassState()
    {
        return examRecordPassState;
    }

    public void setExamRecordPassState(int examRecordPassState)
    {
        this.examRecordPassState = examRecordPassState;
    }

    @Override
    public String toString()
    {
        // Single-line debug form listing every field, with the String fields wrapped in quotes.
        return "TaskSurveyRecord{" +
                "userId='" + userId + '\'' +
                ", elementActivityId=" + elementActivityId +
                ", title='" + title + '\'' +
                ", elementType=" + elementType +
                ", recordId=" + recordId +
                ", recordSubmitTime='" + recordSubmitTime + '\'' +
                ", recordReviewLink='" + recordReviewLink + '\'' +
                ", recordProgressCode=" + recordProgressCode +
                ", currentTimes=" + currentTimes +
                ", examRecordPassState=" + examRecordPassState +
                '}';
    }

    /**
     * 用户Id
     */
    @DatabaseField(canBeNull = false)
    private String userId;
    /**
     * 元素所属的ActivityId（对应问卷元素的id）
     */
    @DatabaseField(canBeNull = false)
    private long elementActivityId;
    /**
     * 元素标题
     */
    @DatabaseField(canBeNull = false)
    private String title;
    /**
     * 元素的类型
     */
    @DatabaseField(canBeNull = false)
    private int elementType;
    /**
     * 问卷记录ID
     */
    @DatabaseField(canBeNull = false)
    private long recordId;
    /**
     * 问卷提交时间（客户端）
     */
    @DatabaseField(canBeNull = true)
    private String recordSubmitTime;
    /**
     * 问卷记录回顾连接
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String recordReviewLink;
    /**
     * 问卷的完成状态
     */
    @DatabaseField(canBeNull = false)
    private int recordProgressCode;
    /**
     * 问卷的答题次数
     */
    @DatabaseField(canBeNull = false)
    private int currentTimes;

    /**
     * 考试是否及格
     */
    @DatabaseField(canBeNull = true)
    private int examRecordPassState;
}
