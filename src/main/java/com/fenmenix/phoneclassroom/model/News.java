/*
 * Maps one row of the News table through ORMLite and uses a separately injected DALNews object to
 * look up the rows related to it. Each lookup method first checks that the DAL has been injected
 * and throws NotInitDALException if it has not. Callers must therefore call setDalNews on each
 * loaded instance before asking for resources, category, archives, comment state or the first
 * movie. isType builds on the resource lookup to say whether any attached resource has a given
 * media type. The DAL reference is set at most once per object and has no DatabaseField
 * annotation, so it is not stored and starts null on every freshly loaded instance.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "News")
public class News {
	/** 正常状态 */
	public static final int StateCode_Normal = 0;
	/** 已删除状态 */
	public static final int StateCode_OnDeleted = 1;

	public News() {

	}

	public News(String id, String title, long categoryId, String content,
			Date publishDate, long readCount, long commentCount,
			long fileSize, String imagepath,String commentLastUpdate) {
		super();
		this.id = id;
		this.title = title;
		this.categoryId = categoryId;
		this.content = content;
		this.publishDate = publishDate;
		this.readCount = readCount;
		this.commentCount = commentCount;
		this.fileSize = fileSize;
		this.imagepath = imagepath;
		this.commentLastUpdate = commentLastUpdate;
	}

	/**
	 * Scans the resources in list order and returns true at the first one whose type matches. For
	 * type 4 (Resource.Default_Type_Movies), a list whose second entry has typeId 4 returns true
	 * after two iterations. A type other than the three Resource constants never matches, and an
	 * empty list gives false.
	 */
	public boolean isType(long type) {
		try {
			List<Resource> resList = getResourceList();
			for (int i = 0; i < resList.size(); i++) {
				Resource res = resList.get(i);
				if (type == Resource.Default_Type_Movies) {
					if (res.isMoviesType()) {
						return true;
					}
				} else if (type == Resource.Default_Type_Music) {
					if (res.isMusicType()) {
						return true;
					}
				} else if (type == Resource.Default_Type_Picture) {
					if (res.isPictureType()) {
						return true;
					}
				}
			}
		} catch (NotInitDALException e) {
			// A missing DAL is absorbed here: the trace is printed and the method falls through to
			// false, the same answer as "no matching resource".
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fetches the archive record by this item's id, so setDalNews must have been called first.
	 */
	public UserNewsArchives getUserNewsArchives() throws NotInitDALException {
		if (dalNews == null)
			throw new NotInitDALException();

		return dalNews.getUserNewsArchivesByNewsId(getId());
	}

	/**
	 * Hands the DAL this whole object rather than its id, unlike the other lookups.
	 */
	public List<Resource> getResourceList() throws NotInitDALException {
		if (dalNews == null)
			throw new NotInitDALException();

		return dalNews.getResourceListByNews(this);
	}

	/**
	 * Resolves the category from the stored categoryId column, so a value changed through
	 * setCategoryId is used on the next call.
	 */
	public Category getCategory() throws NotInitDALException {
		if (dalNews == null)
			throw new NotInitDALException();

		return dalNews.getCategoryById(categoryId);
	}

	/**
	 * True when the DAL reports at least one comment by the current user on this item's id; a
	 * count of 0 gives false. Unlike the lookups above, it declares no throws clause, yet it
	 * throws the same exception when the DAL is missing.
	 */
	public boolean isCommented() {
		if (dalNews == null)
			throw new NotInitDALException();

		return dalNews.getNewsCommentCountForCurrentUser(this.id) > 0;
	}

	/**
	 * Delegates to the DAL by id and passes back whatever it returns unchanged.
	 */
	public Resource getFirstMovieResource(){
		if (dalNews == null)
			throw new NotInitDALException();
		return dalNews.getFirstMovieResource(getId());
	}
 
	/**
	 * The string id is the table's primary key and is the key the DAL lookups use.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField(canBeNull = false)
	private String title;
	@DatabaseField(canBeNull = false)
	private long categoryId;
	@DatabaseField(canBeNull = false)
	private String content;
	@DatabaseField(canBeNull = false)
	private Date publishDate;
	@DatabaseField(canBeNull = false)
	private long readCount;
	@DatabaseField(canBeNull = false)
	private long commentCount;
	@DatabaseField(canBeNull = false)
	private long fileSize;
	@DatabaseField(canBeNull = true)
	private String imagepath;
	@DatabaseField(canBeNull = false)
	private String commentLastUpdate;
	@DatabaseField(canBeNull = false)
	private int specialType;
	@DatabaseField(canBeNull = false)
	private int minSelectCount;
	@DatabaseField(canBeNull = false)
	private int maxSelectCount;
	@DatabaseField(canBeNull = false)
	private int supportCount;

	@DatabaseField(canBeNull = true)
	private Date endDate; //投票结束时间
	@DatabaseField(canBeNull = true)
	private String managerName; //管理员姓名
	/**
	 * The column defaults to 0, which equals StateCode_Normal; StateCode_OnDeleted marks an item
	 * as deleted.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "0")
	private int stateCode; //状态代码
	@DatabaseField(canBeNull = false)
	private String qrcodeImagePath; //二维码图片
	/** 数据操作层对象 */
	private DALNews dalNews;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public long getReadCount() {
		return readCount;
	}

	public void setReadCount(long readCount) {
		this.readCount = readCount;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

	public DALNews getDalNews() {
		return dalNews;
	}

	/**
	 * Only the first non-null DAL is kept and later calls are ignored, so an instance cannot be
	 * re-pointed at another DAL. Passing null while the field is unset leaves the lookups
	 * throwing.
	 */
	public void setDalNews(DALNews dalNews) {
		if (this.dalNews == null)
			this.dalNews = dalNews;
	}

	public String getCommentLastUpdate() {
		return commentLastUpdate;
	}

	public void setCommentLastUpdate(String commentLastUpdate) {
		this.commentLastUpdate = commentLastUpdate;
	}
	public int getSpecialType() {
		return specialType;
	}
	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}
	public int getMinSelectCount() {
		return minSelectCount;
	}
	public void setMinSelectCount(int minSelectCount) {
		this.minSelectCount = minSelectCount;
	}
	public int getMaxSelectCount() {
		return maxSelectCount;
	}
	public void setMaxSelectCount(int maxSelectCount) {
		this.maxSelectCount = maxSelectCount;
	}
	public int getSupportCount() {
		return supportCount;
	}
	public void setSupportCount(int supportCount) {
		this.supportCount = supportCount;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public String getQrcodeImagePath() {
		return qrcodeImagePath;
	}

	public void setQrcodeImagePath(String qrcodeImagePath) {
		this.qrcodeImagePath = qrcodeImagePath;
	}

	/**
	 * Reports only the id, prefixed with a newline.
	 */
	@Override
	public String toString() {
		String str = "";
		str += "\nid = " + id;
		return str;
	}

}
