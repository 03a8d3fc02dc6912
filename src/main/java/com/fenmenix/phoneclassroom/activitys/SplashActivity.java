/*
 * Runs the startup sequence for the app, moving from an update check through sign-in and data sync
 * to the next screen. onCreate builds the data handlers and calls versionInfo, whose reply goes
 * into VersionConstants. isUpdateVersion either shows an update dialog or lets initUser continue.
 * initUser either saves a placeholder user or sends a silent login. After that, init downloads
 * news and comments, uploads queued read messages, then loads task categories and advertisements.
 * All network replies come back through onResponse or onErrorResponse, keyed by an action string,
 * and each step calls the next whether it succeeded or failed; goToIndex ends the chain.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.TransparentStateBaseActivity;
import com.fenmenix.phoneclassroom.bll.AdvertisingServerDataHandler;
import com.fenmenix.phoneclassroom.bll.CommentDownloader;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsDownloader;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.TaskServerDataHandler;
import com.fenmenix.phoneclassroom.common.AuthenticationManager;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.constant.VersionConstants;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.User;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.newui.resource.ErrorDialog;
import com.fenmenix.phoneclassroom.newui.school.login.SchoolLoginActivity;
import com.fenmenix.phoneclassroom.utils.APPInfoHelper;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 程序起始启动Activity
 */
public class SplashActivity extends TransparentStateBaseActivity implements IStringRequestCallBack{
	private static final String TAG = "SplashActivity";
	/**
	 * Action keys sent with each request and echoed back to onResponse or onErrorResponse, which
	 * compare them case-insensitively to pick the next step; they must stay distinct from each
	 * other and from "Login".
	 */
	private static final String Default_Action_UploadReadMessage = "UploadNewsReadedMessage";
	private static final String Default_Action_UploadTaskCategoryList = "UploadTaskCategoryList";
	private static final String Default_Action_UploadAdvertisingList = "UploadAdvertisingList";
	private ImageView mImgViewLoading;
	private TextView lbl_state;
	/**
	 * Handler used only to parse the read-message upload reply; the upload itself goes through a
	 * fresh ServerDataHandler instance.
	 */
	private ServerDataHandler  bllloading;
	private TaskServerDataHandler dataHandler;
	private AdvertisingServerDataHandler advertisingHandler;

	//版本更新
	private boolean isCompleted = false;
	/**
	 * These four fields are set only by mustDownloadApk, and checkDownloadStatus reads manager,
	 * mDownloadId and mProgressDialog, so polling must not start before mustDownloadApk has run.
	 */
	private DownloadManager.Request request;
	private DownloadManager manager;
	private ProgressDialog mProgressDialog;
	private long mDownloadId;
	// 登录用户信息
	private SharePreferenceUtil mSharePreferenceUtil ;

	/**
	 * initAllDALs runs before any step reads DALUser or DALCommon, and the three handlers exist
	 * before versionInfo starts the asynchronous chain that later calls them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initAllDALs(this);
		
		bllloading = ServerDataHandler.newInstance(this);
		advertisingHandler = AdvertisingServerDataHandler.newInstance(this);
		dataHandler = new TaskServerDataHandler(this);
		
		findViews();
		versionInfo();
	}

	/**
	 * 初始化用户信息
	 */
	private void initUser() {
		// Reached only once the version check lets startup continue. System data is loaded and
		// push is bound before the saved user is read, because defaultLogin later reads the push
		// channel id from shared preferences.
		ContentManagement manager = ContentManagement.getContentManagement();
		manager.initSystemData(this);
		
		//绑定百度推送机器人
		bindBaiduPushMessage(manager);
		//获取当前用户id
		mSharePreferenceUtil = new SharePreferenceUtil(VkApplication.getContext());
		// Both keys fall back to "-1" when nothing is stored. A missing row, or a row whose login
		// id is "-1", means there is no signed-in user to log in silently.
		String currentUserId = mSharePreferenceUtil.getString("currentUserId", "-1");
		String currentPassword = mSharePreferenceUtil.getString("currentPassword", "-1");
		DALUser dal = DALUser.getDefaultOrEmpty();
		User user = dal.getUser(currentUserId);
		// A placeholder user with "-1" ids is saved and cached, so a current user exists before
		// init starts the sync without a server login.
		if(user == null){
			noLoginDefault(new User("-1", "-1", "未登录", "-1",new Date()));
			init();
			return;
		}


		if("-1".equals(user.getLoginid())){
			noLoginDefault(user);
			init();
			return;
		}

		// The password sent is the one kept in preferences, not the one on the stored row.
		// defaultLogin only sends the request; startup resumes in onResponse or onErrorResponse
		// under the "Login" action.
		user.setPassword(currentPassword);
		defaultLogin(user);

	}

