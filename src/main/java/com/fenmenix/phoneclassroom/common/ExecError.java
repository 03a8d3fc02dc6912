/*
 * Error contract exposing a readable message and a numeric code.
 */
package com.fenmenix.phoneclassroom.common;

public interface ExecError {
	String getMessage();
	int getValue();
}
