package com.fenmenix.phoneclassroom.ui;

import android.content.Context;

/**
 * 列表项视图工厂
 */
public class ViewFactory {

    private static ViewFactory factory;

    private ViewFactory() {
    }

    public static ViewFactory getFactory() {
        if (factory == null)
            factory = new ViewFactory();
        return factory;
    }

    /**
     * 新闻列表项
     */
    public IndexNewsListItemView getIndexNewsListItemView(Context context) {
        return new IndexNewsListItemView(context, null);
    }

    /**
     * RDPAC续期考试列表项
     */
    public static RdpacRenewExamListItemView getRdpacRenewExamListItemView(Context context) {
        return new RdpacRenewExamListItemView(context, null);
    }
}
