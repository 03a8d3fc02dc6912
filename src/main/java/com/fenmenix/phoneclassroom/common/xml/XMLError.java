/*
 * Carries a server error code and its message as an ExecError, both fixed at construction.
 * toString joins them, so value 3 with message fail prints as [3]fail.
 */
package com.fenmenix.phoneclassroom.common.xml;

import com.fenmenix.phoneclassroom.common.ExecError;

/**
 * 服务器返回的错误：&lt;exception&gt;&lt;value/&gt;&lt;message/&gt;&lt;/exception&gt;
 */
public class XMLError implements ExecError {
	private int value;
	private String message;

	public XMLError(int value, String message) {
		this.value = value;
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.format("[%d]%s", value, message);
	}
}
