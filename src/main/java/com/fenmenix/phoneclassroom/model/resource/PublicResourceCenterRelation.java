/*
 * Records one link between a resource-center category and a resource for a given user, in the
 * PublicResourceCenterRelation table. Each link gets its own generated key, and all three linking
 * values are required.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    资源中心分类与资源的关联，按用户保存
 */
@DatabaseTable(tableName = "PublicResourceCenterRelation")
public class PublicResourceCenterRelation {

    /**
     * Generated on insert. It identifies only this link row.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * The linking columns carry no unique or foreign-key declaration, so nothing here stops the
     * same triple from being stored more than once.
     */
    @DatabaseField(canBeNull = false)
    private long categoryId;
    @DatabaseField(canBeNull = false)
    private long resourceId;
    /**
     * A string, unlike the numeric ids, and declared NOT NULL, so every link must name its user.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    public PublicResourceCenterRelation() {
    }

    /**
     * id is left at 0 so that ORMLite generates it when the link is created.
     */
    public PublicResourceCenterRelation(long categoryId, long resourceId, String userId) {
        this.categoryId = categoryId;
        this.resourceId = resourceId;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "PublicResourceCenterRelation{" +
                "id=" + id +
                ", categoryId=" + categoryId +
                ", resourceId=" + resourceId +
                ", userId='" + userId + '\'' +
                '}';
    }
}
