/*
 * Shows an apply-style news item found through the "newsid" intent extra. If the user's archive
 * says the item is unread, it first reports it as read to the server and fills the screen once the
 * reply arrives; otherwise it fills the screen straight away with the title, end-date countdown,
 * trainer, HTML content and the picture, music or video resources. Server replies come back
 * through onResponse and onErrorResponse, which route by tag string to the read-upload or
 * apply-submit handlers. The userachive field is shared state whose read flag, apply time and
 * apply code drive the apply/cancel button. That includes a 15-minute countdown timer that
 * disables the button after the apply time.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.VoteHelper;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.ui.MusicPlayerView;
import com.fenmenix.phoneclassroom.ui.NewsImageButton;
import com.fenmenix.phoneclassroom.ui.VideoImageButton;
import com.fenmenix.phoneclassroom.ui.signin.SigninRecordListItemView;

import java.util.Date;
import java.util.List;

public class ApplyContentDetailsActivity extends BaseActivity implements
        IStringRequestCallBack, IResourcePlayCallback {

    /**
     * Tags passed with each request and compared case-insensitively in the callbacks to pick the
     * matching response handler.
     */
    private static final String Default_Action_UploadReadedMessage = "UploadReadedMessage";
    private static final String Default_Action_SubmitApply = "SubmitApply";
    public static final String TAG = ApplyContentDetailsActivity.class
            .getSimpleName();
    private Button btn_apply;
    private TextView txt_title;
    private TextView lbl_trainer;
    private TextView txt_content;
    private ImageButton btnTitleBack;
    private MusicPlayerView mMusicView;
    private LinearLayout resourceContainer;
    private LinearLayout recordContainer;
    private View div_endtime_cdt;
    private TextView lbl_enddate_ago;
    private TextView lbl_enddate_left;
    private TextView lbl_title_h;
    private TextView lbl_title_m;
    private TextView lbl_title_s;
    private News news;
    private ProgressDialog progressDialog;
    private UserNewsArchives userachive;
    private CountDownTimer cooldownTimer;
    private DALNews dalNews = DALNews.getDefaultOrEmpty();
    private DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_details_apply);

        // findViews must run before init, because init can reach showNewsContent, which writes
        // into these views.
        findViews();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();    
    }

    private void findViews() {
        btnTitleBack = (ImageButton) findViewById(R.id.imgBtn_back);
        txt_title = (TextView) findViewById(R.id.txt_title);
        lbl_trainer = (TextView) findViewById(R.id.lbl_trainer);
        txt_content = (TextView) findViewById(R.id.lbl_msgcontent);
        resourceContainer = (LinearLayout) findViewById(R.id.resource_container);
        recordContainer = (LinearLayout) findViewById(R.id.newscontent_container);
        btn_apply = (Button)findViewById(R.id.btn_apply);
        lbl_enddate_ago = (TextView) findViewById(R.id.lbl_enddate_ago);
        div_endtime_cdt = findViewById(R.id.div_endtime_cdt);
        lbl_enddate_left = (TextView) findViewById(R.id.lbl_enddate_left);
        lbl_title_h = (TextView) findViewById(R.id.lbl_title_h);
        lbl_title_m = (TextView) findViewById(R.id.lbl_title_m);
        lbl_title_s = (TextView) findViewById(R.id.lbl_title_s);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void init() {
        // The intent is also stored in VoteHelper's static intent field, so other code reading
        // that field sees this activity's intent.
        Intent intent=	 VoteHelper.intent=getIntent();
        try {

            // Lookup failures are only printed, so news stays null and init returns early, leaving
            // the layout unfilled.
            String newsid = intent.getStringExtra("newsid");
            
            news = dalNews.getNewsById(newsid);
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (news == null) {
            return;
        }
        try {
            // A failing or null archive also stops init, so neither the content nor any button
            // state is ever set.
            userachive=news.getUserNewsArchives();
        } catch (Exception e) {}
        if (userachive == null) {
            return;
        } 
        try {

            // Unread items show their content only after the read upload answers, either through
            // processUploadReadMessageResponse or uploadReadMessageError.
            if (!userachive.isReaded())
                uploadReadedMessage();
            else
                showNewsContent();
        } catch (NotInitDALException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewsContent() {
        // Dismisses the loading dialog raised by uploadReadedMessage when this runs after the
        // upload reply.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }        
        txt_title.setText(news.getTitle());
        DateTimeFormater.displayTimeFormatStringForApplyTitle(this, news.getEndDate(), lbl_enddate_ago,div_endtime_cdt, lbl_enddate_left, lbl_title_h, lbl_title_m, lbl_title_s);
        lbl_trainer.setText(news.getManagerName());  
        // Needs userachive to be non-null, which init guarantees before reaching here.
        displayApplyState();
        txt_content.setText(Html.fromHtml(news.getContent()));    
            
            	
        // Resources are added to resourceContainer in list order, and any type that is not
        // picture, music or movie is skipped.
        List<Resource> resourceList = news.getResourceList();
        if (resourceList != null) {
        	for (int i = 0; i < resourceList.size(); i++) {
		        Resource resource = resourceList.get(i);
		        if (resource.isPictureType()) {
		        	loadImage(resource);
		        } else if (resource.isMusicType()) {
		        	loadMusic(resource);
		        } else if(resource.isMoviesType()){
				    loadVideo(resource);
		        }
        	}           
        }
     
    }
     
    private void loadMusic(Resource resource) {
    	// mMusicView keeps only the most recent player, so onDestroy and onResourceStart find
    	// players by scanning the container instead.
    	mMusicView = new MusicPlayerView(this);
    	resourceContainer.addView(mMusicView.loadResource(resource, news));
    }

    private void loadVideo(Resource resource) {
        	VideoImageButton videoView = new VideoImageButton(this);
            // Passes this activity as the IResourcePlayCallback, so the video button can call
            // onResourceStart.
            resourceContainer.addView(videoView.showResource(resource, news, this));
    }

    private void loadImage(Resource resource) {
    	NewsImageButton picBtn = new NewsImageButton(this);
    	resourceContainer.addView(picBtn.showResource(resource, news));
    }
    
    
   
    private void uploadReadedMessage() {

        // The dialog stays up until onResponse or onErrorResponse dismisses it.
        progressDialog = ProgressDialog.show(this,
                getString(R.string.PleaseWait),
                getString(R.string.newscontent_loadcontent));
        ServerDataHandler.newInstance(this).requestUploadReadMessageAPI(this,
                Default_Action_UploadReadedMessage, news);
    }
    
    private void processUploadReadMessageResponse(String jsonStr) {
        ServerDataHandler serverHandler = ServerDataHandler
                .newInstance(this);
        try {
            ExecResult execResult = serverHandler
                    .parseUploadReadMessageResponse(jsonStr);
            // On success the archive is marked read with the current time, the news read count
            // goes up by one, both are saved, and listeners get -1 for the unread-news count.
            if (execResult.isSuccess()) {
                userachive.setIsRead((long)1);
                userachive.setReadTime(new Date());
                dalNews.saveUserNewsArchives(userachive);
                news.setReadCount(news.getReadCount()+1);
                dalNews.saveNews(news);
                NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_AddUnReadNewsCount, -1);
            }
            else {
                // When the server refuses, or when parsing throws, the read message is queued for
                // a later send and the local archive stays unread.
                saveWaitSendReadMessage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.getHelper().log(
		        String.format(
	                    "处理提交新闻已读消息返回值出现错误:[news:%s].Error:%s.",
	                    news.getTitle(), ex.getMessage()));

            saveWaitSendReadMessage();
        }
        // The content is shown whatever the upload outcome was.
        showNewsContent();
    }

    private void uploadReadMessageError(Exception error) {
        saveWaitSendReadMessage();
        showNewsContent();
    }
    
    private void saveWaitSendReadMessage() {
        // The queued message carries only the news id.
        WaitSendReadMessage message = new WaitSendReadMessage(news.getId());
        dalCommon.saveWaitSendReadMessage(message);
        Toast.makeText(getBaseContext(),
                R.string.newscontent_notconnectserver, Toast.LENGTH_SHORT)
                .show();
    }
      
    @Override
    public void onResponse(String Tag, String jsonStr) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A tag that matches neither action is ignored once the dialog has been dismissed.
        if (Tag.equalsIgnoreCase(Default_Action_UploadReadedMessage)) {
            processUploadReadMessageResponse(jsonStr);
        }
        else if (Tag.equalsIgnoreCase(Default_Action_SubmitApply)) {
        	processSubmitApplyResponse(jsonStr);
        }
    }

    @Override
    public void onErrorResponse(String Tag, VolleyError volleyError) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (Tag.equalsIgnoreCase(Default_Action_UploadReadedMessage)) {
        	uploadReadMessageError(volleyError);
        }
        else if (Tag.equalsIgnoreCase(Default_Action_SubmitApply)) {
            // A failed apply submit only shows a toast, and the button keeps its current state.
            Toast.makeText(getBaseContext(), R.string.apply_submit_failed, Toast.LENGTH_LONG).show();
        }

    }

	/**
	 * The img_tab_more case does nothing, and only btn_apply opens the confirm dialog.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_tab_more:
				
			break;
			case R.id.btn_apply:
			    showApplyDialog();
			break;
		}
	}	  
	
	private void showApplyDialog() {
		// The prompt follows the current state: a cancel prompt if the user has already applied,
		// otherwise an apply prompt.
		String message = getString(isApplyed() ? R.string.apply_user_cancel_dialog : R.string.apply_user_apply_dialog);
        new AlertDialog.Builder(this)
				.setTitle(R.string.Prompt)
				.setMessage(message)
				.setNeutralButton(R.string.BtnTitile_OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the OK button submits, while Cancel has no listener and
								// just closes the dialog.
								submitApply();
							}
						}).setNegativeButton(R.string.Cancel, null).create().show();
	}
    
    private void submitApply() {
        progressDialog = ProgressDialog.show(this,
        		getString(R.string.PleaseWait),
        		getString(R.string.apply_submiting));
        ServerDataHandler handler=ServerDataHandler.newInstance(this);
        // Sends 1 to apply when the user has not applied, and 0 to cancel when the user has.
        handler.requestSubmitApplyAPI(this,Default_Action_SubmitApply, news.getId(), !isApplyed() ? 1 : 0);
    }
    
    private void processSubmitApplyResponse(String jsonStr) {
    	Log.d(TAG,jsonStr);
    	ServerDataHandler serverHandler=ServerDataHandler.newInstance(this);
    	try {
            ExecResult execResult = serverHandler
                    .parseSubmitApplyResponse(jsonStr);
            if (execResult.isSuccess()) {
            	// The archive is replaced only when the server returns a "UserArchive" parameter,
            	// so the button and toast below reflect whichever archive is then current.
            	UserNewsArchives userachiveResult=(UserNewsArchives)execResult.getParameters("UserArchive");
            	if (userachiveResult != null)
            	{
            		userachive = userachiveResult;
            	}
            	displayApplyState();

            	// The message is chosen after the refresh, so a state that is now applied reports
            	// apply success and any other reports cancel success.
            	String message = getString(isApplyed() ? R.string.apply_submit_success : R.string.apply_cancel_success);
                Toast.makeText(getBaseContext(), message,
                        Toast.LENGTH_SHORT).show();                
            } else {
            	Toast.makeText(getBaseContext(), R.string.apply_submit_failed, Toast.LENGTH_LONG).show();
            }
	 	}catch (Exception ex) {
         ex.printStackTrace();
         Toast.makeText(getBaseContext(), R.string.apply_submit_failed, Toast.LENGTH_LONG).show();
	     Log.getHelper().log(
	    		 String.format(
	                  "处理提交报名申请返回值出现错误:[news:%s].Error:%s.",
	                  news.getTitle(), ex.getMessage()));
	    	}
    }  
    
    /**
     * Runs while the user has not applied and the cooldown is still active, showing the remaining
     * minutes and seconds on the disabled Apply button, then turning it back into the enabled
     * Apply button (state 1) when done.
     */
    public class ApplyCountDownTimer extends CountDownTimer {
    	public ApplyCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			setApplyButtonState(1);
		}

		@Override
		public void onTick(long ms) {
			try{
				// Any failure while formatting stops this timer, which leaves the last text on the
				// button and never calls onFinish.
				Tools.Timestamp timestamp = Tools.getTools().getTimestamp(ms);
				btn_apply.setText(getString(R.string.apply_user_apply_cd_btn,timestamp.getMinute(),timestamp.getSeconds()));
			}
			catch (Exception e) {
				this.cancel();
			}						
		} 
    }

    /**
     * The applied-side counterpart: it counts down on the disabled Cancel button and enables it as
     * state 4 when done.
     */
    public class CancelCountDownTimer extends CountDownTimer {
    	
    	public CancelCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			setApplyButtonState(4);
		}
		@Override
		public void onTick(long ms) {	
			try{
				Tools.Timestamp timestamp = Tools.getTools().getTimestamp(ms);
				btn_apply.setText(getString(R.string.apply_user_cancel_cd_btn,timestamp.getMinute(),timestamp.getSeconds()));
			}
			catch (Exception e) {
				this.cancel();
			}
						
		} 
    }
    
    /**
     * The cooldown length in milliseconds: 15 * 60 * 1000 = 900000.
     */
    long cooldowntime = 15*60*1000;
    private void displayApplyState() {
    	// The old timer is cancelled first, so only one timer ever writes to btn_apply.
    	if (cooldownTimer != null) {
    		cooldownTimer.cancel();
    		cooldownTimer = null;
    	}
    	Date currentTime = new Date();
    	Date applyTime = userachive.getApplyTime();
    	if (applyTime != null)
    	{
    		// For example, an apply time 5 minutes ago gives time_diff 300000, which is under
    		// 900000, so a timer runs for the remaining 600000 ms and ticks every 1000 ms.
    		long time_diff = currentTime.getTime() - applyTime.getTime();
    		// An apply time in the future gives a negative difference, which also counts as
    		// cooldown and produces a timer longer than 15 minutes.
    		if (time_diff < cooldowntime)
    		{
    			if (isApplyed())
    			{
    				setApplyButtonState(3);
    				CancelCountDownTimer ctimer = new CancelCountDownTimer(cooldowntime - time_diff,1000);
    				ctimer.start();
    				cooldownTimer = ctimer;
    			}
    			else
    			{
    				setApplyButtonState(2);
    				ApplyCountDownTimer timer = new ApplyCountDownTimer(cooldowntime-time_diff,1000);
    				timer.start();
    				cooldownTimer = timer;
    			}
    		}
    		else
    		{
    			if(isApplyed())    				
    			{
    				setApplyButtonState(4);
    			}
    			else 
    			{
    				setApplyButtonState(1);
    			}
    		}
    	}
    	else
    	{
    		// With no apply time the user is treated as never having applied.
    		setApplyButtonState(1);
    	}
    	
    }
    
    /**
     * The states are 1 (Apply enabled), 2 (Apply disabled during countdown), 3 (Cancel disabled
     * during countdown) and 4 (Cancel enabled), and any other value leaves the button unchanged.
     */
    private void setApplyButtonState(int state) {
        switch(state){
        case 1://applydefaut
        	btn_apply.setText(R.string.apply_user_apply_btn);
	    	btn_apply.setEnabled(true);
	    	btn_apply.setBackgroundResource(R.drawable.newscontent_bottombarbutton_style);
	    	break;
        case 2://applycountdown
        	btn_apply.setText(R.string.apply_user_apply_btn);
        	btn_apply.setEnabled(false);
        	btn_apply.setBackgroundResource(R.drawable.newscontent_bottombarbutton_disable_style);
        	break;
        case 3://cancelcountdown
        	btn_apply.setText(R.string.apply_user_cancel_btn);
        	btn_apply.setEnabled(false);
        	btn_apply.setBackgroundResource(R.drawable.newscontent_bottombarbutton_disable_style);
        	break;
        case 4://canceldefaut
        	btn_apply.setText(R.string.apply_user_cancel_btn);
	    	btn_apply.setEnabled(true);
	    	btn_apply.setBackgroundResource(R.drawable.newscontent_bottombarbutton_cancel_style);
	    	break;
        }
    }
    
    private boolean isApplyed() {
    	// Only apply code 1 counts as applied, and every other code means not applied.
    	return userachive.getApplyCode() == 1;	
    }
    
    @Override
    protected void onDestroy() {
    	// An open progress dialog is dismissed so it does not outlive the activity.
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    	// The timer is cancelled so its ticks do not update the button after destroy.
    	if (cooldownTimer != null) {
    		cooldownTimer.cancel();
    		cooldownTimer = null;
    	}
    	int i = 0;
    	// Every playing music player in the resource list is stopped.
    	for (i = 0;i < resourceContainer.getChildCount(); i++){
   		 	View child = resourceContainer.getChildAt(i);
   		    if (child instanceof MusicPlayerView){
   		    	MusicPlayerView musicView = (MusicPlayerView)child;
   		    	if (musicView.isPlaying())
   		    		musicView.stop();
   		    }
   	   	}
    	
    	if (recordContainer != null)
		{
	    	// Each signin record view is recycled before the container is emptied.
	    	for (i = 0;i < recordContainer.getChildCount(); i++){
	   		 	View child = recordContainer.getChildAt(i);
	   		    if (child instanceof SigninRecordListItemView){
	   		    	SigninRecordListItemView recordView = (SigninRecordListItemView)child;
	   		    	recordView.recycle();
	   		    }
	   	   	}
	    	recordContainer.removeAllViews();
		}
    	
    	super.onDestroy();
    }

	@Override
	public void onResourceStart(long resource_type) {
		// 4 is the music resource type
		if (resource_type == 4L) {
	    	// Every MusicPlayerView that is playing is stopped, and resource types other than 4
	    	// change nothing.
	    	for (int i = 0;i < resourceContainer.getChildCount(); i++){
	   		 	View child = resourceContainer.getChildAt(i);
	   		    if (child instanceof MusicPlayerView){
	   		    	MusicPlayerView musicView = (MusicPlayerView)child;
	   		    	if (musicView.isPlaying())
	   		    		musicView.stop();
	   		    }
	   	   	}
		}
		
	}

}
