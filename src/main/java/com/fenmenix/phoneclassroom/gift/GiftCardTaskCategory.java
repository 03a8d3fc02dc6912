/*
 * Holds one list row for the gift card screens: a TaskCategory plus two task counts for it.
 * GiftCardSubDetailActivity copies the counts from a gift/category relation record.
 */
package com.fenmenix.phoneclassroom.gift;

import com.fenmenix.phoneclassroom.model.TaskCategory;

public class GiftCardTaskCategory {
    private TaskCategory taskCategory;
    /**
     * Both counts stay 0 until their setters run, as happens for each row built from a relation.
     */
    private int giftCardTaskCount;
    private int giftCardValidTaskCount;

    public TaskCategory getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(TaskCategory taskCategory) {
        this.taskCategory = taskCategory;
    }

    public int getGiftCardTaskCount() {
        return giftCardTaskCount;
    }

    public void setGiftCardTaskCount(int giftCardTaskCount) {
        this.giftCardTaskCount = giftCardTaskCount;
    }

    public int getGiftCardValidTaskCount() {
        return giftCardValidTaskCount;
    }

    public void setGiftCardValidTaskCount(int giftCardValidTaskCount) {
        this.giftCardValidTaskCount = giftCardValidTaskCount;
    }
}
