/*
 * Persists local user accounts in the User table through ORMLite. The local row id is generated by
 * the database, and the server user id and login id are required. The stored password and the last
 * login time are optional.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 本地用户。id 是本地库的自增编号，serverid 是服务器上的用户编号。
 */
@DatabaseTable(tableName = "User")
public class User {
	/**
	 * Generated on insert. Other tables refer to this local number, so it must not be reused for a
	 * different account.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	@DatabaseField(canBeNull = false)
	private String loginid;

	/**
	 * 登录回复里的 MD5 密码，离线登录时与 MD5(输入) 比较
	 */
	@DatabaseField(canBeNull = true)
	private String password;

	@DatabaseField(canBeNull = true)
	private String name;

	/**
	 * Declared NOT NULL, so a user cannot be saved without a server id.
	 */
	@DatabaseField(canBeNull = false)
	private String serverid;

	@DatabaseField(canBeNull = true)
	private Date lastLoginTime;

	/**
	 * ORMLite needs a no-arg constructor to build rows read from the table.
	 */
	public User() {
	}

	/**
	 * This constructor leaves id at 0 so the database generates it on create. Every other field is
	 * taken as given, including a possible null password.
	 */
	public User(String loginid, String password, String name, String serverid, Date lastLoginTime) {
		this.loginid = loginid;
		this.password = password;
		this.name = name;
		this.serverid = serverid;
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * The password is left out of this text, so logging a User does not print it.
	 */
	public String toString() {
		String value = "";
		value += "\nid = " + this.id;
		value += "\nloginid = " + this.loginid;
		value += "\nname = " + this.name;
		value += "\nserverid = " + this.serverid;
		value += "\nlastLoginTime = " + this.lastLoginTime;
		return value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
