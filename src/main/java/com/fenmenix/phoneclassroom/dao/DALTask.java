/*
 * Stores and queries the app's task data in the local database for the signed-in user, through one
 * `CommonDao` per table: task categories, task records, their units and elements, category links,
 * survey records, certificates and elective tasks. A single instance is created by `initDAL` and
 * reused afterwards, so `initDAL` must run before `getDefaultOrEmpty` returns anything. Most
 * queries build raw SQL with `String.format` and scope rows by the current user from
 * `ContentManagement`. Category-based task queries first expand a category into its whole subtree
 * with `getCategoryListWithIncludeSubCategory`, join the ids with commas, and use that list in an
 * `IN (...)` clause. Write methods report success through an `ExecResult` that starts as failed
 * and is set to success only after every database call returns. SQL errors are logged or printed,
 * and the method then returns null, false or that failed result instead of throwing.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.base.CommonDao;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.model.TaskCategoryRelation;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.TaskRecord;
import com.fenmenix.phoneclassroom.model.TaskSurveyRecord;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;
import com.fenmenix.phoneclassroom.model.YwylElectiveTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务操作数据
 */
public class DALTask extends BaseDal {

    /**
     * Tag string built from the class's fully qualified name; the shown code never reads it.
     */
    public final static String TAG = DALTask.class.getName();

    //单例
    private static DALTask dal = null;
    /**
     * Each DAO below is bound to one model class and is created once in the private constructor,
     * so all calls on the single instance share these objects.
     */
    private CommonDao<TaskCategory> taskCategoryDao = null;
    private CommonDao<TaskRecord> taskRecordDao = null;
    private CommonDao<TaskUnitRecord> taskUnitRecordDao = null;
    private CommonDao<TaskElementRecord> taskElementRecordDao = null;
    private CommonDao<TaskCategoryRelation> taskCategoryRelationDao = null;
    private CommonDao<TaskSurveyRecord> mTaskSurveyRecordCommonDao = null;
    private CommonDao<MineCert> mMineCommonDao = null;
    private CommonDao<YwylElectiveTask> mYwylElectiveTaskCommonDao = null;

    public static final long EmptyId = -1;

