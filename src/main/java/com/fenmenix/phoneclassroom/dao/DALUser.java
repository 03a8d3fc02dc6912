/*
 * Handles user login checks and the storage of users and per-user key/value settings, using
 * UserDao and UserConfigDao. The first initDAL call creates one shared instance and later calls
 * return it; getDefaultOrEmpty returns it only after that first call. Both save methods first look
 * for an existing row (by loginid, or by userid and key) and copy its id into the given object, so
 * the write replaces that row instead of adding a second one. Lookups return null, and the other
 * operations return a failed ExecResult, when nothing matches or a SQLException occurs.
 */
package com.fenmenix.phoneclassroom.dao;

import android.content.Context;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.crypto.MD5;
import com.fenmenix.phoneclassroom.dao.base.UserConfigDao;
import com.fenmenix.phoneclassroom.dao.base.UserDao;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserConfig;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

public class DALUser extends BaseDal {
	/**
	 * Set by the first initDAL call and reused afterwards, so the context passed to later calls is
	 * ignored.
	 */
	private static DALUser dal;
	public final static String TAG = DALUser.class.getName();
	private UserDao userdao = null;
	private UserConfigDao userConfigDao = null;

	private DALUser(Context context) {
		super(context);
		userdao = new UserDao(context);
		userConfigDao = new UserConfigDao(context);
	}

	/**
	 * 初始化DAL
	 * 
	 * @param context
	 * @return
	 */
	public static DALUser initDAL(Context context) {
		if (dal == null) {
			dal = new DALUser(context);
		}
		return dal;
	}

	/**
	 * 获得默认DAL,没有初始化时返回null
	 * 
	 * @return
	 */
	public static DALUser getDefaultOrEmpty() {
		return dal;
	}

	/**
	 * 登录认证方法
	 * 
	 * @param loginid
	 * @param password
	 * @return
	 */
	public ExecResult verificationUser(String loginid, String password) {
		// Starts as a failure, and only a password match changes it. An unknown loginid, a wrong
		// password and a SQLException all give this same result.
		ExecResult result = new ExecResult(false,
				getStringByResouce(R.string.The_Operation_Failed));
		try {
			List<User> list = userdao.query("loginid", loginid);
			if (list != null && list.size() > 0) {
				// If several rows share the loginid, only the first one returned is checked.
				User user = list.get(0);
				String pwdmd5 = "";
				try {
					pwdmd5 = MD5.getMD5(password);
				} catch (NoSuchAlgorithmException e) {
				}
				// Compares the stored hash with the MD5 of the given password, ignoring letter
				// case. On a match the caller can read the User back under the key "User".
				if (user.getPassword().equalsIgnoreCase(pwdmd5)) {
					result.setSuccess(true);
					result.addParameters("User", user);
				}
			}
		} catch (SQLException e) {
			Log.getHelper().log("VerificationUser Error:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public ExecResult saveUser(User user) {
		ExecResult result = new ExecResult(false,
				getStringByResouce(R.string.login_saveuser_failed));
		try {
			List<User> list = userdao.query("loginid", user.getLoginid());
			if (list != null && list.size() > 0) {
				// Copying the found id makes update overwrite that row; without it a second user
				// with the same loginid would be saved. Note that the caller's object is modified.
				user.setId(list.get(0).getId());
				userdao.update(user);
			} else {
				userdao.save(user);
			}
			result.setSuccess(true);
			Log.d(TAG, "User Save Done!");
		} catch (SQLException e) {
			Log.getHelper().log("Save User Error:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public ExecResult saveUserConfig(UserConfig config) {
		ExecResult result = new ExecResult(false,
				getStringByResouce(R.string.The_Operation_Failed));
		try {
			// getUserConfig catches its own SQLException and returns null, so a failed lookup
			// leads to the save branch.
			UserConfig temp = getUserConfig(config.getUserid(), config.getKey());
			if (temp != null) {
				config.setId(temp.getId());
				userConfigDao.update(config);
			} else {
				userConfigDao.save(config);
			}
			result.setSuccess(true);
			Log.d(TAG, "Config Save Done!");
		} catch (SQLException e) {
			Log.getHelper().log("Save UserConfig Error:" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the first config whose userid and key both match, with both values passed as
	 * strings, or null when none is found or the query throws.
	 */
	public UserConfig getUserConfig(long userid, String key) {
		List<UserConfig> list;
		try {
			list = userConfigDao.query(new String[] { "userid", "key" },
					new String[] { String.valueOf(userid), String.valueOf(key) });
			if (list != null && list.size() > 0)
				return list.get(0);
		} catch (SQLException e) {
			Log.getHelper().log(
					"Query UserConfig Error:userid:" + userid + "; key:" + key);
			e.printStackTrace();
		}
		return null;
	}

	public User getUserInfo(String userid) {
		User user = null;
		try {
			// Returns whatever queryById gives for the id column; stays null after a SQLException.
			user = userdao.queryById("id", userid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 根据登录名获取用户
	 * 
	 * @param loginid
	 * @return
	 */
	public User getUser(String loginid) {
		// Uses the same loginid lookup as verificationUser but does no password check; returns
		// null on no match or error.
		try {
			List<User> user = userdao.query("loginid", loginid);
			if (user != null && user.size() > 0)
				return user.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
