/*
 * Loads a gift card's task categories from the server, stores them locally, and returns them
 * rebuilt from the database. loadNetGiftCardDetail fetches the raw JSON on an IO thread. In its
 * map step, saveGiftCard writes one category relation per array entry and one course relation per
 * task activity record id. getTaskTopCategoryFromDb then reads the top categories back and
 * attaches the saved task counts. The resulting list is delivered on the Android main thread, and
 * local rows are keyed by the gift card record id rather than the gift id sent to the server.
 */
package com.fenmenix.phoneclassroom.bll;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.DALGiftCategoryCourseRelation;
import com.fenmenix.phoneclassroom.dao.DALGiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.gift.GiftCardTaskCategory;
import com.fenmenix.phoneclassroom.model.GiftCategoryCourseRelation;
import com.fenmenix.phoneclassroom.model.GiftIdCategoryRelation;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提分卡处理类
 **/

public class GiftCardHandler {
    private DALTask mDALTask = DALTask.getDefaultOrEmpty();
    private DALGiftIdCategoryRelation mDALGiftIdCategoryRelation = new DALGiftIdCategoryRelation(VkApplication.getContext());
    private DALGiftCategoryCourseRelation mDALGiftCategoryCourseRelation = new DALGiftCategoryCourseRelation(VkApplication.getContext());

    /**
     * giftId goes to the server, while giftCardRecordId keys the local rows. The returned Flowable
     * does nothing until subscribed, and the database work runs inside map on the IO scheduler.
     */
    public Flowable<List<GiftCardTaskCategory>> loadNetGiftCardDetail(final String giftId, final String giftCardRecordId) {
        return NetHelper.getInstance(VkApplication.getContext())
                .getApiWrapper().getTaskCtegoryByGiftCardId(ContentManagement.getContentManagement().getCurrentUser().getServerid(),
                        giftId
                )
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<GiftCardTaskCategory>>() {
                    @Override
                    public List<GiftCardTaskCategory> apply(String s) throws Exception {
                        // Saving must finish before reading back, because the returned list is
                        // built from the database rather than from the parsed JSON.
                        saveGiftCard(s, giftCardRecordId);
                        return getTaskTopCategoryFromDb(giftCardRecordId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Expects a JSON array of objects with Id, TaskCount, ValidTaskCount and
     * TaskActivityRecordIdList. A JSONException stops the loop: entries before the bad one stay
     * saved, later ones are skipped, and no error reaches the subscriber. An empty array saves
     * nothing.
     */
    private void saveGiftCard(String s, String giftCardRecordId) {
        Logger.e("+++++" + giftCardRecordId);
        try {
            String mCurrentUserServerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // getLong and getInt throw JSONException when a key is missing or not numeric,
                // which ends the whole save.
                long id = object.getLong("Id");
                int taskCount = object.getInt("TaskCount");
                int validTaskCount = object.getInt("ValidTaskCount");

                // 将数据保存
                GiftIdCategoryRelation giftIdCategoryRelation = new GiftIdCategoryRelation();
                giftIdCategoryRelation.setCategoryId(id);
                giftIdCategoryRelation.setGiftCardTaskCount(taskCount);
                giftIdCategoryRelation.setGiftCardValidTaskCount(validTaskCount);
                giftIdCategoryRelation.setUserId(mCurrentUserServerId);
                giftIdCategoryRelation.setGiftId(giftCardRecordId);
                // For example, an entry with Id 7, TaskCount 10 and ValidTaskCount 6 is saved as
                // category 7 with counts 10 and 6, under the current user and this record id.
                mDALGiftIdCategoryRelation.saveGiftIdCategoryRelation(giftIdCategoryRelation);

                JSONArray taskActivityRecordIdList = object.getJSONArray("TaskActivityRecordIdList");
                if (taskActivityRecordIdList != null) {
                    // 保存任务活动记录ID
                    for (int j = 0; j < taskActivityRecordIdList.length(); j++) {
                        // Each id in the array becomes its own course relation row, tied only to
                        // the category id and user; these rows carry no gift record id.
                        GiftCategoryCourseRelation giftCategoryCourseRelation = new GiftCategoryCourseRelation();
                        giftCategoryCourseRelation.setCategoryId(id);
                        giftCategoryCourseRelation.setTaskActivityRecordId(taskActivityRecordIdList.getLong(j));
                        giftCategoryCourseRelation.setUserId(mCurrentUserServerId);
                        mDALGiftCategoryCourseRelation.saveGiftIdCategoryRelation(giftCategoryCourseRelation);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the DAO returns null. Categories without a saved relation are
     * still included, with their gift card counts left at the GiftCardTaskCategory defaults.
     */
    private List<GiftCardTaskCategory> getTaskTopCategoryFromDb(final String giftCardRecordId) {
        List<GiftCardTaskCategory> giftCardTaskCategories = new ArrayList<>();
        List<TaskCategory> list = DALTask.getDefaultOrEmpty().getGiftCardTopCategory(giftCardRecordId);
        if (list != null) {
            GiftCardTaskCategory giftCardTaskCategory;
            for (TaskCategory category : list) {
                // Looks up the counts that saveGiftCard stored for this record id and category.
                GiftIdCategoryRelation giftIdCategoryRelation = mDALGiftIdCategoryRelation.getGiftIdCategoryRelation(giftCardRecordId, category.getId());
                giftCardTaskCategory = new GiftCardTaskCategory();
                giftCardTaskCategory.setTaskCategory(category);
                if (giftIdCategoryRelation != null) {
                    giftCardTaskCategory.setGiftCardTaskCount(giftIdCategoryRelation.getGiftCardTaskCount());
                    giftCardTaskCategory.setGiftCardValidTaskCount(giftIdCategoryRelation.getGiftCardValidTaskCount());
                }
                giftCardTaskCategories.add(giftCardTaskCategory);
            }
        }
        Log.e("test", "t++++" + giftCardTaskCategories);
        return giftCardTaskCategories;
    }
}
