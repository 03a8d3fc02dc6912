/*
 * Stores one search string per row in the SearchHistory table through ORMLite. The convenience
 * constructor stamps each entry with the current user's local id and the moment of creation, so
 * entries can later be filtered by user and ordered by time.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenmenix.phoneclassroom.common.ContentManagement;

import java.util.Date;

/**
 * 搜索记录。userid 是本地用户编号(User.getId())，time 是搜索的时间。
 */
@DatabaseTable(tableName = "SearchHistory")
public class SearchHistory {
	/**
	 * The database assigns this on insert, so it stays 0 on a new object until it has been saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**
	 * Declared NOT NULL, so saving an entry whose content is null fails.
	 */
	@DatabaseField(canBeNull = false)
	private String content;

	@DatabaseField(canBeNull = false)
	private long userid;

	@DatabaseField(canBeNull = true)
	private Date time;

	public SearchHistory() {
	}

	/**
	 * 记录当前用户此刻搜索的内容
	 */
	public SearchHistory(String content) {
		// The user id is read at construction time, so a current user must already be set on the
		// ContentManagement singleton before this constructor runs.
		this.content = content;
		this.userid = ContentManagement.getContentManagement().getCurrentUser().getId();
		// This holds the construction instant rather than the save instant.
		this.time = new Date();
	}

	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\ncontent = " + this.content;
		value += "\nuserid = " + this.userid;
		value += "\ntime = " + this.time;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
