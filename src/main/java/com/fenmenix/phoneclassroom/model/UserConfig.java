/*
 * Stores one per-user setting as a string key/value row in the UserConfig table through ORMLite
 * annotations, and offers typed reads and writes over that one string. Booleans and longs are
 * saved as text and parsed back, with false or 0 returned when the text does not parse. The string
 * constants are the known key names that callers pair with a user id.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "UserConfig")
public class UserConfig {
	/**
	 * Assigned by the database on insert; it stays 0 on an object that has not been saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private long userid;

	@DatabaseField(canBeNull = false)
	private String key;

	@DatabaseField(canBeNull = false)
	private String value;

	public static final String Default_Config_Key_NoticeLockTime = "NoticeLockTime";
	public static final String Default_Config_Key_FirstActivation = "FirstActivation";
	public static final String Default_Config_Key_AZ_IsVoted = "IsVoted";
	public static final String Default_Config_Key_User_IsTrainer = "IsTrainer";
	public static final String Default_Config_Key_RDPACRenew_ExamCountDownTime = "RDPACRenewExamCountDownTime";
	public static final String Default_Config_Key_RDPACRenew_ExamListLastSyncTime = "ExamListLastSyncTime";
	public static final String Default_Config_Key_Task_ListLastSyncTime = "TaskListLastSyncTime";
	public static final String Default_Config_Key_Task_PhoneExamListLastSyncTime = "PhoneExamListLastSyncTime";
	public static final String Default_Config_Key_Task_CategoryListLastSyncTime = "TaskCategoryListLastSyncTime";
	public static final String Default_Config_Key_LastSyncTime = "LastSyncTime";


	@Override
	public String toString() {
		return "\nid = " + id;
	}

	public UserConfig() {
	}

	public UserConfig(long userid, String key, String value) {
		this.userid = userid;
		this.key = key;
		this.value = value;
	}

	/**
	 * Saves the flag as "true" or "false", the text that getBooleanValue reads back.
	 */
	public UserConfig(long userid, String key, boolean value) {
		this.userid = userid;
		this.key = key;
		this.value = Boolean.toString(value);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public boolean getBooleanValue() {
		boolean result = false;
		try {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, null
			// included, gives false without throwing.
			result = Boolean.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	public long getLongValue() {
		long result = 0;
		try {
			// "42" yields 42, while null or text such as "abc" throws and leaves 0, so a stored 0
			// and an unparsable value read the same.
			result = Long.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Saves decimal text, for example 1500 becomes "1500", which getLongValue parses back.
	 */
	public void setValue(long value) {
		this.value = String.valueOf(value);
	}

}
