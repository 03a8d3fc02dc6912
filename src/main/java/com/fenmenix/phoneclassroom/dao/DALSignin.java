/*
 * Stores sign-in records for news items and per-activity student sign-in records in the local
 * database through SigninRecordDao and StudentSigninRecordDao. One shared instance is created by
 * initDAL and read back through getDefaultOrEmpty. Writes return an ExecResult that starts as a
 * failure with a localized message; only its success flag is set, and only once the DAO call
 * returns. Queries log and print a SQLException and return null, false or 0 instead of throwing.
 * Save methods find an existing row by a natural key and copy its id onto the record, so the
 * update hits that row.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.dao.base.SigninRecordDao;
import com.fenmenix.phoneclassroom.dao.base.StudentSigninRecordDao;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.SigninRecord;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;

import java.sql.SQLException;
import java.util.List;

public class DALSignin extends BaseDal {
	public static final String TAG = DALSignin.class.getName();

	/**
	 * Stays null until initDAL is first called, so getDefaultOrEmpty returns null before that.
	 */
	private static DALSignin dalSignin = null;

	private SigninRecordDao signinRecordDao = null;
	private StudentSigninRecordDao studentSigninRecordDao = null;

	private DALSignin(Context context) {
		super(context);
		signinRecordDao = new SigninRecordDao(context);
		studentSigninRecordDao = new StudentSigninRecordDao(context);
	}

	/**
	 * Only the first context is used; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static DALSignin initDAL(Context context) {
		if (dalSignin == null) {
			dalSignin = new DALSignin(context);
		}
		return dalSignin;
	}

	public static DALSignin getDefaultOrEmpty() {
		return dalSignin;
	}

	// Doubles single quotes so the text stays inside the SQL string literal
	private static String escapeSql(String text) {
		// O'Brien becomes O''Brien; null is passed through, and String.format then writes it as
		// the text null.
		return text == null ? null : text.replace("'", "''");
	}

	public ExecResult createSigninRecord(SigninRecord record) {
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try {
			signinRecordDao.save(record);

			result.setSuccess(true);
		} catch (SQLException e) {
			Log.getHelper().log("Create SigninRecord Error:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public ExecResult updateSigninRecord(SigninRecord record) {
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try {
			signinRecordDao.update(record);

			result.setSuccess(true);
		} catch (SQLException e) {
			Log.getHelper().log("Update SigninRecord Error:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public ExecResult saveSigninRecord(SigninRecord record) {
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try {
			// A record is matched by news id plus server id; copying the stored id onto the record
			// makes update rewrite that row rather than depend on the caller's id.
			SigninRecord temp = getSigninRecord(record.getNewsid(), record.getServerid());
			if (temp != null) {
				record.setId(temp.getId());
				signinRecordDao.update(record);
			} else {
				signinRecordDao.save(record);
			}

			result.setSuccess(true);
		} catch (SQLException e) {
			Log.getHelper().log("Save SigninRecord Error:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public boolean isExistSigninRecordNeedSubmit(News news) {
		try {
			// Looks for rows of this news item flagged isChange = 1 from any user; news must not
			// be null.
			String sql = String.format("SELECT * FROM SigninRecord WHERE newsid = '%s' AND isChange = 1",
					escapeSql(news.getId()));
			List<SigninRecord> list = signinRecordDao.queryBySql(sql);
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			Log.getHelper().log(String.format("isExistSigninRecordNeedSubmit:[newsid:%s] Error:%s.", news.getId(), e.getMessage()));
			e.printStackTrace();
		}
		return false;
	}

	public SigninRecord getSigninRecord(String newsId, String serverId) {
		try {
			String sql = String.format("SELECT * FROM SigninRecord WHERE newsid = '%s' AND serverid = '%s'", escapeSql(newsId),
					escapeSql(serverId));
			List<SigninRecord> list = signinRecordDao.queryBySql(sql);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.getHelper().log(String.format("getSigninRecord:[newsid:%s. userid:%s; Error:%s.", newsId, serverId, e.getMessage()));
			e.printStackTrace();
		}

		return null;
	}

	public SigninRecord getSigninRecordById(long id) {
		try {
			// Looks up by the id column through the DAO's column query rather than formatted SQL.
			List<SigninRecord> list = signinRecordDao.query("id", String.valueOf(id));
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.getHelper().log("getSigninRecordById:[" + id + "]; Error:" + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	public List<SigninRecord> getSigninRecordList(String newsid, String token) {
		try {
			// Returns this news item's records whose token differs from the given one.
			String sql = String.format("SELECT * FROM SigninRecord WHERE newsid = '%s' AND token <> '%s'", escapeSql(newsid),
					escapeSql(token));
			return signinRecordDao.queryBySql(sql);
		} catch (SQLException e) {
			Log.getHelper().log(String.format("Query getSigninRecordList Error: [newsid:%s].", newsid));
			e.printStackTrace();
		}

		return null;
	}

	public List<SigninRecord> getSigninRecordListByNewsId(String newsid) {
		try {
			// Newest first by id; a null id ends up as the text null in the query.
			String sql = String.format("SELECT * FROM SigninRecord WHERE newsid = '%s' ORDER BY Id DESC",
					escapeSql(String.valueOf(newsid)));
			return signinRecordDao.queryBySql(sql);
		} catch (SQLException e) {
			Log.getHelper().log(String.format("Query getSigninRecordListByNewsId Error: [newsid:%s].", newsid));
			e.printStackTrace();
		}

		return null;
	}

	public List<SigninRecord> getSigninRecordListByNews(News news) {
		if (news != null) {
			// A null news gives null, the same value a failed query gives.
			return getSigninRecordListByNewsId(news.getId());
		}
		return null;
	}

	public void deleteSigninRecord(SigninRecord record) {
		try {
			// The two arrays pair column names with the values to match.
			signinRecordDao.delete(new String[] { "id" }, new String[] { String.valueOf(record.getId()) });
		} catch (SQLException e) {
			Log.getHelper().log("Delete SigninRecord Error:id:" + record.getId());
			e.printStackTrace();
		}
	}

	public void deleteSigninRecordsByNews(News news) {
		try {
			// Removes every record of this news item, whoever it belongs to.
			signinRecordDao.delete(new String[] { "newsid" }, new String[] { news.getId() });
		} catch (SQLException e) {
			Log.getHelper().log("Delete SigninRecordList Error:newsid:" + news.getId());
			e.printStackTrace();
		}
	}

	public ExecResult saveStudentSigninRecord(StudentSigninRecord signinRecord) {
		ExecResult result = new ExecResult(false, getStringByResouce(R.string.The_Operation_Failed));
		try {
			// Student records are keyed by activity id within the current user, and the stored id
			// is copied over before update.
			StudentSigninRecord temp = getStudentSigninRecordByActivityId(signinRecord.getActivityId());
			if (temp != null) {
				signinRecord.setId(temp.getId());
				studentSigninRecordDao.update(signinRecord);
			} else {
				studentSigninRecordDao.save(signinRecord);
			}

			result.setSuccess(true);
		} catch (SQLException e) {
			Log.getHelper().log("Save StudentSigninRecord Error:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public StudentSigninRecord getStudentSigninRecordByActivityId(String activityId) {
		try {
			// userId is compared unquoted here, against the current user's local id from getId,
			// not the server id used in the other DAO classes.
			String sql = String.format("SELECT * FROM StudentSigninRecord WHERE activityId = '%s' AND userId = %s",
					escapeSql(activityId), String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			List<StudentSigninRecord> list = studentSigninRecordDao.queryBySql(sql);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.getHelper().log(String.format("Query getStudentSigninRecorddListByActivityId Error: [activityid:%s].", activityId));
			e.printStackTrace();
		}

		return null;
	}

	public List<StudentSigninRecord> getStudentSigninRecordList() {
		try {
			String sql = String.format("SELECT * FROM StudentSigninRecord WHERE userId = %s ORDER BY id DESC ",
					String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()));
			return studentSigninRecordDao.queryBySql(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getUnsubmitStudentSigninRecordCount() {
		try {
			// Uses ? parameters bound by queryRaw instead of formatted text, and counts rows whose
			// signState is -1. The count arrives as a string in the first cell of the first row,
			// so parseInt converts it.
			List<String[]> counts = studentSigninRecordDao.queryRaw("SELECT COUNT(*) FROM StudentSigninRecord WHERE userId = ? AND signState = ? ", String.valueOf(ContentManagement.getContentManagement().getCurrentUser().getId()), String.valueOf(-1));
			if (counts != null && counts.size() > 0) {
				return Integer.parseInt(counts.get(0)[0]);
			}
		} catch (SQLException e) {
			Log.getHelper().log("Query getUnsubmitStudentSigninRecordCount Error:" + e.getMessage());
			e.printStackTrace();
		}
		// 0 is returned both when the query fails and when no row comes back.
		return 0;
	}

	public void deleteStudentSigninRecord(StudentSigninRecord signinRecord) {
		try {
			studentSigninRecordDao.delete(new String[] { "id" }, new String[] { String.valueOf(signinRecord.getId()) });
		} catch (SQLException e) {
			Log.getHelper().log("Delete StudentSigninRecord Error:id:" + signinRecord.getId());
			e.printStackTrace();
		}
	}

}
