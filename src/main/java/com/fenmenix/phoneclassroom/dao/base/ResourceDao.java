/*
 * Loads Resource rows via ORMLite. getDao fetches the Resource Dao from the inherited
 * databaseHelper, and the queryBySql overloads run caller-written SQL, mapping each row with
 * rawRowMapper into a Resource.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.Resource;

import java.sql.SQLException;
import java.util.List;

public class ResourceDao extends BaseDao<Resource>{

    public ResourceDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Resource, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(Resource.class);
    }
    /**
     * Invoked once per result row; column names and values come as matching string arrays.
     */
    public RawRowMapper<Resource> rawRowMapper = new RawRowMapper<Resource>() {
        @Override
        public Resource mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (Resource) ModelFactory.getFactory().createObjectByClass(Resource.class, columnNames, resultColumns);
        }
    };

    /**
     * getResults collects every mapped row, so an empty match returns an empty list.
     */
    public List<Resource> queryBySql(String sql) throws SQLException {

        GenericRawResults<Resource> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * values replace the ? markers in sql, first value to first marker.
     */
    public List<Resource> queryBySql(String sql, String... values) throws SQLException {

        GenericRawResults<Resource> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
