/*
 * Picks which main task fragment to show from the custom setting in Config. RDPAC gets
 * ExamFragment and KINDERGARTEN gets KindergartenShoppingFragment. Every other setting falls back
 * to KindergartenTaskFragment. A shared static flag records that an exam fragment was created.
 */
package com.fenmenix.phoneclassroom.activitys.task;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fenmenix.phoneclassroom.activitys.KindergartenShoppingFragment;
import com.fenmenix.phoneclassroom.activitys.kindergarten.task_category.KindergartenTaskFragment;
import com.fenmenix.phoneclassroom.activitys.rdpac.ExamFragment;
import com.fenmenix.phoneclassroom.common.Config;
import com.fenmenix.phoneclassroom.common.Custom;

/**
 * 为了加载不同的MainTaskFramgent
 */

public abstract class MainTaskFragment extends Fragment{

	/**
	 * Static, so it is shared by all instances; the shown code only ever sets it to true, inside
	 * newInstance.
	 */
	public static boolean isExamType;
	
	public static MainTaskFragment newInstance(Context context) {
		
		Config config = new Config(context);
		Custom custom = config.getCustomConfig();
		
		MainTaskFragment fmainTask = null;
		if (custom.equals(Custom.RDPAC)) {
			fmainTask = new ExamFragment(context);
			isExamType = true;
		}else if(custom.equals(Custom.KINDERGARTEN)){
			fmainTask = new KindergartenShoppingFragment();
		}else {
		    fmainTask = new KindergartenTaskFragment();
		}
		
		return fmainTask;
		
	}
	
	/**
	 * 是否为考试模块
	 */
	public boolean isExam(){
		return isExamType;
	}
}
