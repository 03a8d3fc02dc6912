/*
 * Fixed set of seven variant constants, each wrapping an int; getFromString maps a configuration
 * string to one of them ignoring letter case and falls back to Common for anything unrecognised,
 * and equals compares the wrapped ints.
 */
package com.fenmenix.phoneclassroom.common;

//自定义各种活动枚举类
public class Custom {
	public static int Value_COMMON = 0;
	public static int Value_AZ = 1;
	public static int Value_RDPAC = 2;
	public static int Value_SA = 3;
	public static int Value_BD = 4;
	public static int Value_KINDERGARTEN = 5;
	public static int Value_VEK = 6;
	
	public static Custom Common=new Custom(Value_COMMON);//普通
	public static Custom AZ=new Custom(Value_AZ);//阿斯利康
	public static Custom RDPAC=new Custom(Value_RDPAC);//rdpac
	public static Custom SA=new Custom(Value_SA);//sa
	public static Custom BD=new Custom(Value_BD);//bd
	public static Custom KINDERGARTEN=new Custom(Value_KINDERGARTEN);//幼师
	public static Custom VEK=new Custom(Value_VEK);//大用
	
	private int value;
	
	/**
	 * Private, so the seven constants above are the only instances.
	 */
	private Custom(int value){
		this.value=value;
	}
	
	public static Custom getFromString(String s){
		Custom result=Common;
		if(s.equalsIgnoreCase("AstraZeneca")){
			result=AZ;
		}
		else if(s.equalsIgnoreCase("RdpacRenew")){
			result=RDPAC;
		}
		else if(s.equalsIgnoreCase("SA")){
			result=SA;
		}
		else if(s.equalsIgnoreCase("BD")){
			result=BD;
		}else if(s.equalsIgnoreCase("kindergarten")){
			result=KINDERGARTEN;
		}
		else if(s.equalsIgnoreCase("VEK")){
			result=VEK;
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when their int values match, regardless of identity.
		if(!(obj instanceof Custom))return false;
		return ((Custom)obj).value==value;
	}
}
