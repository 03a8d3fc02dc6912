/*
 * Maps one row of the Resource table through ORMLite and classifies its typeId as music, picture
 * or movie by comparing it with the type constants; News.isType relies on these checks. The size
 * getters never return zero: getResourceSize clamps to at least one byte and getResourceSizeMB to
 * a small positive value.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Resource")
public class Resource {

	public Resource() {

	}

	/**
	 * Values compared against typeId by the type predicates; any other typeId matches none of
	 * them.
	 */
	public static final long Default_Type_Music = 2;
	public static final long Default_Type_Picture = 3;
	public static final long Default_Type_Movies = 4;
	public static final int Default_IsEnable_Enable = 1;
	public static final int Default_IsEnable_Disable = 0;

	public Resource(long id, long typeId, String name, String url,
			long resourceSize, int isEnabled) {
		super();
		this.id = id;
		this.typeId = typeId;
		this.name = name;
		this.url = url;
		this.resourceSize = resourceSize;
		this.isEnabled = isEnabled;
	}

	public boolean isMusicType() {
		return typeId == Default_Type_Music;
	}

	public boolean isPictureType() {
		return typeId == Default_Type_Picture;
	}

	public boolean isMoviesType() {

		return typeId == Default_Type_Movies;

	}

	/**
	 * Splits the url on literal dots and returns the last piece, so "v/clip.mp4" gives "mp4". A
	 * url with no dot comes back whole. A url made only of dots splits to an empty array and gives
	 * null. A null url throws NullPointerException.
	 */
	public String getFileExtName() {
		String[] fileExtNameArray = url.split("\\.");
		if (fileExtNameArray != null && fileExtNameArray.length > 0) {
			return fileExtNameArray[fileExtNameArray.length - 1];
		}
		return null;
	}

	/** 资源id */
	@DatabaseField(id = true)
	private long id;

	/** 外键，所属类型的id */
	@DatabaseField(canBeNull = false)
	private long typeId;
	/** 资源名称 */
	@DatabaseField(canBeNull = false)
	private String name;

	/** 资源url */
	@DatabaseField(canBeNull = false)
	private String url;

	/** 资源体积 B(Byte)，不能为0 */
	@DatabaseField(canBeNull = false)
	private long resourceSize;

	/** 是否可用，1是0否 */
	@DatabaseField(canBeNull = false)
	private int isEnabled;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Zero or negative stored sizes are reported as 1 byte.
	 */
	public long getResourceSize() {
		return resourceSize > 0 ? resourceSize : 1;
	}

	/**
	 * Converts from the raw field, not the clamped getter: 524288 bytes gives 0.5, while 0 or a
	 * negative size gives 0.01.
	 */
	public double getResourceSizeMB() {
		double mb = resourceSize / 1024d / 1024d;
		return mb > 0 ? mb : 0.01;
	}

	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;

	}

	@Override
	public String toString() {
		String str = "";
		str += "\nid = " + id;
		return str;
	}
}
