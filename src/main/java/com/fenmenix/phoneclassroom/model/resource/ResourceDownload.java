/*
 * Tracks the download of a resource in the ResourceDownload table, one row per resource because
 * the resource id is the primary key. A row holds the downloader's task id and status, a
 * millisecond timestamp, the owning user, the local path and the bytes received so far.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
    资源下载记录实体类，每个资源一条
 */
@DatabaseTable(tableName = "ResourceDownload")
public class ResourceDownload {

    /**
     * ResourceCenter 的 id
     */
    @DatabaseField(id = true)
    private long resourceId;
    /**
     * FileDownloader 的任务 id
     */
    @DatabaseField(canBeNull = false)
    private int downloadId;
    /**
     * 毫秒时间戳
     */
    @DatabaseField(canBeNull = false)
    private long downloadDate;
    /**
     * Declared NOT NULL, so every download record must name its user.
     */
    @DatabaseField(canBeNull = false)
    private String userId;
    /**
     * FileDownloader 的任务状态，-3 为已完成(见 net.DownloadManager 的 STATUS_ 常量)
     */
    @DatabaseField(canBeNull = false)
    private int status;
    /**
     * 本地文件路径
     */
    @DatabaseField(canBeNull = true)
    private String path;
    /**
     * A long, so byte counts above 2 GB fit without overflow.
     */
    @DatabaseField(canBeNull = false)
    private long soFarBytes;

    /**
     * ORMLite calls this empty constructor when it reads rows.
     */
    public ResourceDownload() {
    }

    /**
     * Every field comes from the arguments, including the key, so the caller decides which
     * resource the record belongs to.
     */
    public ResourceDownload(long resourceId, int downloadId, long downloadDate, String userId, int status, String path, long soFarBytes) {
        this.resourceId = resourceId;
        this.downloadId = downloadId;
        this.downloadDate = downloadDate;
        this.userId = userId;
        this.status = status;
        this.path = path;
        this.soFarBytes = soFarBytes;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSoFarBytes() {
        return soFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        this.soFarBytes = soFarBytes;
    }

    /**
     * Prints every field, with the path shown as 'null' when no path has been set.
     */
    @Override
    public String toString() {
        return "ResourceDownload{" +
                "resourceId=" + resourceId +
                ", downloadId=" + downloadId +
                ", downloadDate=" + downloadDate +
                ", userId='" + userId + '\'' +
                ", status=" + status +
                ", path='" + path + '\'' +
                ", soFarBytes=" + soFarBytes +
                '}';
    }
}
