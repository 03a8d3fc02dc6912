/*
 * Defines the ORMLite entity for rows of the Category table. Rows form a tree through parentId and
 * carry a specialType code that marks special kinds such as voting, sign-in or exams. Shared id
 * and type constants sit beside the columns, and isCustom and isTopCategory answer questions about
 * a row from its own fields alone.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新闻目录
 */

@DatabaseTable(tableName = "Category")
public class Category {
	/**
	 * Fixed negative ids named for the all-categories list and the RDPAC certificate and notice
	 * lists.
	 */
	public static final long DEFAULT_AllCategoryId = -1L;
	public static final long DEFAULT_RdpacCertCategoryId = -2L;
	public static final long DEFAULT_RdpacNoticCategoryId = -3L;
	
	/**
	 * Zero is the parent id that isTopCategory treats as top level.
	 */
	public static final long DEFAULT_TopCategoryId = 0L;
	public static final long DEFAULT_MyReportsCategoryId = 3L;
	
	/**
	 * Codes stored in specialType are not contiguous (9 and 14 follow 6), so checks should compare
	 * against these constants rather than assume a range.
	 */
	public static final int DEFAULT_SPECIALTYPE_NORMAL = 0;
	public static final int DEFAULT_SPECIALTYPE_VOTEING = 1;//投票
	public static final int DEFAULT_SPECIALTYPE_SIGNIN = 2;//签到
	public static final int DEFAULT_SPECIALTYPE_APPLY = 3;//报名
	public static final int DEFAULT_SPECIALTYPE_Cert = 4;//证书
	public static final int DEFAULT_SPECIALTYPE_Notic = 5;
	public static final int DEFAULT_SPECIALTYPE_Exam = 6;//在线考试
	public static final int DEFAULT_SPECIALTYPE_Mine_Cert = 9;//RDPAC我的证书
	public static final int DEFAULT_SPECIALTYPE_RESOURCE_CENTER = 14;//资源缓存中心

	/**
	 * Primary key supplied by the caller rather than generated.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String name;
	// 特殊目录,用来区分图文投票/问卷等功能
	@DatabaseField(canBeNull = false)
	private int specialType;

	@DatabaseField(canBeNull = false)
	private long parentId;
	@DatabaseField(canBeNull = false)
	private String imageUrl;//http url
	/**
	 * The full constructor does not set this field, so an object built with it holds null here
	 * until setToken is called; the empty-string default is a schema default.
	 */
	@DatabaseField(canBeNull = false, defaultValue = "")
	private String token;

	@DatabaseField(canBeNull = false, defaultValue = "0")
	private int orderNum;

	public Category() {
	}

	public Category(long id, long parentid, String name, int specialtype, String imageurl, int orderNum) {
		this.id = id;
		this.name = name;
		this.specialType = specialtype;
		this.parentId = parentid;
		this.imageUrl = imageurl;
		this.orderNum = orderNum;
	}

	/**
	 * True when specialType equals the given code, e.g. isCustom(DEFAULT_SPECIALTYPE_SIGNIN) holds
	 * for a row whose specialType is 2.
	 */
	public boolean isCustom(int type) {
		return this.specialType == type;
	}
	
	public boolean isTopCategory() {
		// A parentId of 0, the same value as DEFAULT_TopCategoryId, marks a top-level category.
		return this.parentId == 0;
	}

	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nparentid = " + this.parentId;
		value += "\nname = " + this.name;
		value += "\nspecialType = " + this.specialType;
		value += "\nimageUrl = " + this.imageUrl;
		value += "\norderNum = " + this.orderNum;
		value += "\ntoken = " + this.token;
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

	public int getSpecialType() {
		return specialType;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}
	
	public long getParentId() {
		return parentId;
	}
	
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public String getImageUrl() {
		return this.imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public int getOrderNum() {
		return orderNum;
	}
	
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
