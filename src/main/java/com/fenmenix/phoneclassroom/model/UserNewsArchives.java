/*
 * Records one user's state for one news item as a row in the UserNewsArchives table: whether it is
 * compulsory, read, supported or applied for, and when it was read or applied for. An entity can
 * be linked to a DALNews. getNews uses that link to load the news by its id. CheckChange uses it
 * to reload this entity's own fields. Both throw NotInitDALException when no DALNews is set. The
 * order of calls matters: notifyChange must be called first, because a later CheckChange copies
 * the compulsory, read and support values and the read time only after that flag is set.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;

import java.util.Date;

@DatabaseTable(tableName = "UserNewsArchives")
public class UserNewsArchives {
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private long userid;

	@DatabaseField(canBeNull = false)
	private String newsid;

	@DatabaseField(canBeNull = false)
	private long compulsory;

	@DatabaseField(canBeNull = false)
	private long isRead;

	@DatabaseField(canBeNull = false)
	private int isSupport;

	@DatabaseField(canBeNull = true)
	private Date readTime;

	@DatabaseField(canBeNull = false)
	private int applyCode;

	@DatabaseField(canBeNull = true)
	private Date applyTime;

	public static final int IsSupportDefaultValue_Supported = 1;
	public static final int IsSupportDefaultValue_NoSupported = 0;
	public static final int IsApplyDefaultValue_Applyed = 1;
	public static final int IsApplyDefaultValue_NoApply = 0;
	/**
	 * A third applyCode state besides applied and not applied; isApplyed is true only for 1, so
	 * both -1 and 0 read as not applied.
	 */
	public static final int IsApplyDefaultValue_Default = -1;
	public static final long IsReadDefaultValue_Readed = 1;
	public static final long IsReadDefaultValue_NoReaded = 0;

	/**
	 * Not annotated, so it is never stored; a loaded entity has no DALNews until a caller sets
	 * one.
	 */
	private DALNews dalNews;

	/**
	 * Set by notifyChange and never cleared in this class, so once flagged, every later
	 * CheckChange reloads.
	 */
	private boolean hasChange = false;

	@Override
	public String toString() {
		String output = "\nid = " + id;
		output += "\nuserid = " + userid;
		output += "\nnewsid = " + newsid;
		output += "\ncompulsory = " + compulsory;
		output += "\nisRead = " + isRead;
		output += "\nisSupport = " + isSupport;
		output += "\nreadTime = " + readTime;
		output += "\napplyCode = " + applyCode;
		output += "\napplyTime = " + applyTime;
		return output;
	}

	public UserNewsArchives() {
	}

	public UserNewsArchives(long userid, String newsid, long compulsory,
			long isRead, int isSupport, Date readTime,int applyCode,Date applyTime) {
		this.userid = userid;
		this.newsid = newsid;
		this.compulsory = compulsory;
		this.isRead = isRead;
		this.isSupport = isSupport;
		this.readTime = readTime;
		this.applyCode = applyCode;
		this.applyTime = applyTime;
	}

	/**
	 * 获取新闻资料
	 * 
	 * @return
	 * @throws NotInitDALException
	 */
	public News getNews() throws NotInitDALException {
		if (dalNews != null) {
			return dalNews.getNewsById(newsid);
		} else
			throw new NotInitDALException();
	}

	/**
	 * 检查更改
	 */
	public void CheckChange() {
		// Without a prior notifyChange this returns at once, even when no DALNews is set.
		if (hasChange) {
			if (dalNews != null) {
				// Looks up the archive by news id alone, not by user id; applyCode and applyTime
				// are not copied back.
				UserNewsArchives archives = dalNews.getUserNewsArchivesByNewsId(this.getNewsid());
				this.setCompulsory(archives.getCompulsory());
				this.setIsRead(archives.getIsRead());
				this.setReadTime(archives.getReadTime());
				this.setIsSupport(archives.getIsSupport());
			} else
				throw new NotInitDALException();
		}
	}

	/* Getter and Setter */

	public DALNews getDalNews() {
		return dalNews;
	}

	public void setDalNews(DALNews dalNews) {
		// The first non-null DALNews is kept and later calls are ignored; passing null while unset
		// leaves it unset.
		if (this.dalNews == null)
			this.dalNews = dalNews;
	}

	/**
	 * Only the stored value 1 counts as supported; any other int reads as false, and isReaded
	 * follows the same rule for isRead.
	 */
	public boolean isSupport() {
		return isSupport == IsSupportDefaultValue_Supported;
	}

	public boolean isApplyed() {
		return applyCode == IsApplyDefaultValue_Applyed;
	}

	public boolean isReaded(){
		return isRead == IsReadDefaultValue_Readed;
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

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public long getCompulsory() {
		return compulsory;
	}

	public void setCompulsory(long compulsory) {
		this.compulsory = compulsory;
	}

	public long getIsRead() {
		return isRead;
	}

	public void setIsRead(long isRead) {
		this.isRead = isRead;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public void notifyChange() {
		this.hasChange = true;
	}

	public int getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(int isSupport) {
		this.isSupport = isSupport;
	}

	public int getApplyCode() {
		return applyCode;
	}

	public void setApplyCode(int applyCode) {
		this.applyCode = applyCode;
	}

	public Date getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}

}
