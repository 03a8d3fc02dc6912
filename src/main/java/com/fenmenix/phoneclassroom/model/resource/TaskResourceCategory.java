/*
 * Holds one task-resource category as a row in the TaskResourceCategory table. The key is the id
 * passed in, not a generated one. Each row also stores a parent id, a display sort value, a
 * resource count and the owning user.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    任务资源分类实体类
 */
@DatabaseTable(tableName = "TaskResourceCategory")
public class TaskResourceCategory {

    /**
     * The server's category id, assigned rather than generated.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * parentId is a plain long with no foreign-key declaration, so the value is stored without any
     * check against other rows.
     */
    @DatabaseField(canBeNull = false)
    private long parentId;
    @DatabaseField(canBeNull = false)
    private String name;
    /**
     * Both sort and count are primitives, so an object built with the empty constructor stores 0
     * for them unless they are set.
     */
    @DatabaseField(canBeNull = false)
    private int sort;
    /**
     * 分类下的资源数量
     */
    @DatabaseField(canBeNull = false)
    private int count;
    /**
     * Declared NOT NULL, so a category must carry its user before it is created.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    public TaskResourceCategory() {
    }

    /**
     * The caller supplies id, so creating two categories with the same id collides on the primary
     * key.
     */
    public TaskResourceCategory(long id, long parentId, String name, int sort, int count, String userId) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.sort = sort;
        this.count = count;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * String fields are quoted, and numbers print bare.
     */
    @Override
    public String toString() {
        return "TaskResourceCategory{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", sort=" + sort +
                ", count=" + count +
                ", userId='" + userId + '\'' +
                '}';
    }
}
