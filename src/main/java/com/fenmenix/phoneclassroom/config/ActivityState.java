/*
 * Maps each elective activity state to its numeric server code through value(). The codes run from
 * 1 to 3 in declaration order.
 */
package com.fenmenix.phoneclassroom.config;

/**
 * 选修活动状态(activityprogresscode)
 */
public enum ActivityState {
    /**
     * 未开始
     */
    NOT_START(1),
    /**
     * 进行中，可以选课
     */
    STARTING(2),
    /**
     * 已结束
     */
    FINISH(3);

    private int value;

    ActivityState(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
