/*
 * Gives typed ORMLite access to UserNewsArchives rows. getDao takes the DAO from the inherited
 * databaseHelper, and the two queryUserNewsArchivesBySql overloads run raw SQL on it. rawRowMapper
 * builds each model from the row's columns through ModelFactory and logs it.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.sql.SQLException;
import java.util.List;

public class UserNewsArchivesDao extends BaseDao<UserNewsArchives> {
	/**
	 * A literal short tag, unlike the fully qualified name used in the sign-in record DAO.
	 */
	private static final String TAG="UserNewsArchivesDao";
	public UserNewsArchivesDao(Context context) {
		super(context);
	}

	@Override
	public Dao<UserNewsArchives,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(UserNewsArchives.class);
	}
	
	public List<UserNewsArchives> queryUserNewsArchivesBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	/**
	 * The arguments fill the ? placeholders in order. A call with sql alone binds to the
	 * fixed-arity overload.
	 */
	public List<UserNewsArchives> queryUserNewsArchivesBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<UserNewsArchives> rawRowMapper = new RawRowMapper<UserNewsArchives>() {
		@Override
		public UserNewsArchives mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			UserNewsArchives userNewsArchives = (UserNewsArchives) ModelFactory.getFactory().createObjectByClass(UserNewsArchives.class,columnNames,columnValues);
			Log.d(TAG, "Fill UserNewsArchives:"+userNewsArchives.toString());
			return userNewsArchives;
		}
	};
}
