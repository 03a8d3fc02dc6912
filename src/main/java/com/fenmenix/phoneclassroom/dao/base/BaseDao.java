package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.fenmenix.phoneclassroom.db.DBHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the table DAOs. All DAOs share the one DBHelper that OpenHelperManager keeps. Column
 * names given to query and delete are matched by ORMLite without regard to case, and the values
 * are bound as arguments.
 */
public abstract class BaseDao<T> {
	protected DBHelper databaseHelper;

	public BaseDao(Context context) {
		databaseHelper = OpenHelperManager.getHelper(context, DBHelper.class);
	}

	public abstract Dao<T, Integer> getDao() throws SQLException;

	public int save(T t) throws SQLException {
		return getDao().create(t);
	}

	/**
	 * Updates the row with the same id as t.
	 */
	public int update(T t) throws SQLException {
		return getDao().update(t);
	}

	public int delete(T t) throws SQLException {
		return getDao().delete(t);
	}

	public int delete(List<T> list) throws SQLException {
		return getDao().delete(list);
	}

	/**
	 * Deletes the rows where every column equals the value at the same index.
	 */
	public int delete(String[] columnNames, String[] values) throws SQLException {
		DeleteBuilder<T, Integer> builder = getDao().deleteBuilder();
		where(builder.where(), columnNames, values);
		return builder.delete();
	}

	public List<T> query(String columnName, String value) throws SQLException {
		return query(new String[]{columnName}, new String[]{value});
	}

	/**
	 * Returns the rows where every column equals the value at the same index.
	 */
	public List<T> query(String[] columnNames, String[] values) throws SQLException {
		QueryBuilder<T, Integer> builder = getDao().queryBuilder();
		where(builder.where(), columnNames, values);
		return builder.query();
	}

	/**
	 * The first row whose column equals value, or null.
	 */
	public T queryById(String columnName, String value) throws SQLException {
		List<T> list = query(columnName, value);
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Each row comes back as its column values in text form.
	 */
	public List<String[]> queryRaw(String sql, String... arguments) throws SQLException {
		return getDao().queryRaw(sql, arguments).getResults();
	}

	public int executeRaw(String sql) throws SQLException {
		return getDao().executeRaw(sql);
	}

	/**
	 * Runs a query whose first column of the first row is a number, such as SELECT COUNT(*).
	 * Returns 0 when the query fails.
	 */
	public int countOfSql(String sql) {
		try {
			return (int) getDao().queryRawValue(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void where(Where<T, Integer> where, String[] columnNames, String[] values) throws SQLException {
		for (int i = 0; i < columnNames.length; i++) {
			if (i > 0) {
				where.and();
			}
			where.eq(columnNames[i], new SelectArg(values[i]));
		}
	}
}
