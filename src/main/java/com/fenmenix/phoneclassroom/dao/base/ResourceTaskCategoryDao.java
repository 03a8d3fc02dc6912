/*
 * Wraps ORMLite for an entity class supplied at construction. The class object picks the Dao from
 * the inherited databaseHelper and is also handed to the model factory, so queryBySql returns
 * objects of that class built from raw SQL rows.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourceTaskCategoryDao<T> extends BaseDao<T> {

    protected Class<T> entityClass;

    public ResourceTaskCategoryDao(Context context, Class<T> entityClass) {
        super(context);
        this.entityClass = entityClass;
    }

    @Override
    public Dao<T, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(entityClass);

    }

    /**
     * queryRaw calls this once per row with the row's column names and string values.
     */
    public RawRowMapper<T> rawRowMapper = new RawRowMapper<T>() {

        @Override
        public T mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (T) ModelFactory.getFactory().createObjectByClass(entityClass, columnNames, resultColumns);
        }
    };

    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }

}
