/*
 * Maps the ResourceType table through ORMLite. A row holds a type id and an optional display name,
 * and is built either by ORMLite through the empty constructor or directly with both values.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 资源类型(2 音乐, 3 图片, 4 视频)。id 取服务器的 TypeId。
 */
@DatabaseTable(tableName = "ResourceType")
public class ResourceType {
	/**
	 * The key is assigned, not generated, so storing two types with the same id collides on the
	 * primary key.
	 */
	@DatabaseField(id = true)
	private long id;

	@DatabaseField(canBeNull = true)
	private String name;

	public ResourceType() {
	}

	public ResourceType(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public String toString() {
		return "\nid = " + this.id + "\nname = " + this.name;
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
}
