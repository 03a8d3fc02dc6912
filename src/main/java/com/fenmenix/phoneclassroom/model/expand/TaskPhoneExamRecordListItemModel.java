/*
 * Mutable holder pairing a task record with an exam count for one list row; the constructor sets
 * both, and the setters can replace either without any checks.
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.TaskRecord;

public class TaskPhoneExamRecordListItemModel
{
    private TaskRecord taskRecord;
    private int examCount;
    
    public TaskPhoneExamRecordListItemModel(TaskRecord taskRecord, int examCount)
    {
        this.examCount = examCount;
        this.taskRecord = taskRecord;
    }

    public int getExamCount()
    {
        return examCount;
    }

    public void setExamCount(int examCount)
    {
        this.examCount = examCount;
    }

    public TaskRecord getTaskRecord()
    {
        return taskRecord;
    }

    public void setTaskRecord(TaskRecord taskRecord)
    {
        this.taskRecord = taskRecord;
    }
}
