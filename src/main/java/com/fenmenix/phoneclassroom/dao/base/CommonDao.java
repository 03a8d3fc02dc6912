/*
 * Generic DAO for any entity class passed at construction. That class selects the ORMLite Dao and
 * is also what ModelFactory builds from each raw SQL row, so one type serves tables that have no
 * dedicated DAO.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class CommonDao<T> extends BaseDao<T>{
	/**
	 * Read by getDao and by the mapper each time they run, not when the mapper is created.
	 */
	protected Class<T> entityClass;
	
	public RawRowMapper<T> rawRowMapper=new RawRowMapper<T>() {
		
		@Override
		@SuppressWarnings("unchecked")
		public T mapRow(String[] names, String[] values) throws SQLException {
			// Builds an entityClass instance from the row's column names and string values; the
			// cast is unchecked.
			return (T)ModelFactory.getFactory().createObjectByClass(entityClass, names, values);
		}
	};
	
	public CommonDao(Context context,Class<T> entityClass) {
		super(context);
		this.entityClass=entityClass;
	}

	@Override
	public Dao<T, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(entityClass);
	}
	/**
	 * 执行sql，并返回列表
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<T> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}
	
	public List<T> queryBySql(String sql,String...args) throws SQLException{
		// Binds args to the ? placeholders in order; rows are mapped as in the version without
		// arguments.
		return getDao().queryRaw(sql, rawRowMapper,args).getResults();
	}
}
