/*
 * Builds an object by reflection from parallel arrays of field names and string values, converting
 * each string to the field's declared type. createObjectByClass makes the instance with the
 * no-argument constructor and hands each field to setValue; missing fields are logged and skipped,
 * and a failed conversion leaves that field at its default.
 */
package com.fenmenix.phoneclassroom.common;

import java.lang.reflect.Field;
import java.util.Date;

public class ModelFactory {
	private static final String TAG = "ModelFactory";
	private static ModelFactory helper;
	
	private ModelFactory(){
		
	}
	
	public static ModelFactory getFactory(){
		if(helper == null)helper = new ModelFactory();
		return helper;
	}
	
	public Object createObjectByClass(Class<?> cls, String[] fieldNames,String[] values){
		Object result = null;
		try
		{
			result = cls.newInstance();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		if(result == null)return null;
		// values is indexed alongside fieldNames, so it must be at least as long; getDeclaredField
		// sees only fields declared on cls itself, not inherited ones.
		for(int i = 0;i<fieldNames.length;i++){
			String fieldName = fieldNames[i];
			String value = values[i];
			Field objField = null;
			try
			{
				objField = cls.getDeclaredField(fieldName);
			}
			catch (NoSuchFieldException e)
			{
				e.printStackTrace();
			}
			if(objField != null){
				setValue(objField, result, value);
			}else {
				android.util.Log.d(TAG, "not found:"+fieldName);
			}
		}
		return result;
	}
	
	
	@SuppressWarnings("rawtypes")
	private void setValue(Field objField,Object result,String value){
		// For an unlisted type valueObject stays null, so a reference field is set to null while a
		// primitive field rejects it and the exception is caught.
		Object valueObject = null;
    	Class cc = objField.getType();
    	long lvalue;
    	int ivalue;
    	float fvalue;
    	try{
    		if(cc == long.class){
    			lvalue = Long.parseLong(value);
    			valueObject = lvalue;
    		}
    		else if(cc == int.class){
    			ivalue = Integer.parseInt(value);
    			valueObject = ivalue;
    		}
    		else if(cc == String.class){
    			valueObject = value;
    		}
    		else if(cc == Date.class){
    			valueObject = Tools.getTools().DataBaseDateFormString(value);
    		}
    		else if(cc == boolean.class){
    			// Only "1" after trimming counts as true; "true" or "0" give false.
    			valueObject = value.trim().equalsIgnoreCase("1") ? true : false;
    		}else if(cc == float.class){
    			fvalue = Float.parseFloat(value);
    			valueObject = fvalue;
    		}
    		objField.setAccessible(true);
    		objField.set(result, valueObject);
    	}
    	catch (Exception e) 
		{
    		e.printStackTrace();
		}
	}
}
