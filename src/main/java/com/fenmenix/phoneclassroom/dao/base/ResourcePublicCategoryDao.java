/*
 * Gives raw-SQL reads for a caller-chosen entity type. getDao and rawRowMapper both depend on
 * entityClass, which the constructor stores after BaseDao's constructor runs, and queryBySql joins
 * them: the Dao runs the SQL and the mapper builds each row.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourcePublicCategoryDao<T> extends BaseDao<T> {

    protected Class<T> entityClass;

    public ResourcePublicCategoryDao(Context context, Class<T> entityClass) {
        super(context);
        this.entityClass = entityClass;
    }

    @Override
    public Dao<T, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(entityClass);
    }

    public RawRowMapper<T> rawRowMapper = new RawRowMapper<T>() {
        @Override
        public T mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (T) ModelFactory.getFactory().createObjectByClass(entityClass, columnNames, resultColumns);
        }
    };


    /**
     * No bound-argument overload exists here, so any values must already be in sql.
     */
    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }
}
