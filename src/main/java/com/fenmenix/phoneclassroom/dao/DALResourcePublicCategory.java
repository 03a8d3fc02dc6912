/*
 * Keeps public resource categories and their category-to-resource links for the current user,
 * whose server id is read from ContentManagement and embedded in every query. The lookups build
 * raw SQL for ResourcePublicCategoryDao.queryBySql. The filtered lists chain IN subqueries from
 * PublicResourceCategory through PublicResourceCenterRelation and ResourceCenter to
 * ResourceDownload rows whose status is -3. Saves are upserts that query by key first and then
 * call update or save. getPublicResourceByCondition and getPublicResourceBySearchCondition map a
 * 0/1/2 choice onto those lists, and the modification-time pair reads or rewrites one category
 * through queryByCategoryId and saveCategory. SQLExceptions are printed and turn into null or no
 * change.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourcePublicCategoryDao;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.PublicResourceCenterRelation;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourcePublicCategory extends BaseDal {

    /**
     * Reads and writes PublicResourceCategory rows.
     */
    private ResourcePublicCategoryDao<PublicResourceCategory> mResourcePublicCategoryDao;

    /**
     * The same DAO type bound to the link table PublicResourceCenterRelation, used by the relation
     * lookups and saves.
     */
    private ResourcePublicCategoryDao<PublicResourceCenterRelation> mPublicResourceCenterRelationDao;

    public DALResourcePublicCategory(Context context) {
        super(context);
        mResourcePublicCategoryDao = new ResourcePublicCategoryDao<>(context, PublicResourceCategory.class);
        mPublicResourceCenterRelationDao = new ResourcePublicCategoryDao<>(context, PublicResourceCenterRelation.class);
    }

    // Doubles single quotes so a search text can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // A null search text stays null, and String.format then writes the word null into the LIKE
        // pattern.
        return value == null ? null : value.replace("'", "''");
    }

    public PublicResourceCategory queryByCategoryId(long categoryId) {
        List<PublicResourceCategory> categoryList = null;
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // If duplicate ids exist for the user, ORDER BY sort with get(0) picks the one with
            // the lowest sort value.
            String sql = String.format(Locale.US, "SELECT * FROM PublicResourceCategory WHERE id=%d AND userId= '%s' ORDER BY sort ASC", categoryId, userId);
            categoryList = mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            // The user lookup sits inside the try but throws nothing checked, so only query
            // failures land here; the list stays null and the method returns null.
            e.printStackTrace();
        }
        if (categoryList != null && categoryList.size() > 0) {
            return categoryList.get(0);
        }
        return null;
    }

    public List<PublicResourceCategory> queryCategories() {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Only %s is formatted here, so the default locale does not change the SQL.
            String sql = String.format(Locale.getDefault(), "SELECT * FROM PublicResourceCategory WHERE userId = '%s' ORDER BY sort ASC", userId);
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PublicResourceCategory> queryAllCategoriesBySearchCondition(String searchCondition) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // Returns categories linked to any resource whose name contains the text; %% emits a
        // literal %, so a search for math becomes LIKE '%math%'.
        String sql = String.format(Locale.getDefault(),
                "SELECT * FROM PublicResourceCategory WHERE userId ='%s' AND id IN " +
                        "(SELECT categoryId FROM PublicResourceCenterRelation WHERE userId ='%s' AND resourceId IN " +
                        "(SELECT id FROM ResourceCenter WHERE userId ='%s' AND name like '%%%s%%' )) ORDER BY sort ASC", userId, userId, userId, escapeSql(searchCondition));
        try {
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PublicResourceCategory> queryCategoriesDownloadComplete() {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // A category qualifies when at least one of its linked resources has a ResourceDownload
        // row for this user with status -3.
        String sql = String.format(Locale.US,
                "SELECT * FROM PublicResourceCategory WHERE userId ='%s' AND id IN " +
                        "(SELECT categoryId FROM PublicResourceCenterRelation WHERE userId ='%s' AND resourceId IN " +
                        "(SELECT id FROM ResourceCenter WHERE userId ='%s' AND id IN " +
                        "(SELECT resourceId FROM ResourceDownload WHERE userId= '%s' AND status=%d))) ORDER BY sort ASC", userId, userId, userId, userId, -3);
        try {
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PublicResourceCategory> queryCategoriesDownloadCompleteBySearchCondition(String searchCondition) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        String sql = String.format(Locale.US,
                "SELECT * FROM PublicResourceCategory WHERE userId ='%s' AND id IN " +
                        "(SELECT categoryId FROM PublicResourceCenterRelation WHERE userId ='%s' AND resourceId IN " +
                        "(SELECT id FROM ResourceCenter WHERE userId ='%s' AND name like '%%%s%%' AND id IN " +
                        "(SELECT resourceId FROM ResourceDownload WHERE userId= '%s' AND status=%d))) ORDER BY sort ASC",
                userId, userId, userId, escapeSql(searchCondition), userId, -3);
        try {
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PublicResourceCategory> queryCategoriesDownloadUnComplete() {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // NOT IN makes a category qualify when at least one linked resource lacks a status -3 row.
        // A category with one such resource and one without appears both here and in
        // queryCategoriesDownloadComplete.
        String sql = String.format(Locale.US,
                "SELECT * FROM PublicResourceCategory WHERE userId ='%s' AND id IN " +
                        "(SELECT categoryId FROM PublicResourceCenterRelation WHERE userId ='%s' AND resourceId IN " +
                        "(SELECT id FROM ResourceCenter WHERE userId ='%s' AND id NOT IN " +
                        "(SELECT resourceId FROM ResourceDownload WHERE userId= '%s' AND status =%d))) ORDER BY sort ASC",
                userId, userId, userId, userId, -3);
        try {
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<PublicResourceCategory> queryCategoriesDownloadUnCompleteBySearchCondition(String searchCondition) {
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        String sql = String.format(Locale.US,
                "SELECT * FROM PublicResourceCategory WHERE userId ='%s' AND id IN " +
                        "(SELECT categoryId FROM PublicResourceCenterRelation WHERE userId ='%s' AND resourceId IN " +
                        "(SELECT id FROM ResourceCenter WHERE userId ='%s' AND name like '%%%s%%' AND id NOT IN (SELECT resourceId FROM ResourceDownload WHERE userId= '%s' AND status =%d))) ORDER BY sort ASC"
                , userId, userId, userId, escapeSql(searchCondition), userId, -3);
        try {
            return mResourcePublicCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveCategory(PublicResourceCategory category) {
        try {
            // The key is id plus the current user; a match leads to update, otherwise a new row is
            // inserted, so repeated saves do not duplicate the category.
            PublicResourceCategory category1 = queryByCategoryId(category.getId());
            if (null != category1) {
                // The passed object is written, not the row that was found, so its fields replace
                // the stored ones.
                mResourcePublicCategoryDao.update(category);
            } else {
                mResourcePublicCategoryDao.save(category);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveCategories(List<PublicResourceCategory> publicResourceCategories) {
        // Null or empty input does nothing; each item costs one lookup plus one write.
        if (null != publicResourceCategories && publicResourceCategories.size() > 0) {
            for (PublicResourceCategory item :
                    publicResourceCategories) {
                saveCategory(item);
            }
        }
    }

    public PublicResourceCenterRelation queryResourceCenterRelation(long categoryId, long resourceId) {
        List<PublicResourceCenterRelation> relationList = null;
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Relations are keyed by the category and resource pair within the current user.
            String sql = String.format(Locale.US, "SELECT * FROM PublicResourceCenterRelation WHERE categoryId=%d AND resourceId=%d AND userId = '%s'", categoryId, resourceId, userId);
            relationList = mPublicResourceCenterRelationDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (relationList != null && relationList.size() > 0) {
            return relationList.get(0);
        }
        return null;
    }

    public List<PublicResourceCenterRelation> queryResourceCenterRelations() {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            String sql = String.format(Locale.getDefault(), "SELECT * FROM PublicResourceCenterRelation WHERE userId = '%s'", userId);
            return mPublicResourceCenterRelationDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void savePublicResourceCenterRelation(PublicResourceCenterRelation relation) {
        try {
            // Upsert keyed by the category and resource pair, so the same pair saved twice leaves
            // one row that is updated in place.
            PublicResourceCenterRelation tempRelation = queryResourceCenterRelation(relation.getCategoryId(), relation.getResourceId());
            if (null != tempRelation) {
                mPublicResourceCenterRelationDao.update(relation);
            } else {
                mPublicResourceCenterRelationDao.save(relation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void savePublicResourceCenterRelations(List<PublicResourceCenterRelation> publicResourceCenterRelations) {
        // Null or empty input is ignored; each relation is upserted on its own, so a failure on
        // one does not stop the rest.
        if (null != publicResourceCenterRelations && publicResourceCenterRelations.size() > 0) {
            for (PublicResourceCenterRelation item :
                    publicResourceCenterRelations) {
                savePublicResourceCenterRelation(item);
            }
        }
    }

    /**
     * 根据条件获取公共资源库中的资源,配合资源下载界面
     *
     * @param condition 选择条件 0:全部资源 1:未下载完成资源 2:已下载完成资源
     */
    public List<PublicResourceCategory> getPublicResourceByCondition(int condition) {
        List<PublicResourceCategory> publicResourceCategories;
        // Any value other than 1 or 2, such as -1 or 5, falls back to the full category list.
        switch (condition) {
            case 0:   //全部资源 包含已下载完成的资源和未下载完成的资源
                publicResourceCategories = queryCategories();
                break;
            case 1:   //未下载完成的资源
                publicResourceCategories = queryCategoriesDownloadUnComplete();
                break;
            case 2:   //已下载完成的资源
                publicResourceCategories = queryCategoriesDownloadComplete();
                break;
            default:
                publicResourceCategories = queryCategories();
                break;
        }
        return publicResourceCategories;
    }

    /**
     * 根据条件搜索本地资源
     *
     * @param condition       选择条件 0:全部资源 1:未下载完成资源 2:已下载完成资源
     * @param searchCondition 搜索条件
     */
    public List<PublicResourceCategory> getPublicResourceBySearchCondition(int condition, String searchCondition) {
        List<PublicResourceCategory> publicResourceCategories;
        // Same mapping as getPublicResourceByCondition, but each branch also filters by resource
        // name; unknown values search all categories.
        switch (condition) {
            case 0:   //全部资源 包含已下载完成的资源和未下载完成的资源
                publicResourceCategories = queryAllCategoriesBySearchCondition(searchCondition);
                break;
            case 1:   //未下载完成的资源
                publicResourceCategories = queryCategoriesDownloadUnCompleteBySearchCondition(searchCondition);
                break;
            case 2:   //已下载完成的资源
                publicResourceCategories = queryCategoriesDownloadCompleteBySearchCondition(searchCondition);
                break;
            default:
                publicResourceCategories = queryAllCategoriesBySearchCondition(searchCondition);
                break;
        }
        return publicResourceCategories;
    }

    public long getPublicResourceModificationTime(long categoryId) {
        PublicResourceCategory category = queryByCategoryId(categoryId);
        // Returns 0 both for an unknown category and for a failed query, so callers cannot tell
        // the two apart.
        return category == null ? 0 : category.getModificationTime();
    }

    public void updatePublicResourceModificationTime(long categoryId, long modificationTime) {
        // A missing category makes this a no-op; otherwise saveCategory looks the id up again and
        // takes the update path.
        PublicResourceCategory category = queryByCategoryId(categoryId);
        if (category != null) {
            category.setModificationTime(modificationTime);
            saveCategory(category);
        }
    }
}