	/**
	 * 无需登录默认登录
	 */
	private void noLoginDefault(User user) {
		// Saves and caches the given user and writes two config rows, NoticeLockTime "1" and
		// IsTrainer false. The toast reports only the saveUser result; the config writes are not
		// checked.
		DALUser dalUser = DALUser.getDefaultOrEmpty();
		ExecResult result = dalUser.saveUser(user);
		// 缓存当前用户
		ContentManagement.getContentManagement().setCurrentUser(user);
		dalUser.saveUserConfig(new UserConfig(user.getId(), "NoticeLockTime", String.valueOf(1)));
		dalUser.saveUserConfig(new UserConfig(user.getId(), "IsTrainer", false));
		if(!result.isSuccess()){
			Toast.makeText(getBaseContext(),result.getErrorMessage(), 0).show();
		}else{
			Toast.makeText(getBaseContext(),getString(R.string.DataLoaded), 0).show();
		}
	}

	private void findViews() {
		lbl_state = (TextView) findViewById(R.id.lbl_state);
		mImgViewLoading = (ImageView) findViewById(R.id.imgView_loading);
		// The loading image's background must be an AnimationDrawable, or this cast throws during
		// onCreate.
		AnimationDrawable animationDrawable = (AnimationDrawable) mImgViewLoading.getBackground();
		animationDrawable.start();
	}

	/**
	 * Chains three steps through callbacks: news download, then comment download, then
	 * read-message sync. Each completion callback starts the next step without checking
	 * execResult, so a failed download does not stop startup.
	 */
	private void init() {
		// 先下载新闻，再下载评论，最后同步数据
		new NewsDownloader(getApplicationContext(), new DownloaderCallBack() {

			@Override
			public void onDownloadComplete(ExecResult execResult) {
				lbl_state.setText(R.string.loading_updatemycomments);

				new CommentDownloader(SplashActivity.this,new DownloaderCallBack() {

					@Override
					public void onDownloadComplete(ExecResult execResult) {
						lbl_state.setText(R.string.rdpac_download_examlist);
						procressWaitSendReadMessageList();
					}
				}).start();
			}

			@Override
			public void onUpdateProgress(String value) {
				lbl_state.setText(value);
			}
		}).start();
	}
	/**
	 * A null or empty queue skips the upload and goes straight to task categories. Otherwise the
	 * reply arrives later in onResponse or onErrorResponse under Default_Action_UploadReadMessage.
	 */
	private void procressWaitSendReadMessageList(){
		lbl_state.setText("同步数据...");
		DALCommon dal = DALCommon.getDefaultOrEmpty();
		List<WaitSendReadMessage> readMessages = dal.getWaitSendReadMessageList();
		if(readMessages !=null && readMessages.size() >0){
			ServerDataHandler.newInstance(this).requestUploadReadMessageAPI(this, Default_Action_UploadReadMessage, readMessages);
		}else {
			loadTaskCategoryList();
		}
	}
	
	/**
	 *  提交已读消息成功
	 */	
	private void uploadNewsReadedMessageSuccess(String response){
		 Log.d(TAG, "提交NewsReadedMessage API返回值:"+response);
		 try{
			 // Queued messages are deleted only when the parsed reply reports success. A failed or
			 // unparseable reply leaves them stored, and the chain moves on to task categories in
			 // every case.
			 ExecResult uploadReadedMessage = bllloading.parseUploadReadMessageResponse(response);
			 if(uploadReadedMessage.isSuccess()){
				 // 删除已提交的待发送已读消息
				 DALCommon db = DALCommon.getDefaultOrEmpty();
				 db.deleteWaitSendReadMessages();
			 }
		 }catch(Exception ex){
			 Log.e(TAG, "解析UploadNewsReadedMessage API返回信息时出现错误: "+ex.getMessage());
			 ex.printStackTrace();
		 }
		loadTaskCategoryList();
	}

