package com.fenmenix.phoneclassroom.constant;

/**
 * 保存常用的数据key
 */

public class CurrentUser {
    /**
     * 当前账号id的名字
     */
    public static final String CURRENT_USER_LOGIN_ID = "currentUserId";

     /**
     * 当前账号密码名字
      */
    public static final String CURRENT_USER_PASSWORD = "currentPassword";
}
