/*
 * Reads and writes three per-user local tables through one ResourceTaskCategoryDao each: task
 * resource categories, links between task actions and categories, and links between categories and
 * resource center entries. Every query builds SQL text with String.format and limits rows to the
 * current user's server id, read from ContentManagement on each call. Save methods look a row up
 * first and then update or insert it, and the list variants loop over those. The category queries
 * near the end nest subqueries over the link tables, ResourceDownload and ResourceCenter to pick
 * the categories of one task action by download status and resource name.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourceTaskCategoryDao;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategory;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCategoryRelation;
import com.fenmenix.phoneclassroom.model.resource.TaskResourceCenterRelation;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourceTaskCategory extends BaseDal {

    /**
     * DAO for the category table itself; the two fields below serve the link tables, and each
     * table's SQL must go through its own DAO so rows map to the right model class.
     */
    private ResourceTaskCategoryDao<TaskResourceCategory> mResourceTaskCategoryDao;
    private ResourceTaskCategoryDao<TaskResourceCategoryRelation> mTaskResourceCategoryRelationDao;
    private ResourceTaskCategoryDao<TaskResourceCenterRelation> mTaskResourceCenterRelationDao;

    public DALResourceTaskCategory(Context context) {
        super(context);
        this.mResourceTaskCategoryDao = new ResourceTaskCategoryDao<>(context, TaskResourceCategory.class);
        this.mTaskResourceCategoryRelationDao = new ResourceTaskCategoryDao<>(context, TaskResourceCategoryRelation.class);
        this.mTaskResourceCenterRelationDao = new ResourceTaskCategoryDao<>(context, TaskResourceCenterRelation.class);
    }

    // Doubles single quotes so the text stays inside the SQL string literal
    private static String escapeSql(String text) {
        // Example: O'Brien becomes O''Brien, which the database reads back as O'Brien inside
        // '...'. A null is passed through, and String.format then writes it as the text null.
        return text == null ? null : text.replace("'", "''");
    }

    //region 论文竞赛通用资源分类

    public TaskResourceCategory queryById(long id) {
        // The userId filter means a category stored under another user is not found, so
        // saveTaskResourceCategory inserts instead of updating in that case.
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Locale.US keeps %d as ASCII digits; a locale with other digit forms would write numbers
        // the SQL text could not read as numbers.
        String sql = String.format(Locale.US, "SELECT * FROM TaskResourceCategory WHERE id=%d AND userId= '%s' ORDER BY sort ASC", id, userId);
        List<TaskResourceCategory> categories = null;
        try {
            categories = this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            // A failed query is only printed; categories stays null and the method returns null,
            // just as when no row matches.
            e.printStackTrace();
        }
        // Only the first row is returned; ordering by sort makes it the lowest sort value if
        // several rows share the id.
        if (categories != null && categories.size() > 0)
            return categories.get(0);
        else
            return null;
    }

    public List<TaskResourceCategory> query() {
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Only %s is formatted here, so the default locale does not change the text.
        String sql = String.format(Locale.getDefault(), "SELECT * FROM TaskResourceCategory WHERE userId= '%s' ORDER BY sort ASC", userId);
        try {
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            // Returns null on failure, so callers must handle null as well as an empty result.
            e.printStackTrace();
            return null;
        }
    }

    public void saveTaskResourceCategory(TaskResourceCategory category) {
        try {
            // category must not be null; existence is decided by id within the current user, and
            // the passed object is then written whole by update or save.
            TaskResourceCategory temp = queryById(category.getId());
            if (temp != null) {
                this.mResourceTaskCategoryDao.update(category);
            } else {
                this.mResourceTaskCategoryDao.save(category);
            }
        } catch (SQLException e) {
            // Errors from the lookup, update or save are printed and dropped, so the caller gets
            // no sign that nothing was stored.
            e.printStackTrace();
        }
    }

    public void saveTaskResourceCategories(List<TaskResourceCategory> taskResourceCategories) {
        // Null or empty input does nothing; each item is saved on its own, so a SQLException on
        // one item does not stop the rest.
        if (taskResourceCategories != null && taskResourceCategories.size() > 0) {
            for (TaskResourceCategory model : taskResourceCategories) {
                saveTaskResourceCategory(model);
            }
        }
    }

    //endregion

    //region 论文竞赛资源分类关联表

    public TaskResourceCategoryRelation queryTaskResourceCategoryRelation(long taskActionId, long categoryId) {
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // A link is identified by the pair of task action id and category id for the current user;
        // the first matching row is returned, or null when none matches or the query fails.
        String sql = String.format(Locale.US, "SELECT * FROM TaskResourceCategoryRelation WHERE taskActionId=%d AND categoryId=%d AND userId= '%s'",
                taskActionId, categoryId, userId);
        List<TaskResourceCategoryRelation> categories = null;
        try {
            categories = this.mTaskResourceCategoryRelationDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (categories != null && categories.size() > 0)
            return categories.get(0);
        else
            return null;
    }

    public void saveTaskResourceCategoryRelation(TaskResourceCategoryRelation relation) {
        try {
            // Looks up by the same pair, so an existing pair goes to update and a new pair to
            // save.
            TaskResourceCategoryRelation temp = queryTaskResourceCategoryRelation(relation.getTaskActionId(), relation.getCategoryId());
            if (temp != null) {
                this.mTaskResourceCategoryRelationDao.update(relation);
            } else {
                this.mTaskResourceCategoryRelationDao.save(relation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveTaskResourceCategoryRelations(List<TaskResourceCategoryRelation> relations) {
        if (relations != null && relations.size() > 0) {
            for (TaskResourceCategoryRelation model : relations) {
                saveTaskResourceCategoryRelation(model);
            }
        }
    }

    //endregion

    //region 论文竞赛资源与资源中心关联表

    public TaskResourceCenterRelation queryTaskResourceCenterRelation(long categoryId, long resourceId) {
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // A center link is keyed by category id and resource id, again limited to the current
        // user.
        String sql = String.format(Locale.US, "SELECT * FROM TaskResourceCenterRelation WHERE categoryId=%d AND resourceId=%d AND userId= '%s'",
                categoryId, resourceId, userId);
        List<TaskResourceCenterRelation> centerRelations = null;
        try {
            centerRelations = this.mTaskResourceCenterRelationDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (centerRelations != null && centerRelations.size() > 0)
            return centerRelations.get(0);
        else
            return null;
    }

    public List<TaskResourceCenterRelation> queryTaskResourceCenterRelations() {
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Returns every center link of the current user, unordered, or null if the query fails.
        String sql = String.format(Locale.getDefault(), "SELECT * FROM TaskResourceCenterRelation WHERE userId= '%s'",
                userId);
        try {
            return this.mTaskResourceCenterRelationDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveTaskResourceCenterRelation(TaskResourceCenterRelation relation) {
        try {
            // Existence is tested by the category and resource pair, not by the relation's own id.
            TaskResourceCenterRelation temp = queryTaskResourceCenterRelation(relation.getCategoryId(), relation.getResourceId());
            if (temp != null) {
                this.mTaskResourceCenterRelationDao.update(relation);
            } else {
                this.mTaskResourceCenterRelationDao.save(relation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveTaskResourceCenterRelations(List<TaskResourceCenterRelation> relations) {
        if (relations != null && relations.size() > 0) {
            for (TaskResourceCenterRelation model : relations) {
                saveTaskResourceCenterRelation(model);
            }
        }
    }

    //endregion

    //region 论文竞赛分类

    /**
     * 根据论文竞赛活动id获取分类表
     *
     * @param taskActionId 活动id
     */
    public List<TaskResourceCategory> queryCategory(long taskActionId) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            // The subquery collects category ids linked to this task action for the current user;
            // the outer clause repeats the user check on the category rows themselves.
            sb.append("WHERE id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE userId = '%s' AND taskActionId = %d) ");
            sb.append("AND userId = '%s' ");
            sb.append("ORDER BY sort ASC");
            // Placeholders are filled in order: user id, task action id, user id. Adding a clause
            // means adding its argument at the matching position.
            String sql = String.format(Locale.US, sb.toString(), userId, taskActionId, userId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据名字查全部分类
     *
     * @param taskActionId 活动id
     * @param name         名字
     */
    public List<TaskResourceCategory> queryAllCategoryBySearchCondition(long taskActionId, String name) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            sb.append("WHERE userId='%s' ");
            // Read from the inside out: resource center ids whose name contains the text, center
            // links of those resources, category links for this task action whose category appears
            // among them, then the categories with those ids.
            sb.append("AND id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE categoryId IN (SELECT categoryId FROM TaskResourceCenterRelation ");
            sb.append("WHERE userId= '%s' AND resourceId IN (SELECT id FROM ResourceCenter ");
            // %% is a literal percent sign in String.format, so name ab yields name like '%ab%', a
            // substring match.
            sb.append("WHERE userId='%s' AND name like '%%%s%%')) ");
            sb.append("AND userId = '%s' ");
            sb.append("AND taskActionId = %d) ");
            sb.append("ORDER BY sort ASC");
            // Six arguments fill the six placeholders in order; only the name is escaped here
            // because userId already was.
            String sql = String.format(Locale.US, sb.toString(),
                    userId, userId, userId, escapeSql(name), userId, taskActionId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据论文竞赛活动id获取资源已完成的分类表
     *
     * @param taskActionId 活动id
     */
    public List<TaskResourceCategory> queryCategoryComplete(long taskActionId) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            sb.append("WHERE userId='%s' ");
            sb.append("AND id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE categoryId IN (SELECT categoryId FROM TaskResourceCenterRelation ");
            // Keeps resources that have a ResourceDownload row for this user whose status equals
            // the value passed below; the category chain around it is the same as in the name
            // search.
            sb.append("WHERE userId= '%s' AND resourceId IN (SELECT resourceId FROM ResourceDownload ");
            sb.append("WHERE userId='%s' AND status=%d)) ");
            sb.append("AND userId = '%s' ");
            sb.append("AND taskActionId = %d) ");
            sb.append("ORDER BY sort ASC");
            String sql = String.format(Locale.US, sb.toString(),
                    userId, userId, userId, -3, userId, taskActionId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据名字查已完成的分类
     *
     * @param taskActionId 活动id
     * @param name         名字
     */
    public List<TaskResourceCategory> queryCategoryCompleteBySearchCondition(long taskActionId, String name) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            sb.append("WHERE userId='%s' ");
            sb.append("AND id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE categoryId IN (SELECT categoryId FROM TaskResourceCenterRelation ");
            sb.append("WHERE userId= '%s' AND resourceId IN (SELECT resourceId FROM ResourceDownload ");
            // Both resource conditions apply to the same center link: its resource must have a
            // ResourceDownload row with status -3 and a ResourceCenter name containing the text.
            sb.append("WHERE userId='%s' AND status=%d) ");
            sb.append("AND resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' ");
            sb.append("AND name like '%%%s%%')) ");
            sb.append("AND userId = '%s' ");
            sb.append("AND taskActionId = %d) ");
            sb.append("ORDER BY sort ASC");
            // Eight arguments in order: three user ids, the status, a user id, the escaped name, a
            // user id and the task action id.
            String sql = String.format(Locale.US, sb.toString(),
                    userId, userId, userId, -3, userId, escapeSql(name), userId, taskActionId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据论文竞赛活动id获取资源未完成的分类表
     *
     * @param taskActionId 活动id
     */
    public List<TaskResourceCategory> queryCategoryUnComplete(long taskActionId) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            sb.append("WHERE userId='%s' ");
            sb.append("AND id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE categoryId IN (SELECT categoryId FROM TaskResourceCenterRelation ");
            // NOT IN keeps center links whose resource has no ResourceDownload row with status -3
            // for this user, including resources with no download row at all. A category qualifies
            // if any of its resources does, so a category with one resource of each kind appears
            // both here and in queryCategoryComplete.
            sb.append("WHERE userId= '%s' AND resourceId NOT IN (SELECT resourceId FROM ResourceDownload ");
            sb.append("WHERE userId='%s' AND status=%d)) ");
            sb.append("AND userId = '%s' ");
            sb.append("AND taskActionId = %d) ");
            sb.append("ORDER BY sort ASC");
            String sql = String.format(Locale.US, sb.toString(),
                    userId, userId, userId, -3, userId, taskActionId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据名字查未完成的分类
     *
     * @param taskActionId 活动id
     * @param name         名字
     */
    public List<TaskResourceCategory> queryCategoryUnCompleteBySearchCondition(long taskActionId, String name) {
        try {
            String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            StringBuilder sb = new StringBuilder("SELECT * FROM TaskResourceCategory ");
            sb.append("WHERE userId='%s' ");
            sb.append("AND id IN (SELECT categoryId FROM TaskResourceCategoryRelation ");
            sb.append("WHERE categoryId IN (SELECT categoryId FROM TaskResourceCenterRelation ");
            // Same NOT IN rule as queryCategoryUnComplete, combined with the name match on the
            // same center link.
            sb.append("WHERE userId= '%s' AND resourceId NOT IN (SELECT resourceId FROM ResourceDownload ");
            sb.append("WHERE userId='%s' AND status=%d) ");
            sb.append("AND resourceId IN (SELECT id FROM ResourceCenter WHERE userId='%s' ");
            sb.append("AND name like '%%%s%%')) ");
            sb.append("AND userId = '%s' ");
            sb.append("AND taskActionId = %d) ");
            sb.append("ORDER BY sort ASC");
            String sql = String.format(Locale.US, sb.toString(),
                    userId, userId, userId, -3, userId, escapeSql(name), userId, taskActionId);
            return this.mResourceTaskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据状态和论文竞赛活动id获取分类
     *
     * @param taskActionId 论文竞赛活动id
     * @param status       0全部 1未下载 2已下载
     */
    public List<TaskResourceCategory> getCategoryByCondition(long taskActionId, int status) {
        // Any status other than 1 or 2 falls back to all categories; for example status 5 behaves
        // like 0.
        switch (status) {
            case 0:
                return queryCategory(taskActionId);
            case 1:
                return queryCategoryUnComplete(taskActionId);
            case 2:
                return queryCategoryComplete(taskActionId);
            default:
                return queryCategory(taskActionId);
        }
    }

    /**
     * 根据状态和论文竞赛活动id获取分类（添加搜索条件）
     *
     * @param taskActionId 论文竞赛活动id
     * @param status       0全部 1未下载 2已下载
     * @param name         名字
     */
    public List<TaskResourceCategory> getCategoryBySearchCondition(long taskActionId, int status, String name) {
        // Same mapping with the name filter: 1 picks the not-downloaded search, 2 the downloaded
        // one, and anything else the plain name search.
        switch (status) {
            case 0:
                return queryAllCategoryBySearchCondition(taskActionId, name);
            case 1:
                return queryCategoryUnCompleteBySearchCondition(taskActionId, name);
            case 2:
                return queryCategoryCompleteBySearchCondition(taskActionId, name);
            default:
                return queryAllCategoryBySearchCondition(taskActionId, name);
        }
    }
    //endregion

}
