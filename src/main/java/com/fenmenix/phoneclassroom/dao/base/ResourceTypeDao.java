/*
 * Binds BaseDao to the ResourceType entity by returning its ORMLite Dao from the inherited
 * databaseHelper; it declares no raw-SQL queries of its own.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.ResourceType;

import java.sql.SQLException;

public class ResourceTypeDao extends BaseDao<ResourceType>{

    public ResourceTypeDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ResourceType, Integer> getDao() throws SQLException {
        return databaseHelper.getDao(ResourceType.class);
    }
}
