/*
 * Loads entities of a caller-supplied class by raw SQL. getDao returns that class's ORMLite Dao
 * with Integer ids, and queryBySql runs the statement, converting each row with rawRowMapper.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;

import java.sql.SQLException;
import java.util.List;

public class ResourceTaskDao<T> extends BaseDao<T> {

    /**
     * Must match T; it is what tells the database helper and the model factory which type to use.
     */
    protected Class<T> entityClass;

    public ResourceTaskDao(Context context, Class<T> entityClass) {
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
     * Returns an empty list when nothing matches.
     */
    public List<T> queryBySql(String sql) throws SQLException {
        GenericRawResults<T> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }
}
