/*
 * Gives ORMLite access to the Advertising table and runs raw SQL whose rows are turned into
 * Advertising objects. Each row's column names and string values go through the shared
 * ModelFactory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.Advertising;

import java.sql.SQLException;
import java.util.List;

public class AdvertisingDao extends BaseDao<Advertising>{
	/**
	 * Called once per result row; builds an Advertising from the parallel names and values arrays.
	 */
	public RawRowMapper<Advertising> rawRowMapper=new RawRowMapper<Advertising>() {
		
		@Override
		public Advertising mapRow(String[] names, String[] values) throws SQLException {
			return (Advertising)ModelFactory.getFactory().createObjectByClass(Advertising.class, names, values);
		}
	};
	
	public AdvertisingDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Advertising, Integer> getDao() throws SQLException {
		// Gets the ORMLite Dao for Advertising, with an Integer id, from the databaseHelper
		// inherited from BaseDao.
		return databaseHelper.getDao(Advertising.class);
	}
	/**
	 * 执行sql，并返回Advertising列表
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<Advertising> queryBySql(String sql) throws SQLException{
		// Runs the SQL, maps each row with rawRowMapper and collects every row into one list.
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}
	
	public List<Advertising> queryBySql(String sql,String...args) throws SQLException{
		// Binds args to the ? placeholders in the order given.
		return getDao().queryRaw(sql, rawRowMapper,args).getResults();
	};
}
