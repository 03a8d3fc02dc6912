/*
 * Gives typed ORMLite access to StudentSigninRecord rows: getDao fetches the DAO from the
 * inherited databaseHelper, and both queryBySql overloads run raw SQL through it. Each result row
 * is turned into a model by rawRowMapper, which hands the column names and values to ModelFactory
 * and logs every record it builds.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.StudentSigninRecord;

import java.sql.SQLException;
import java.util.List;

public class StudentSigninRecordDao extends BaseDao<StudentSigninRecord> {
	/**
	 * The log tag is the fully qualified class name, and the mapper's debug line uses it.
	 */
	private static final String TAG = StudentSigninRecordDao.class.getName();
	public StudentSigninRecordDao(Context context) {
		super(context);
	}

	@Override
	public Dao<StudentSigninRecord,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(StudentSigninRecord.class);
	}
	
	public List<StudentSigninRecord> queryBySql(String sql) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper).getResults();
	}
	
	/**
	 * Each value in arguments is bound in order to the next ? placeholder in sql. A call that
	 * passes sql alone resolves to the fixed-arity overload above.
	 */
	public List<StudentSigninRecord> queryBySql(String sql, String ...arguments) throws SQLException{
		return getDao().queryRaw(sql,rawRowMapper,arguments).getResults();
	}
	
	public RawRowMapper<StudentSigninRecord> rawRowMapper = new RawRowMapper<StudentSigninRecord>() {
		@Override
		public StudentSigninRecord mapRow(String[] columnNames,String[] columnValues) throws SQLException{
			StudentSigninRecord studentSigninRecord = (StudentSigninRecord) ModelFactory.getFactory().createObjectByClass(StudentSigninRecord.class,columnNames,columnValues);
			Log.d(TAG, "Fill SigninReocrd:"+studentSigninRecord.toString());
			return studentSigninRecord;
		}
	};
	
	
}
