/*
 * Carries the outcome of an operation: a success flag, optional error text or ExecError, and a
 * lazily created map of named parameters keyed by the Parms_Key constants. Callers store values
 * with addParameters and read them back raw or through typed getters that return null or 0 when a
 * key is missing or holds another type.
 */
package com.fenmenix.phoneclassroom.common;

import java.util.HashMap;
import java.util.Map;

//执行结果类
public class ExecResult {
	public static final String Parms_Key_User = "User";
	
	public static final String Parms_Key_LastSyncDate = "LastSyncDate";
	
	public static final String Parms_Key_Bitmap="Bitmap";
	
	public static final String Parms_Key_Pic_Url = "PicUrl";
	
	public static final String Parms_Key_CommentList = "CommentList";
	
	public static final String Parms_Key_CommentList_Data = "CommentList_Data";
	
	public static final String Parms_Key_Comment = "Comment";
	
	public static final String Parms_Key_SupportCount = "SupportCount";
	
	public static final String Parms_Key_IsSupport = "IsSupport";
	
	public static final String Parms_Key_RDPACCertificate = "RDPACCertificate";
	
	public static final String Parms_Key_RDPACLearningRecord = "RDPACLearningRecord";
	
	public static final String Parms_Key_UserArchive = "UserArchive";
	
	public static final String Parms_Key_VoteOrderResource = "VoteOrderResource";
	
	private boolean success;
	private String errorMessage;
	private Map<String,Object> parms;
	
	private ExecError error;
	
	//创建新对象
	public static ExecResult newInstance(){
		// Starts as success, whereas the no-argument constructor leaves success false.
		return new ExecResult(true);
	}
	
	public ExecResult(){
		
	}
	
	public ExecResult(boolean success){
		this.success = success;
	}
	
	public ExecResult(boolean success,String errorMessage){
		this.success = success;
		this.errorMessage = errorMessage;
	}

	public void addParameters(String key,Object value){
		// Map created on the first add; a repeated key replaces the earlier value.
		if(parms == null)parms = new HashMap<String, Object>();
		parms.put(key, value);
	}
	
	public Object getParameters(String key){
		Object result = null;
		if(parms != null)result = parms.get(key);
		return result;
	}
	
	public String getStringParameters(String key){
		Object object = getParameters(key);
		return (object != null && object instanceof String) ? (String)object : null;
	}
	
	public int getIntgerParameters(String key){
		Object object = getParameters(key);
		// Only a stored Integer counts, so a String "5" under the key yields 0.
		return (object != null && object instanceof Integer) ? (Integer)object : 0;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ExecError getError()
	{
		return error;
	}

	public void setError(ExecError error)
	{
		this.error = error;
	}
}
