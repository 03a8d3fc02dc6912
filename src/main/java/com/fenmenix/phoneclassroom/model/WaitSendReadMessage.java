/*
 * Queues a read receipt as a row in the WaitSendReadMessage table, made up of a news id, the
 * reading user's server id and the read time. The three-argument constructor takes every value
 * from the caller. The one-argument constructor fills the user from the current session and the
 * time from the clock.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenmenix.phoneclassroom.common.ContentManagement;

import java.util.Date;

@DatabaseTable(tableName = "WaitSendReadMessage")
public class WaitSendReadMessage {
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String newsId;

	@DatabaseField(canBeNull = false)
	private String userServerId;

	@DatabaseField(canBeNull = false)
	private Date readTime;


	public WaitSendReadMessage() {

	}

	public WaitSendReadMessage(String newsId, String userServerId, Date readTime) {
		this.newsId = newsId;
		this.userServerId = userServerId;
		this.readTime = readTime;
	}

	public WaitSendReadMessage(String newsId) {
		this.newsId = newsId;
		// Reads the server id of ContentManagement's current user at construction, so a current
		// user must exist before this constructor runs; readTime is the moment of construction.
		this.userServerId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		this.readTime = new Date();
	}

	@Override
	public String toString() {
		String output = "\nid = " + id;
		output += "\nnewsId = " + newsId;
		output += "\nuserServerId = " + userServerId;
		output += "\nreadTime = " + readTime;
		return output;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getUserServerId() {
		return userServerId;
	}

	public void setUserServerId(String userServerId) {
		this.userServerId = userServerId;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}
}
