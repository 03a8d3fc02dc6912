/*
 * Keeps resource-download tasks for the current user, whose server id is read from
 * ContentManagement and embedded in every SQL string run through ResourceTaskDao.queryBySql. The
 * filtered queries walk from ResourceTask through TaskResourceCategoryRelation and
 * TaskResourceCenterRelation to ResourceDownload rows with status -3 or to ResourceCenter names.
 * Saves are upserts keyed by taskActionId. getTaskByCondition and getTaskBySearchCondition map a
 * 0/1/2 choice onto those queries. SQLExceptions are printed and become null or no change.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.base.ResourceTaskDao;
import com.fenmenix.phoneclassroom.model.resource.ResourceTask;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DALResourceTask extends BaseDal {

    /**
     * Assigned once in the constructor and used by every method.
     */
    private ResourceTaskDao<ResourceTask> resourceTaskDao = null;

    public DALResourceTask(Context context) {
        super(context);
        resourceTaskDao = new ResourceTaskDao<>(context, ResourceTask.class);
    }

    // Doubles single quotes so a search text can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public ResourceTask queryByTaskId(long taskActionId) {
        List<ResourceTask> resourceTaskList = null;
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // Several rows with the same taskActionId resolve to the one with the lowest sort value;
        // no row, or a failed query, gives null.
        String sql = String.format(Locale.US, "SELECT * FROM ResourceTask WHERE taskActionId=%d AND userId= '%s' ORDER BY sort ASC", taskActionId, userId);
        try {
            resourceTaskList = resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (resourceTaskList != null && resourceTaskList.size() > 0) {
            return resourceTaskList.get(0);
        }
        return null;
    }

    public List<ResourceTask> queryTasks() {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Only %s is formatted, so the default locale does not alter the SQL.
            String sql = String.format(Locale.getDefault(), "SELECT * FROM ResourceTask WHERE userId= '%s' ORDER BY sort ASC", userId);
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ResourceTask> queryTaskAllBySearchCondition(String searchCondition) {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // A task matches when one of its categories links to a resource whose name contains
            // the text, e.g. art becomes LIKE '%art%'.
            String sql = String.format(Locale.getDefault(),
                    "SELECT * FROM ResourceTask WHERE userId = '%s' AND taskActionId IN " +
                            "(SELECT taskActionId FROM TaskResourceCategoryRelation WHERE userId ='%s' AND categoryId IN " +
                            "(SELECT categoryId FROM TaskResourceCenterRelation WHERE userId= '%s' AND resourceId IN " +
                            "(SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%'))) ORDER BY sort ASC",
                    userId, userId, userId, userId, escapeSql(searchCondition));
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ResourceTask> queryTaskUnComplete() {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // A task qualifies when any of its categories links a resource with no status -3
            // ResourceDownload row for this user, so the same task can also appear in
            // queryTaskComplete.
            String sql = String.format(Locale.US,
                    "SELECT * FROM ResourceTask WHERE userId = '%s' AND taskActionId IN (SELECT taskActionId FROM TaskResourceCategoryRelation WHERE userId ='%s' AND categoryId IN " +
                            "(SELECT categoryId FROM TaskResourceCenterRelation WHERE userId= '%s' AND resourceId NOT IN " +
                            "(SELECT resourceId FROM ResourceDownload WHERE userId = '%s' AND status=%d))) ORDER BY sort ASC",
                    userId, userId, userId, userId, -3);
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ResourceTask> queryTaskUnCompleteBySearchCondition(String searchCondition) {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Both tests apply to the same TaskResourceCenterRelation row; -3 sits fifth and the
            // search text last, matching the placeholder order, so they must move together.
            String sql = String.format(Locale.US,
                    "SELECT * FROM ResourceTask WHERE userId = '%s' AND taskActionId IN (SELECT taskActionId FROM TaskResourceCategoryRelation WHERE userId ='%s' AND categoryId IN " +
                            "(SELECT categoryId FROM TaskResourceCenterRelation WHERE userId= '%s' AND resourceId NOT IN " +
                            "(SELECT resourceId FROM ResourceDownload WHERE userId = '%s' AND status=%d) AND resourceId IN " +
                            "(SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%'))) ORDER BY sort ASC",
                    userId, userId, userId, userId, -3, userId, escapeSql(searchCondition));
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ResourceTask> queryTaskComplete() {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Uses IN where queryTaskUnComplete uses NOT IN: a task is listed when any linked
            // resource has a status -3 row for this user.
            String sql = String.format(Locale.US,
                    "SELECT * FROM ResourceTask WHERE userId = '%s' AND taskActionId IN (SELECT taskActionId FROM TaskResourceCategoryRelation WHERE userId ='%s' AND categoryId IN " +
                            "(SELECT categoryId FROM TaskResourceCenterRelation WHERE userId= '%s' AND resourceId IN " +
                            "(SELECT resourceId FROM ResourceDownload WHERE userId = '%s' AND status=%d))) ORDER BY sort ASC",
                    userId, userId, userId, userId, -3);
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<ResourceTask> queryTaskCompleteBySearchCondition(String searchCondition) {
        try {
            String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
            // Same shape as queryTaskUnCompleteBySearchCondition, with IN in place of NOT IN for
            // the status -3 test.
            String sql = String.format(Locale.US,
                    "SELECT * FROM ResourceTask WHERE userId = '%s' AND taskActionId IN (SELECT taskActionId FROM TaskResourceCategoryRelation WHERE userId ='%s' AND categoryId IN " +
                            "(SELECT categoryId FROM TaskResourceCenterRelation WHERE userId= '%s' AND resourceId IN " +
                            "(SELECT resourceId FROM ResourceDownload WHERE userId = '%s' AND status=%d) AND resourceId IN " +
                            "(SELECT id FROM ResourceCenter WHERE userId='%s' AND name like '%%%s%%'))) ORDER BY sort ASC",
                    userId, userId, userId, userId, -3, userId, escapeSql(searchCondition));
            return resourceTaskDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(ResourceTask task) {
        try {
            // The key is taskActionId within the current user; a match leads to updating with the
            // passed object, otherwise a new row is saved.
            ResourceTask task1 = queryByTaskId(task.getTaskActionId());
            if (null != task1) {
                resourceTaskDao.update(task);
            } else {
                resourceTaskDao.save(task);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(List<ResourceTask> resourceTasks) {
        // Null or empty lists are ignored; each task is upserted separately through
        // save(ResourceTask).
        if (null != resourceTasks && resourceTasks.size() > 0) {
            for (ResourceTask item : resourceTasks) {
                save(item);
            }
        }
    }

    public void clearResourceTask() {
        try {
            // Deletes only the ResourceTask rows returned by queryTasks for the current user; the
            // relation tables are not touched here, and if the query fails nothing is deleted.
            List<ResourceTask> resourceTaskList = queryTasks();
            if (null != resourceTaskList && resourceTaskList.size() > 0) {
                resourceTaskDao.delete(resourceTaskList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据条件获取资源下载的任务
     *
     * @param condition 选择条件 0:全部资源 1:未下载完成资源 2:已下载完成资源
     */
    public List<ResourceTask> getTaskByCondition(int condition) {
        List<ResourceTask> resourceTasks;
        // Values other than 1 or 2 fall back to every task of the user.
        switch (condition) {
            case 0:   //全部资源 包含已下载完成的资源和未下载完成的资源
                resourceTasks = queryTasks();
                break;
            case 1:   //未下载完成的资源
                resourceTasks = queryTaskUnComplete();
                break;
            case 2:   //已下载完成的资源
                resourceTasks = queryTaskComplete();
                break;
            default:
                resourceTasks = queryTasks();
                break;
        }
        return resourceTasks;
    }

    /**
     * 根据条件搜索资源下载的任务
     *
     * @param condition       选择条件 0:全部资源 1:未下载完成资源 2:已下载完成资源
     * @param searchCondition 搜索条件
     */
    public List<ResourceTask> getTaskBySearchCondition(int condition, String searchCondition) {
        List<ResourceTask> resourceTasks;
        // Unknown values fall back to the name search across all tasks.
        switch (condition) {
            case 0:   //全部资源 包含已下载完成的资源和未下载完成的资源
                resourceTasks = queryTaskAllBySearchCondition(searchCondition);
                break;
            case 1:   //未下载完成的资源
                resourceTasks = queryTaskUnCompleteBySearchCondition(searchCondition);
                break;
            case 2:   //已下载完成的资源
                resourceTasks = queryTaskCompleteBySearchCondition(searchCondition);
                break;
            default:
                resourceTasks = queryTaskAllBySearchCondition(searchCondition);
                break;
        }
        return resourceTasks;
    }

    public long getTaskResourceModificationTime(long taskActionId) {
        ResourceTask task = queryByTaskId(taskActionId);
        // Returns 0 for an unknown task as well as for a failed lookup.
        return task == null ? 0 : task.getModificationTime();
    }

    public void updateTaskResourceModificationTime(long taskActionId, long modificationTime) {
        // A missing task makes this a no-op; otherwise save looks the taskActionId up again and
        // updates the row.
        ResourceTask task = queryByTaskId(taskActionId);
        if (task != null) {
            task.setModificationTime(modificationTime);
            save(task);
        }
    }
}
