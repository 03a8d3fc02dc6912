/*
 * Gives typed ORMLite access to TaskCategory rows. getDao fetches the DAO from the inherited
 * databaseHelper, and the queryBySql overloads run raw SQL on it. rawRowMapper then turns each
 * row's column names and values into a model through ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.TaskCategory;

import java.sql.SQLException;
import java.util.List;

public class TaskCategoryDao extends BaseDao<TaskCategory> {
	public TaskCategoryDao(Context context) {
		super(context);
	}

	@Override
	public Dao<TaskCategory,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(TaskCategory.class);
	}
	
	public List<TaskCategory> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	/**
	 * Each argument fills the next ? placeholder in sql. getResults reads every row into the
	 * returned list, so the whole result set is held in memory at once.
	 */
	public List<TaskCategory> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<TaskCategory> rawRowMapper = new RawRowMapper<TaskCategory>() {
		@Override
		public TaskCategory mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			return (TaskCategory) ModelFactory.getFactory().createObjectByClass(TaskCategory.class,columnNames,columnValues);
		}
	};
}
