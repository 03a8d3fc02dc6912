/*
 * Maps one row of the NewsComment table and can fetch the news item it belongs to. Rows are keyed
 * by the server's comment id, not by a generated one. Of the data columns, only newsId and
 * starRating are required; the rest may be null. The DALNews reference has no column, so every
 * comment read back from the table starts with it unset.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;

import java.util.Date;

/**
 * 新闻评论。id 是服务器的评论编号，userId 是评论者的服务器用户编号。
 * dalNews 不入库，读出的行需先 setDalNews 才能 getNews。
 * title 是评论正文（显示和搜索都读它），content 存服务器的 CommentTitle。
 */
@DatabaseTable(tableName = "NewsComment")
public class NewsComment {
	/**
	 * id = true makes the server comment id the primary key. Nothing generates it, so the caller
	 * sets it before saving, and a second create with the same id collides with the row already
	 * stored.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String newsId;

	@DatabaseField(canBeNull = true)
	private String newsTitle;

	/**
	 * Nullable, so a comment without a date can still be saved.
	 */
	@DatabaseField(canBeNull = true)
	private Date date;

	@DatabaseField(canBeNull = true)
	private String userId;

	@DatabaseField(canBeNull = true)
	private String userName;

	@DatabaseField(canBeNull = true)
	private String content;

	@DatabaseField(canBeNull = true)
	private String title;

	@DatabaseField(canBeNull = true)
	private String shortComing;

	@DatabaseField(canBeNull = true)
	private String advantage;

	/**
	 * A primitive int, so an unset rating is stored as 0 rather than null.
	 */
	@DatabaseField(canBeNull = false)
	private int starRating;

	private DALNews dalNews;

	public NewsComment() {
	}

	/**
	 * The parameter order differs from the field order: title comes before content. Both are
	 * strings, so swapped arguments compile without any warning.
	 */
	public NewsComment(String newsId, String newsTitle, long id, Date date, String userId, String userName,
			String title, String content, String shortComing, String advantage, int starRating) {
		this.newsId = newsId;
		this.newsTitle = newsTitle;
		this.id = id;
		this.date = date;
		this.userId = userId;
		this.userName = userName;
		this.content = content;
		this.title = title;
		this.shortComing = shortComing;
		this.advantage = advantage;
		this.starRating = starRating;
	}

	/**
	 * 获取评论所属新闻
	 */
	public News getNews() throws NotInitDALException {
		// Checked first, so a missing DAO shows up as NotInitDALException instead of a
		// NullPointerException.
		if (dalNews == null)
			throw new NotInitDALException();
		// Looks up newsId on every call; nothing is cached here.
		return dalNews.getNewsById(newsId);
	}

	public void setDalNews(DALNews dalNews) {
		this.dalNews = dalNews;
	}

	/**
	 * Log text lists every column except shortComing and advantage, one per line.
	 */
	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nnewsId = " + this.newsId;
		value += "\nnewsTitle = " + this.newsTitle;
		value += "\ndate = " + this.date;
		value += "\nuserId = " + this.userId;
		value += "\nuserName = " + this.userName;
		value += "\ntitle = " + this.title;
		value += "\ncontent = " + this.content;
		value += "\nstarRating = " + this.starRating;
		return value;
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

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortComing() {
		return shortComing;
	}

	public void setShortComing(String shortComing) {
		this.shortComing = shortComing;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public int getStarRating() {
		return starRating;
	}

	public void setStarRating(int starRating) {
		this.starRating = starRating;
	}
}
