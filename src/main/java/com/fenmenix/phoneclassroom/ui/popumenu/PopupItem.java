package com.fenmenix.phoneclassroom.ui.popumenu;

/**
 * 弹出菜单项
 */
public class PopupItem {

    /**
     * 菜单项类型
     */
    public enum PopupItemType {
        /** 收藏 */
        Collection,
        /** 点赞 */
        Support
    }

    private PopupItemType type;
    private String title;
    private int iconResId;

    public PopupItem(PopupItemType type, String title, int iconResId) {
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
    }

    public PopupItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
