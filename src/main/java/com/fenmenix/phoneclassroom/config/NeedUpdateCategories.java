/*
 * One process-wide list of category ids. ParserXmlFactory clears it at the start of each task
 * parse and adds every CategoryId that its local lookup cannot find, one entry per record, so
 * repeated ids appear more than once.
 */
package com.fenmenix.phoneclassroom.config;

import java.util.ArrayList;
import java.util.List;

public class NeedUpdateCategories {
    private static volatile NeedUpdateCategories sNeedUpdateCategories;
    private List<Long> needUpdateCategories = new ArrayList<>();

    private NeedUpdateCategories() {

    }

    public static NeedUpdateCategories getInstance() {
        if (sNeedUpdateCategories == null) {
            synchronized (NeedUpdateCategories.class) {
                if (sNeedUpdateCategories == null) {
                    sNeedUpdateCategories = new NeedUpdateCategories();
                }
            }
        }
        return sNeedUpdateCategories;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes alter the shared state.
     */
    public List<Long> getNeedUpdateCategoryId() {
        return needUpdateCategories;
    }

    public void add(Long categoryId) {
        needUpdateCategories.add(categoryId);
    }

    public void clear() {
        needUpdateCategories.clear();
    }
}
