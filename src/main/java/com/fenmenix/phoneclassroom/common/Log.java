/*
 * Writes timestamped lines to a log file through FileManager and forwards tagged messages to the
 * platform log while the debug flag is on. The flag starts true and is replaced by the config's
 * Debug entry, default false, when getHelper first creates the instance; the static v, d, i, w and
 * e methods read it without creating one.
 */
package com.fenmenix.phoneclassroom.common;

import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;

import java.io.File;
import java.util.Date;

//日志类
public class Log {
	
	private static final String Default_FileName = "/log.txt";
	private static Log helper;
	private static boolean debug = true;
	
	private Log(){
		try{
			// Needs ContentManagement.initSystemData to have run; if the config is null the
			// exception is swallowed and debug keeps its current value.
			debug = ContentManagement.getContentManagement().getSysConfig().getBooleanValue("Debug",false);
		}
		catch (Exception e) 
		{
		}
	}

	public static Log getHelper(){
		if(helper == null)helper = new Log();
		return helper;
	}
	//写日志
	public void log(String value){
		logfile(value, true);
	}
	
	public void logfile(String value,boolean isAppend){
		StringBuffer sb = new StringBuffer();
        try{
        	FileManager fm = FileManager.getFileManager();
        	sb.append(System.getProperty("line.separator")).append("[")
        	.append(Tools.getTools().DateToLongString(new Date()))
        	.append("]:")
        	.append(value);
        	fm.write(new File(fm.getDefaultLogDirectoryPath(),Default_FileName), sb.toString(), isAppend);
        }
        catch (NotFoundSDCardException e) {
			e.printStackTrace();
		}
	}
	
	public static void v(String tag, String msg) {
		if(debug)android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if(debug)android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if(debug)android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if(debug)android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if(debug)android.util.Log.e(tag, msg);
	}
}
