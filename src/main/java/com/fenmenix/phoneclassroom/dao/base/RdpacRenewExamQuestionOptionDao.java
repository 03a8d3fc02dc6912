/*
 * Fetches RdpacRenewExamQuestionOption entries for callers that supply their own SQL. getDao
 * resolves the ORMLite Dao from BaseDao's databaseHelper on each call, and the two queryBySql
 * methods differ only in whether positional arguments are bound.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionOption;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamQuestionOptionDao extends BaseDao<RdpacRenewExamQuestionOption>{

    public RdpacRenewExamQuestionOptionDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RdpacRenewExamQuestionOption, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RdpacRenewExamQuestionOption.class);
    }

    /**
     * Receives parallel arrays of column names and string values, one pair per selected column;
     * the model factory creates an option from them.
     */
    public RawRowMapper<RdpacRenewExamQuestionOption> rawRowMapper = new RawRowMapper<RdpacRenewExamQuestionOption>() {
        @Override
        public RdpacRenewExamQuestionOption mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (RdpacRenewExamQuestionOption) ModelFactory.getFactory().createObjectByClass(RdpacRenewExamQuestionOption.class, columnNames, resultColumns);
        }
    };

    /**
     * The SQL runs unchanged, so only the columns it selects reach the mapper.
     */
    public List<RdpacRenewExamQuestionOption> queryBySql(String sql) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestionOption> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * Give one value per ? in sql, in the same order.
     */
    public List<RdpacRenewExamQuestionOption> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestionOption> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
