/*
 * Queries RDPACRenewLearningRecord entries with raw SQL and logs each one as it is built. The
 * ORMLite Dao comes from the inherited databaseHelper; both queryBySql overloads hand rows to
 * rawRowMapper, which creates the record via the model factory and writes it to the debug log.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewLearningRecordDao extends BaseDao<RDPACRenewLearningRecord>{

    /**
     * Fully qualified class name, used as the log tag.
     */
    private static final String TAG = RdpacRenewLearningRecordDao.class.getName();

    public RdpacRenewLearningRecordDao(Context context) {
        super(context);
    }

    @Override
    public Dao<RDPACRenewLearningRecord, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(RDPACRenewLearningRecord.class);
    }

    public RawRowMapper<RDPACRenewLearningRecord> rawRowMapper = new RawRowMapper<RDPACRenewLearningRecord>() {
        @Override
        public RDPACRenewLearningRecord mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            RDPACRenewLearningRecord list = (RDPACRenewLearningRecord) ModelFactory.getFactory().createObjectByClass(RDPACRenewLearningRecord.class, columnNames, resultColumns);
            // Runs for every row, so a query returning many records costs one debug line and one
            // toString call per record.
            Log.d(TAG,"Fill RDPACRenewLearningRecord:" + list.toString());
            return list;
        }
    };

    public List<RDPACRenewLearningRecord> queryBySql(String sql) throws SQLException {
        GenericRawResults<RDPACRenewLearningRecord> res = getDao().queryRaw(sql, rawRowMapper);
        return res.getResults();
    }

    /**
     * Same as the single-argument version, with values bound to ? placeholders in order.
     */
    public List<RDPACRenewLearningRecord> queryBySql(String sql, String... values) throws SQLException {
        GenericRawResults<RDPACRenewLearningRecord> res = getDao().queryRaw(sql,rawRowMapper,values);
        return res.getResults();
    }
}