	/**
	 *  提交已读消息失败
	 */	
	private void uploadNewsReadedMessageFailed(VolleyError error){
		// The queued messages stay in the local store, and the chain still goes on.
		Log.e(TAG, "调用UploadNewsReadedMessage API时出现错误: "+ error.getMessage());
		loadTaskCategoryList();
	}
	
	/**
	 * Last step of the chain. The "isFirstUserApp" flag defaults to true, so a launch with no
	 * stored value goes to the guide screen. Otherwise, a missing current user or a server id of
	 * "-1" goes to the school login screen, and any other user goes to the main window.
	 */
	private void goToIndex() {
		SharePreferenceUtil sfPreferences = new SharePreferenceUtil(VkApplication.getContext());

		boolean isFistRun = sfPreferences.getBoolean("isFirstUserApp", true);
		if(isFistRun){
			startActivity(new Intent(this, NurserySchoolGuideActivity.class));
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
		}else{
			User user = ContentManagement.getContentManagement().getCurrentUser();
			if(user == null || "-1".equals(ContentManagement.getContentManagement().getCurrentUser().getServerid())){
				startActivity(new Intent(this, SchoolLoginActivity.class));
				finish();
				return;
			}
			NavigationController.getController().toMainWindowActivity(this);
		}
	}
	/**
	 *  请求任务分类列表
	 */	
	private void loadTaskCategoryList() {
		// The reply is routed back under Default_Action_UploadTaskCategoryList.
		dataHandler.requestTaskCategoryAPI(this,Default_Action_UploadTaskCategoryList);
	}
	/**
	 *  请求广告列表
	 */	
	private void loadAdvertisingList() {
		// The reply is routed back under Default_Action_UploadAdvertisingList.
		advertisingHandler.requestAdvertisingAPI(this, Default_Action_UploadAdvertisingList);
	}
	/**
	 *  获取任务分类列表成功
	 */	
	private void loadTaskCategoryListSuccess(String response){
		 Log.d(TAG,"获取TaskCategory API返回值:"+response);
		 try{
			 // The timestamp is set on the handler before parsing, and it stays set even if
			 // parsing throws.
			 String lastUpadteTime = Tools.getTools().DateToLastUpdateString(new Date());
			 dataHandler.setLastUpdateTime(lastUpadteTime);
			 dataHandler.parseTaskCategoryListResponse(response);
		 }catch(Exception ex){
			 Log.e(TAG, "解析TasksCategoryList API返回信息时出现错误: "+ex.getMessage());
			 ex.printStackTrace();
		 }
		// Advertisements load next whether parsing succeeded or not.
		loadAdvertisingList();
	}

	/**
	 *  获取任务分类列表失败
	 */	
	private void loadTaskCategoryListFailed(VolleyError error){
		// A failed request skips parsing and keeps the chain moving.
		loadAdvertisingList();
	}
	
	
	/**
	 *  获取广告列表成功
	 */	
	private void loadAdvertisingListSuccess(String response){
		 Log.d(TAG,"获取Advertising API返回值:"+response);
		 try{
			 // Parse errors are logged only; goToIndex still runs.
			 advertisingHandler.parseAdvertisingListResponse(response);
		 }catch(Exception ex){
			 Log.e(TAG, "解析Advertising API返回信息时出现错误: "+ex.getMessage());
			 ex.printStackTrace();
		 }
		// A reply that can't be parsed or reports no success moves on as a failed request does.
		goToIndex();
	}


