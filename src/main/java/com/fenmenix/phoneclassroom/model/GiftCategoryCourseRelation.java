/*
 * Maps one row of the GiftCategoryCourseRelation table. Each row holds three ids: a task activity
 * record, a category and the owning user's server id. Only the implicit no-argument constructor
 * exists, so a new row is filled through setters before saving, and ORMLite creates instances the
 * same way when reading.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 学习卡分类与任务活动记录(课程)的关联，按用户保存。
 */
@DatabaseTable(tableName = "GiftCategoryCourseRelation")
public class GiftCategoryCourseRelation {
    /**
     * Generated by the database on insert, so leave it at 0 when saving a new row.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private long taskActivityRecordId;//任务活动记录ID
    @DatabaseField(canBeNull = false)
    private long categoryId;//分类ID
    /**
     * Stored as text, unlike the two numeric ids, and it may not be null.
     */
    @DatabaseField(canBeNull = false)
    private String userId;//用户服务器ID

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskActivityRecordId() {
        return taskActivityRecordId;
    }

    public void setTaskActivityRecordId(long taskActivityRecordId) {
        this.taskActivityRecordId = taskActivityRecordId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "GiftCategoryCourseRelation{" +
                "id=" + id +
                ", taskActivityRecordId=" + taskActivityRecordId +
                ", categoryId=" + categoryId +
                ", userId='" + userId + '\'' +
                '}';
    }
}
