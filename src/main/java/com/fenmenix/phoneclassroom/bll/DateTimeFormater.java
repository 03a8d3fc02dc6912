/*
 * Builds end-time text for news items and drives a live countdown on apply screens.
 * getTimeFormatString uses the end-date text for special types 1, 2 and 3 and a relative publish
 * time for every other type. getTimeFormatStringForSigninTitle turns the time left before an end
 * date into an ended, seconds, minutes, hours or date message.
 * displayTimeFormatStringForApplyTitle switches between a label and a countdown block, starting a
 * CountDownTimer that is cancelled when the block leaves its window.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.model.News;

import java.util.Date;

public class DateTimeFormater {
	
	public enum DateTimeSubType{
		Common
	}
	
	public enum DateTimeType{
		Common,
		Vote,
		Signin
	}
	
	/**
	 * @TODO:判断并返回新闻或者文章的时间字符串
	 */
	public static String getTimeFormatString(Context ctx,News news){
		String format = "";
		

		// Types 1, 2 and 3 all use the end date; any other type, including 0, shows how long ago
		// the news was published.
		if(news.getSpecialType() == 2){
			format = getTimeFormatStringForSigninTitle(ctx,news.getEndDate());	
		}else if(news.getSpecialType() == 3){
			format = getTimeFormatStringForSigninTitle(ctx,news.getEndDate());
		}else if(news.getSpecialType() == 1){
			format = getTimeFormatStringForSigninTitle(ctx,news.getEndDate());
		}else{
			Tools tools = Tools.getTools();
			format = tools.getTimeAgo(news.getPublishDate());
		}
		
		return format;
	}
	
	/**
	 * 格式化签到活动标题时间
	 */
	public static String getTimeFormatStringForSigninTitle(Context ctx,Date endDate){
		String retString = "";
		if (endDate != null) {
			Date curDate = new Date();
			// Time left in milliseconds; zero or negative counts as ended.
			Long difference = endDate.getTime() - curDate.getTime();
			
			if (difference <= 0) {
				//等于0或小于0都是已到期
				retString = ctx.getString(R.string.vote_content_ended);
			} else {
				double second = (difference / 1000d);
				double minute = (second / 60d);
				double hour = (minute / 60d);
				// More than 24 hours left shows the short end date; 30 hours, for example, passes
				// 30 > 24.
				if (hour > 24) {
					//显示具体日期
					retString = String.format("%s%s", Tools.getTools().DateToShortString(endDate), ctx.getString(R.string.signin_enddate));
				} else {
					// Within 24 hours the message is chosen from the timestamp's totals: under one
					// total minute gives the seconds text, and a total of 90 minutes fails the
					// minute test and gives the hour text.
					Tools.Timestamp timestamp = Tools.getTools().getTimestamp(difference);
					if (timestamp.getTotalMinute() < 1) {
						//显示**秒
						retString = ctx.getString(R.string.signin_activity_end_second);
					} else if (timestamp.getTotalMinute() < 60) {
						//显示**分钟
						retString = ctx.getString(R.string.signin_activity_end_minute, timestamp.getMinute());
					} else if (timestamp.getTotalHour() < 24) {
						//显示**小时
						retString = ctx.getString(R.string.signin_activity_end_hour, timestamp.getHour());
					} else {
						//显示具体日期
						retString = String.format("%s:%s", ctx.getString(R.string.signin_enddate), Tools.getTools().DateToShortString(endDate));
					}	
				}
			}
		
		} else {
			// A null end date means there is no deadline and gets its own message.
			retString = ctx.getString(R.string.signin_unenddate);
		}
		
		return retString;
	}
	
	/**
	 * @TODO:显示应用界面的截止时间倒计时或者截止时间
	 */
	public static void displayTimeFormatStringForApplyTitle(Context ctx, Date endDate,
			final TextView lbl_enddate_ago,final View div_endtime_cdt, final TextView lbl_title_countdown, final TextView lbl_title_h,
			final TextView lbl_title_m, final TextView lbl_title_s) {
		if (endDate != null) {
			Date curDate = new Date();
			Long difference = endDate.getTime() - curDate.getTime();
			
			if (difference <= 0) {
				//等于0或小于0都是已到期
				lbl_enddate_ago.setText(R.string.apply_content_ended);
				lbl_enddate_ago.setVisibility(View.VISIBLE);
				div_endtime_cdt.setVisibility(View.GONE);
			} else if(difference > (24 * 3600 * 1000)){
				lbl_enddate_ago.setText(ctx.getString(R.string.apply_content_enddate, Tools.getTools().DateToMiddleString(endDate)));
				lbl_enddate_ago.setVisibility(View.VISIBLE);
				div_endtime_cdt.setVisibility(View.GONE);
			} else {
				lbl_title_countdown.setText(R.string.apply_content_countdown);
				div_endtime_cdt.setVisibility(View.VISIBLE);
				lbl_enddate_ago.setVisibility(View.GONE);
				
				// The timer updates the given views every second until it finishes, a tick fails,
				// or the countdown leaves its window when the screen closes.
				final CountDownTimer timer = new CountDownTimer(difference, 1000){
					
					@Override
					public void onTick(long millisUntilFinished) {
						try {
							// Each tick splits the remaining milliseconds into hour, minute and
							// second fields, each padded to two digits, so 5 shows as 05.
							Tools.Timestamp timestamp = Tools.getTools().getTimestamp(millisUntilFinished);
							lbl_title_h.setText(String.format("%02d", timestamp.getHour()));
							lbl_title_m.setText(String.format("%02d", timestamp.getMinute()));
							lbl_title_s.setText(String.format("%02d", timestamp.getSeconds()));
						} catch (Exception e) {
							// Any exception while updating stops the timer and leaves the last
							// values shown.
							this.cancel();
						}
					}
					
					@Override
					public void onFinish() {
						// When time runs out the countdown block is swapped for the ended label.
						lbl_enddate_ago.setText(R.string.apply_content_ended);
						lbl_enddate_ago.setVisibility(View.VISIBLE);
						div_endtime_cdt.setVisibility(View.GONE);
					}

				}.start();
				// Cancelling on detach stops the timer from updating labels that are no longer on
				// screen; each call adds another listener to the block.
				div_endtime_cdt.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						timer.cancel();
					}
				});
			}
		} else {
			lbl_enddate_ago.setText(ctx.getString(R.string.apply_content_noendtime));
			lbl_enddate_ago.setVisibility(View.VISIBLE);
			div_endtime_cdt.setVisibility(View.GONE);
		}
	}
}
