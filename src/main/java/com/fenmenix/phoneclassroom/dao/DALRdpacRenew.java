/*
 * Reads and writes the local SQLite tables of the online classroom exams: exams, their questions
 * and options, per-exam archives, attempt records with an answer record per question,
 * completed-activity history, and learning records. One shared instance, built by initDAL, holds a
 * DAO per table and a DBHelper. Almost every method goes through a DAO; only the option batch save
 * opens the database directly so it can use a transaction. Most save methods are upserts: they
 * look up a row by a natural key, copy its id into the incoming object and update, or insert when
 * nothing matches. Many queries filter on the current user from ContentManagement, so a user must
 * be logged in before they run, and a SQLException is logged and turned into a failed ExecResult,
 * null, 0 or an empty list, depending on the method.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamActivityHistoryDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamArchivesDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamQuestionDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamQuestionOptionDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamQuestionRecordDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewExamRecordDao;
import com.fenmenix.phoneclassroom.dao.base.RdpacRenewLearningRecordDao;
import com.fenmenix.phoneclassroom.db.DBHelper;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamActivityHistory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamAnswerSheetItem;
import com.fenmenix.phoneclassroom.model.rdpacrenew.expand.RdpacRenewExamRecordListFilterItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RDPAC线上课堂数据操作类
 *
 */
public class DALRdpacRenew extends BaseDal {
    public static final String TAG = DALRdpacRenew.class.getName();

    /**
     * Single process-wide instance, created on the first initDAL call and returned on every later
     * one; it stays null until then, which is what getDefaultOrEmpty hands back.
     */
    private static DALRdpacRenew dal = null;

    /**
     * One DAO per table, each built from the same context in the constructor; reads and writes for
     * a table go through its DAO.
     */
    private RdpacRenewLearningRecordDao rdpacRenewLearningRecordDao = null;
    private RdpacRenewExamDao rdpacRenewExamDao = null;
    private RdpacRenewExamQuestionDao rdpacRenewExamQuestionDao = null;
    private RdpacRenewExamQuestionOptionDao rdpacRenewExamQuestionOptionDao = null;
    private RdpacRenewExamArchivesDao rdpacRenewExamArchivesDao = null;
    private RdpacRenewExamRecordDao rdpacRenewExamRecordDao = null;
    private RdpacRenewExamQuestionRecordDao rdpacRenewExamQuestionRecordDao = null;
    private RdpacRenewExamActivityHistoryDao rdpacRenewExamActivityHistoryDao = null;

    /**
     * Used only by saveRdpacRenewExamQuestionOptionList, which needs a raw SQLiteDatabase to run
     * its delete and batch insert inside one transaction.
     */
    private DBHelper dbhelper;

    private DALRdpacRenew(Context context) {
        // The constructor is private, so instances come only through initDAL. The context passed
        // on the first call is the one every DAO and the DBHelper keep.
        super(context);
        rdpacRenewLearningRecordDao = new RdpacRenewLearningRecordDao(context);
        rdpacRenewExamDao = new RdpacRenewExamDao(context);
        rdpacRenewExamQuestionDao = new RdpacRenewExamQuestionDao(context);
        rdpacRenewExamQuestionOptionDao = new RdpacRenewExamQuestionOptionDao(context);
        rdpacRenewExamArchivesDao = new RdpacRenewExamArchivesDao(context);
        rdpacRenewExamRecordDao = new RdpacRenewExamRecordDao(context);
        rdpacRenewExamQuestionRecordDao = new RdpacRenewExamQuestionRecordDao(context);
        rdpacRenewExamActivityHistoryDao = new RdpacRenewExamActivityHistoryDao(context);
        dbhelper = new DBHelper(context);
    }

    /**
     * 初始化本地数据接口
     *
     * @param context
     * @return
     */
    public static DALRdpacRenew initDAL(Context context) {
        // Lazy creation: later calls ignore their context argument and return the instance built
        // on the first call.
        if (dal == null) {
            dal = new DALRdpacRenew(context);
        }
        return dal;
    }

    public static DALRdpacRenew getDefaultOrEmpty() {
        // Returns null when initDAL has not run yet, so callers must check the result before use.
        return dal;
    }

    /**
     * An activityId of 0 means no activity filter. getRdpacRenewExamRecordList compares against
     * the literal 0, which equals this constant.
     */
    public static final int ExamRecordList_ExamActivity_Any = 0;
    /**
     * These orderType codes are read by getRdpacRenewExamRecordList and getTaskExamRecordList. Any
     * other value builds the query with no ORDER BY clause.
     */
    public static final int ExamRecordList_Order_None = 0;
    public static final int ExamRecordList_Order_Time = 1;
    public static final int ExamRecordList_Order_Score = 2;

