/*
 * Generic DAO whose entity type is passed in as a Class object. getDao looks up that class's
 * ORMLite Dao in the inherited databaseHelper, and queryBySql maps every returned row to the same
 * class through the model factory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourcePdfNoteDao<T> extends BaseDao<T> {
    /**
     * Set once in the constructor and read by getDao and mapRow on each call.
     */
    protected Class<T> entityClass;

    public ResourcePdfNoteDao(Context context, Class<T> entityClass) {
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

    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }
}
