/*
 * Base for data-access classes; it holds a Context and resolves string resource ids through it.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

public abstract class BaseDal {
    protected Context context;

    public BaseDal(Context context) {
        this.context = context;
    }

    /**
     * Used by subclasses to build localized failure messages for their results.
     */
    protected String getStringByResouce(int resourceId) {
        return this.context.getString(resourceId);
    }
}
