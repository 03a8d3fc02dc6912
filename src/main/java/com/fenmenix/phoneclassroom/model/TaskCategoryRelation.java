/*
 * Links a category to a task record for a given user, one row per link, in the
 * TaskCategoryRelation table under a database-generated key. The class stores only the three ids,
 * and nothing here checks that they refer to existing rows.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 任务目录关系
 */
@DatabaseTable(tableName = "TaskCategoryRelation")
public class TaskCategoryRelation {

    /**
     * Assigned by the database on insert; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField(canBeNull = false)
    private long categoryId;

    @DatabaseField(canBeNull = false)
    private long taskRecordId;

    @DatabaseField(canBeNull = false)
    private long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId) {
        this.taskRecordId = taskRecordId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public TaskCategoryRelation() {
    }

    /**
     * Leaves id at 0 so the database generates it.
     */
    public TaskCategoryRelation(long categoryId, long taskRecordId, long userId){
        this.categoryId = categoryId;
        this.taskRecordId = taskRecordId;
        this.userId = userId;
    }

    /**
     * Lists all four ids, each on its own line.
     */
    @Override
    public String toString() {

        String str = "";
        str += "\nid = "+id;
        str += "\ncategoryId = "+categoryId;
        str += "\ntaskRecordId = "+taskRecordId;
        str += "\nuserId = "+userId;
        return str;
    }

}
