/*
 * Gives ORMLite access to the Category table and runs raw SQL whose rows are built into Category
 * objects by the shared ModelFactory from column names and string values.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.Category;

import java.sql.SQLException;
import java.util.List;

public class CategoryDao extends BaseDao<Category>{
	/**
	 * Called once per result row; builds a Category from the parallel names and values arrays.
	 */
	public RawRowMapper<Category> rawRowMapper=new RawRowMapper<Category>() {
		
		@Override
		public Category mapRow(String[] names, String[] values) throws SQLException {
			return (Category)ModelFactory.getFactory().createObjectByClass(Category.class, names, values);
		}
	};
	
	public CategoryDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Category, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(Category.class);
	}
	/**
	 * 执行sql，并返回Category列表
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public List<Category> queryBySql(String sql) throws SQLException{
		// Maps each row through rawRowMapper and returns all rows as one list.
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}
	
	public List<Category> queryBySql(String sql,String...args) throws SQLException{
		// Binds args to the ? placeholders in order before the query runs.
		return getDao().queryRaw(sql, rawRowMapper,args).getResults();
	}
}
