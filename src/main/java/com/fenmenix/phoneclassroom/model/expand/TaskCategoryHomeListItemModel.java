/*
 * Packs task categories into rows of MaxCount (two) slots for a home list, each row tagged with a
 * sequence number. createList adds items to the current row until addItem reports it full, then
 * opens a row with the sequence raised by one, puts the item there and appends that row. Three
 * categories from sequence 1 give row 1 [a, b] and row 2 [c, null].
 */
package com.fenmenix.phoneclassroom.model.expand;

import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.util.ArrayList;
import java.util.List;

public class TaskCategoryHomeListItemModel {
    public static final int MaxCount = 2;

    private TaskCategory[] itemlist;
    private long sequence;


    public TaskCategoryHomeListItemModel() {
        this(0);
    }

    public TaskCategoryHomeListItemModel(long sequence) {
        this.sequence = sequence;
        itemlist = new TaskCategory[MaxCount];

    }

    public static List<TaskCategoryHomeListItemModel> createList(List<TaskCategory> list, long sequence) {

        // Stays null for a null or empty input, so callers must check for null.
        List<TaskCategoryHomeListItemModel> result = null;
        if (null != list && list.size() > 0) {
            result = new ArrayList<TaskCategoryHomeListItemModel>();
            TaskCategoryHomeListItemModel model = new TaskCategoryHomeListItemModel(sequence);
            result.add(model);
            for (TaskCategory taskCategory : list) {
                try {
                    // False here means both slots are taken; the item then goes into a new row,
                    // which is appended to the result right away.
                    if (!model.addItem(taskCategory)) {
                        ++sequence;
                        model = new TaskCategoryHomeListItemModel(sequence);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                try {
                    model.addItem(taskCategory);
                    result.add(model);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public boolean addItem(TaskCategory item) {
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

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to MaxCount - 1; a slot not yet
     * filled returns null.
     */
    public TaskCategory getItem(int index) {
        return itemlist[index];
    }

    public long getSequence() {
        return sequence;
    }
}
