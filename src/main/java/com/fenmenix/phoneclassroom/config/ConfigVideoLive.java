package com.fenmenix.phoneclassroom.config;

/**
 * 直播参数
 */
public class ConfigVideoLive
{
    /**默认域名**/
    public static final String PARAMS_DOMAIN = "PARAMS_DOMAIN";
    /**默认用户号码**/
    public static final String PARAMS_NUMBER = "PARAMS_NUMBER";
    /**默认用户密码**/
    public static final String PARAMS_JOINPWD = "PARAMS_JOINPWD";
    /**默认加入操作是否成功**/
    public static final String PARAMS_JOINSUCCESS = "PARAMS_JOINSUCCESS";
    /**默认用户昵称**/
    public static final String PARAMS_NICKNAME = "PARAMS_NICKNAME";
    /**视频全屏**/
    public static final String PARAMS_VIDEO_FULLSCREEN = "PARAMS_VIDEO_FULLSCREEN";
}
