/*
 * Maps one row of the ORMLite table TaskUnitRecord, a group of elements within a study record. It
 * is keyed by a caller-supplied id and tied to its owning user and task record through plain long
 * columns. The constructor fills every column except token; update then replaces only title,
 * progressCode and displayOrder, keeping the row's identity. progressCode uses the 0 to 5
 * ProgressCode scale defined at the end of the class, numbered like TaskRecord's.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Name: TaskUnitRecord<br>
 * Description: 存储学习记录任务单元(元素组)的实体
 */
@DatabaseTable(tableName = "TaskUnitRecord")
public class TaskUnitRecord
{
    public TaskUnitRecord()
    { }

    public TaskUnitRecord(long id, long userId, long taskRecordId, String title, int progressCode, int displayOrder)
    {
        this.id = id;
        this.userId = userId;
        this.taskRecordId = taskRecordId;
        this.title = title;
        this.progressCode = progressCode;
        this.displayOrder = displayOrder;
    }

    /**
     * Keeps id, userId and taskRecordId, so the object still points at the same row; the change is
     * stored only when the caller saves it. For example, update(t, ProgressCode_Finish, 2) marks
     * the unit finished and gives it displayOrder 2.
     */
    public void update(String title, int progressCode, int displayOrder)
    {
        this.title = title;
        this.progressCode = progressCode;
        this.displayOrder = displayOrder;
    }

    @Override
    public String toString()
    {
        // Multi-line debug string in which each field is preceded by a newline; userId is not
        // included.
        String result = "\nid = " + id;
        result += "\ntaskRecordId = " + taskRecordId;
        result += "\ntitle = " + title;
        result += "\ndisplayOrder = " + displayOrder;
        result += "\nprogressCode = " + progressCode;
        result += "\ntoken = " + token;
        return result;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getTaskRecordId()
    {
        return taskRecordId;
    }

    public void setTaskRecordId(long taskRecordId)
    {
        this.taskRecordId = taskRecordId;
    }

    /**
     * Returns the int column widened to long, while the constructor and setDisplayOrder take an
     * int.
     */
    public long getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getProgressCode()
    {
        return progressCode;
    }

    public void setProgressCode(int progressCode)
    {
        this.progressCode = progressCode;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }
    /**
     * Primary key supplied by the caller rather than generated, so equal ids address the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private long userId;
    @DatabaseField(canBeNull = false)
    private long taskRecordId;
    @DatabaseField(canBeNull = false)
    private String title;
    @DatabaseField(canBeNull = false)
    private int progressCode;
    @DatabaseField(canBeNull = false)
    private int displayOrder;
    /**
     * Declared non-null with an empty-string column default, but neither constructor nor update
     * sets it, so it is null on a new object until setToken runs.
     */
    @DatabaseField(canBeNull = false, defaultValue = "")
    private String token;

    /**
     * 元素组完成状态标志： 0-未开始 1-准备 2-开始 3-退训 4-超时 5-完成
     */
    public static final int ProgressCode_NoStart = 0;
    /**
     * A unit that has not started reads 0 and a finished one reads 5, the same numbers TaskRecord
     * uses for NoStart and Finish.
     */
    public static final int ProgressCode_Ready = 1;
    public static final int ProgressCode_Start = 2;
    public static final int ProgressCode_Quit = 3;
    public static final int ProgressCode_TimeOut = 4;
    public static final int ProgressCode_Finish = 5;

}
