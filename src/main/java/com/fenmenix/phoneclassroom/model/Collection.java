/*
 * Maps one row of the Collection table, which links a news item to a folder for one user. The
 * three-argument constructor builds a new row before saving. The no-argument constructor lets
 * ORMLite create instances when it reads rows.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏：一条新闻放进一个收藏夹。userid 是服务器用户编号。
 */
@DatabaseTable(tableName = "Collection")
public class Collection {
	/**
	 * Assigned by the database on create, so it stays 0 until the row is saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String newsid;

	@DatabaseField(canBeNull = false)
	private long directoryid;

	@DatabaseField(canBeNull = false)
	private String userid;

	public Collection() {
	}

	public Collection(String newsid, long directoryid, String userid) {
		this.newsid = newsid;
		this.directoryid = directoryid;
		this.userid = userid;
	}

	/**
	 * Log text with one field per line, each after a leading line break.
	 */
	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nnewsid = " + this.newsid;
		value += "\ndirectoryid = " + this.directoryid;
		value += "\nuserid = " + this.userid;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public long getDirectoryid() {
		return directoryid;
	}

	public void setDirectoryid(long directoryid) {
		this.directoryid = directoryid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
