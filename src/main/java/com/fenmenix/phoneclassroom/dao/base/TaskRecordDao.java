/*
 * Gives typed ORMLite access to TaskRecord rows. getDao takes the DAO from the inherited
 * databaseHelper, and the queryBySql overloads run raw SQL on it, with rawRowMapper building each
 * TaskRecord from the row's column names and values through ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.TaskRecord;

import java.sql.SQLException;
import java.util.List;

public class TaskRecordDao extends BaseDao<TaskRecord> {
	public TaskRecordDao(Context context) {
		super(context);
	}

	@Override
	public Dao<TaskRecord,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(TaskRecord.class);
	}
	
	public List<TaskRecord> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	/**
	 * Each vararg value is bound in order to a ? placeholder. Passing only sql picks the
	 * fixed-arity overload instead.
	 */
	public List<TaskRecord> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<TaskRecord> rawRowMapper = new RawRowMapper<TaskRecord>() {
		@Override
		public TaskRecord mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			return (TaskRecord) ModelFactory.getFactory().createObjectByClass(TaskRecord.class,columnNames,columnValues);
		}
	};
}
