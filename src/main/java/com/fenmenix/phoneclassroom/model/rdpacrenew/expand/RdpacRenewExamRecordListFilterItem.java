/*
 * Holds one option for the exam record list filter, pairing an exam activity id with the title
 * shown for it; both values are fixed at construction and can be replaced through the setters.
 */
package com.fenmenix.phoneclassroom.model.rdpacrenew.expand;

public class RdpacRenewExamRecordListFilterItem {
    /**
     * 测试活动id
     */
    private long examActivityId;
    /**
     * 测试标题
     */
    private String examTitle;

    /**
     * The id is the value used for filtering and the title is only for display; a null title is
     * stored as given.
     */
    public RdpacRenewExamRecordListFilterItem(long examActivityId, String examTitle) {
        this.examActivityId = examActivityId;
        this.examTitle = examTitle;
    }

    /**
     * 获取测试活动id
     *
     * @return 测试活动id
     */
    public long getExamActivityId() {
        return examActivityId;
    }

    /**
     * 设置测试活动id
     *
     * @param examActivityId 测试活动id
     */
    public void setExamActivityId(long examActivityId) {
        this.examActivityId = examActivityId;
    }

    /**
     * 获取测试的标题
     *
     * @return 测试的标题
     */
    public String getExamTitle() {
        return examTitle;
    }

    /**
     * 设置测试的标题
     *
     * @param examTitle 测试的标题
     */
    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }
}
