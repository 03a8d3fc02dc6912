/*
 * An ORMLite-mapped category node in the resource center. Categories form a tree through parentId
 * and carry a display name, a sort key, an item count, a modification timestamp and the owning
 * user id. Equality and hashing use only id, parentId and userId, so objects that differ only in
 * display data are treated as the same entry.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    资源中心分类实体类
 */
@DatabaseTable(tableName = "PublicResourceCategory")
public class PublicResourceCategory {

    /**
     * The primary key is supplied by the caller rather than generated, so it must be set before
     * the row is created.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private long parentId;
    @DatabaseField(canBeNull = false)
    private String name;
    @DatabaseField(canBeNull = false)
    private int sort;
    @DatabaseField(canBeNull = false)
    private int count;
    /**
     * The constructor does not set this value, so it stays 0 until setModificationTime is called,
     * and 0 is what gets stored.
     */
    @DatabaseField(canBeNull = false)
    private long modificationTime;
    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * ORMLite uses this no-argument constructor when it reads rows.
     */
    public PublicResourceCategory() {
    }

    public PublicResourceCategory(long id, long parentId, String name, int sort, int count, String userId) {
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
     * Name, sort, count and modificationTime are ignored, so two copies of a category with
     * different counts compare equal, for example in a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublicResourceCategory that = (PublicResourceCategory) o;

        if (id != that.id) return false;
        if (parentId != that.parentId) return false;
        // The userId comparison is null-safe: two null userIds are equal, while a null and a
        // non-null userId are not.
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        // The long fields are folded by XORing their high and low 32 bits. This covers the same
        // three fields as equals, which keeps equal objects hashing alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (parentId ^ (parentId >>> 32));
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PublicResourceCategory{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", sort=" + sort +
                ", count=" + count +
                ", modificationTime=" + modificationTime +
                ", userId='" + userId + '\'' +
                '}';
    }
}
