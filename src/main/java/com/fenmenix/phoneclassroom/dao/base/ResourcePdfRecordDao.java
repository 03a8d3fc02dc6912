/*
 * Serves raw SQL queries for one entity class chosen by the caller. The stored entityClass selects
 * the ORMLite Dao and tells the model factory which type to build for each returned row.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourcePdfRecordDao<T> extends BaseDao<T> {

    protected Class<T> entityClass;

    public ResourcePdfRecordDao(Context context, Class<T> entityClass) {
        super(context);
        this.entityClass = entityClass;
    }

    @Override
    public Dao<T, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(entityClass);
    }

    /**
     * Reads entityClass at call time, after the constructor has set it.
     */
    public RawRowMapper<T> rawRowMapper = new RawRowMapper<T>() {
        @Override
        public T mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (T) ModelFactory.getFactory().createObjectByClass(entityClass, columnNames, resultColumns);
        }
    };

    /**
     * The whole result is mapped and collected before returning; errors come back as SQLException.
     */
    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }
}
