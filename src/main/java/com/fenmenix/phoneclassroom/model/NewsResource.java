/*
 * Maps one row of the NewsResource table: a news id stored as text in newId, a resource id, an
 * optional description and a required display order. The four-argument constructor fills
 * everything except the generated id. ORMLite reads rows through the no-argument constructor.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 新闻与资源的关联，带资源在该新闻中的说明和显示顺序。
 */
@DatabaseTable(tableName = "NewsResource")
public class NewsResource {
	/**
	 * Generated on insert; it reads 0 until the row is saved.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String newId;

	@DatabaseField(canBeNull = false)
	private long resourceId;

	@DatabaseField(canBeNull = true)
	private String description;

	/**
	 * A primitive int, so every row carries an order, which is 0 when never set. Nothing in this
	 * class sorts by it.
	 */
	@DatabaseField(canBeNull = false)
	private int displayOrder;

	public NewsResource() {
	}

	public NewsResource(String newId, long resourceId, String description, int displayOrder) {
		this.newId = newId;
		this.resourceId = resourceId;
		this.description = description;
		this.displayOrder = displayOrder;
	}

	/**
	 * Debug text with one field per line.
	 */
	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nnewId = " + this.newId;
		value += "\nresourceId = " + this.resourceId;
		value += "\ndescription = " + this.description;
		value += "\ndisplayOrder = " + this.displayOrder;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
}
