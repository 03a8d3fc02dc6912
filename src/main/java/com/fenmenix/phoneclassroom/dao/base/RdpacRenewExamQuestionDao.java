/*
 * Loads RdpacRenewExamQuestion records with hand-written SQL. The entity's ORMLite Dao, keyed by
 * Integer, comes from the inherited databaseHelper, and queryRaw hands each result row to
 * rawRowMapper, which fills a question through the model factory.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestion;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamQuestionDao extends BaseDao<RdpacRenewExamQuestion>{

    public RdpacRenewExamQuestionDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RdpacRenewExamQuestion, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RdpacRenewExamQuestion.class);
    }

    public RawRowMapper<RdpacRenewExamQuestion> rawRowMapper = new RawRowMapper<RdpacRenewExamQuestion>() {
        @Override
        public RdpacRenewExamQuestion mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (RdpacRenewExamQuestion) ModelFactory.getFactory().createObjectByClass(RdpacRenewExamQuestion.class, columnNames, resultColumns);
        }
    };

    /**
     * getResults walks every row, mapping each, and returns them as a list; no matches give an
     * empty list, and SQL errors reach the caller as SQLException.
     */
    public List<RdpacRenewExamQuestion> queryBySql(String sql) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestion> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * values are bound to the ? markers in sql rather than spliced into its text.
     */
    public List<RdpacRenewExamQuestion> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestion> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
