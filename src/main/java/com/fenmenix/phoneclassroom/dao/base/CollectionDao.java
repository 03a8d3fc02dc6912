/*
 * Supplies the ORMLite Dao for Collection entities, with an Integer id, through BaseDao's
 * databaseHelper.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.Collection;

import java.sql.SQLException;

public class CollectionDao extends BaseDao<Collection>{

	public CollectionDao(Context context) {
		super(context);
	}

	@Override
	public Dao<Collection, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(Collection.class);
	}

}
