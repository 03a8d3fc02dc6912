/*
 * Stores a text note on a PDF resource for a user in the ResourcePdfNote table. Each note gets a
 * generated key and refers to the resource by id.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    PDF资源笔记，每个用户每个资源一条
 */
@DatabaseTable(tableName = "ResourcePdfNote")
public class ResourcePdfNote {

    /**
     * Generated on insert. Lookups by user and resource have to go through resourceId and userId.
     */
    @DatabaseField(generatedId = true)
    private long id;
    /**
     * resourceId and userId carry no unique declaration, so nothing here limits a pair to a single
     * note.
     */
    @DatabaseField(canBeNull = false)
    private long resourceId;
    /**
     * Nullable, so a note row can exist before any text is written.
     */
    @DatabaseField(canBeNull = true)
    private String content;
    @DatabaseField(canBeNull = false)
    private String userId;

    public ResourcePdfNote() {
    }

    /**
     * id is left at 0 so that ORMLite generates it on create.
     */
    public ResourcePdfNote(long resourceId, String content, String userId) {
        this.resourceId = resourceId;
        this.content = content;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ResourcePdfNote{" +
                "id=" + id +
                ", resourceId=" + resourceId +
                ", content='" + content + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
