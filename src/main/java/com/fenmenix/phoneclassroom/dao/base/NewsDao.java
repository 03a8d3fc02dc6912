/*
 * Gives ORMLite access to News rows and turns raw SQL results into News objects through
 * ModelFactory. Both query overloads use the same mapper, which logs each object it builds. The
 * overload without arguments runs the SQL as written; the other binds its arguments to ?
 * placeholders first.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.News;

import java.sql.SQLException;
import java.util.List;

public class NewsDao extends BaseDao<News> {
	private static final String TAG = "NewsDao";

	public NewsDao(Context context) {
		super(context);
	}

	public RawRowMapper<News> rawRowMapper = new RawRowMapper<News>() {

		@Override
		public News mapRow(String[] names, String[] values) throws SQLException {
			// Fills one News from the row's column names and string values.
			News news = (News) ModelFactory.getFactory().createObjectByClass(
					News.class, names, values);
			// Logs one debug line per mapped row.
			Log.d(TAG, "Fill News:" + news.toString());
			return news;
		}
	};

	@Override
	public Dao<News, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(News.class);
	}

	/**
	 * 执行sql，并返回微资讯信息
	 * 
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<News> queryNewsBySql(String sql) throws SQLException {
		// Collects every mapped row into one list.
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}

	/**
	 * 执行sql，并返回微资讯信息
	 * 
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<News> queryNewsBySql(String sql, String... args) throws SQLException {
		// Binds args to the ? placeholders in order; rows are mapped as above.
		return getDao().queryRaw(sql, rawRowMapper,args).getResults();
	}
}
