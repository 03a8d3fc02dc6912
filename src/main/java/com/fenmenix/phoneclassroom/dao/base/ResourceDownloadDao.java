/*
 * Runs raw SQL for an entity class fixed at construction and returns mapped objects. entityClass
 * drives both the Dao lookup in getDao and the factory call in rawRowMapper; the class declares
 * one queryBySql, without bound arguments.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourceDownloadDao<T> extends BaseDao<T> {
    protected Class<T> entityClass;

    public ResourceDownloadDao(Context context, Class<T> entityClass) {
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
            // The (T) cast is unchecked because of erasure, so a wrong type would only fail where
            // a caller uses the element.
            return (T) ModelFactory.getFactory().createObjectByClass(entityClass, columnNames, resultColumns);
        }
    };

    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }
}