    /**
     * Private so instances come only from `initDAL`; the context is handed to the base class and
     * to every DAO, which keep it for the life of the singleton.
     */
    private DALTask(Context context) {
        super(context);
        this.taskCategoryDao = new CommonDao<>(context, TaskCategory.class);
        this.taskRecordDao = new CommonDao<>(context, TaskRecord.class);
        this.taskUnitRecordDao = new CommonDao<>(context, TaskUnitRecord.class);
        this.taskElementRecordDao = new CommonDao<>(context, TaskElementRecord.class);
        this.taskCategoryRelationDao = new CommonDao<>(context, TaskCategoryRelation.class);
        this.mTaskSurveyRecordCommonDao =new CommonDao<>(context, TaskSurveyRecord.class);
        this.mMineCommonDao = new CommonDao<>(context, MineCert.class);
        this.mYwylElectiveTaskCommonDao = new CommonDao<>(context, YwylElectiveTask.class);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static DALTask initDAL(Context context) {
        // The context is used only on the first call; later calls return the existing instance and
        // ignore the context they pass.
        if (dal == null)
            dal = new DALTask(context);
        return dal;
    }

    /**
     * 获得单例
     */
    public static DALTask getDefaultOrEmpty() {
        // Returns null until `initDAL` has been called at least once, so callers must handle a
        // null result.
        return dal;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. `it's`
        // becomes `it''s`. A null input stays null, and `String.format` then writes the text
        // `null` between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 任务分类关联表
     */

    /**
     * 新加任务分类关联
     */
    public ExecResult createTaskCategoryRelation(TaskCategoryRelation model) {
        // The result starts as failed with a localized message; only a save that completes without
        // `SQLException` flips it to success.
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            this.taskCategoryRelationDao.save(model);
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Create TaskCategoryRelation Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据taskRecordId获取TaskCategoryRelation
     */
    public TaskCategoryRelation getTaskCategoryRelation(long id, long taskRecordId) {
        try {
            // Matches on category, task record and the current user's local id together, so the
            // same pair stored for another user is not returned. `%s` with long arguments prints
            // plain digits.
            String sql = String.format("SELECT * FROM TaskCategoryRelation WHERE categoryId = %s AND taskRecordId = %s AND userId = %s", id, taskRecordId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskCategoryRelation> taskCategoryRelations = this.taskCategoryRelationDao.queryBySql(sql);
            // A query that finds nothing returns null here, as does a failed query after logging;
            // when several rows match, the first one wins.
            if (taskCategoryRelations != null && taskCategoryRelations.size() > 0) {
                return taskCategoryRelations.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskCategoryRelation Error.id: %d", id));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据taskRecordId删除关联记录
     */
    public void deleteTaskCategoryRelationByTaskRecordId(long taskRecordId) {
        try {
            // Deletes only the current user's links for this task record; `deleteTaskRecord` calls
            // this before removing the record itself.
            String sql = String.format(Locale.US, "DELETE FROM TaskCategoryRelation WHERE userId = %d AND taskRecordId = %s", ContentManagement.getContentManagement().getCurrentUser().getId(), taskRecordId);
            this.taskCategoryRelationDao.executeRaw(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Delete TaskCategoryRelationByTaskRecordId Error:");
            e.printStackTrace();
        }
    }


    /**
     * 活动元素记录
     */


    /**
     * 存储任务元素记录数据
     */
    public ExecResult saveTaskElementRecord(TaskElementRecord model) {
        // Upsert: an existing row with the same id is updated, otherwise the model is inserted.
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        TaskElementRecord old = null;
        try {
            // `getId()` returns a boxed `Long`; a null id prints as `null`, the `id = null`
            // comparison matches no row, and the record is therefore saved as new.
            Long recordId = model.getId();
            // The existence check does not filter by user, so a row with this id belongs to this
            // record whichever user stored it.
            String sql = String.format("SELECT * FROM TaskElementRecord WHERE id = %s", recordId);
            List<TaskElementRecord> recordList = this.taskElementRecordDao.queryBySql(sql);
            if (recordList != null && recordList.size() > 0) {
                old = recordList.get(0);
            }
            if (old != null) {
                this.taskElementRecordDao.update(model);
            } else {
                this.taskElementRecordDao.save(model);
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskElementRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据recordId获取TaskElementRecord
     */
    public TaskElementRecord getTaskElementRecordByRecordId(long recordId) {
        try {
            // Unlike the existence check in `saveTaskElementRecord`, this lookup also requires the
            // current user's id, so a row owned by another user yields null.
            String sql = String.format("SELECT * FROM TaskElementRecord WHERE id = %s AND userId = %s", recordId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskElementRecord> elementRecords = this.taskElementRecordDao.queryBySql(sql);
            if (elementRecords != null && elementRecords.size() > 0) {
                return elementRecords.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskElementRecord Error.id: %d", recordId));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据TaskUnitRecordId获取TaskElementRecord列表
     */
    public List<TaskElementRecord> getTaskElementRecordListByTaskUnitRecordId(long taskUnitRecordId) {
        try {
            // Rows come back ordered by `displayOrder` ascending. On `SQLException` the method
            // returns null rather than an empty list.
            String sql = String.format(Locale.US, "SELECT * FROM TaskElementRecord WHERE userId=%d AND taskUnitRecordId = %s ORDER BY displayOrder ASC", ContentManagement.getContentManagement().getCurrentUser().getId(), taskUnitRecordId);
            return this.taskElementRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTaskElementRecordListByTaskUnitRecordId Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据taskRecordId和type获取TaskElementRecord列表
     */
    public List<TaskElementRecord> getTaskElementRecordList(long taskRecordId, int type) {
        try {
            // Filters on three values at once: user, parent task record and element `type`. Within
            // that set, ordering is by `displayOrder` ascending.
            String sql = String.format(Locale.US, "SELECT * FROM TaskElementRecord WHERE userId=%d AND taskRecordId = %s AND type = %s ORDER BY displayOrder ASC", ContentManagement.getContentManagement().getCurrentUser().getId(), taskRecordId, type);
            return this.taskElementRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTaskElementRecordList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据taskRecordId删除元素记录数据
     */
    public void deleteTaskElementRecordByTaskRecordId(long taskRecordId) {
        try {
            // Removes every element row of this task record for the current user; any SQL error is
            // logged and swallowed.
            String sql = String.format(Locale.US, "DELETE FROM TaskElementRecord WHERE userId = %d AND taskRecordId = %s", ContentManagement.getContentManagement().getCurrentUser().getId(), taskRecordId);
            this.taskElementRecordDao.executeRaw(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Delete TaskElementRecordByTaskRecordId Error:");
            e.printStackTrace();
        }
    }

    /**
     * 活动单元记录
     */


    /**
     * 存储任务单元记录数据
     */
    public ExecResult saveTaskUnitRecord(TaskUnitRecord model) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // The record is updated when either check finds its id. The first check is limited to
            // the current user and the second is not, so together they are true whenever any row
            // has this id. Only a completely unknown id leads to `save`.
            if (getTaskUnitRecordByRecordId(model.getId()) != null || isHashTaskUnitRecordId(model.getId())) {
                this.taskUnitRecordDao.update(model);
            } else {
                this.taskUnitRecordDao.save(model);
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskUnitRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否存在该id的TaskUnitRecord
     */
    public boolean isHashTaskUnitRecordId(long recordId) {
        try {
            // Looks up the id in all users' rows; used by `saveTaskUnitRecord` to choose between
            // update and insert.
            String sql = String.format("SELECT * FROM TaskUnitRecord WHERE id = %s", recordId);
            List<TaskUnitRecord> unitRecordList = this.taskUnitRecordDao.queryBySql(sql);
            if (unitRecordList != null && unitRecordList.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskUnitRecord Error.id: %d", recordId));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据recordId获取TaskUnitRecord
     */
    public TaskUnitRecord getTaskUnitRecordByRecordId(long recordId) {
        try {
            // Returns the first row matching both the id and the current user's local id, or null
            // when nothing matches or the query fails.
            String sql = String.format("SELECT * FROM TaskUnitRecord WHERE id = %s AND userId = %s", recordId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskUnitRecord> unitRecordList = this.taskUnitRecordDao.queryBySql(sql);
            if (unitRecordList != null && unitRecordList.size() > 0) {
                return unitRecordList.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskUnitRecord Error.id: %d", recordId));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据TaskRecordId获取TaskUnitRecord列表
     */
    public List<TaskUnitRecord> getTaskUnitRecordListByTaskRecordId(long taskRecordId) {
        try {
            // Lists the units of one task record for the current user, ordered by `displayOrder`;
            // returns null on error.
            String sql = String.format(Locale.US, "SELECT * FROM TaskUnitRecord WHERE userId=%d AND taskRecordId = %s ORDER BY displayOrder ASC", ContentManagement.getContentManagement().getCurrentUser().getId(), taskRecordId);
            return this.taskUnitRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTaskUnitRecordListByTaskRecordId Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据taskRecordId删除单元记录数据
     */
    public void deleteTaskUnitRecordByTaskRecordId(long taskRecordId) {
        try {
            // Deletes unit rows by parent task record for the current user; called from
            // `deleteTaskRecord` between the element and relation deletes.
            String sql = String.format(Locale.US, "DELETE FROM TaskUnitRecord WHERE userId = %d AND taskRecordId = %s", ContentManagement.getContentManagement().getCurrentUser().getId(), taskRecordId);
            this.taskUnitRecordDao.executeRaw(sql);
        } catch (SQLException e) {
            Log.getHelper().log("DeleteTaskUnitRecordByTaskRecordId Error:");
            e.printStackTrace();
        }
    }

    /**
     * 活动记录
     */


    /**
     * 存储任务记录数据
     */
    public ExecResult saveTaskRecord(TaskRecord model) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // The existence key is `getTaskRecordId()`, not the row id. The user-scoped lookup or
            // the any-user check chooses update; otherwise the record is inserted.
            if (getTaskRecordByRecordId(model.getTaskRecordId()) != null || isHasTaskRecordId(model.getTaskRecordId())) {
                this.taskRecordDao.update(model);
            } else {
                this.taskRecordDao.save(model);
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过条件清空课程的数据库
     *
     * @param progressType 进行状态
     * @param categoryId   课程的id
     */
    public void clearTaskRecordList(int progressType, long categoryId) {
        // The user id is read before the try block; it scopes the delete to the current user's
        // rows.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            // Expands the category into itself plus all descendants. Example: category 5 with
            // children 7 and 9, where 7 has child 11, yields the ids `5,7,11,9`.
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            // An unknown category gives an empty list and nothing is deleted. Skipping that case
            // also avoids sending an empty `IN ()` clause.
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    // Writes a comma before every id except the first, so the list has no leading
                    // or trailing separator.
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                //再删除这些符合categroyId
                String sql = String.format(Locale.US, "DELETE FROM TaskRecord WHERE progressType=%d AND  userId=%d AND CategoryId IN (%s) ",  progressType, userId,categoryStr.toString());
                this.taskRecordDao.executeRaw(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过条件清空课程的数据库
     *
     * @param validState 状态
     * @param type       未使用
     * @param categoryId 课程的id
     */
    public void clearTaskRecordList(int validState, long categoryId, int type) {
        // Same subtree delete as the `progressType` overload, but filtering on `validState`. The
        // third argument `type` is not part of the SQL.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            // The subtree comes from `getCategoryListWithIncludeSubCategory`, which only finds
            // categories owned by the current user with `isCustomSelect=0`.
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                //再删除这些符合categroyId
                String sql = String.format(Locale.US, "DELETE FROM TaskRecord WHERE validState=%d AND  userId=%d AND CategoryId IN (%s) ",  validState, userId,categoryStr.toString());
                this.taskRecordDao.executeRaw(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * clear某个categoryid 的数据库
     *
     * @param categoryId
     */
    public void clearTaskRecordList(long categoryId) {
        // Deletes every TaskRecord row with exactly this category id, for all users and without
        // descending into subcategories. A Java `int` argument resolves to the `taskType` overload
        // below, not to this one.
        String sql = String.format(Locale.US, "DELETE  FROM TaskRecord WHERE  categoryId=%d", categoryId);
        try {
            this.taskRecordDao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过taskType来删除数据库里面的数据
     *
     * @param taskType
     */
    public void clearTaskRecordList(int taskType) {
        // Deletes by `taskType` across all users. Overload resolution picks this method for an
        // `int` argument and `clearTaskRecordList(long)` for a `long` one, so the argument's type
        // decides which column is filtered.
        String sql = String.format(Locale.US, "DELETE  FROM TaskRecord WHERE  taskType=%d", taskType);
        try {
            this.taskRecordDao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在该id的TaskRecord
     */
    public boolean isHasTaskRecordId(long taskRecordId) {
        try {
            // Checks the business key `taskRecordId` across all users. It returns false both when
            // no row exists and when the query fails.
            String sql = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE taskRecordId = %d", taskRecordId);
            List<TaskRecord> taskRecordList = this.taskRecordDao.queryBySql(sql);
            if (taskRecordList != null && taskRecordList.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskRecord Error.id: %d", taskRecordId));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据taskRecordId获取TaskRecord
     */
    public TaskRecord getTaskRecordByRecordId(long taskRecordId) {
        try {
            // Scoped to the current user: the same `taskRecordId` stored under another user
            // returns null here but true from `isHasTaskRecordId`.
            String sql = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE taskRecordId = %d AND userId = %s", taskRecordId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskRecord> taskRecordList = this.taskRecordDao.queryBySql(sql);
            if (taskRecordList != null && taskRecordList.size() > 0) {
                return taskRecordList.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskRecord Error.id: %d", taskRecordId));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据categoryId获取TaskRecord列表
     */
    public List<TaskRecord> getTaskRecordListByCategoryId(long categoryId) {
        try {
            // Joins on the task row's `id` and the relation's `taskRecordId`, filters the relation
            // by category and user, and lists the newest ids first.
            String sql = String.format("SELECT t.* FROM TaskRecord t JOIN TaskCategoryRelation r ON t.[id] = r.[taskRecordId] " +
                    "WHERE r.categoryId = %s AND r.UserId = %s " +
                    "ORDER BY t.[id] DESC", categoryId, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTaskRecordListByCategoryId Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存储taskRecord
     */
    public ExecResult saveTaskRecordList(List<TaskRecord> taskRecordList) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Each record is upserted with the same test as `saveTaskRecord`. The first
            // `SQLException` stops the loop, so earlier items stay written while the result
            // reports failure. An empty list returns success without touching the database.
            for (int i = 0; i < taskRecordList.size(); i++) {
                TaskRecord taskRecord = taskRecordList.get(i);
                if (getTaskRecordByRecordId(taskRecord.getTaskRecordId()) != null || isHasTaskRecordId(taskRecord.getTaskRecordId())) {
                    this.taskRecordDao.update(taskRecord);
                } else {
                    this.taskRecordDao.save(taskRecord);
                }

            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 按validState筛选出categoryID下的TaskRecord列表
     */
    public List<TaskRecord> getTaskListByCategoryAndUserId(int validState, int type, long categoryId, boolean sortDesc) {
        // Returns null when the category is unknown or the query throws. If `queryBySql` itself
        // returns an empty list, that list is passed through unchanged.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                // Filters on validity state, user and the category subtree. Rows with equal
                // `recordCreatedTime` are ordered by `activityId` ascending.
                String sql = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE validState=%d AND  userId=%d AND CategoryId IN (%s) ORDER BY recordCreatedTime %s,activityId ASC", validState, userId, categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                taskRecordList = this.taskRecordDao.queryBySql(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }


    /**
     * 按validState筛选出categoryID下且在礼品卡课程关联中的TaskRecord列表
     */

    public List<TaskRecord> getTaskListByCategoryAndUserIdAndGift(int validState, int type, long categoryId, boolean sortDesc) {
        // Two user identifiers are used: the numeric local id filters TaskRecord, and the server
        // id string filters the gift relation table.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        String serverId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                // The subtree id list appears twice: once inside the subquery, which keeps only
                // records linked in GiftCategoryCourseRelation for this server user, and once on
                // TaskRecord itself. The server id is escaped because it is quoted as a string
                // literal.
                String sql = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE taskRecordId IN (SELECT taskActivityRecordId FROM GiftCategoryCourseRelation WHERE categoryId IN (%s) AND userId = '%s') AND validState=%d AND  userId=%d AND CategoryId IN (%s) ORDER BY recordCreatedTime %s,activityId ASC", categoryStr.toString(), escapeSql(serverId), validState, userId, categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                taskRecordList = this.taskRecordDao.queryBySql(sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 筛选出categoryID下的TaskRecord列表，已开始的在前，未开始的在后
     */
    public List<TaskRecord> getTaskListByCategoryAndUserId(long categoryId, boolean sortDesc) {
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }

                // Records with `progressCode` other than 0 are read first and ordered by
                // `startTime`. Records with `progressCode` 0 are read second and ordered by
                // `activityId` only.
                String ongoingSQL = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE userId=%d AND CategoryId IN (%s) AND progressCode <> 0 ORDER BY startTime %s,activityId ASC",
                        userId, categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                String notStartSQL = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE userId=%d AND CategoryId IN (%s) AND progressCode = 0 ORDER BY activityId ASC",
                        userId, categoryStr.toString());

                // A null result from the first query is replaced with an empty list, so the second
                // batch always has a list to join.
                taskRecordList = this.taskRecordDao.queryBySql(ongoingSQL);
                if (taskRecordList == null) {
                    taskRecordList = new ArrayList<>();
                }

                List<TaskRecord> notStartList = this.taskRecordDao.queryBySql(notStartSQL);
                if (notStartList != null) {
                    // Appending keeps the two groups in sequence. Example: started records A and B
                    // followed by not-started record C give `[A, B, C]`, whatever C's start time
                    // is.
                    taskRecordList.addAll(notStartList);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 根据课程类型筛选TaskRecord列表，已开始的在前，未开始的在后
     *
     * @param taskType
     * @param sortDesc
     * @return
     */
    public List<TaskRecord> getTaskListByCategoryAndUserId(int taskType, boolean sortDesc) {
        // Same two-phase ordering as the category overload, but selected by `taskType` with no
        // category expansion. The list is therefore non-null unless the first query throws.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        try {
            // The `int` first parameter separates this overload from the `(long categoryId,
            // boolean)` one; passing an `int` category id would land here and filter by task type
            // instead.
            String ongoingSQL = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE userId=%d AND taskType =%d AND progressCode <> 0 ORDER BY startTime %s,activityId ASC",
                    userId, taskType, (sortDesc ? "ASC" : "DESC"));
            String notStartSQL = String.format(Locale.US, "SELECT * FROM TaskRecord WHERE userId=%d AND taskType =%d AND progressCode = 0 ORDER BY activityId ASC",
                    userId, taskType);

            taskRecordList = this.taskRecordDao.queryBySql(ongoingSQL);
            if (taskRecordList == null) {
                taskRecordList = new ArrayList<>();
            }

            List<TaskRecord> notStartList = this.taskRecordDao.queryBySql(notStartSQL);
            if (notStartList != null) {
                taskRecordList.addAll(notStartList);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 按validState筛选出categoryID下的TaskRecord列表
     */
    public List<TaskRecord> getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(int validState, int type, long categoryId, boolean sortDesc) {
        // Only `validState`, user and subtree filter the rows; no `progressCode` condition is
        // applied in this overload.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                // Ties on `recordCreatedTime` are ordered by `taskRecordId` ascending, unlike the
                // other lists, which use `activityId`.
                String sql = String.format(Locale.US,
                        "SELECT * FROM TaskRecord WHERE validState=%d AND userId=%d AND CategoryId IN (%s)  ORDER BY recordCreatedTime %s,taskRecordId ASC", validState, userId,
                        categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                taskRecordList = this.taskRecordDao.queryBySql(sql);
                // A null query result becomes an empty list, but an unknown category still returns
                // null because the list is never assigned.
                if (taskRecordList == null) {
                    taskRecordList = new ArrayList<>();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 按progressType筛选出categoryID下已开始的TaskRecord列表
     */
    public List<TaskRecord> getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(int progressType, long categoryId, boolean sortDesc) {
        // Keeps only started records (`progressCode <> 0`) of one progress type within the
        // category subtree.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }

                // Orders by `startTime` in the direction chosen from `sortDesc`, then by
                // `activityId` ascending.
                String sql = String.format(Locale.US,
                        "SELECT * FROM TaskRecord WHERE progressType=%d AND userId=%d AND CategoryId IN (%s) AND progressCode <> 0 ORDER BY startTime %s,activityId ASC", progressType, userId,
                        categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                taskRecordList = this.taskRecordDao.queryBySql(sql);
                if (taskRecordList == null) {
                    taskRecordList = new ArrayList<>();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 筛选出categoryID下已开始的TaskRecord列表
     */
    public List<TaskRecord> getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(long categoryId, boolean sortDesc) {
        // Same started-only filter as the previous overload, without a progress-type condition.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }

                // Returns null for an unknown category and an empty list when the category exists
                // but no row matches.
                String sql = String.format(Locale.US,
                        "SELECT * FROM TaskRecord WHERE userId=%d AND CategoryId IN (%s) AND progressCode <> 0 ORDER BY startTime %s,activityId ASC", userId,
                        categoryStr.toString(), (sortDesc ? "ASC" : "DESC"));
                taskRecordList = this.taskRecordDao.queryBySql(sql);
                if (taskRecordList == null) {
                    taskRecordList = new ArrayList<>();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 根据taskType筛选出已开始的TaskRecord列表
     */
    public List<TaskRecord> getTaskListByCategoryAndUserIdAndIsFinishedNotNoStart(int taskType, boolean sortDesc) {
        // Needs no category expansion, so it reaches the query directly. The result is an empty
        // list rather than null unless a `SQLException` occurs.
        long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
        List<TaskRecord> taskRecordList = null;
        try {

            String sql = String.format(Locale.US,
                    "SELECT * FROM TaskRecord WHERE userId=%d AND taskType=%d " +
                            " AND progressCode <> 0 ORDER BY startTime %s,activityId ASC", userId, taskType,
                    (sortDesc ? "ASC" : "DESC"));
            taskRecordList = this.taskRecordDao.queryBySql(sql);
            if (taskRecordList == null) {
                taskRecordList = new ArrayList<>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskRecordList;
    }

    /**
     * 根据categoryId获取该分类及其所有子分类下TaskRecord列表
     */
    public List<TaskRecord> getTaskRecordListByCategoryIdWithIncludeSubCategory(long categoryId) {
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            // The subtree is resolved first. When it is empty the method falls through and returns
            // null.
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                // This join matches on `taskRecordId` in both tables, whereas
                // `getTaskRecordListByCategoryId` joins the task's `id`. Results are ordered by
                // `startTime` descending.
                String sql = String.format("SELECT t.* FROM TaskRecord t JOIN TaskCategoryRelation r ON t.[taskRecordId] = r.[taskRecordId] " +
                        "WHERE r.categoryId IN (%s) AND r.UserId = %s " +
                        "ORDER BY t.startTime DESC", categoryStr.toString(), ContentManagement.getContentManagement().getCurrentUser().getId());
                return this.taskRecordDao.queryBySql(sql);
            }
        } catch (SQLException e) {
            Log.getHelper().log("Query getTaskRecordListByCategoryIdWithIncludeSubCategory Error:");
            e.printStackTrace();
        }
        return null;
    }

    public List<TaskRecord> getTaskRecordListBuUserId(String userId) {
        // The server-side user id is escaped and wrapped in quotes so it can be compared with the
        // text column `serverid`.
        String userSql = "'"+escapeSql(userId)+"'";
        // Selects task records whose local `userId` belongs to the User row with the given server
        // id. `SELECT *` over a join returns columns from both tables.
        String sql = String.format("SELECT * FROM TaskRecord t JOIN User u ON t.[userId]=u.[id] " +
                "where u.[serverid]=%s", userSql);
        try {
            return this.taskRecordDao.queryBySql(sql);
        } catch (SQLException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取categoryId下过期的任务列表（通过比对token值）
     */
    public List<TaskRecord> getDeprecatedTaskRecordList(long categoryId, String token) {
        //先查询出categroyid能关联到的子id 通过逗号分割开
        try {
            // A record counts as outdated when its stored token differs from the current one.
            // Example: with token "B", rows still marked "A" are returned for removal.
            List<TaskCategory> categoryList = getCategoryListWithIncludeSubCategory(categoryId);
            if (categoryList != null && categoryList.size() > 0) {
                StringBuffer categoryStr = new StringBuffer();
                for (TaskCategory c : categoryList) {
                    if (categoryStr.length() > 0) {
                        categoryStr.append(",");
                    }
                    categoryStr.append(c.getId());
                }
                // Matches only records linked to a category in the subtree for the current user.
                // The token is escaped because it is inserted between quotes.
                String sql = String.format("SELECT t.* FROM TaskRecord t JOIN TaskCategoryRelation r ON t.[id] = r.[taskRecordId] " +
                        "WHERE t.[token] <> '%s' AND r.categoryId IN (%s) AND r.UserId = %s", escapeSql(token), categoryStr.toString(), ContentManagement.getContentManagement().getCurrentUser().getId());
                return this.taskRecordDao.queryBySql(sql);
            }
        } catch (SQLException e) {
            Log.getHelper().log("Query getDeprecatedTaskRecordList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据id删除taskRecord及其元素、单元、分类关联记录
     *
     * @param id
     * @return
     */
    public ExecResult deleteTaskRecord(long id) {
        // The result stays failed unless the final delete returns without an exception.
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));

        try {
            // Children are removed before the record: elements, then units, then category links.
            // Each helper catches its own `SQLException`, so a failure there does not stop the
            // later deletes or change the result.
            deleteTaskElementRecordByTaskRecordId(id);
            deleteTaskUnitRecordByTaskRecordId(id);
            deleteTaskCategoryRelationByTaskRecordId(id);
            // Deletes by the row `id`, not `taskRecordId`, and only for the current user.
            String sql = String.format(Locale.US, "DELETE FROM TaskRecord WHERE userId = %d AND id = %s", ContentManagement.getContentManagement().getCurrentUser().getId(), id);
            this.taskUnitRecordDao.executeRaw(sql);
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("DeleteTaskRecord Error:");
            e.printStackTrace();
        }


        return result;

    }


    /**
     * 任务分类表
     */


    /**
     * 存储分类数据(或更新)
     */
    public ExecResult saveCategory(TaskCategory model) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // The lookup key is the category id followed by `|1`. For example, id 42 is looked up
            // as `42|1` in the `strId` column.
            String id = model.getId() + "|1";
            List<TaskCategory> categories = this.taskCategoryDao.query("strId", id);
            TaskCategory old = null;
            if (categories != null && categories.size() > 0) {
                old = categories.get(0);
            } else {
                old = null;
            }
            if (old != null) {
                //选修课分类更新时保留数据库中已有的TaskCount
                if (model.getIsCustomSelect() == 1) {
                    model.setTaskCount(categories.get(0).getTaskCount());
                }
                // Updates the row found by `strId`; an absent key leads to an insert on the next
                // branch.
                this.taskCategoryDao.update(model);
            } else {
                this.taskCategoryDao.save(model);
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskCategory Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存储选修课 分类数据(或更新)
     */
    public ExecResult saveElectiveCategory(TaskCategory model) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Identical to `saveCategory` except that the `strId` key uses the suffix `|0`, e.g.
            // `42|0`.
            String id = model.getId() + "|0";
            List<TaskCategory> categories = this.taskCategoryDao.query("strId", id);
            TaskCategory old = null;
            if (categories != null && categories.size() > 0) {
                old = categories.get(0);
            } else {
                old = null;
            }
            if (old != null) {
                //选修课分类更新时保留数据库中已有的TaskCount
                if (model.getIsCustomSelect() == 1) {
                    // Copies the `taskCount` stored for the matching `strId` row onto the incoming
                    // model before it is updated.
                    model.setTaskCount(categories.get(0).getTaskCount());
                }
                this.taskCategoryDao.update(model);
            } else {
                this.taskCategoryDao.save(model);
            }
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save TaskCategory Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除分类数据
     */
    public ExecResult deleteCategory(TaskCategory model) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Delegates to the DAO's delete for this model object; failures are logged and
            // reported through the result.
            this.taskCategoryDao.delete(model);
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete TaskCategory Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据ID获取TaskCategory (该categoryID且下面的数量不为0)
     */
    public TaskCategory getCategoryById(long id) {
        try {
            // Returns the category only if it belongs to the current user, has `isCustomSelect=0`
            // and a non-zero `taskCount`; otherwise it returns null.
            String sql = String.format(Locale.US, "select * from TaskCategory where id= %d and isCustomSelect=0 and userId=%d AND taskCount <> 0", id, ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskCategory> taskCategories = this.taskCategoryDao.queryBySql(sql);
            if (taskCategories != null && taskCategories.size() > 0) {
                return taskCategories.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskCategory Error.id: %d", id));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取该分类及其所有子分类列表
     */
    public List<TaskCategory> getCategoryListWithIncludeSubCategory(long categoryId) {
        // Builds a pre-order list: the category itself, then each child's whole subtree in the
        // order `getSubTaskCategoryList` returns them. Example: 5 with children 7 and 9, and 11
        // under 7, gives `[5, 7, 11, 9]`.
        List<TaskCategory> categoryList = new ArrayList<>();
        // An unknown id, another user's category or one with `isCustomSelect` other than 0 yields
        // null, and the method returns an empty list.
        TaskCategory taskCategory = getTaskCategoryById(categoryId);
        if (taskCategory != null) {
            categoryList.add(taskCategory);

            List<TaskCategory> subTaskCategoryList = getSubTaskCategoryList(taskCategory.getId());

            if (subTaskCategoryList != null && subTaskCategoryList.size() > 0) {
                for (TaskCategory subCategory : subTaskCategoryList) {
                    // Recurses once per child; each call repeats the user and `isCustomSelect=0`
                    // filters, so children that fail them contribute nothing.
                    List<TaskCategory> temTaskCategories = getCategoryListWithIncludeSubCategory(subCategory.getId());

                    if (temTaskCategories != null && temTaskCategories.size() > 0)
                        categoryList.addAll(temTaskCategories);
                }
            }
        }

        return categoryList;
    }

    /**
     * 根据ID获取TaskCategory（）
     */
    public TaskCategory getTaskCategoryById(long id) {
        try {
            // Same filters as `getCategoryById` but without the `taskCount` condition, so empty
            // categories are found too. The subtree expansion relies on this method.
            String sql = String.format(Locale.US, "select * from TaskCategory where id= %d and isCustomSelect=0 and userId=%d ", id, ContentManagement.getContentManagement().getCurrentUser().getId());
            List<TaskCategory> categories = this.taskCategoryDao.queryBySql(sql);
            if (categories != null && categories.size() > 0) {
                return categories.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log(String.format("Query TaskCategory Error.id: %d", id));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取该parentId下的全部子分类列表
     */
    public List<TaskCategory> getSubTaskCategoryList(long parentId) {
        try {
            // Lists direct children regardless of `taskCount`, ordered by `validTaskCount`
            // descending and then id ascending. The constant 0 is passed to exclude a category
            // with id 0.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE id <> %d AND parentid = %d AND isCustomSelect=0 AND userid = %d  " +
                            " ORDER BY [validTaskCount] DESC, [id] ASC",
                    0, parentId, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getSubCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有的必修课的顶级分类
     */
    public List<TaskCategory> getTopCategoryList() {
        try {
            // Top-level means `parentid = 0`. Only rows with `isCustomSelect=0` and a non-zero
            // `taskCount` are included, ordered as in the subcategory lists.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE  taskCount <> 0 AND parentid = %d AND isCustomSelect=0 AND userid = %d " +
                            "ORDER BY [validTaskCount] DESC, [id] ASC",
                    0, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTopCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /***
     * 获取选修课所有顶级分类
     */
    public List<TaskCategory> getElectiveTopCategoryList() {
        try {
            // Lists top-level categories with `isCustomSelect=1` for the current user, ordered by
            // `orderNum` ascending and then id descending. No `taskCount` filter applies.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE parentid = %d AND isCustomSelect=1 AND userid = %d " +
                            "ORDER BY [orderNum] ASC, [id] DESC",
                    0, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getTopCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取必修课parentId下的子分类列表
     */
    public List<TaskCategory> getSubCategoryList(long parentId) {
        try {
            // Like `getSubTaskCategoryList`, but children with `taskCount` 0 are left out, so this
            // can list fewer rows than the subtree expansion uses.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE id <> %d AND parentid = %d AND isCustomSelect=0 AND userid = %d  AND taskCount <>0 " +
                            " ORDER BY [validTaskCount] DESC, [id] ASC",
                    0, parentId, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getSubCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否有子分类(必修课分类数据)
     */
    public boolean hasSubCategoryList(long parentId) {
        // Applies the same filters as `getSubCategoryList`, so it is true exactly when that method
        // would return at least one row.
        String sql = String.format(Locale.US, "SELECT Count(*) FROM TaskCategory " +
                        "WHERE id <> %d AND parentid = %d  AND isCustomSelect=0 AND userid = %d AND taskCount <> 0 ",
                0, parentId, ContentManagement.getContentManagement().getCurrentUser().getId());
        return this.taskCategoryDao.countOfSql(sql) > 0;
    }

    /**
     * 获取需要删除的必修课分类数据（通过比对token值）
     */
    public List<TaskCategory> getNeedDeleteCategoryList(String updateTime) {
        try {
            // The `updateTime` argument is compared with the `token` column. Categories of this
            // user whose token differs from it are returned for deletion.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE isCustomSelect=0 AND userid = %d AND token <> '%s'",
                    ContentManagement.getContentManagement().getCurrentUser().getId(), escapeSql(updateTime));
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getNeedDeleteCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取需要删除的选修课分类数据（通过比对token值）
     */
    public List<TaskCategory> getNeedDeleteElevctiveCategoryList(String updateTime) {
        try {
            // The same token comparison as `getNeedDeleteCategoryList`, limited to rows with
            // `isCustomSelect=1`.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory " +
                            "WHERE isCustomSelect=1 AND userid = %d AND token <> '%s'",
                    ContentManagement.getContentManagement().getCurrentUser().getId(), escapeSql(updateTime));
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getNeedDeleteCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存储TaskSurveyRecord
     * @param taskSurveyRecord
     * @return
     */
    public ExecResult saveRecordList(TaskSurveyRecord taskSurveyRecord) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Always inserts: there is no existence check, so saving the same survey record twice
            // adds it twice if the table allows it.
            this.mTaskSurveyRecordCommonDao.save(taskSurveyRecord);
            result.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Create TaskRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public void clearRecordList() {
        // Removes every survey record for all users in one statement.
        String sql="DELETE FROM TaskSurveyRecord";
        try {
            this.mTaskSurveyRecordCommonDao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TaskSurveyRecord> getTaskRecordList(String userId, long mElementActivityId, int mElementType) {
        // `userId` is matched as a quoted string here, unlike the numeric local user ids used for
        // TaskRecord, so it is escaped first.
        String sql=String.format(Locale.US, "SELECT * FROM TaskSurveyRecord WHERE userId='%s' AND elementActivityId=%d AND elementType=%d",escapeSql(userId),mElementActivityId,mElementType);
        try {
            return this.mTaskSurveyRecordCommonDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ExecResult saveMineCretList(List<MineCert> mMineCertList) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try{
            // Upserts each certificate by its `recordId`, converted to text for the column query.
            // The first `SQLException` stops the loop and leaves earlier certificates saved.
            for (MineCert mineCert:mMineCertList){
                List<MineCert> oldMineCern = this.mMineCommonDao.query("recordId", mineCert.getRecordId() + "");
                if (oldMineCern!=null && oldMineCern.size()>0){
                    this.mMineCommonDao.update(mineCert);
                }else{
                    this.mMineCommonDao.save(mineCert);
                }
            }
            result.setSuccess(true);
        }catch (SQLException e){
            Log.getHelper().log("Create TaskSurveyRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public void clearCertList() {
        // Clears the certificate table for all users.
        String sql="DELETE FROM MineCert";
        try {
            this.mMineCommonDao.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MineCert> getCertList(String userId) {
        // Certificates of one user, newest `getDate` first; the id is escaped because it sits
        // inside quotes.
        String sql=String.format(  "SELECT * FROM MineCert WHERE userId='%s' ORDER BY getDate desc",escapeSql(userId));
        try {
            return this.mMineCommonDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ExecResult saveElectiveTaskList(List<YwylElectiveTask> ywylElectiveTaskList) {
        ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
        try{
            for (YwylElectiveTask ywylElectiveTask:ywylElectiveTaskList){
                // The lookup value for `primaryKeyId` is `getUserId()` combined with
                // `getActivityId()` using `+`. A match chooses update; no match chooses insert.
                List<YwylElectiveTask> oldElectiveTask = this.mYwylElectiveTaskCommonDao.query("primaryKeyId", ywylElectiveTask.getUserId() + ywylElectiveTask.getActivityId());
                if (oldElectiveTask!=null && oldElectiveTask.size()>0){
                    this.mYwylElectiveTaskCommonDao.update(ywylElectiveTask);
                }else{
                    this.mYwylElectiveTaskCommonDao.save(ywylElectiveTask);
                }
            }
            result.setSuccess(true);
        }catch (SQLException e){
            Log.getHelper().log("Create TaskSurveyRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    public ExecResult clearElectiveTaskList(long electiveTaskCategoryId) {
        // Unlike the other writers, the failure message here is a fixed string rather than a
        // string resource.
        ExecResult result = new ExecResult(false,"删除选课中心数据失败");
        String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
        // Deletes only this user's rows in the given elective category, matched by the server id
        // string.
        String sql=String.format(Locale.US, "DELETE FROM YwylElectiveTask WHERE electiveTaskCategoryId=%d AND userId='%s'",electiveTaskCategoryId,escapeSql(userId));
        try {
            this.mYwylElectiveTaskCommonDao.executeRaw(sql);
            result.setSuccess(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }

    public List<YwylElectiveTask> getElectiveTaskList(long categoryId) {
        List<YwylElectiveTask> ywylElectiveTaskList=null;
        // Escaped once and reused in all three queries below.
        String userId = escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // The three queries are concatenated in order: started rows with progress code 2, started
        // rows with code 1, then not-started rows (`activityStartTime = 0`) with code 1. Rows with
        // any other combination are not returned.
        String sql=String.format(Locale.US, "SELECT * FROM YwylElectiveTask WHERE activityStartTime <> 0 AND activityProgressCode=2 AND electiveTaskCategoryId =%d AND userId='%s' ORDER BY activityStartTime DESC,activityId ASC",categoryId,userId);
        String sql1=String.format(Locale.US, "SELECT * FROM YwylElectiveTask WHERE activityStartTime <> 0 AND activityProgressCode=1 AND electiveTaskCategoryId =%d AND userId='%s' ORDER BY activityStartTime DESC,activityId ASC",categoryId,userId);
        String sql2=String.format(Locale.US, "SELECT * FROM YwylElectiveTask WHERE activityStartTime =0 AND activityProgressCode=1 AND electiveTaskCategoryId =%d AND userId='%s' ORDER BY activityId ASC",categoryId,userId);
        try {
            // The first query's list becomes the result, and the other two are appended to it in
            // order.
            ywylElectiveTaskList=this.mYwylElectiveTaskCommonDao.queryBySql(sql);
            ywylElectiveTaskList.addAll(this.mYwylElectiveTaskCommonDao.queryBySql(sql1));
            ywylElectiveTaskList.addAll(this.mYwylElectiveTaskCommonDao.queryBySql(sql2));

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ywylElectiveTaskList;
    }

    public List<TaskCategory> getGiftCardTopCategory(String giftId) {
        // Returns top-level categories (`parentId=0`) of the current user that have tasks and
        // appear in GiftIdCategoryRelation for this server user and gift id with a non-zero
        // `giftCardTaskCount`.
        String sql=String.format(Locale.US,  "SELECT * FROM TaskCategory " +
                        "WHERE id IN (SELECT categoryId FROM GiftIdCategoryRelation WHERE userId='%s' AND giftId='%s' AND giftCardTaskCount <> 0) AND parentId=0 AND userId=%d AND taskCount <> 0",
                escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid()),escapeSql(giftId),ContentManagement.getContentManagement().getCurrentUser().getId());
        List<TaskCategory> taskCategoryList=null;
        try {
            // On `SQLException` the list stays null, and that null is returned.
            taskCategoryList=this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return taskCategoryList;
    }


    public List<TaskCategory> getGiftCardSubCategoryList(long parentId) {
        try {
            // Children of `parentId` that have tasks and appear in GiftIdCategoryRelation for this
            // server user, for any gift id, ordered by `validTaskCount` descending and then id
            // ascending.
            String sql = String.format(Locale.US, "SELECT * FROM TaskCategory  WHERE id IN (SELECT categoryId FROM GiftIdCategoryRelation WHERE userId='%s') AND parentId = %d AND userId = %d AND taskCount <> 0 ORDER BY validTaskCount DESC, id ASC",
                    escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid()),parentId, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.taskCategoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("Query getSubCategoryList Error:");
            e.printStackTrace();
        }
        return null;
    }

    public boolean hasGiftCardSubCategoryList(long categoryId) {
        // Uses the same filters as `getGiftCardSubCategoryList`, so it returns true exactly when
        // that list would contain at least one row.
        String sql = String.format(Locale.US, "SELECT Count(*) FROM TaskCategory WHERE id IN (SELECT categoryId FROM GiftIdCategoryRelation WHERE userId='%s') AND parentId = %d  AND userId = %d AND taskCount <> 0 ",
                escapeSql(ContentManagement.getContentManagement().getCurrentUser().getServerid()),categoryId, ContentManagement.getContentManagement().getCurrentUser().getId());
        return this.taskCategoryDao.countOfSql(sql) > 0;
    }
}