    /**
     * 根据线上课堂考试编号和考试记录编号获取题目答题信息项列表
     *
     * @param examId
     * @param examRecordId
     * @return
     */
    public List<RdpacRenewExamAnswerSheetItem> getRdpacRenewExamAnswerSheetItemList(long examId, long examRecordId) {
        List<RdpacRenewExamAnswerSheetItem> list = new ArrayList<RdpacRenewExamAnswerSheetItem>();
        try {
            // The ON clause placeholder comes before the WHERE one, so examRecordId is bound first
            // and examId second. The left join keeps every type 1 or 2 question of the exam. Each
            // question is paired with this attempt's record where one exists, and with a null
            // isRight where none does.
            List<String[]> results = this.rdpacRenewExamQuestionRecordDao.queryRaw("" +
                            "SELECT q.[questionId], q.[sortNum], qr.[isRight] " +
                            "FROM RdpacRenewExamQuestion q " +
                            " LEFT JOIN RdpacRenewExamQuestionRecord qr ON qr.[questionId] = q.[questionId] AND qr.examRecordId = ? " +
                            "WHERE q.examid = ? and (q.type=1 or q.type=2)",
                    String.valueOf(examRecordId),
                    String.valueOf(examId));
            if (results != null && results.size() > 0) {
                for (String[] result : results) {
                    try {
                        // Columns arrive as strings in the order questionId, sortNum, isRight. A
                        // row that fails to parse is skipped and the remaining rows still load.
                        long questionId = Long.parseLong(result[0]);
                        int sortNum = Integer.parseInt(result[1]);
                        boolean isAnswer = false;
                        boolean isRight = false;
                        // A null isRight marks a question with no record in this attempt. Example:
                        // isRight "1" gives answered and right, "0" gives answered and wrong, and
                        // null gives unanswered and not right.
                        if (result[2] != null) {
                            isAnswer = true;
                        }
                        if (isAnswer) {
                            int isRightInt = Integer.parseInt(result[2]);
                            if (isRightInt == 1) {
                                isRight = true;
                            }
                        }
                        list.add(new RdpacRenewExamAnswerSheetItem(questionId, sortNum, isAnswer, isRight));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLException e) {
            // On SQLException the empty list is returned, so this method never returns null.
            Log.getHelper().log("Query getRdpacRenewExamAnswerSheetItemList:" + examRecordId + ". Error:" + e.getMessage());
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据线上课堂考试记录编号删除线上课堂考试记录对应的题目答题信息数据
     *
     * @param examRecordId
     * @return
     */
    public ExecResult deleteRdpacRenewExamQuestionRecordByExamRecordId(long examRecordId) {
        // Each ExecResult method here starts from failure with a localized message and sets
        // success only after its DAO calls finish. The message is left unchanged on success.
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Removes all question records of the attempt, across every question. Deleting zero
            // rows still counts as success.
            this.rdpacRenewExamQuestionRecordDao.delete(new String[]{"examRecordId"}, new String[]{String.valueOf(examRecordId)});
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete RdpacRenewExamQuestionRecordByExamRecordId Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据线上课堂考试记录编号获取答对的题目数量
     *
     * @param examRecordId
     * @return
     */
    public int getRdpacRenewExamQuestionRightCountByExamRecordId(long examRecordId) {
        try {
            // Counts only records with isRight = 1; unanswered questions have no record and add
            // nothing. Returns 0 on error or when no row comes back, which callers cannot tell
            // apart from zero correct answers.
            List<String[]> results = this.rdpacRenewExamQuestionRecordDao.queryRaw("" +
                            "SELECT COUNT(*) " +
                            "FROM RdpacRenewExamQuestionRecord " +
                            "WHERE examRecordId = ? AND isRight = 1",
                    String.valueOf(examRecordId));
            if (results != null && results.size() > 0) {
                String[] data = results.get(0);
                return Integer.parseInt(data[0]);
            }
        } catch (SQLException e) {
            Log.getHelper().log("Query getRdpacRenewExamQuestionRightCountByExamRecordId:" + examRecordId + ". Error:" + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将线上课堂考试题目答题记录数据保存到本地库
     *
     * @param object RdpacRenewExamQuestionRecord
     * @return
     */
    public ExecResult saveRdpacRenewExamQuestionRecord(RdpacRenewExamQuestionRecord object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by (examRecordId, questionId). Answering the same question twice in one
            // attempt overwrites the earlier answer instead of adding a second record, which keeps
            // one row per question in the answer sheet join. A SQLException in the lookup yields
            // null, so this path then inserts.
            RdpacRenewExamQuestionRecord localObject = this.getRdpacRenewExamQuestionRecord(object.getExamRecordId(), object.getQuestionId());
            if (localObject != null) {
                // Copying the stored id makes update target the existing row rather than whatever
                // id the caller's object held.
                object.setId(localObject.getId());
                this.rdpacRenewExamQuestionRecordDao.update(object);
            } else {
                this.rdpacRenewExamQuestionRecordDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExamQuestionRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据线上课堂考试记录编号和题目编号获取本地题目答题记录
     *
     * @param examRecordId
     * @param questionId
     * @return
     */
    public RdpacRenewExamQuestionRecord getRdpacRenewExamQuestionRecord(long examRecordId, long questionId) {
        try {
            // The ids are formatted as decimal longs straight into the SQL text. If several rows
            // match, the first one the query returns is used.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestionRecord WHERE examRecordId = %s AND questionId = %s", examRecordId, questionId);
            List<RdpacRenewExamQuestionRecord> list = this.rdpacRenewExamQuestionRecordDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionRecord:[examRecordId:" + examRecordId + "; questionid:" + questionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        // null means either not found or a failed lookup; saveRdpacRenewExamQuestionRecord treats
        // both as not found.
        return null;
    }

    /**
     * 根据线上课堂考试记录编号获取本地线上课堂考试题目答题记录列表
     *
     * @param examRecordId
     * @return
     */
    public List<RdpacRenewExamQuestionRecord> getRdpacRenewExamQuestionRecordList(long examRecordId) {
        try {
            // Returns the DAO result as is; this method itself returns null only when SQLException
            // is thrown.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestionRecord WHERE examRecordId = %s", examRecordId);
            return this.rdpacRenewExamQuestionRecordDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionRecordList:[examRecordId:" + examRecordId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 更新线上课堂考试记录数据到本地库
     *
     * @param object RdpacRenewExamRecord
     * @return
     */
    public ExecResult updateRdpacRenewExamRecord(RdpacRenewExamRecord object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Plain update with no lookup, so the object must already carry the id of a stored
            // record, such as one returned by createRdpacRenewExamRecord or
            // getRdpacRenewExamRecord.
            this.rdpacRenewExamRecordDao.update(object);
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Update RdpacRenewExamRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 创建线上课堂考试记录数据到本地库
     *
     * @param examId    考试编号
     * @param archiveId 档案编号
     * @param userId    用户编号
     * @return
     */
    public RdpacRenewExamRecord createRdpacRenewExamRecord(long examId, long archiveId, long userId) {
        try {
            // sequenceNum numbers the current user's attempts at this exam from 1; with 2 records
            // already stored, the new one gets 3. The count filters on the current user while the
            // record stores the userId argument, so the two must be the same user for the
            // numbering to hold.
            int examRecordCount = this.getRdpacRenewExamRecordCountByExamId(examId);
            RdpacRenewExamRecord object = new RdpacRenewExamRecord(examId, archiveId, userId, 0f, 0, new Date(), null, 0);
            object.setSequenceNum(examRecordCount + 1);
            // The record is saved before the archive is touched, so a failure in the archive steps
            // below does not undo it.
            this.rdpacRenewExamRecordDao.save(object);

            // Creates the exam's archive on the first attempt, then stamps lastExamTime with a
            // fresh Date. The ExecResult of that save is not checked, so the record is still
            // returned if the archive write fails.
            RdpacRenewExamArchives rdpacRenewExamArchives = this.findOrCreateExamArchive(examId);
            rdpacRenewExamArchives.setLastExamTime(new Date());
            this.saveRdpacRenewExamArchives(rdpacRenewExamArchives);
            return object;
        } catch (SQLException e) {
            // null is returned on SQLException; other exception types, such as one from the
            // current-user lookup, propagate to the caller.
            Log.getHelper().log("Create RdpacRenewExamRecord Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试编号获取考试记录次数
     *
     * @param examId 考试编号
     * @return
     */
    public int getRdpacRenewExamRecordCountByExamId(long examId){
        try {
            // Counts every record of the current user for this exam, finished or not. Returns 0 on
            // error.
            List<String[]> results = this.rdpacRenewExamRecordDao.queryRaw(""+
                            "SELECT COUNT(*) " +
                            "FROM RdpacRenewExamRecord " +
                            "WHERE examid = ? AND userId = ?",
                    String.valueOf(examId),
                    String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
            if (results != null && results.size() > 0) {
                String[] data = results.get(0);
                return Integer.parseInt(data[0]);
            }
        } catch (SQLException e) {
            Log.getHelper().log("Query getRdpacRenewExamRecordCountByExamId Error:" + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 根据线上课堂考试编号获取上次尚未完成的考试记录
     *
     * @param examId 考试编号
     * @return
     */
    public RdpacRenewExamRecord getLastIncompleteRdpacRenewExamRecord(long examId) {
        try {
            // Unfinished attempts are those with a null endtime. Ordering by starttime DESC with
            // LIMIT 0,1 (offset 0, one row) picks the newest, so an older unfinished attempt is
            // passed over when a newer one exists.
            String sql = String.format("SELECT * FROM RdpacRenewExamRecord " +
                            "WHERE endtime IS NULL AND examid = %s AND userid = %s " +
                            "ORDER BY starttime DESC LIMIT 0,1",
                    examId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<RdpacRenewExamRecord> list = this.rdpacRenewExamRecordDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getLastIncompleteRdpacRenewExamRecord:[examid:" + examId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试记录编号获取本地线上课堂考试记录
     *
     * @param id
     * @return
     */
    public RdpacRenewExamRecord getRdpacRenewExamRecord(long id) {
        try {
            // Looks up by the local primary key only, with no user filter.
            String sql = String.format("SELECT * FROM RdpacRenewExamRecord WHERE id = %s", id);
            List<RdpacRenewExamRecord> list = this.rdpacRenewExamRecordDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamRecord:[id:" + id + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取本地线上课堂考试记录列表
     *
     * @param activityId
     * @param orderType  排序类型0：none，1：时间，2：分数
     * @param asc        true：升序，false：降序
     * @return
     */
    public List<RdpacRenewExamRecord> getRdpacRenewExamRecordList(long activityId, int orderType, boolean asc) {
        try {
            StringBuffer sql = new StringBuffer();
            // The %s after r.userid stays a placeholder until String.format below fills in the
            // current user id; the activity id and ORDER BY text are appended before that. Only
            // records with an endtime, that is finished attempts, are listed.
            sql.append("SELECT r.* FROM RdpacRenewExamRecord r JOIN RdpacRenewExam e ON r.examid = e.examid WHERE r.endtime IS NOT NULL AND r.userid = %s ");
            // An activityId of 0 adds no filter. Example: activityId 12, orderType 2 and asc false
            // append AND e.[activityid] = 12 ORDER BY r.score DESC.
            if (activityId != 0) {
                sql.append(" AND e.[activityid] = ");
                sql.append(activityId);
            }
            // The default order puts the newest start first, and score breaks ties between equal
            // start times.
            if (orderType == ExamRecordList_Order_None) {
                sql.append(" ORDER BY r.starttime DESC ,r.score DESC");
            } else if (orderType == ExamRecordList_Order_Time) {
                sql.append(" ORDER BY r.starttime ");
                if (asc) {
                    sql.append(" ASC ");
                } else {
                    sql.append(" DESC ");
                }
            } else if (orderType == ExamRecordList_Order_Score) {
                sql.append(" ORDER BY r.score ");
                if (asc) {
                    sql.append(" ASC ");
                } else {
                    sql.append(" DESC ");
                }
            }

            // The whole text is formatted once, so any appended value must contain no percent
            // sign. The appended parts here are digits and fixed keywords.
            String finalSql = String.format(sql.toString(),
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.rdpacRenewExamRecordDao.queryBySql(finalSql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamRecordList; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试编号查找线上课堂考试档案信息，如果没有则创建一个
     *
     * @param examId
     * @return
     */
    public RdpacRenewExamArchives findOrCreateExamArchive(long examId) {
        // The lookup is scoped to the current user. When nothing is found, a new archive for that
        // user is built with zero and null defaults and saved. The new object is returned even if
        // that save fails, because its ExecResult is not checked.
        RdpacRenewExamArchives localObject = this.getRdpacRenewExamArchivesByExamId(examId);
        if (localObject == null) {
            long userId = ContentManagement.getContentManagement().getCurrentUser().getId();
            localObject = new RdpacRenewExamArchives(userId, examId, 0, null, 0, 0, 0);
            this.saveRdpacRenewExamArchives(localObject);
        }
        return localObject;
    }

    /**
     * 将线上课堂考试档案数据保存到本地库
     *
     * @param object RdpacRenewExamArchives
     * @return
     */
    public ExecResult saveRdpacRenewExamArchives(RdpacRenewExamArchives object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by examid for the current user, not by the archive's own user field, so
            // the match always uses whoever is logged in.
            RdpacRenewExamArchives localObject = this.getRdpacRenewExamArchivesByExamId(object.getExamid());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewExamArchivesDao.update(object);
            } else {
                this.rdpacRenewExamArchivesDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExamArchives Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据线上课堂考试编号获取本地线上课堂考试档案数据
     *
     * @param examId
     * @return
     */
    public RdpacRenewExamArchives getRdpacRenewExamArchivesByExamId(long examId) {
        try {
            // Returns the first match for the exam and the current user, or null when there is
            // none or on SQLException.
            String sql = String.format("SELECT * FROM RdpacRenewExamArchives WHERE examid = %s AND userid = %s", examId, ContentManagement.getContentManagement().getCurrentUser().getId());
            List<RdpacRenewExamArchives> list = this.rdpacRenewExamArchivesDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamArchivesByExamId:[examid:" + examId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将线上课堂考试题目选项数据保存到本地库
     *
     * @param object RdpacRenewExamQuestionOption
     * @return
     */
    public ExecResult saveRdpacRenewExamQuestionOption(RdpacRenewExamQuestionOption object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by (optionId, questionId, examId). The same optionId under another
            // question is stored as a separate row.
            RdpacRenewExamQuestionOption localObject = this.getRdpacRenewExamQuestionOption(object.getOptionId(), object.getQuestionId(), object.getExamId());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewExamQuestionOptionDao.update(object);
            } else {
                this.rdpacRenewExamQuestionOptionDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExamQuestionOption Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 批量将线上课堂考试题目选项数据保存到本地库
     *
     * @param question   RdpacRenewExamQuestion
     * @param optionList RdpacRenewExamQuestionOption列表
     * @return
     */
    public ExecResult saveRdpacRenewExamQuestionOptionList(RdpacRenewExamQuestion question, List<RdpacRenewExamQuestionOption> optionList) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        SQLiteDatabase database = this.dbhelper.openSQLiteDatabase();
        try {
            // If the database cannot be opened, or there is no question or no option, nothing is
            // written and no transaction starts, and the method still reports success.
            if (database != null && database.isOpen() && question != null && optionList != null && optionList.size() > 0) {
                database.beginTransaction();
                // Removes all current options of the question first, so the list below replaces
                // the set instead of merging with it. An option absent from the list is gone
                // afterwards.
                String sql = String.format("DELETE FROM RdpacRenewExamQuestionOption WHERE questionid = %s AND examid = %s;", question.getQuestionId(), question.getExamId()).toString();
                database.execSQL(sql.toString());

                // One compiled INSERT is reused for every option, and binding positions 1 to 6
                // must follow the column order in getInsertSQL. Each option's own exam and
                // question ids are bound, not those of the question argument.
                SQLiteStatement stat = database.compileStatement(RdpacRenewExamQuestionOption.getInsertSQL());
                try {
                    for (RdpacRenewExamQuestionOption optionData : optionList) {
                        stat.bindLong(1, optionData.getExamId());
                        stat.bindLong(2, optionData.getQuestionId());
                        stat.bindLong(3, optionData.getOptionId());
                        stat.bindLong(4, optionData.getSortNum());
                        // bindString rejects null with IllegalArgumentException, so an option with
                        // a null title aborts the loop. The catch below then leaves the
                        // transaction unmarked.
                        stat.bindString(5, optionData.getTitle());
                        stat.bindLong(6, optionData.getRightAnswer());
                        stat.executeInsert();
                    }
                } finally {
                    stat.close();
                }
                // The transaction is marked successful only after every insert has run. An
                // exception in any insert leaves it unmarked, so endTransaction rolls back the
                // delete and the inserts made in this call.
                database.setTransactionSuccessful();
            }
            execResult.setSuccess(true);
        } catch (Exception e) {
            // Catches Exception rather than only SQLException, so any failure, including a
            // rejected bind, returns a failure result.
            Log.getHelper().log("Save saveRdpacRenewExamQuestionOption Error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // endTransaction runs when a transaction was begun and close runs in every case, and the inner catch absorbs their errors
            // so that the result already decided above is returned. The database is closed on each
            // call, so every call opens its own handle.
            try {
                if (database != null && database.isOpen()) {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                    database.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return execResult;
    }

    /**
     * 根据线上课堂考试题目选项编号，考试编号，题目编号获取本地线上课堂考试题目选项数据
     *
     * @param optionId
     * @param questionId
     * @param examId
     * @return
     */
    public RdpacRenewExamQuestionOption getRdpacRenewExamQuestionOption(long optionId, long questionId, long examId) {
        try {
            // The lowercase table name works because SQLite matches table and column names without
            // regard to case.
            String sql = String.format("SELECT * FROM rdpacrenewexamquestionoption WHERE optionid = %s AND questionid = %s AND examid = %s", optionId, questionId, examId);
            List<RdpacRenewExamQuestionOption> list = this.rdpacRenewExamQuestionOptionDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionOption:[optionId:" + optionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据选项编号获取本地线上课堂考试题目选项数据
     *
     * @param optionId
     * @return
     */
    public RdpacRenewExamQuestionOption getRdpacRenewExamQuestionOptionByOptionId(long optionId) {
        try {
            // Matches on optionId alone, across all questions and exams. When several rows share
            // it, the first one returned wins.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestionOption WHERE optionId = %s", optionId);
            List<RdpacRenewExamQuestionOption> list = this.rdpacRenewExamQuestionOptionDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionOptionByOptionId:[optionId:" + optionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试题目编号获取本地线上课堂考试题目选项列表
     *
     * @param questionId
     * @return
     */
    public List<RdpacRenewExamQuestionOption> getRdpacRenewExamQuestionOptionListByQuestionId(long questionId) {
        try {
            // Ordered by sortNum so the options come back in display order. Returns null only on
            // SQLException.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestionOption WHERE questionId = %s ORDER BY sortNum ASC", questionId);
            return this.rdpacRenewExamQuestionOptionDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionOptionListByQuestionId:[questionId:" + questionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试题目编号获取本地正确答案列表
     *
     * @param questionId
     * @return
     */
    public List<RdpacRenewExamQuestionOption> getRdpacRenewExamQuestionRightOptionListByQuestionId(long questionId) {
        try {
            // Keeps only options flagged rightAnswer = 1. A question with several correct options
            // yields several rows, sorted by sortNum.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestionOption WHERE rightAnswer = 1 AND questionId = %s ORDER BY sortNum ASC", questionId);
            return this.rdpacRenewExamQuestionOptionDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionRightOptionListByQuestionId:[questionId:" + questionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试题目编号获取本地正确答案
     *
     * @param questionId
     * @return
     */
    public RdpacRenewExamQuestionOption getRdpacRenewExamQuestionRightOptionByQuestionId(long questionId) {
        // Returns the correct option with the lowest sortNum, or null when there is none or the
        // query failed.
        List<RdpacRenewExamQuestionOption> list = this.getRdpacRenewExamQuestionRightOptionListByQuestionId(questionId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据线上课堂考试编号获取题目数量
     *
     * @param examId
     * @return
     */
    public int getRdpacRenewExamQuestionCountByExamId(long examId) {
        try {
            // Counts every question of the exam regardless of type, so the count can exceed the
            // size of getRdpacRenewExamQuestionListByExamId, which keeps types 1 and 2 only. The
            // raw query runs through the exam record DAO, but its text names the question table.
            List<String[]> results = this.rdpacRenewExamRecordDao.queryRaw("SELECT COUNT(*) FROM RdpacRenewExamQuestion WHERE examid = ?", String.valueOf(examId));
            if (results != null && results.size() > 0) {
                String[] data = results.get(0);
                return Integer.parseInt(data[0]);
            }
        } catch (SQLException e) {
            Log.getHelper().log("Query getRdpacRenewExamQuestionCountByExamId:" + examId + ". Error:" + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将线上课堂题目数据保存到本地库
     *
     * @param object RdpacRenewExamQuestion
     * @return
     */
    public ExecResult saveRdpacRenewExamQuestion(RdpacRenewExamQuestion object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by questionId alone, so a question keeps a single row, and an update
            // overwrites it with whatever exam id the incoming object holds.
            RdpacRenewExamQuestion localObject = this.getRdpacRenewExamQuestionByQuestionId(object.getQuestionId());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewExamQuestionDao.update(object);
            } else {
                this.rdpacRenewExamQuestionDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExamQuestion Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据线上课堂题目编号获取本地线上课堂题目数据
     *
     * @param questionId
     * @return
     */
    public RdpacRenewExamQuestion getRdpacRenewExamQuestionByQuestionId(long questionId) {
        try {
            // Searches across all exams and returns the first match.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestion WHERE questionId = %s", questionId);
            List<RdpacRenewExamQuestion> list = this.rdpacRenewExamQuestionDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionByQuestionId:[questionId:" + questionId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试编号获取本地线上课堂题目列表
     *
     * @param examId
     * @return
     */
    public List<RdpacRenewExamQuestion> getRdpacRenewExamQuestionListByExamId(long examId) {
        try {
            // Lists only types 1 and 2, the same filter the answer sheet and error list queries
            // use, ordered by sortNum.
            String sql = String.format("SELECT * FROM RdpacRenewExamQuestion WHERE examid = %s and (type=1 or type=2) ORDER BY sortNum ASC", examId);
            return this.rdpacRenewExamQuestionDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamQuestionListByExamId:[examId:" + examId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据线上课堂考试编号和考试记录编号获取本地线上课堂错误题目列表
     *
     * @param examId
     * @param examRecordId
     * @return
     */
    public List<RdpacRenewExamQuestion> getRdpacRenewExamErrorQuestionList(long examId, long examRecordId) {
        try {
            // Questions whose record has isRight = 0, and questions with no record in this attempt, are
            // both returned as wrong. Only type 1 and 2 questions are considered, ordered by
            // sortNum.
            String sql = String.format("SELECT q.* " +
                            "FROM RdpacRenewExamQuestion q " +
                            "LEFT JOIN RdpacRenewExamQuestionRecord r ON q.[questionId] = r.[questionId] AND r.examRecordId = %s " +
                            "WHERE q.examid = %s AND (r.isRight = 0 OR r.isRight IS NULL) and (q.type=1 or q.type=2) " +
                            "ORDER BY q.sortNum ASC"
                    , examRecordId, examId);
            // The format arguments run examRecordId then examId, matching the order in which the
            // two placeholders appear in the text.
            return this.rdpacRenewExamQuestionDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamErrorQuestionList:[examId:" + examId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取本地已完成考试课程列表
     *
     * @return
     */
    public List<RdpacRenewExamRecordListFilterItem> getRdpacRenewExamListByExamed() {
        try {
            // DISTINCT applies to the (activityid, title) pair. Two finished exams of one activity
            // with different titles give two items with the same activity id, while repeat
            // attempts at one exam collapse into one item.
            String sql = String.format("SELECT distinct e.activityid, e.title "+
                            "FROM RdpacRenewExam e "+
                            "JOIN RdpacRenewExamRecord r ON e.examid = r.examid "+
                            "WHERE r.endtime IS NOT NULL AND r.userid = %s",
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<String[]> results = this.rdpacRenewExamDao.queryRaw(sql);

            List<RdpacRenewExamRecordListFilterItem> filterItems = new ArrayList<RdpacRenewExamRecordListFilterItem>();
            if (results != null && results.size() > 0) {
                // Rows whose activity id does not parse are skipped. An empty list comes back when
                // nothing is finished, and null only on SQLException.
                for (String[] erData : results) {
                    try {
                        long activityId = Long.parseLong(erData[0]);
                        filterItems.add(new RdpacRenewExamRecordListFilterItem(activityId, erData[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return filterItems;
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamListByExamed; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据课程编号获取本地已完成考试课程列表
     *
     * @param activityId 课程编号
     * @return
     */
    public List<RdpacRenewExamRecordListFilterItem> getRdpacRenewExamListByExamedAndActvityId(long activityId) {
        try {
            // Same as getRdpacRenewExamListByExamed, with the activity filter placed in the join
            // condition. Because it is an inner join, this has the same effect as filtering in
            // WHERE.
            String sql = String.format("SELECT distinct e.activityid, e.title "+
                            "FROM RdpacRenewExam e "+
                            "JOIN RdpacRenewExamRecord r ON e.examid = r.examid AND e.activityid = %s "+
                            "WHERE r.endtime IS NOT NULL AND r.userid = %s",
                    activityId,
                    ContentManagement.getContentManagement().getCurrentUser().getId());
            List<String[]> results = this.rdpacRenewExamDao.queryRaw(sql);

            List<RdpacRenewExamRecordListFilterItem> filterItems = new ArrayList<RdpacRenewExamRecordListFilterItem>();
            if (results != null && results.size() > 0) {
                for (String[] erData : results) {
                    try {
                        long tempActivityId = Long.parseLong(erData[0]);
                        filterItems.add(new RdpacRenewExamRecordListFilterItem(tempActivityId, erData[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return filterItems;
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamListByExamed; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除指定线上课堂考试编号及对应的选项数据和记录数据
     *
     * @param examId
     * @return
     */
    public ExecResult deleteRdpacRenewExamByExamId(long examId) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Six deletes by exam id run one after another, with no transaction and no user
            // filter: question options, questions, the exam, archives, attempt records, then
            // attempt question records. A SQLException stops the sequence, leaving earlier tables
            // already cleared and later ones untouched, and the result reports failure.
            this.rdpacRenewExamQuestionOptionDao.delete(new String[]{"examId"}, new String[]{String.valueOf(examId)});

            this.rdpacRenewExamQuestionDao.delete(new String[]{"examId"}, new String[]{String.valueOf(examId)});

            // The column names differ in case between these calls, "examid" and "examId"; SQLite
            // treats them as the same column.
            this.rdpacRenewExamDao.delete(new String[]{"examid"}, new String[]{String.valueOf(examId)});

            this.rdpacRenewExamArchivesDao.delete(new String[]{"examId"}, new String[]{String.valueOf(examId)});

            this.rdpacRenewExamRecordDao.delete(new String[]{"examId"}, new String[]{String.valueOf(examId)});

            this.rdpacRenewExamQuestionRecordDao.delete(new String[]{"examId"}, new String[]{String.valueOf(examId)});
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Delete RdpacRenewExamById Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 将线上课堂考试数据保存到本地库
     *
     * @param object RdpacRenewExam
     * @return
     */
    public ExecResult saveRdpacRenewExam(RdpacRenewExam object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by examid for the current user, since getRdpacRenewExamById filters on
            // both. Another user's copy of the same exam is a separate row.
            RdpacRenewExam localObject = this.getRdpacRenewExamById(object.getExamid());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewExamDao.update(object);
            } else {
                this.rdpacRenewExamDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExam Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据线上课堂考试编号获取本地线上课堂考试数据
     *
     * @param examId RdpacRenewExam
     * @return
     */
    public RdpacRenewExam getRdpacRenewExamById(long examId) {
        try {
            // Scoped to the current user. Returns null when not found or on SQLException.
            String sql = String.format("SELECT * FROM RdpacRenewExam WHERE examid = %s AND userid = %s", examId, ContentManagement.getContentManagement().getCurrentUser().getId());
            List<RdpacRenewExam> list = this.rdpacRenewExamDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamById:[examid:" + examId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取本地线上课堂考试列表
     *
     * @return
     */
    public List<RdpacRenewExam> getRdpacRenewExamList() {
        try {
            // Returns the current user's exams, highest exam id first.
            String sql = String.format("SELECT * FROM RdpacRenewExam WHERE userid = %s ORDER BY examid DESC", ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.rdpacRenewExamDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamList; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将课程考试项通过的记录数据到本地库
     *
     * @param object RdpacRenewExamActivityHistory
     * @return
     */
    public ExecResult saveRdpacRenewExamActivityHistory(RdpacRenewExamActivityHistory object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by activityid for the current user, through
            // getRdpacRenewExamActivityHistoryByActivityId.
            RdpacRenewExamActivityHistory localObject = this.getRdpacRenewExamActivityHistoryByActivityId(object.getActivityid());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewExamActivityHistoryDao.update(object);
            } else {
                this.rdpacRenewExamActivityHistoryDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save saveRdpacRenewExamActivityHistory Error:" + e.getMessage());
            e.printStackTrace();
        }

        return execResult;
    }

    /**
     * 根据课程编号获取本地已完成课程项数据
     *
     * @param activityId
     * @return
     */
    public RdpacRenewExamActivityHistory getRdpacRenewExamActivityHistoryByActivityId(long activityId){
        try {
            // Returns the first history row for the activity and the current user.
            String sql = String.format("SELECT * FROM RdpacRenewExamActivityHistory WHERE activityid = %s AND userid = %s", activityId, ContentManagement.getContentManagement().getCurrentUser().getId());
            List<RdpacRenewExamActivityHistory> list = this.rdpacRenewExamActivityHistoryDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamActivityHistoryByActivityId:[activityid:" + activityId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取本地线上课堂考试已完成列表
     *
     * @return
     */
    public List<RdpacRenewExamActivityHistory> getRdpacRenewExamActivityCompletedList() {
        try {
            // Lists the current user's history rows whose activity has no unpassed exam. The
            // subquery collects activities owning an exam with no archive (a.passed IS NULL
            // through the left join) or with passed other than 1. Example: activity 3 with exams
            // 10 (passed 1) and 11 (no archive) is left out until exam 11 is passed, while an
            // activity with no exams stays in. The inner alias e names RdpacRenewExam inside the
            // subquery, and the last format argument is the literal 1.
            String sql = String.format("SELECT e.* FROM RdpacRenewExamActivityHistory e WHERE e.userid = %s AND e.[activityid] NOT IN (SELECT activityid FROM RdpacRenewExam e LEFT JOIN RdpacRenewExamArchives a ON e.examid = a.examid WHERE e.userid = %s AND (a.passed IS NULL OR a.passed <> %s)) ",
                    ContentManagement.getContentManagement().getCurrentUser().getId(),
                    ContentManagement.getContentManagement().getCurrentUser().getId(),
                    1);
            return this.rdpacRenewExamActivityHistoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamActivityCompletedList; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建线上课堂学习记录信息到本地库
     *
     * @param object RDPACRenewLearningRecord
     * @return
     */
    public ExecResult createRDPACRenewLearningRecord(RDPACRenewLearningRecord object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Always inserts, with no lookup. saveRDPACRenewLearningRecord is the path that reuses
            // an existing row for the same serverUserId.
            this.rdpacRenewLearningRecordDao.save(object);
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Create RDPACRenewLearningRecord Error:" + e.getMessage());
            e.printStackTrace();
        }

        return execResult;
    }

    /**
     * 更新线上课堂学习记录信息到本地库
     *
     * @param object RDPACRenewLearningRecord
     * @return
     */
    public ExecResult updateRDPACRenewLearningRecord(RDPACRenewLearningRecord object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Needs an object carrying the stored id, because nothing is looked up first.
            this.rdpacRenewLearningRecordDao.update(object);
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Update RDPACRenewLearningRecord Error:" + e.getMessage());
            e.printStackTrace();
        }

        return execResult;
    }

    /**
     * 保存线上课堂学习记录信息到本地库
     *
     * @param object RDPACRenewLearningRecord
     * @return
     */
    public ExecResult saveRDPACRenewLearningRecord(RDPACRenewLearningRecord object) {
        ExecResult execResult = new ExecResult(false, this.getStringByResouce(R.string.The_Operation_Failed));
        try {
            // Upsert keyed by serverUserId, not by the current user. A failed lookup returns null
            // and so leads to an insert.
            RDPACRenewLearningRecord localObject = this.getRDPACRenewLearningRecordByUserId(object.getServerUserId());
            if (localObject != null) {
                object.setId(localObject.getId());
                this.rdpacRenewLearningRecordDao.update(object);
            } else {
                this.rdpacRenewLearningRecordDao.save(object);
            }
            execResult.setSuccess(true);
        } catch (SQLException e) {
            Log.getHelper().log("Save RDPACRenewLearningRecord Error:" + e.getMessage());
            e.printStackTrace();
        }
        return execResult;
    }

    /**
     * 根据用户编号获取本地线上课堂学习记录信息
     *
     * @param serverUserId
     * @return
     */
    public RDPACRenewLearningRecord getRDPACRenewLearningRecordByUserId(String serverUserId) {
        try {
            // 转义单引号，避免拼接到SQL字符串中出错
            String escapedUserId = serverUserId == null ? null : serverUserId.replace("'", "''");
            // Example: "a'b" becomes 'a''b' in the SQL. A null id is formatted as the four letters
            // null inside the quotes, so it matches only a stored text of that value, not SQL
            // NULL.
            String sql = String.format("SELECT * FROM RDPACRenewLearningRecord WHERE serverUserId = '%s'", escapedUserId);
            List<RDPACRenewLearningRecord> list = this.rdpacRenewLearningRecordDao.queryBySql(sql);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRDPACRenewLearningRecordByUserId:[" + serverUserId + "]; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    // region 学历成绩列表

    /**
     * 获取学历成绩列表
     *
     * @param taskElementRecords  学历成绩任务列表
     * @param orderType 排序类型0：none，1：时间，2：分数
     * @param asc       true：升序，false：降序
     * @return
     */
    public List<RdpacRenewExamRecord> getTaskExamRecordList(List<TaskElementRecord> taskElementRecords, int orderType, boolean asc) {
        try {
            StringBuffer sql = new StringBuffer();
            // Two placeholders are left for the format call below: the current user id, then the
            // comma-joined activity ids.
            sql.append("SELECT r.* FROM RdpacRenewExamRecord r JOIN RdpacRenewExam e ON r.examid = e.examid WHERE r.endtime IS NOT NULL AND r.userid = %s  AND e.[activityid] IN (%s)");
            // Unlike getRdpacRenewExamRecordList, the default order has no score tiebreak, and
            // there is no activity-0 case, because the IN list always filters.
            if (orderType == ExamRecordList_Order_None) {
                sql.append(" ORDER BY r.starttime DESC");
            } else if (orderType == ExamRecordList_Order_Time) {
                sql.append(" ORDER BY r.starttime ");
                if (asc) {
                    sql.append(" ASC ");
                } else {
                    sql.append(" DESC ");
                }
            } else if (orderType == ExamRecordList_Order_Score) {
                sql.append(" ORDER BY r.score ");
                if (asc) {
                    sql.append(" ASC ");
                } else {
                    sql.append(" DESC ");
                }
            }

            // taskElementRecords must not be null, because only SQLException is caught here. For
            // activity ids 5, 7 and 9 the built text is "5,7,9".
            StringBuffer activityIdString = new StringBuffer();
            // An empty list gives IN (), which SQLite accepts and which matches nothing, so the
            // result then has no rows.
            for (TaskElementRecord taskElementRecord : taskElementRecords) {
                if (activityIdString.length() > 0) {
                    activityIdString.append(",");
                }
                activityIdString.append(taskElementRecord.getElementActivityId());
            }

            // The arguments follow the placeholder order in the text: the user id first, then the
            // id list.
            String finalSql = String.format(sql.toString(),
                    ContentManagement.getContentManagement().getCurrentUser().getId(),
                    activityIdString.toString());
            return this.rdpacRenewExamRecordDao.queryBySql(finalSql);
        } catch (SQLException e) {
            Log.getHelper().log("getTaskExamRecordList; Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
    //endregion

    //region 档案列表

    /**
     * 根据任务类表获取档案列表
     *
     * @param taskElementRecords 任务类表
     * @return
     */
    public List<RdpacRenewExamArchives> getRdpacRenewExamArchivesList(List<TaskElementRecord> taskElementRecords) {
        try {
            // Returns null, not an empty list, when no tasks are given. Callers must therefore
            // handle null for that case as well as for SQLException.
            if (taskElementRecords != null && taskElementRecords.size() > 0) {
                StringBuffer activityIdString = new StringBuffer();
                for (TaskElementRecord taskElementRecord : taskElementRecords) {
                    if (activityIdString.length() > 0) {
                        activityIdString.append(",");
                    }
                    activityIdString.append(taskElementRecord.getElementActivityId());
                }

                // Filters by activity through the exam join and by user on the exam's userid,
                // newest exam id first. Example: task activity ids 5 and 7 produce IN (5,7).
                String sql = String.format("SELECT a.* FROM RdpacRenewExamArchives a JOIN RdpacRenewExam e ON e.[examid] = a.[examid] WHERE e.[activityid] IN (%s) AND e.userid = %s ORDER BY a.examid DESC",
                        activityIdString.toString(),
                        ContentManagement.getContentManagement().getCurrentUser().getId());
                return this.rdpacRenewExamArchivesDao.queryBySql(sql);
            }
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamArchivesList: Error:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
    //endregion

    //region 课程考试列表

    /**
     * 根据课程编号获取本地线上课堂考试列表
     *
     * @return
     */
    public List<RdpacRenewExam> getRdpacRenewExamListByActivityId(long activityId) {
        try {
            // Returns the current user's exams for one activity, highest exam id first, or null on
            // SQLException.
            String sql = String.format("SELECT * FROM RdpacRenewExam WHERE activityid = %s AND userid = %s ORDER BY examid DESC", activityId, ContentManagement.getContentManagement().getCurrentUser().getId());
            return this.rdpacRenewExamDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamListByActivityId; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    //endregion

    //region 课程考试已完成列表

    /**
     * 根据课程编号获取本地线上课堂已完成课程列表
     *
     * @param activityId
     * @return
     */
    public List<RdpacRenewExamActivityHistory> getRdpacRenewExamActivityCompletedListByActivityId(long activityId) {
        try {
            // Same rule as getRdpacRenewExamActivityCompletedList, narrowed to one activity. The
            // result has one row if that activity's history exists and none of its exams for the
            // user is unpassed, and no rows otherwise. The arguments fill, in order, user id,
            // activity id, user id, then the literal 1.
            String sql = String.format("SELECT e.* FROM RdpacRenewExamActivityHistory e WHERE e.userid = %s AND e.[activityid] = %s AND e.[activityid] NOT IN (SELECT activityid FROM RdpacRenewExam e LEFT JOIN RdpacRenewExamArchives a ON e.examid = a.examid WHERE e.userid = %s AND (a.passed IS NULL OR a.passed <> %s)) ",
                    ContentManagement.getContentManagement().getCurrentUser().getId(),
                    activityId,
                    ContentManagement.getContentManagement().getCurrentUser().getId(),
                    1);
            return this.rdpacRenewExamActivityHistoryDao.queryBySql(sql);
        } catch (SQLException e) {
            Log.getHelper().log("getRdpacRenewExamActivityCompletedListByActivityId; Error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    //endregion

    //region 获取线上课堂学历成绩任务档案记录数量

    /**
     * 获取线上课堂学历成绩任务档案记录数量
     *
     * @param taskElementRecords 任务类表
     * @return
     */
    public int getRDPACRenewLearningRecordListCount(List<TaskElementRecord> taskElementRecords) {
        // With a null or empty task list nothing is queried and 0 is returned.
        if (taskElementRecords != null && taskElementRecords.size() > 0) {
            StringBuffer activityIdString = new StringBuffer();
            for (TaskElementRecord taskElementRecord : taskElementRecords) {
                if (activityIdString.length() > 0) {
                    activityIdString.append(",");
                }
                activityIdString.append(taskElementRecord.getElementActivityId());
            }

            // Counts joined rows: one per attempt record linked to an archive through archiveid,
            // for exams in the listed activities owned by the current user. Unfinished attempts
            // are included, since no endtime filter is applied. Example: two archives with 3 and 2
            // records give 5.
            String sql = String.format("SELECT COUNT(1) " +
                            "FROM RdpacRenewExamArchives a " +
                            "JOIN RdpacRenewExam e ON e.[examid] = a.[examid] " +
                            "JOIN RdpacRenewExamRecord r ON a.[id] = r.[archiveid] " +
                            "WHERE e.[activityid] IN (%s) AND e.userid = %s",
                    activityIdString.toString(),
                    ContentManagement.getContentManagement().getCurrentUser().getId());

            // This method has no try block, so any unchecked exception from the count query
            // reaches the caller.
            return this.rdpacRenewExamArchivesDao.countOfSql(sql);
        }
        return 0;
    }

    //endregion
}
