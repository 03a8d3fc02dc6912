/*
 * An ORMLite-mapped task entry in the resource center, keyed by a caller-supplied action id. It
 * holds a name, a resource count, a sort key, a modification time and the owning user id. Equality
 * and hashing look only at taskActionId and userId. With no explicit constructor, the implicit
 * no-argument one serves ORMLite, and every field is set through setters.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ResourceTask")
public class ResourceTask {
    /**
     * This key is supplied by the caller rather than generated, so it must be set before the task
     * is saved.
     */
    @DatabaseField(id = true)
    private long taskActionId;
    @DatabaseField(canBeNull = false)
    private String taskActionName;
    @DatabaseField(canBeNull = false)
    private int resourceCount;
    @DatabaseField(canBeNull = false)
    private int sort;
    @DatabaseField(canBeNull = false)
    private long modificationTime;
    @DatabaseField(canBeNull = false)
    private String userId;

    public long getTaskActionId() {
        return taskActionId;
    }

    public void setTaskActionId(long taskActionId) {
        this.taskActionId = taskActionId;
    }

    public String getTaskActionName() {
        return taskActionName;
    }

    public void setTaskActionName(String taskActionName) {
        this.taskActionName = taskActionName;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Name, count, sort and modificationTime do not affect equality, so an updated copy of the
     * same task equals the stale one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceTask that = (ResourceTask) o;

        if (taskActionId != that.taskActionId) return false;
        // Two null userIds compare equal, and a null compared with a non-null value is unequal.
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        // The long id is folded by XORing its upper and lower halves, then combined with the
        // userId hash, matching the fields that equals uses.
        int result = (int) (taskActionId ^ (taskActionId >>> 32));
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResourceTask{" +
                "taskActionId=" + taskActionId +
                ", taskActionName='" + taskActionName + '\'' +
                ", resourceCount=" + resourceCount +
                ", sort=" + sort +
                ", modificationTime=" + modificationTime +
                ", userId='" + userId + '\'' +
                '}';
    }
}
