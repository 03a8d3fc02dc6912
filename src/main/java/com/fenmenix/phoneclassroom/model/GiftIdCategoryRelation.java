/*
 * Stores one ORMLite row in GiftIdCategoryRelation that ties a gift id to a gift activity's
 * category id for a given user, together with that gift's learning-card task count and valid task
 * count.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "GiftIdCategoryRelation")
public class GiftIdCategoryRelation {
    /**
     * Generated by ORMLite when the row is created, so a new object holds 0 here and carries the
     * assigned id after insertion.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(canBeNull = false)
    private String giftId;//礼品ID
    @DatabaseField(canBeNull = false)
    private long categoryId;//礼品活动ID
    @DatabaseField(canBeNull = false)
    private int giftCardTaskCount;//礼品对应的学习卡任务数量
    @DatabaseField(canBeNull = false)
    private int giftCardValidTaskCount;//礼品对应的学习卡有效任务数量
    /**
     * Required column that scopes each relation to one user.
     */
    @DatabaseField(canBeNull = false)
    private String userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
