/*
 * Gives typed ORMLite access to TaskElementRecord rows. getDao takes the DAO from the inherited
 * databaseHelper, and the queryBySql overloads run raw SQL on it, with rawRowMapper building each
 * model from the row's columns through ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.TaskElementRecord;

import java.sql.SQLException;
import java.util.List;

public class TaskElementRecordDao extends BaseDao<TaskElementRecord> {
	public TaskElementRecordDao(Context context) {
		super(context);
	}

	@Override
	public Dao<TaskElementRecord,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(TaskElementRecord.class);
	}
	
	public List<TaskElementRecord> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	public List<TaskElementRecord> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	/**
	 * This public instance field is set when the DAO is constructed, so both query methods can use
	 * it even though it is declared after them. The factory result is cast, so it must be a
	 * TaskElementRecord.
	 */
	public RawRowMapper<TaskElementRecord> rawRowMapper = new RawRowMapper<TaskElementRecord>() {
		@Override
		public TaskElementRecord mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			return (TaskElementRecord) ModelFactory.getFactory().createObjectByClass(TaskElementRecord.class,columnNames,columnValues);
		}
	};
}
