/*
 * Holds the current user's verification record in one shared instance, created on first use. Each
 * field is stored and read back unchanged through its setter and getter, and canUse turns the
 * state into a yes-or-no gate.
 */
package com.fenmenix.phoneclassroom.common;

/**
 * 当前用户的实名认证信息，登录时由回复中的 UserAuthInfo 填入，提交认证后由认证页更新。
 * state：0 审核中，1 已通过，2 未通过(见 reason)，其他值为未认证。
 */
public class AuthenticationManager {
	private static final int STATE_NONE = -1;
	private static final int STATE_PASSED = 1;

	private static AuthenticationManager manager;

	/**
	 * Starts at -1, so canUse answers false until a setter stores the state from the server.
	 */
	private int state = STATE_NONE;
	/** 证件类型：1 中国大陆身份证，2 护照 */
	private int type;
	private String cardNum;
	private String name;
	private String reason;
	/** 本人照片 */
	private String photo;
	/** 证件正面 */
	private String front;
	/** 证件背面 */
	private String back;

	private AuthenticationManager() {
	}

	public static AuthenticationManager getInstance() {
		if (manager == null)
			manager = new AuthenticationManager();
		return manager;
	}

	/**
	 * 认证通过后才能学习需要认证的任务
	 */
	public boolean canUse() {
		// Only state 1 passes. Review (0), rejection (2) and the initial -1 all return false.
		return state == STATE_PASSED;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getFront() {
		return front;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public String getBack() {
		return back;
	}

	public void setBack(String back) {
		this.back = back;
	}
}
