package com.jeremyfeinstein.slidingmenu.lib;

/**
 * 菜单控制器
 */
public interface ISlidingMenuController {
    /**
     * 是否允许菜单滑动
     */
    boolean allowSliding();
}
