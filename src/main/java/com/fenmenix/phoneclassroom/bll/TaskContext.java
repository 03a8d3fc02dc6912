/*
 * Keeps one static value shared process-wide; readers see the last value written.
 */
package com.fenmenix.phoneclassroom.bll;

/**
 * 任务上下文
 *
 */
public class TaskContext {

    public static long currentCategoryId;//当前任务的分类对应的id。
}
