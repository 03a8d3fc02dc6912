/*
 * Fixed app-wide settings: an icon scale factor and a remember-password flag.
 */
package com.fenmenix.phoneclassroom.constant;

public class Constants {
    /**
     *  图标放大倍数
     */
    public static final float SCALE_RATE=1.05f;
    /**
     * 是否记住密码
     */
    public static final boolean IS_REMEMBER_PASSWORD=false;
}
