/*
 * Maps RdpacRenewExamQuestionRecord rows out of the database. Queries pass raw SQL to the ORMLite
 * Dao that getDao obtains from the inherited databaseHelper, and rawRowMapper converts each row,
 * so callers receive a list of records instead of string arrays.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamQuestionRecord;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamQuestionRecordDao extends BaseDao<RdpacRenewExamQuestionRecord>{

    public RdpacRenewExamQuestionRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RdpacRenewExamQuestionRecord, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RdpacRenewExamQuestionRecord.class);
    }

    /**
     * Public instance field, so other code can pass it to queryRaw too; each call returns the
     * record the model factory builds from one row.
     */
    public RawRowMapper<RdpacRenewExamQuestionRecord> rawRowMapper = new RawRowMapper<RdpacRenewExamQuestionRecord>() {
        @Override
        public RdpacRenewExamQuestionRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (RdpacRenewExamQuestionRecord) ModelFactory.getFactory().createObjectByClass(RdpacRenewExamQuestionRecord.class, columnNames, resultColumns);
        }
    };

    /**
     * All rows are read into memory before returning; an empty result gives an empty list.
     */
    public List<RdpacRenewExamQuestionRecord> queryBySql(String sql) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestionRecord> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    public List<RdpacRenewExamQuestionRecord> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RdpacRenewExamQuestionRecord> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
