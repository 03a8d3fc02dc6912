package com.fenmenix.phoneclassroom.config;

/**
 * 元素类型
 */

public class ElementType {
    /**
     * 课程
     **/
    public static final int TYPE_COURSE = 1;

    /**
     * 考试
     **/
    public static final int TYPE_EXAMINATION = 2;

    /**
     * 调研
     **/
    public static final int TYPE_SURVEY = 3;

    /**
     * 证书
     **/
    public static final int TYPE_CERTIFICATE = 4;

    /**
     * 报名
     **/
    public static final int TYPE_SIGN_UP = 5;
}
