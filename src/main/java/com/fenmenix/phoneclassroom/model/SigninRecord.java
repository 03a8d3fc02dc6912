/*
 * Holds one sign-in row in the SigninRecord table under a database-generated key, linking a plan
 * id, a recognizer id and a person's loginid. participateType and signState take the constants
 * declared at the top, and isChange flags a row as modified. The class itself enforces no
 * transitions between these states; it only carries the values.
 */
package com.fenmenix.phoneclassroom.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * @Description:签到的记录，不区分当前用户
 */
@DatabaseTable(tableName = "SigninRecord")
public class SigninRecord {
	/**默认*/
	public static final int SignState_Default = -1;
	/**无签到*/
	public static final int SignState_NoSign = 0;
	/**已签到*/
	public static final int SignState_Signed = 1;

	/**计划内的人*/
	public static final int ParticipateType_InPlan = 0;
	/**计划外的人*/
	public static final int ParticipateType_OutPlan = 1;


	/**
	 * No-arg constructor ORMLite uses to create instances when reading rows.
	 */
	public SigninRecord() {

	}

	/**
	 *
	 * @param newsid 签到计划id
	 * @param serverid 签到识别器ID
	 * @param loginid 签到人的编号或唯一标识等等
	 * @param name 签到人的名称
	 * @param participateType 计划内参与者的类型
	 * @param signState 签到状态
	 */
	public SigninRecord(String newsid, String serverid, String loginid,
			String name, int participateType, int signState) {
		// Leaves isChange false, token and signDate null, and id at 0 until the database assigns
		// one on insert.
		super();
		this.newsid = newsid;
		this.serverid = serverid;
		this.loginid = loginid;
		this.name = name;
		this.participateType = participateType;
		this.signState = signState;
	}

	/**
	 * Assigned by the database when the row is created, so it is 0 on a fresh object.
	 */
	@DatabaseField(generatedId = true)
	private long id;

	/**签到计划id*/
	@DatabaseField(canBeNull = false)
	private String newsid;

	/**是否被更改过*/
	@DatabaseField(canBeNull = false, defaultValue = "false")
	private boolean isChange;

	/**签到识别器id*/
	@DatabaseField(canBeNull = false)
	private String serverid;

	/**签到人的编号或唯一标识，即loginId*/
	@DatabaseField(canBeNull = false)
	private String loginid;

	/**签到人的名称 ，即name*/
	@DatabaseField(canBeNull = true)
	private String name;

	/**参与类型，是否在签到群组中*/
	@DatabaseField(canBeNull = false)
	private int participateType;

	/**签到状态*/
	@DatabaseField(canBeNull = false)
	private int signState;

	/**
	 * Optional token, shown by toString.
	 */
	@DatabaseField(canBeNull = true)
	private String token;

	/**
	 * Optional sign time, and the one field toString leaves out.
	 */
	@DatabaseField(canBeNull = true)
	private Date signDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	/**
	 * @return 是否被更改过
	 */
	public boolean isChange() {
		return isChange;
	}

	/**
	 * @param updateDevice 是否被更改过
	 */
	public void setChange(boolean updateDevice) {
		// The parameter name differs, but this sets the same isChange flag that the getter reads.
		this.isChange = updateDevice;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParticipateType() {
		return participateType;
	}

	public void setParticipateType(int participateType) {
		this.participateType = participateType;
	}

	public int getSignState() {
		return signState;
	}

	public void setSignState(int signState) {
		this.signState = signState;
	}

	/**
	 *
	 * 以字符串形式返回类的属性值
	 */
	@Override
	public String toString() {
		// Lists each field on its own line except signDate.
		String str = "";
		str += "\nid = " + id;
		str += "\nnewsid = " + newsid;
		str += "\nserverid = " + serverid;
		str += "\nloginid = " + loginid;
		str += "\nname = " + name;
		str += "\nparticipateType = " + participateType;
		str += "\nsignState = " + signState;
		str += "\nisChange = " + isChange;
		str += "\ntoken = " + token;
		return str;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
}
