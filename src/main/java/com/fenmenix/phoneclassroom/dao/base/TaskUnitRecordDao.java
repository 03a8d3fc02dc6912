/*
 * Gives typed ORMLite access to TaskUnitRecord rows. getDao takes the DAO from the inherited
 * databaseHelper, and the queryBySql overloads run raw SQL on it, with rawRowMapper building each
 * model from the row's columns through ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.TaskUnitRecord;

import java.sql.SQLException;
import java.util.List;

public class TaskUnitRecordDao extends BaseDao<TaskUnitRecord> {
	public TaskUnitRecordDao(Context context) {
		super(context);
	}

	@Override
	public Dao<TaskUnitRecord,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(TaskUnitRecord.class);
	}
	
	public List<TaskUnitRecord> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	public List<TaskUnitRecord> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<TaskUnitRecord> rawRowMapper = new RawRowMapper<TaskUnitRecord>() {
		@Override
		public TaskUnitRecord mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			return (TaskUnitRecord) ModelFactory.getFactory().createObjectByClass(TaskUnitRecord.class,columnNames,columnValues);
		}
	};
}
