/*
 * Holds one user's entry for an elective task activity as a row in the YwylElectiveTask table. The
 * entry covers the activity id and name, its progress code, its start and end times, the task
 * record id and state, and the elective category id. The row key is a caller-supplied string
 * rather than a generated id, so it must be set before saving, and two objects with the same key
 * map to the same row. The class is Serializable, so instances can be serialized whole. All state
 * lives in plain fields with getters and setters.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "YwylElectiveTask")
public class YwylElectiveTask implements Serializable {

    /**
     * With id = true, this string is the table key and is not generated, so it must be set before
     * the row is created.
     */
    @DatabaseField(id = true)
    private String primaryKeyId;

    /**
     * 用户的id
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * A primitive long can never be null, so canBeNull = true has no effect here, and an unset
     * value is saved as 0.
     */
    @DatabaseField(canBeNull = true)
    private long taskRecordId;

    @DatabaseField(canBeNull = false)
    private long activityId;

    /**
     * The empty-string defaultValue becomes the column default in the table definition.
     */
    @DatabaseField(canBeNull = false, defaultValue = "")/*任务名字*/
    private String taskActivityName;


    @DatabaseField(canBeNull = false)
    private int activityProgressCode;/*活动状态*/

    /**
     * Like taskRecordId, the start and end times are primitives, so they are saved as 0 when never
     * set.
     */
    @DatabaseField(canBeNull = true)
    private long activityStartTime;

    @DatabaseField(canBeNull = true)
    private long activityEndTime;


    /**
     * 任务记录状态
     */
    @DatabaseField(canBeNull = false)
    private int taskRecordState;

    /**
     * 选修大的分类的id
     */
    @DatabaseField(canBeNull = false)
    private long electiveTaskCategoryId;

    public String getPrimaryKeyId() {
        return primaryKeyId;
    }

    public void setPrimaryKeyId(String primaryKeyId) {
        this.primaryKeyId = primaryKeyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId) {
        this.taskRecordId = taskRecordId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getTaskActivityName() {
        return taskActivityName;
    }

    public void setTaskActivityName(String taskActivityName) {
        this.taskActivityName = taskActivityName;
    }

    public int getActivityProgressCode() {
        return activityProgressCode;
    }

    public void setActivityProgressCode(int activityProgressCode) {
        this.activityProgressCode = activityProgressCode;
    }

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public int getTaskRecordState() {
        return taskRecordState;
    }

    public void setTaskRecordState(int taskRecordState) {
        this.taskRecordState = taskRecordState;
    }

    public long getElectiveTaskCategoryId() {
        return electiveTaskCategoryId;
    }

    public void setElectiveTaskCategoryId(long electiveTaskCategoryId) {
        this.electiveTaskCategoryId = electiveTaskCategoryId;
    }

    @Override
    public String toString() {
        // The text leaves out electiveTaskCategoryId.
        return "YwylElectiveTask{" +
                "primaryKeyId='" + primaryKeyId + '\'' +
                ", userId='" + userId + '\'' +
                ", taskRecordId=" + taskRecordId +
                ", activityId=" + activityId +
                ", taskActivityName='" + taskActivityName + '\'' +
                ", activityProgressCode=" + activityProgressCode +
                ", activityStartTime=" + activityStartTime +
                ", activityEndTime=" + activityEndTime +
                ", taskRecordState=" + taskRecordState +
                '}';
    }
}
