/*
 * Runs raw SQL against the RdpacRenewExamRecord table and returns mapped records. getDao fetches
 * the entity's ORMLite Dao from the inherited databaseHelper, and each queryBySql call passes its
 * rows through rawRowMapper into a list.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamRecord;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamRecordDao extends BaseDao<RdpacRenewExamRecord>{

    public RdpacRenewExamRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RdpacRenewExamRecord, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RdpacRenewExamRecord.class);
    }

    /**
     * Called by queryRaw once per row with that row's column names and string values.
     */
    public RawRowMapper<RdpacRenewExamRecord> rawRowMapper = new RawRowMapper<RdpacRenewExamRecord>() {
        @Override
        public RdpacRenewExamRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            return (RdpacRenewExamRecord) ModelFactory.getFactory().createObjectByClass(RdpacRenewExamRecord.class, columnNames, resultColumns);
        }
    };

    /**
     * Any SQLException from the query or from mapping a row propagates to the caller.
     */
    public List<RdpacRenewExamRecord> queryBySql(String sql) throws SQLException {
        GenericRawResults<RdpacRenewExamRecord> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * values are bound to the ? placeholders in sql, in order.
     */
    public List<RdpacRenewExamRecord> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RdpacRenewExamRecord> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
