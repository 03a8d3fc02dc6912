/*
 * Links a local user to a category in the UserCategory table, one row per pair. Rows are created
 * with both ids and receive a generated key of their own.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户与新闻目录的关联。userId 是本地用户编号(User.getId())。
 */
@DatabaseTable(tableName = "UserCategory")
public class UserCategory {
	/**
	 * Generated on insert. It identifies only the link row, not the user or the category.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private long userId;

	@DatabaseField(canBeNull = false)
	private long categoryId;

	public UserCategory() {
	}

	/**
	 * No unique constraint is declared on the pair, so each insert adds a new row with its own
	 * generated id.
	 */
	public UserCategory(long userId, long categoryId) {
		this.userId = userId;
		this.categoryId = categoryId;
	}

	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nuserId = " + this.userId;
		value += "\ncategoryId = " + this.categoryId;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}
}
