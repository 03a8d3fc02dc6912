/*
 * Supplies the ORMLite Dao for CollectionDirectory entities, with an Integer id, through the
 * databaseHelper inherited from BaseDao.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.CollectionDirectory;

import java.sql.SQLException;

public class CollectionDirectoryDao extends BaseDao<CollectionDirectory>{

	public CollectionDirectoryDao(Context context) {
		super(context);
	}

	@Override
	public Dao<CollectionDirectory, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(CollectionDirectory.class);
	}

}
