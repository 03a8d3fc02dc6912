/*
 * Generic raw-SQL access for whatever entity class the caller names. The constructor stores
 * entityClass, and both getDao and rawRowMapper read it, so one instance serves one entity class.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourceCenterDao<T> extends BaseDao<T> {
    protected Class<T> entityClass;

    public ResourceCenterDao(Context context, Class<T> entityClass) {
        super(context);
        this.entityClass = entityClass;
    }

    @Override
    public Dao<T, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(entityClass);
    }

    /**
     * Field initializers run before the constructor body sets entityClass, but the mapper reads
     * that field only when a row is mapped, by which time it has been set.
     */
    public RawRowMapper<T> rawRowMapper = new RawRowMapper<T>() {

        @Override
        public T mapRow(String[] columnNames, String[] resultColumns) throws SQLException {

            return (T) ModelFactory.getFactory().createObjectByClass(entityClass,columnNames, resultColumns);
        }
    };

    public List<T> queryBySql(String sql) throws SQLException {

        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }
}
