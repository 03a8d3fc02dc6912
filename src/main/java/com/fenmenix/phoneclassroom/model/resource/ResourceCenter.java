/*
 * Holds one resource-center file as a row in the ResourceCenter table. The primary key is the id
 * passed in rather than a generated one. Each column is declared NOT NULL, so every string must be
 * set before the row is created. The class is Serializable, so a whole resource can be passed
 * along as one object.
 */
package com.fenmenix.phoneclassroom.model.resource;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/*
    资源中心资源实体类
 */
@DatabaseTable(tableName = "ResourceCenter")
public class ResourceCenter implements Serializable {

    /**
     * Keeping this constant fixed lets serialized instances be read back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server's resource id, used as the primary key.
     */
    @DatabaseField(id = true)
    private long id;
    /**
     * The String columns declared NOT NULL make an insert fail if any of them is null, even though
     * the Java fields accept null.
     */
    @DatabaseField(canBeNull = false)
    private String name;
    /**
     * 文件大小(字节)
     */
    @DatabaseField(canBeNull = false)
    private long size;
    /**
     * A raw int that is stored as given. Nothing in this class checks or maps its value.
     */
    @DatabaseField(canBeNull = false)
    private int type;
    /**
     * sort is kept as a plain int, so any ordering by it must be applied by the query that reads
     * the rows.
     */
    @DatabaseField(canBeNull = false)
    private int sort;
    @DatabaseField(canBeNull = false)
    private String url;
    /**
     * 文件扩展名，带点，如 ".pdf"
     */
    @DatabaseField(canBeNull = false)
    private String fileExtension;
    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * ORMLite needs this no-argument constructor when it reads rows.
     */
    public ResourceCenter() {
    }

    /**
     * The id comes from the caller, so creating two resources with the same id collides on the
     * primary key.
     */
    public ResourceCenter(long id, String name, long size, int type, int sort, String url, String fileExtension, String userId) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.type = type;
        this.sort = sort;
        this.url = url;
        this.fileExtension = fileExtension;
        this.userId = userId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * String fields are quoted, while numbers print bare.
     */
    @Override
    public String toString() {
        return "ResourceCenter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type=" + type +
                ", sort=" + sort +
                ", url='" + url + '\'' +
                ", fileExtension='" + fileExtension + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
