/*
 * Maps a task category row in the TaskCategory table through ORMLite, and is Serializable.
 * Categories form a tree through parentId, and a parentId equal to DEFAULT_TopCategoryId (0) marks
 * a top-level category. The database key is the string strId, not the numeric id. The full
 * constructor leaves strId, token and isCustomSelect unset, so strId has to be assigned
 * separately. specialType holds one of the SPECIAL_TYPE constants, and taskCount and
 * validTaskCount keep per-category tallies.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 任务分类实体
 * 
 */
@DatabaseTable(tableName = "TaskCategory")
public class TaskCategory implements Serializable {

    /**
     * Values for specialType; nothing in the class checks that a stored value is one of them.
     */
    public static final int SPECIAL_TYPE_NORMAL = 7; //普通
    public static final int SPECIAL_TYPE_ANSWER_EXAM = 8;//答题
    public static final int SPECIAL_TYPE_LINE_MANAGER = 10;
    public static final int SPECIAL_TYPE_PPS_STUDENT = 11;
    public static final int SPECIAL_TYPE_PPS_LINE_MANAGER = 12;
    /**
     * parentId value meaning the category has no parent; isTopCategory compares against it.
     */
    public static final long DEFAULT_TopCategoryId = 0L;

    /**
     * String primary key for ORMLite. The numeric id below is an ordinary required column with no
     * uniqueness set in its annotation.
     */
    @DatabaseField(id = true)
    private String strId;
    @DatabaseField(canBeNull = false)
    private long id;
    @DatabaseField(canBeNull = false)
    private long userId;
    @DatabaseField(canBeNull = false)
    private String name;
    @DatabaseField(canBeNull = false)
    private int specialType;
    @DatabaseField(canBeNull = false)
    private long parentId;
    @DatabaseField(canBeNull = false)
    private String imageUrl;
    /**
     * The column default is an empty string.
     */
    @DatabaseField(canBeNull = false,defaultValue = "")
    private String token;
    /**
     * Sort position, with a column default of 0.
     */
    @DatabaseField(canBeNull = false,defaultValue = "0")
    private int orderNum; //排序

    /** 是否拥有的任务范围 */
    @DatabaseField(canBeNull = false)
    private int isCustomSelect;

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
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

    public int getSpecialType() {
        return specialType;
    }

    public void setSpecialType(int specialType) {
        this.specialType = specialType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public int getOrderNum() { return orderNum; }

    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }

    /**
     * Total task count with a column default of 0, kept separately from validTaskCount.
     */
    @DatabaseField(canBeNull = false,defaultValue = "0")
    private int taskCount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    /** 有效任务数量 */
    @DatabaseField(canBeNull = false,defaultValue = "0")
    private int validTaskCount;

    public int getValidTaskCount() {
        return validTaskCount;
    }

    public void setValidTaskCount(int validTaskCount) {
        this.validTaskCount = validTaskCount;
    }

    public int getIsCustomSelect() {
        return isCustomSelect;
    }

    public void setIsCustomSelect(int isCustomSelect) {
        this.isCustomSelect = isCustomSelect;
    }

    /**
     * ormlite需要一个无参的public构造函数。
     */
    public TaskCategory() {
    }

    /**
     * Takes parentId second, before name, so the argument order differs from the field order.
     * strId, token and isCustomSelect are not set here; strId stays null until setStrId is called.
     */
    public TaskCategory(long id, long parentId, String name, int specialType, String imageUrl,int orderNum,long userId,int taskCount,int validTaskCount) {
        super();
        this.id = id;
        this.name = name;
        this.specialType = specialType;
        this.parentId = parentId;
        this.imageUrl = imageUrl;
        this.orderNum = orderNum;
        this.userId = userId;
        this.taskCount = taskCount;
        this.validTaskCount = validTaskCount;
    }


    /**
     * True only when parentId is 0: parentId 0 gives true, parentId 5 gives false.
     */
    public boolean isTopCategory(){
        return parentId == DEFAULT_TopCategoryId;
    }

    /**
     * Lists every mapped field and quotes the string ones.
     */
    @Override
    public String toString() {
        return "TaskCategory{" +
                "strId='" + strId + '\'' +
                ", id=" + id +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", specialType=" + specialType +
                ", parentId=" + parentId +
                ", imageUrl='" + imageUrl + '\'' +
                ", taskCount=" + taskCount +
                ", validTaskCount=" + validTaskCount +
                ", orderNum=" + orderNum +
                ", token='" + token + '\'' +
                ", isCustomSelect=" + isCustomSelect +
                '}';
    }

}
