/*
 * Binds BaseDao's generic save, query and delete helpers to the User table by asking the shared
 * DBHelper for the DAO of User.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.User;

import java.sql.SQLException;

public class UserDao extends BaseDao<User> {

	public UserDao(Context context) {
		super(context);
	}

	@Override
	public Dao<User, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(User.class);
	}
}