	/**
	 *  获取广告列表失败
	 */	
	private void loadAdvertisingListFailed(VolleyError error){
		// A failed advertisement request still ends startup normally.
		goToIndex();
	}
	

	
	/**
	 * Single callback for every request made with this activity as listener; the echoed action
	 * chooses the handler. An action matching none of the four branches is ignored.
	 */
	@Override
	public void onResponse(String action,String response) {
		if("Login".equalsIgnoreCase(action)){
			loginResult(response);
		}else if(action.equalsIgnoreCase(Default_Action_UploadReadMessage)){
			uploadNewsReadedMessageSuccess(response);
		}else if(action.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)){
			loadTaskCategoryListSuccess(response);
		}else if(action.equalsIgnoreCase(Default_Action_UploadAdvertisingList)){
			loadAdvertisingListSuccess(response);
		}
	}

	/**
	 * For the three sync actions, an error still advances the chain, so a network failure only
	 * skips that one step.
	 */
	@Override
	public void onErrorResponse(String action,VolleyError error) {
		if("Login".equalsIgnoreCase(action)){
			// The silent sign-in failed to reach the server: the user signs in on the login screen.
			startActivity(new Intent(this, SchoolLoginActivity.class));
			finish();
		}else if(action.equalsIgnoreCase(Default_Action_UploadReadMessage)){
			uploadNewsReadedMessageFailed(error);
		}else if(action.equalsIgnoreCase(Default_Action_UploadTaskCategoryList)){
			loadTaskCategoryListFailed(error);
		}else if(action.equalsIgnoreCase(Default_Action_UploadAdvertisingList)){
			loadAdvertisingListFailed(error);
		}
	}

	/**
	 * First network step of startup. The request runs on the io scheduler and is observed on the
	 * main thread, because the reply may show dialogs and update views. onNext either stops at an
	 * update dialog or calls initUser. onError shows a dialog whose only button closes the
	 * activity, so startup does not continue without this reply.
	 */
	private void versionInfo() {

		NetHelper.getInstance(this).getApiWrapper()
				.getSystemSet("",0)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSubscriber<String>() {
							@Override
							public void onNext(String s) {
								parseVersionXml(s);
								if(!isUpdateVersion()) {
									initUser();
								}
							}

							@Override
							public void onError(Throwable t) {
								L.e("获取版本信息失败：" + t.getMessage());

								ErrorDialog dialog = new ErrorDialog(SplashActivity.this);
								dialog.setMessage("连接失败，请检查网络重试");
								dialog.setOnPositiveClickListener("确定", new ErrorDialog.OnPositiveClickListener() {
											@Override
											public void onPositiveClick(View v) {
												finish();
											}
										}
								);
								dialog.show();
							}

							@Override
							public void onComplete() {

							}
						}
				);
	}

	/**
	 * Walks the pull-parser events and acts only on START_TAG. For each recognised tag, nextText
	 * reads the element text and leaves the parser on its end tag, so the following next() resumes
	 * after that element. Values go into the VersionConstants singleton, which isUpdateVersion and
	 * both download methods read. Tags with empty branches are matched but nothing is stored. On a
	 * parse or IO error, the stack trace is printed and values already stored are kept.
	 */
	private void parseVersionXml(String s) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(s));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName returns null for non-tag events; the comparisons put the literal first,
				// so null is handled.
				String nodeName = parser.getName();
				switch (event) {
					case XmlPullParser.START_TAG://起始标签判断
						if(!"NoticeLockTime".equals(nodeName)){
							if("MobileOnlineAndroidUpdateUrl".equals(nodeName)) {
								VersionConstants.getInstance().setVersionUpdateUrl(parser.nextText());
							} else if("MobileOnlineAndroidDescription".equals(nodeName)) {
								VersionConstants.getInstance().setVersionDescription(parser.nextText());
							} else if("MobileOnlineIOSUpdateUrl".equals(nodeName)) {

							} else if("MobileOnlineIOSDescription".equals(nodeName)) {

							} else if("MobileOnlineWin32NTUpdateUrl".equals(nodeName)) {

							} else if("MobileOnlineWin32NTDescription".equals(nodeName)) {

							} else if("MobileOnlineForcedUpdate".equals(nodeName)) {
								VersionConstants.getInstance().setRequestVersion(parser.nextText());
							} else if("MobileOnlineMaxVersion".equals(nodeName)) {
								VersionConstants.getInstance().setVersionMax(parser.nextText());
							} else if("MobileOnlineMinVersion".equals(nodeName)) {
								VersionConstants.getInstance().setVersionMin(parser.nextText());
							} else if("ULShoppingUrl".equals(nodeName)) {
								VersionConstants.getInstance().setShoppingUrl(parser.nextText());
							} else if("WebSiteUrl".equals(nodeName)) {
								VersionConstants.getInstance().setWebSiteUrl(parser.nextText());
							} else if("IsCheckPeriod".equals(nodeName)) {

							} else if("ULAgreementURL".equals(nodeName)) {
								VersionConstants.getInstance().setAgreementUrl(parser.nextText());
							} else if("ElectiveUrl".equals(nodeName)) {
								VersionConstants.getInstance().setElectiveUrl(parser.nextText());
							} else if("ULUserAuthAgreementURL".equals(nodeName)) {
								VersionConstants.getInstance().setAuthAgreementUrl(parser.nextText());
							}
						}
						break;
				}
				// next() advances to the following event until END_DOCUMENT ends the loop.
				event = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares versions by removing the dots and parsing what is left as an integer. For example,
	 * app "1.2.3" becomes 123, and a forced version of "1.3.0" becomes 130; since 130 > 123, the
	 * forced dialog is shown. The forced check comes first, so it wins over the optional one. It
	 * returns true whenever a dialog is shown, and the dialog buttons take over from the caller.
	 */
	private boolean isUpdateVersion() {
		String versionName = APPInfoHelper.getAppVersionName();
		//A.B.C
		versionName = versionName.replaceAll("\\.", "");

		String requestVersion = VersionConstants.getInstance().getRequestVersion();
		String versionMax = VersionConstants.getInstance().getVersionMax();

		if(!TextUtils.isEmpty(requestVersion)
				&& Integer.parseInt(requestVersion.replaceAll("\\.", "")) > Integer.parseInt(versionName)) {
			//强制更新
			ErrorDialog dialog = new ErrorDialog(this);
			dialog.setMessage(VersionConstants.getInstance().getVersionDescription());
			dialog.setOnPositiveClickListener("更新", new ErrorDialog.OnPositiveClickListener() {
				@Override
				public void onPositiveClick(View v) {
					mustDownloadApk();
				}
			});
			dialog.show();
			return true;

		} else if(!TextUtils.isEmpty(versionMax)
				&& Integer.parseInt(versionMax.replaceAll("\\.", "")) > Integer.parseInt(versionName)) {
			//提示更新
			DoubleAlertDialog dialog = new DoubleAlertDialog(this);
			dialog.setMessage(VersionConstants.getInstance().getVersionDescription());
			dialog.setNegativeButton("取消", new DoubleAlertDialog.OnNegativeClickListener() {
				@Override
				public void onClick(View v) {
					initUser();
				}
			});
			dialog.setPositiveButton("更新", new DoubleAlertDialog.OnPositiveClickListener() {
				@Override
				public void onClick(View v) {
					downloadApk();
					initUser();
					Toast.makeText(VkApplication.getContext(), "正在后台更新", 1).show();
				}
			});
			dialog.show();
			return true;

		} else {
			//当前无需更新
			return false;
		}
	}

	private void downloadApk() {
		// Enqueues a background download into the public Downloads folder, named after the app,
		// with a notification shown while it runs. Its id is stored under "apk_download_id", which
		// mustDownloadApk also writes.
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(VersionConstants.getInstance().getVersionUpdateUrl()));
		//在通知栏中显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		//sdcard的目录下的download文件夹
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getResources().getString(R.string.app_name) + ".apk");

		DownloadManager manager = (DownloadManager) VkApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(VkApplication.getContext());
		sharePreferenceUtil.setLong("apk_download_id", id);
	}

	private void mustDownloadApk() {
		// Builds the same download request as downloadApk, but keeps the manager, id and dialog in
		// fields so the polling can read them. The dialog is only created here;
		// checkDownloadStatus shows it once the status is RUNNING.
		request = new DownloadManager.Request(Uri.parse(VersionConstants.getInstance().getVersionUpdateUrl()));
		//在通知栏中显示
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		//sdcard的目录下的download文件夹
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getResources().getString(R.string.app_name) + ".apk");

		manager = (DownloadManager) VkApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		mProgressDialog = getProgressDialog();
		mDownloadId = manager.enqueue(request);
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(VkApplication.getContext());
		sharePreferenceUtil.setLong("apk_download_id", mDownloadId);

		// 定时查询下载进度
		Observable.interval(300, 500, TimeUnit.MILLISECONDS)
				.takeUntil(new Predicate<Long>() {
					@Override
					public boolean test(Long aLong) throws Exception {
						return false;
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						checkDownloadStatus();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

					}
				});

	}

	private ProgressDialog getProgressDialog() {
		// The dialog is horizontal and cannot be cancelled, so it stays on screen until a
		// successful download dismisses it. Its max and progress are set in KiB by
		// checkDownloadStatus.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在更新...");//设置进度条的提示消息
		progressDialog.setIndeterminate(false);//设置进度条是否是不明确的
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条的样式   STYLE_SPINNER为圆形式加载条
		progressDialog.setCancelable(false);
		progressDialog.setProgress(10);
		return progressDialog;
	}

	private void checkDownloadStatus() {
		// Reads the download's single row by id. Byte counts are divided by 1024 so they fit int
		// dialog values; for example, a total of 5,242,880 bytes gives a max of 5120, and
		// 1,048,576 bytes downloaded gives progress 1024. While the size is unknown,
		// DownloadManager reports a total of -1, which gives a max of 0. The cursor is closed
		// whether or not a row was found.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mDownloadId);
		Cursor cursor = manager.query(query);
		if (cursor.moveToFirst()) {
			int sofarIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			int totalIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			final long sofar = cursor.getLong(sofarIdx);
			final long total = cursor.getLong(totalIdx);
			mProgressDialog.setMax((int)(total/1024));
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					// On success, isCompleted is set and the dialog is dismissed. The other
					// statuses change nothing apart from the max set above.
					isCompleted = true;
					if(mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					break;
				case DownloadManager.STATUS_FAILED:
					break;
				case DownloadManager.STATUS_RUNNING:
					mProgressDialog.setProgress((int)(sofar/1024));
					if(!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
					break;
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_PENDING:
					break;
				default:
					break;
			}
		}
		cursor.close();
	}

	/**
	 * 绑定百度推送机器人
	 */
	protected void bindBaiduPushMessage(ContentManagement manager) {
		// Must run after initSystemData, because the api_key comes from the system config loaded
		// there.
		manager.getDataFromSharedPreferences(this, "BaiduPushMessageChannelId", null);

		String baiduPushMessage_ApiKey = manager.getSysConfig().getStringValue("api_key");
		// Starts push registration with that key.
		PushManager.startWork(getApplicationContext(), 0, baiduPushMessage_ApiKey);
	}

	/**
	 * 默认登录
	 * @param user
	 */
	private void defaultLogin(User user) {
		// Builds the Device XML by string concatenation. SystemVersion comes from
		// Build.VERSION.RELEASE, Name from Build.BRAND, and both Model and LocalizedModel from
		// Build.FINGERPRINT. Any empty value is sent as "unknow". If no channel id is stored, the
		// Devicetoken element carries the text null.
		String url = ContentManagement.getContentManagement().getLoginAPIUrl();
		Map<String, String> params = new HashMap<String, String>();
		String equipmentid = ContentManagement.getContentManagement().getEquipmentId(this);
		String phonebrand = Build.VERSION.RELEASE;
		phonebrand = TextUtils.isEmpty(phonebrand)?"unknow":phonebrand;
		String name = Build.BRAND;
		name = TextUtils.isEmpty(name)?"unknow":name;
		String model = Build.FINGERPRINT;
		model = TextUtils.isEmpty(model)?"unknow":model;
		String appVerion = ContentManagement.getContentManagement().getAppVersionName(this);
		appVerion = TextUtils.isEmpty(appVerion)?"unknow":appVerion;
		//deviceToken
		String deviceToken =  ContentManagement.getContentManagement().getDataFromSharedPreferences(this, "BaiduPushMessageChannelId", null);
		StringBuffer strXml = new StringBuffer();
		strXml.append("<Device>");
		strXml.append("<Equipmentid>"+equipmentid+"</Equipmentid>");
		strXml.append("<Name>"+name+"</Name>");
		strXml.append("<SystemName>Android</SystemName>");
		strXml.append("<SystemVersion>"+phonebrand+"</SystemVersion>");
		strXml.append("<Model>"+model+"</Model>");
		strXml.append("<LocalizedModel>"+model+"</LocalizedModel>");
		strXml.append("<AppVersion>"+appVerion+"</AppVersion>");
		strXml.append("<AppID>MicroClassroom</AppID>");
		strXml.append("<Devicetoken>"+deviceToken+"</Devicetoken>");
		strXml.append("</Device>");
		Log.d("SplashActivity", "Device:"+strXml);
		Log.d("SplashActivity", "url:"+url);
		params.put("Device", strXml.toString());
		params.put("LoginId", user.getLoginid());
		params.put("Password", user.getPassword());
		params.put("IsSign", "0");
		// The reply is routed back under the "Login" action and handled by loginResult or
		// onErrorResponse.
		RequestHelper.getHelper(this).stringRequest(this,"Login", url, params);
		
		
	}

	/**
	 * 解析登录返回结果
	 * @param result
	 */
	private void loginResult(String result) {
		Log.d("SplashActivity", "login返回值长度:"+(result == null ? 0 : result.length()));
		// isFailed stays true when the root is null, when an exception is thrown, or when an error
		// root cannot be parsed; each of these cases shows the dialog at the end of the method.
		boolean isFailed = true;
		try {
			XMLBase xml = XMLBase.getDefaultHelper();
			Element rootElement = xml.buildRootElement(result);
			if (rootElement != null) {
				// A LoginInfo root carries the user fields plus optional MobileConfig,
				// GlobalConfig, GiftCard and UserAuthInfo sections. The optional ones are stored
				// into preferences or singletons, and then the user is saved and the sync starts.
				if (rootElement.getNodeName().equalsIgnoreCase("LoginInfo")) {
					Node userNode = xml.getChaildNode(rootElement, "User");
					NodeList userAttributes = userNode.getChildNodes();
					String userid    =  xml.getNodeStringValue(userAttributes, "Id");
					String loginid   =  xml.getNodeStringValue(userAttributes, "LoginId");
					String username  =  xml.getNodeStringValue(userAttributes, "Name");
					String password  =  xml.getNodeStringValue(userAttributes, "Password");
					int isTrainer    =  xml.getNodeIntValue(userAttributes, "IsTrainer",0);
					
					// MobileConfig
					Node mobileConfigNode = xml.getChaildNode(rootElement, "MobileConfig");
					int noticeLockRangeTime = xml.getChaildNodeIntValue(mobileConfigNode, "NoticeLockTime", 0);
					String versionMax    =  xml.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineMaxVersion");
					String versionForce  =  xml.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineForcedUpdate");
					String versionUrl    =  xml.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineAndroidUpdateUrl");
					String versionDesc   =  xml.getChaildNodeStringValue(mobileConfigNode, "MobileOnlineAndroidDescription");
					// GlobalConfig
					Node  service_refresh_intervaltime_node = xml.getChaildNode(rootElement, "GlobalConfig");
					if(service_refresh_intervaltime_node!=null){
						String refreshIntervalTime = xml.getChaildNodeStringValue(service_refresh_intervaltime_node, "ServiceRefreshIntervalTime");
						// A non-numeric interval makes parseLong throw; the outer catch then
						// leaves isFailed true.
						new SharePreferenceUtil(this).setLong("refreshIntervalTime", Long.parseLong(refreshIntervalTime));
					}
					// GiftCard
					Node  giftCard_node = xml.getChaildNode(rootElement, "GiftCard");
					if(giftCard_node!=null){
						String giftCardTip  =  xml.getChaildNodeStringValue(giftCard_node, "GiftCardTip");
						String giftCardLink =  xml.getChaildNodeStringValue(giftCard_node, "GiftCardLink");
						GiftCardManager.getInstance().setGiftCardTip(giftCardTip);
						GiftCardManager.getInstance().setGiftCardLink(giftCardLink);
					}
					// UserAuthInfo
					Node userAuthInfoNode = xml.getChaildNode(rootElement, "UserAuthInfo");
					if(userAuthInfoNode!=null){
						int authState = xml.getChaildNodeIntValue(userAuthInfoNode, "AuditState",0);
						String cardNum  =  xml.getChaildNodeStringValue(userAuthInfoNode, "CredentialsNum");
						int cardType = xml.getChaildNodeIntValue(userAuthInfoNode, "CredentialsType",0);
						String authName  =  xml.getChaildNodeStringValue(userAuthInfoNode, "FullName");
						String reason  =  xml.getChaildNodeStringValue(userAuthInfoNode, "Reason");
						String photoPath = xml.getChaildNodeStringValue(userAuthInfoNode, "UserPhotoFilePath");
						String fromPath = xml.getChaildNodeStringValue(userAuthInfoNode, "FilePath");
						// The first and last FilePath children are read as the front and back
						// images.
						String backPath = xml.getLastChaildNodeStringValue(userAuthInfoNode, "FilePath");

						AuthenticationManager authenticationManager = AuthenticationManager.getInstance();
						authenticationManager.setState(authState);
						authenticationManager.setCardNum(cardNum);
						authenticationManager.setType(cardType);
						authenticationManager.setName(authName);
						authenticationManager.setReason(reason);
						authenticationManager.setPhoto(photoPath);
						authenticationManager.setFront(fromPath);
						authenticationManager.setBack(backPath);
					}
					// 保存用户信息
					saveUserAndConfig(userid,loginid, username, password, noticeLockRangeTime, isTrainer);
					init();
					isFailed = false;
				}else {
					// Any other root is treated as an error reply. A parsed error message is
					// toasted and clears isFailed, and the login screen is opened. When no message
					// can be parsed, isFailed stays true and the dialog below is shown as well.
					XMLError error = xml.parseException(rootElement);
					if(error != null){
						Toast.makeText(getBaseContext(), error.getMessage(), 0).show();
						isFailed = false;
					}
					startActivity(new Intent(this, SchoolLoginActivity.class));
					finish();
				}
			}
		}catch(Exception ex){
			Log.e("SplashActivity", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
		if(isFailed){
			new AlertDialog.Builder(this)
			.setTitle(R.string.Error)
			.setMessage(R.string.Error_ServerResponseData)
			.setNeutralButton(R.string.BtnTitile_OK, null)
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// a reply that can't be read leaves the splash for the sign-in screen, as a failed request does
					startActivity(new Intent(SplashActivity.this, SchoolLoginActivity.class));
					finish();
				}
			})
			.create().show();
		}
	}
	/**
	 *  保存用户及其配置
	 */
	protected void saveUserAndConfig(String userid,String loginid,String username,String password,int noticeLockRangeTime,int  isTrainer) {
		// The User constructor takes loginid, password, username and userid in that order.
		// IsTrainer is stored as true only when the value is 1, and NoticeLockTime is stored as
		// text. The toast reports only the saveUser result.
		User user = new User(loginid, password, username, userid, new Date());
		cacheUser(user);
		DALUser dalUser = DALUser.getDefaultOrEmpty();
		ExecResult result = dalUser.saveUser(user);
		dalUser.saveUserConfig(new UserConfig(user.getId(), "NoticeLockTime", String.valueOf(noticeLockRangeTime)));
		dalUser.saveUserConfig(new UserConfig(user.getId(), "IsTrainer", isTrainer==1));	
		if(!result.isSuccess()){
			Toast.makeText(getBaseContext(),result.getErrorMessage(), 0).show();
		}else{
			Toast.makeText(getBaseContext(),getString(R.string.DataLoaded), 0).show();
		}
	}

	/**
	 *  缓存当前登录用户
	 * 	@param user
	 */	
	protected void cacheUser(User user){
		// Uses mSharePreferenceUtil, which initUser creates, so this must not run before initUser.
		// currentUserId is rewritten with the login id, the same key initUser looks up on the next
		// launch. The saved last password is copied from the "currentPassword" preference, not
		// taken from the user argument.
		ContentManagement.getContentManagement().setCurrentUser(user);
		ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserServerId", user.getServerid());
		ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserLoginId", user.getLoginid());
		mSharePreferenceUtil.setString("currentUserId", user.getLoginid());
		ContentManagement.getContentManagement().putDataInSharedPreferences(this, "LastLoginUserPassword", mSharePreferenceUtil.getString("currentPassword", "-1"));
	}

}
