/*
 * Gives ORMLite access to NewsComment rows in two forms. The query that takes arguments returns
 * raw String[] rows without mapping. The query that takes only SQL builds NewsComment objects
 * through ModelFactory and logs each one at debug level.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.NewsComment;

import java.sql.SQLException;
import java.util.List;

public class NewsCommentDao extends BaseDao<NewsComment> {
	public static final String TAG="NewsCommentDao";
	public NewsCommentDao(Context context) {
		super(context);
	}

	@Override
	public Dao<NewsComment, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(NewsComment.class);
	}
	
	/**
	 * 执行sql，并返回原始结果行列表
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> queryNewsCommentsBySql(String sql,String...args) throws SQLException{
		// Each element holds one row's column values as strings; args fill the ? placeholders in
		// order.
		return getDao().queryRaw(sql, args).getResults();
	}
	
	public RawRowMapper<NewsComment> rawRowMapper=new RawRowMapper<NewsComment>() {
		@Override
		public NewsComment mapRow(String[] names, String[] values)throws SQLException {
			NewsComment nc=(NewsComment)ModelFactory.getFactory().createObjectByClass(NewsComment.class, names, values);
			// Logs every mapped comment with toString, so large result sets produce one log line
			// per row.
			Log.d(TAG,"Create NewsComment:"+nc.toString());
			return nc;
		}
	};

	/**
	 * A call with only the SQL string resolves to this overload rather than the varargs one. For
	 * example, queryNewsCommentsBySql(sql) returns NewsComment objects, while
	 * queryNewsCommentsBySql(sql, "5") returns raw rows.
	 */
	public List<NewsComment> queryNewsCommentsBySql(String sql) throws SQLException {
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}


}
