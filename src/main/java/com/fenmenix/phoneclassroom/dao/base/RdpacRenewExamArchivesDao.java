/*
 * Gives ORMLite access to RdpacRenewExamArchives rows and runs raw SQL whose result rows become
 * RdpacRenewExamArchives objects, built by ModelFactory from column names and string values. Both
 * query overloads share the same mapper.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.fenmenix.phoneclassroom.common.ModelFactory;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RdpacRenewExamArchives;

import java.sql.SQLException;
import java.util.List;

public class RdpacRenewExamArchivesDao extends
		BaseDao<RdpacRenewExamArchives> {
	public RdpacRenewExamArchivesDao(Context context) {
		super(context);
	}

	public RawRowMapper<RdpacRenewExamArchives> rawRowMapper = new RawRowMapper<RdpacRenewExamArchives>() {
		@Override
		public RdpacRenewExamArchives mapRow(String[] names,
				String[] values) throws SQLException {
			// Builds one archives object per row from the row's names and values.
			RdpacRenewExamArchives object = (RdpacRenewExamArchives)ModelFactory.getFactory().createObjectByClass(RdpacRenewExamArchives.class, names, values);
			return object;
		}
	};

	@Override
	public Dao<RdpacRenewExamArchives, Integer> getDao()
			throws SQLException {
		// Gets the ORMLite Dao for this entity, with an Integer id, from the inherited
		// databaseHelper.
		return databaseHelper.getDao(RdpacRenewExamArchives.class);
	}

	public List<RdpacRenewExamArchives> queryBySql(String sql)
			throws SQLException {
		// Maps every result row and returns them all as one list.
		return getDao().queryRaw(sql, rawRowMapper).getResults();
	}

	public List<RdpacRenewExamArchives> queryBySql(String sql,
			String... args) throws SQLException {
		// Binds args to the ? placeholders in the order given.
		return getDao().queryRaw(sql, rawRowMapper, args).getResults();
	}
}
