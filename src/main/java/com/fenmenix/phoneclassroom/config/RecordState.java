/*
 * Task record states, each tied to a fixed integer code from 1 to 3 that value() returns.
 */
package com.fenmenix.phoneclassroom.config;

/**
 * 任务状态
 *
 */

public enum RecordState {
    /**
     * 未开始
     */
   NOT_START(1),
    /**
     * 进行中
     */
    STARTING(2),
    /**
     * 已完成
     */
    FINISH(3);
    private int value;
    RecordState(int value) {
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
