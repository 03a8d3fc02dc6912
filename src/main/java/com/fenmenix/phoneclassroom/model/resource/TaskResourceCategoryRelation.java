/*
 * Links a task action to a resource category for a user in the TaskResourceCategoryRelation table.
 * Each link gets a generated key, and its three linking values are all required.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    任务活动与资源分类的关联，按用户保存
 */
@DatabaseTable(tableName = "TaskResourceCategoryRelation")
public class TaskResourceCategoryRelation {

    /**
     * Generated on insert. It identifies only the link row.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * taskActionId and categoryId are plain longs with no unique or foreign-key declaration, so
     * the same link can be stored twice.
     */
    @DatabaseField(canBeNull = false)
    private long taskActionId;
    @DatabaseField(canBeNull = false)
    private long categoryId;
    /**
     * The user is kept as a string, while the two linked ids are longs.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    public TaskResourceCategoryRelation() {
    }

    /**
     * id is left at 0 so that ORMLite generates it on create.
     */
    public TaskResourceCategoryRelation(long taskActionId, long categoryId, String userId) {
        this.taskActionId = taskActionId;
        this.categoryId = categoryId;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTaskActionId() {
        return taskActionId;
    }

    public void setTaskActionId(long taskActionId) {
        this.taskActionId = taskActionId;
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

    /**
     * Prints all four fields, with only userId quoted.
     */
    @Override
    public String toString() {
        return "TaskResourceCategoryRelation{" +
                "id=" + id +
                ", taskActionId=" + taskActionId +
                ", categoryId=" + categoryId +
                ", userId='" + userId + '\'' +
                '}';
    }
}
