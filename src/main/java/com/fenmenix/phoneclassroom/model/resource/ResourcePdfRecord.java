/*
 * Stores a page mark on a PDF resource for a user in the ResourcePdfRecord table. Each row gets a
 * generated key and names the resource, the page and the user.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    PDF资源的页面记录(书签)，每个用户每个资源每页一条
 */
@DatabaseTable(tableName = "ResourcePdfRecord")
public class ResourcePdfRecord {

    /**
     * Generated on insert. It identifies only this page-mark row.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private long resourceId;
    /**
     * A plain int with no range check here. Whether page numbers start at 0 or 1 is left to the
     * caller.
     */
    @DatabaseField(canBeNull = false)
    private int page;
    /**
     * No unique constraint spans resource, page and user, so saving the same page twice gives two
     * rows.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    public ResourcePdfRecord() {
    }

    /**
     * id is left at 0 so the database assigns it when the record is created.
     */
    public ResourcePdfRecord(long resourceId, int page, String userId) {
        this.resourceId = resourceId;
        this.page = page;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ResourcePdfRecord{" +
                "id=" + id +
                ", resourceId=" + resourceId +
                ", page=" + page +
                ", userId='" + userId + '\'' +
                '}';
    }
}
