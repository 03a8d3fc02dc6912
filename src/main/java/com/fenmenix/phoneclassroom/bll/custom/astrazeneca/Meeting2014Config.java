/*
 * Static boolean flags for custom features; each starts false, the Java default, until assigned.
 */
package com.fenmenix.phoneclassroom.bll.custom.astrazeneca;

public class Meeting2014Config {

    /**
     * 是否启用自定义功能
     * 默认值：不开启
     */
    public static boolean Default_CustomAZ;
    public static boolean Default_IsSign;
    public static boolean Default_Awarded;
}
