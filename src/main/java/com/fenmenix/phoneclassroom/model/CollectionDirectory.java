/*
 * Maps one row of the CollectionDirectory table: a named folder owned by one user. The
 * two-argument constructor builds a new folder, and the no-argument one lets ORMLite create
 * instances when it reads rows.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏夹。userid 是服务器用户编号。
 */
@DatabaseTable(tableName = "CollectionDirectory")
public class CollectionDirectory {
	/**
	 * Generated by the database on insert; it reads 0 on an unsaved object.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String name;

	@DatabaseField(canBeNull = false)
	private String userid;

	public CollectionDirectory() {
	}

	public CollectionDirectory(String name, String userid) {
		this.name = name;
		this.userid = userid;
	}

	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nname = " + this.name;
		value += "\nuserid = " + this.userid;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
