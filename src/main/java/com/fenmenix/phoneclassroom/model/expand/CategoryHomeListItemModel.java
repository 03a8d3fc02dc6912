/*
 * Packs a flat list of categories into rows of MaxCount slots, each row tagged with a sequence
 * number. createList fills the current row through addItem until that call reports no free slot,
 * then opens a row with the sequence raised by one and puts the item there. For five categories
 * and a start sequence of 10, the rows are 10 [a, b], 11 [c, d] and 12 [e, null]; unfilled slots
 * stay null, so getItem callers must expect null.
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryHomeListItemModel {
    public static final int MaxCount = 2;

    private Category[] itemlist;
    private long sequence;


    public CategoryHomeListItemModel() {
        this(0);
    }

    public CategoryHomeListItemModel(long sequence) {
        this.sequence = sequence;
        itemlist = new Category[MaxCount];

    }

    /**
     * Returns null, not an empty list, when the input is null or empty.
     */
    public static List<CategoryHomeListItemModel> createList(List<Category> list, long sequence) {

        List<CategoryHomeListItemModel> result = null;
        if (null != list && list.size() > 0) {
            result = new ArrayList<CategoryHomeListItemModel>();
            CategoryHomeListItemModel model = new CategoryHomeListItemModel(sequence);
            result.add(model);
            for (Category item : list) {
                try {
                    if (!model.addItem(item)) {
                        ++sequence;
                        model = new CategoryHomeListItemModel(sequence);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                try {
                    model.addItem(item);
                    result.add(model);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Fills the first null slot; returns false only when every slot is already non-null.
     */
    public boolean addItem(Category item) {
        boolean result = false;
        for (int i = 0; i < itemlist.length; i++) {
            if (null == itemlist[i]) {
                itemlist[i] = item;
                result = true;
                break;
            }
        }
        return result;
    }

    public Category getItem(int index) {
        return itemlist[index];
    }

    public long getSequence() {
        return sequence;
    }
}
