/*
 * Gives ORMLite access to RdpacRenewExamActivityHistory rows and runs raw SQL whose result rows
 * are built into RdpacRenewExamActivityHistory objects. The shared ModelFactory does the building
 * from column names and string values. Both query overloads map rows the same way; one also binds
 * arguments.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamActivityHistory;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamActivityHistoryDao extends
		BaseDao<RdpacRenewExamActivityHistory> {
	public RdpacRenewExamActivityHistoryDao(Context context) {
		super(context);
	}

	public RawRowMapper<RdpacRenewExamActivityHistory> rawRowMapper = new RawRowMapper<RdpacRenewExamActivityHistory>() {
		@Override
		public RdpacRenewExamActivityHistory mapRow(String[] names,
				String[] values) throws SQLException {
			// Creates one history object per row from the parallel names and values arrays.
			RdpacRenewExamActivityHistory object = (RdpacRenewExamActivityHistory)ModelFactory.getFactory().createObjectByClass(RdpacRenewExamActivityHistory.class, names, values);
			return object;
		}
	};

	@Override
	public Dao<RdpacRenewExamActivityHistory, Integer> getDao()
			throws SQLException {
		// Gets the ORMLite Dao for this entity, with an Integer id, from the inherited
		// databaseHelper.
		return databaseHelper.getDao(RdpacRenewExamActivityHistory.class);
	}

	public List<RdpacRenewExamActivityHistory> queryBySql(String sql)
			throws SQLException {
		// Maps every row through rawRowMapper and returns them all as one list.
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}

	public List<RdpacRenewExamActivityHistory> queryBySql(String sql,
			String... args) throws SQLException {
		// Binds args to the ? placeholders in order before mapping.
		return getDao().queryRaw(sql, rawRowMapper, args).getResults();
	}
}
