/*
 * Reads SearchHistory entries with raw SQL. getDao gets the entity's ORMLite Dao from the
 * inherited databaseHelper, and querySearchHistoryBySql sends the statement to it, with
 * rawRowMapper building each entry through the model factory and logging it.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.SearchHistory;

import java.sql.SQLException;
import java.util.List;

public class SearchHistoryDao extends BaseDao<SearchHistory> {

    private static final String TAG = SearchHistoryDao.class.getName();

    public SearchHistoryDao(Context context) {
        super(context);
    }

    @Override
    public Dao<SearchHistory, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(SearchHistory.class);
    }

    /**
     * Runs per row; every built entry is written to the debug log, so large results produce many
     * log lines.
     */
    public RawRowMapper<SearchHistory> rawRowMapper = new RawRowMapper<SearchHistory>() {
        @Override
        public SearchHistory mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
            SearchHistory list = (SearchHistory) ModelFactory.getFactory().createObjectByClass(SearchHistory.class, columnNames, resultColumns);
            Log.d(TAG,"Fill News:" + list.toString());
            return list;
        }
    };

    /**
     * Reads every row into a list; no matches give an empty list.
     */
    public List<SearchHistory> querySearchHistoryBySql(String sql) throws SQLException {

        GenericRawResults<SearchHistory> res = getDao().queryRaw(sql, rawRowMapper);

        return res.getResults();
    }

}
