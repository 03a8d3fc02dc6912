/*
 * Gives typed ORMLite access to UserCategory rows. getDao takes the DAO from the inherited
 * databaseHelper, and the queryBySql overloads run raw SQL on it, with rawRowMapper building each
 * UserCategory from the row's columns through ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.UserCategory;

import java.sql.SQLException;
import java.util.List;

public class UserCategoryDao extends BaseDao<UserCategory> {
	public UserCategoryDao(Context context) {
		super(context);
	}

	@Override
	public Dao<UserCategory,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(UserCategory.class);
	}
	
	public List<UserCategory> queryBySql(String sql) throws SQLException{
		// A query that matches no rows gives an empty list. SQL errors reach the caller as
		// SQLException.
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	public List<UserCategory> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<UserCategory> rawRowMapper = new RawRowMapper<UserCategory>() {
		@Override
		public UserCategory mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			return (UserCategory) ModelFactory.getFactory().createObjectByClass(UserCategory.class,columnNames,columnValues);
		}
	};
}
