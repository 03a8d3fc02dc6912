/*
 * Checked exception thrown by FileManager path and resource methods when external storage is not
 * mounted; the no-argument form uses a fixed message.
 */
package com.fenmenix.phoneclassroom.common.file;

public class NotFoundSDCardException extends Exception {

	private static final long serialVersionUID = -5195871118368396469L;

	public NotFoundSDCardException(){
		super("Not Found SDCard.");
	}
	
	public NotFoundSDCardException(String message){
		super(message);
	}
	
	public NotFoundSDCardException(String message,Exception cause){
		super(message,cause);
	}
}
