/*
 * Supplies the ORMLite DAO for UserConfig from the inherited databaseHelper and adds no raw-SQL
 * queries or row mapper, so callers use BaseDao's operations.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.UserConfig;

import java.sql.SQLException;

public class UserConfigDao extends BaseDao<UserConfig> {

	public UserConfigDao(Context context) {
		super(context);
	}

	@Override
	public Dao<UserConfig, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(UserConfig.class);
	}

}
