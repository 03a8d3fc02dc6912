/*
 * In-progress task states, each pairing a Chinese display label from getName() with an integer
 * code from value(), running from -1 for OTHER (unknown) up to 5 for FINISH.
 */
package com.fenmenix.phoneclassroom.config;

/**
 * 任务进行中状态
 */

public enum TaskRecordState {

    /**
     * 未知
     */
    OTHER("未知",-1),
    /**
     * 未开始
     */
    NOT_START("未开始",0),
    /**
     * 准备
     */
    READY("准备",1),
    /**
     * 进行中
     */
    STARTING("进行中",2),
    /**
     * 放弃
     */
    QUIT("放弃",3),
    /**
     * 超时
     */
    TIME_OUT("超时",4),
    /**
     * 已完成
     */
    FINISH("已完成",5);

    private String name;
    private int value;

    TaskRecordState(String name,int value) {

        this.name = name;
        this.value = value;
    }

    public String getName(){
        return name;
    }

    public int value(){
        return this.value;
    }
}
