/*
 * Describes one subordinate in the Subordinate table, keyed by the server's string user id.
 * Besides profile fields, each row holds task counters and the category that was current when the
 * record was fetched. The class is Serializable, so instances can also be passed as serialized
 * objects.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 下属。userId 是下属的服务器用户编号，作为主键；categoryId 是取得此下属时的任务分类。
 */
@DatabaseTable(tableName = "Subordinate")
public class Subordinate implements Serializable {
	/**
	 * Keeping this constant fixed lets serialized instances be read back as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The key is a string assigned from the server, so saving two subordinates with the same
	 * userId targets a single row.
	 */
	@DatabaseField(id = true)
	private String userId;

	@DatabaseField(canBeNull = true)
	private String userName;

	/**
	 * 头像url
	 */
	@DatabaseField(canBeNull = true)
	private String userImg;

	/**
	 * 性别，"M" 为男
	 */
	@DatabaseField(canBeNull = true)
	private String gender;

	/**
	 * Both counters are plain ints that start at 0 on a new object. They are stored exactly as
	 * given, and nothing here checks that the unfinished count is at most the total.
	 */
	@DatabaseField(canBeNull = false)
	private int taskCount;

	@DatabaseField(canBeNull = false)
	private int unFinishedTaskCount;

	/**
	 * Declared NOT NULL, but as a primitive it defaults to 0 when never set.
	 */
	@DatabaseField(canBeNull = false)
	private long categoryId;

	public Subordinate() {
	}

	/**
	 * String fields are wrapped in single quotes so that a null value prints as 'null' and stays
	 * distinct from empty text.
	 */
	@Override
	public String toString() {
		return "Subordinate{" +
				"userId='" + userId + '\'' +
				", userName='" + userName + '\'' +
				", userImg='" + userImg + '\'' +
				", gender='" + gender + '\'' +
				", taskCount=" + taskCount +
				", unFinishedTaskCount=" + unFinishedTaskCount +
				", categoryId=" + categoryId +
				'}';
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public int getUnFinishedTaskCount() {
		return unFinishedTaskCount;
	}

	public void setUnFinishedTaskCount(int unFinishedTaskCount) {
		this.unFinishedTaskCount = unFinishedTaskCount;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
}
