/*
 * Stores relation rows between gifts and categories, each identified by gift id, category id and
 * the current user's server id. getGiftIdCategoryRelation runs a single SQL query on those three
 * keys and returns the first match or null. saveGiftIdCategoryRelation calls it first, then
 * inserts when nothing is found or reuses the found id to update. SQL errors are only printed, so
 * neither method reports failure to its caller.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.GiftCategoryRelationDao;
import com.fenmenix.phoneclassroom.model.GiftIdCategoryRelation;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * 获取并保存跟分类相关联的礼品集合
 */

public class DALGiftIdCategoryRelation extends BaseDal {

    private GiftCategoryRelationDao<GiftIdCategoryRelation> mGiftCategoryRelationDao;

    public DALGiftIdCategoryRelation(Context context) {
        super(context);
        mGiftCategoryRelationDao = new GiftCategoryRelationDao<>(context,
                GiftIdCategoryRelation.class);
    }

    /**
     * 保存分类礼品集合
     *
     * @param giftIdCategoryRelation 分类礼品
     */
    public void saveGiftIdCategoryRelation(GiftIdCategoryRelation giftIdCategoryRelation) {

        try {
            // The lookup is scoped to the current user, whatever user value the model itself
            // carries.
            GiftIdCategoryRelation giftIdCategoryRelation1 = getGiftIdCategoryRelation(giftIdCategoryRelation.getGiftId(), giftIdCategoryRelation.getCategoryId());

            if (giftIdCategoryRelation1 == null) {
                mGiftCategoryRelationDao.save(giftIdCategoryRelation);
            } else {
                // With the existing id copied in, update replaces that row, which keeps one row
                // per gift, category and user.
                giftIdCategoryRelation.setId(giftIdCategoryRelation1.getId());
                mGiftCategoryRelationDao.update(giftIdCategoryRelation);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分类礼品集合
     *
     * @param giftId     礼品ID
     * @param categoryId 分类ID
     * @return 当前用户的分类礼品，不存在时返回null
     */
    public GiftIdCategoryRelation getGiftIdCategoryRelation(String giftId, long categoryId) {
        GiftIdCategoryRelation giftIdCategoryRelation = null;

        try {
            //获取当前用户
            String userServerId =
                    ContentManagement.getContentManagement().getCurrentUser().getServerid();
            //数据库查询语句
            String sql = String.format(Locale.US, "SELECT * FROM GiftIdCategoryRelation " +
                    "WHERE giftId= %s AND categoryId=%d AND userId= %s ",
                    DatabaseUtils.sqlEscapeString(String.valueOf(giftId)), categoryId,
                    DatabaseUtils.sqlEscapeString(String.valueOf(userServerId)));
            List<GiftIdCategoryRelation> list = mGiftCategoryRelationDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                giftIdCategoryRelation = list.get(0);
            }
        } catch (SQLException e) {
            // A query error leaves the result null, so the save path then inserts a new row.
            e.printStackTrace();
        }

        return giftIdCategoryRelation;
    }
}
