/*
 * Queries SigninRecord rows with raw SQL. The ORMLite Dao comes from the inherited databaseHelper,
 * rawRowMapper turns each row into a SigninRecord through the model factory and logs it, and two
 * queryBySql overloads run the SQL with or without bound arguments.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.SigninRecord;

import java.sql.SQLException;
import java.util.List;

/**
 * Dao操作类
 * 封装签到记录相关的数据库操作方法
 */
public class SigninRecordDao extends BaseDao<SigninRecord>{

    /**
     * Fully qualified class name, used as the debug log tag.
     */
    private static final String TAG = SigninRecordDao.class.getName();

    public SigninRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<SigninRecord, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(SigninRecord.class);
    }

    public RawRowMapper<SigninRecord> rawRowMapper = new RawRowMapper<SigninRecord>() {

        @Override
        public SigninRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            SigninRecord list = (SigninRecord) ModelFactory.getFactory().createObjectByClass(SigninRecord.class, columnNames, resultColumns);
            // One debug line per mapped row.
            Log.d(TAG,"Fill SigninReocrd:" + list.toString());
            return list;
        }
    };

    /**
     * Collects all mapped rows; SQL or mapping errors surface as SQLException.
     */
    public List<SigninRecord> queryBySql(String sql) throws SQLException {

        GenericRawResults<SigninRecord> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }

    /**
     * Each value fills a ? in sql, in order.
     */
    public List<SigninRecord> queryBySql(String sql, String... values) throws SQLException {

        GenericRawResults<SigninRecord> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
