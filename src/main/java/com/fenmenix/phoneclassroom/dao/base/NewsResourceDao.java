/*
 * Supplies the ORMLite Dao for NewsResource entities, with an Integer id, through the
 * databaseHelper inherited from BaseDao.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.NewsResource;

import java.sql.SQLException;

public class NewsResourceDao extends BaseDao<NewsResource> {

	public NewsResourceDao(Context context) {
		super(context);
	}

	@Override
	public Dao<NewsResource, Integer> getDao() throws SQLException {
		return databaseHelper.getDao(NewsResource.class);
	}
}
