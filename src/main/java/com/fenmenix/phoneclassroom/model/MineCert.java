/*
 * Represents one earned certificate as an ORMLite row in MineCert: the user it belongs to, its
 * name, two dates, an image link and the task activity it came from. Implementing Serializable
 * lets an instance be put in a Bundle or Intent extra. The fields have plain getters and setters,
 * and toString renders all of them in one line.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "MineCert")
public class MineCert implements Serializable {
    @DatabaseField(canBeNull = false)
    private String userId;
    /**
     * Primary key supplied by the caller; the class declares no constructor, so ORMLite uses the
     * implicit no-argument one.
     */
    @DatabaseField(id = true)
    private long recordId;
    @DatabaseField(canBeNull = false)
    private String certificateName;
    /**
     * Stored as a plain long, and the code fixes no unit for it; its getter is named getGetDate
     * because the field itself is called getDate.
     */
    @DatabaseField(canBeNull = false)
    private long getDate;
    @DatabaseField(canBeNull = true)
    private long validDate;
    @DatabaseField(canBeNull = false)
    private String certificateImgLink;
    /**
     * Links the certificate to a task record by id, alongside that activity's display name in
     * taskActivityName.
     */
    @DatabaseField(canBeNull = false)
    private long taskRecordId;
    @DatabaseField(canBeNull = false)
    private String taskActivityName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public long getGetDate() {
        return getDate;
    }

    public void setGetDate(long getDate) {
        this.getDate = getDate;
    }

    public long getValidDate() {
        return validDate;
    }

    public void setValidDate(long validDate) {
        this.validDate = validDate;
    }

    public String getCertificateImgLink() {
        return certificateImgLink;
    }

    public void setCertificateImgLink(String certificateImgLink) {
        this.certificateImgLink = certificateImgLink;
    }

    public long getTaskRecordId() {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId) {
        this.taskRecordId = taskRecordId;
    }

    public String getTaskActivityName() {
        return taskActivityName;
    }

    public void setTaskActivityName(String taskActivityName) {
        this.taskActivityName = taskActivityName;
    }

    @Override
    public String toString() {
        // Example for record 3: MineCert{userId='u1', recordId=3, certificateName='A', ...};
        // string fields are quoted and numbers are not.
        return "MineCert{" +
                "userId='" + userId + '\'' +
                ", recordId=" + recordId +
                ", certificateName='" + certificateName + '\'' +
                ", getDate=" + getDate +
                ", validDate=" + validDate +
                ", certificateImgLink='" + certificateImgLink + '\'' +
                ", taskRecordId=" + taskRecordId +
                ", taskActivityName='" + taskActivityName + '\'' +
                '}';
    }
}
