/*
 * Stores relation rows for gift category courses, each identified by task activity record id,
 * category id and the current user's server id. The lookup builds one SQL query from those three
 * keys and returns the first match or null. The save method calls the lookup first, then inserts
 * when nothing is found or updates the found row by reusing its id. SQL errors are only printed,
 * so both methods fail quietly.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.GiftCategoryCourseRelationDao;
import com.fenmenix.phoneclassroom.model.GiftCategoryCourseRelation;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * 获取并保存跟分类相关联的课程集合
 */

public class DALGiftCategoryCourseRelation extends BaseDal {

    private GiftCategoryCourseRelationDao<GiftCategoryCourseRelation> mGiftCategoryCourseRelationDao;

    public DALGiftCategoryCourseRelation(Context context) {
        super(context);
        mGiftCategoryCourseRelationDao = new GiftCategoryCourseRelationDao<>(context, GiftCategoryCourseRelation.class);
    }

    /**
     * 获取分类课程
     *
     * @param taskActivityRecordId 任务活动记录ID
     * @param categoryId           分类ID
     * @return 当前用户的分类课程，不存在时返回null
     */
    public GiftCategoryCourseRelation getGiftCategoryCourseRelation(long taskActivityRecordId, long categoryId) {
        GiftCategoryCourseRelation giftIdCategoryRelation = null;
        try {
            //获取当前用户
            String userServerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            //数据库查询语句
            String sql = String.format(Locale.US, "SELECT * FROM GiftCategoryCourseRelation WHERE taskActivityRecordId= '%s' AND categoryId=%d AND userId= %s ", taskActivityRecordId, categoryId, DatabaseUtils.sqlEscapeString(String.valueOf(userServerId)));
            List<GiftCategoryCourseRelation> list = mGiftCategoryCourseRelationDao.queryBySql(sql);
            // If several rows match, only the first is returned.
            if (list != null && list.size() > 0) {
                giftIdCategoryRelation = list.get(0);
            }
        } catch (SQLException e) {
            // A failed query also ends with null, which saveGiftIdCategoryRelation treats the same
            // as no row.
            e.printStackTrace();
        }

        return giftIdCategoryRelation;
    }

    /**
     * 保存分类课程集合
     *
     * @param giftCategoryCourseRelation 分类课程
     */
    public void saveGiftIdCategoryRelation(GiftCategoryCourseRelation giftCategoryCourseRelation) {

        try {
            // The lookup uses the model's record and category ids together with the current user,
            // not any user field carried by the model.
            GiftCategoryCourseRelation giftCategoryCourseRelation1 = getGiftCategoryCourseRelation(giftCategoryCourseRelation.getTaskActivityRecordId(), giftCategoryCourseRelation.getCategoryId());

            if (giftCategoryCourseRelation1 == null) {
                mGiftCategoryCourseRelationDao.save(giftCategoryCourseRelation);
            } else {
                // Copying the found id makes update overwrite that existing row instead of adding
                // a new one.
                giftCategoryCourseRelation.setId(giftCategoryCourseRelation1.getId());
                mGiftCategoryCourseRelationDao.update(giftCategoryCourseRelation);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
