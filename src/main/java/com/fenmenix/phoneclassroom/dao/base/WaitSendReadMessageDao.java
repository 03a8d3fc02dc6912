/*
 * Supplies the ORMLite DAO for WaitSendReadMessage rows from the inherited databaseHelper. It
 * defines no raw-SQL queries or row mapper, so all access goes through BaseDao's operations.
 */
package com.fenmenix.phoneclassroom.dao.base;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;

import java.sql.SQLException;

public class WaitSendReadMessageDao extends BaseDao<WaitSendReadMessage> {

	private static final String TAG = WaitSendReadMessageDao.class.getName();
	public WaitSendReadMessageDao(Context context) {
		super(context);
	}

	@Override
	public Dao<WaitSendReadMessage,Integer> getDao() throws SQLException{
		return databaseHelper.getDao(WaitSendReadMessage.class);
	}
	

}
