/*
 * Reads RdpacRenewExam rows through ORMLite: getDao asks the inherited databaseHelper for the
 * entity's Dao, and both queryBySql overloads send raw SQL to it, with rawRowMapper turning every
 * returned row into an object.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExam;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamDao extends BaseDao<RdpacRenewExam>{

    public RdpacRenewExamDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RdpacRenewExam, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RdpacRenewExam.class);
    }

    /**
     * ORMLite calls this once per row, passing the column names and that row's values as strings;
     * the model factory builds the exam from them.
     */
    public RawRowMapper<RdpacRenewExam> rawRowMapper = new RawRowMapper<RdpacRenewExam>() {
        @Override
        public RdpacRenewExam mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (RdpacRenewExam) ModelFactory.getFactory().createObjectByClass(RdpacRenewExam.class, columnNames, resultColumns);
        }
    };

    public List<RdpacRenewExam> queryBySql(String sql) throws SQLException {
        GenericRawResults<RdpacRenewExam> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * Each value fills one ? placeholder in sql, left to right.
     */
    public List<RdpacRenewExam> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RdpacRenewExam> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
