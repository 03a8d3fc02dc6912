/*
 * Shows one news item, looked up by the "newsid" intent extra through DALNews, with its title,
 * publish time, HTML body, attached media views and comments. If the user's archive record is not
 * yet marked read, a read message is first posted to the server while a progress dialog is shown.
 * The network callback then either records the read locally or queues it for later, and in both
 * cases renders the content. Comment display, paging and counts are handed to a CommentDisplayer.
 * Comment-deletion notices arrive through NoticeManager, and onDestroy releases every media child
 * view.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.CommentDisplayer;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsCollectionHandler;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.SupportDataHandler;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.notice.NoticeListener;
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
import com.fenmenix.phoneclassroom.ui.expand.ObservableScrollView;
import com.fenmenix.phoneclassroom.ui.popumenu.PopMenu;
import com.fenmenix.phoneclassroom.ui.popumenu.PopupItem;

import java.util.Date;
import java.util.List;

/**
 * 资讯内容详情
 */
public class NewsContentDetailsActivity extends BaseActivity implements
		NoticeListener, IStringRequestCallBack, PopMenu.OnPopMenuItemClickListener,
		IResourcePlayCallback {
	/**
	 * Data access objects for the news record and its per-user archive, and for the queue of read
	 * messages still to be sent.
	 */
	private DALNews dalNews = DALNews.getDefaultOrEmpty();
	private DALCommon dalCommon = DALCommon.getDefaultOrEmpty();
	/**
	 * Action tag sent with the upload request; onResponse and onErrorResponse compare it, ignoring
	 * case, to route the callback.
	 */
	private static final String Default_Action_UploadReadedMessage = "UploadReadedMessage";
	private ObservableScrollView scrollview;
	/**
	 * Receives one child view per picture, music or movie resource; updateResource,
	 * onResourceStart and onDestroy walk these children by their type.
	 */
	private LinearLayout mainviews;
	private News news;
	private UserNewsArchives userachive;
	private TextView title;
	private TextView time;
	private LinearLayout commentContainer;
	private TextView lbl_commentcount;
	private TextView content;
	/**
	 * Created only when the read message is uploaded; showNewsContent and onDestroy dismiss it if
	 * it is still showing.
	 */
	private ProgressDialog progressDialog;
	private CommentDisplayer commentDisplayer = new CommentDisplayer();
	private Button btn_mycomment;
	private TextView loaderror;
	private Button btn_loadmore;
	private ImageButton btnTitleBack;
	private NewsCollectionHandler newsCollectionHandler;
	private SupportDataHandler supportDataHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_details_news);

		// Paired with removeListener in onDestroy so onAction is not called after the activity is
		// gone.
		NoticeManager.getNoticeManager().addListener(this);
		findViews();
		// findViews must run first, because init and the render steps it triggers write into the
		// views found there.
		init();
	}

	private void findViews() {
		scrollview = (ObservableScrollView) findViewById(R.id.scrollview);
		mainviews = (LinearLayout) this.findViewById(R.id.newscontent_container);
		this.title = (TextView) this.findViewById(R.id.newscontent_lbl_title);
		this.time = (TextView) this.findViewById(R.id.newscontent_lbl_time);
		btnTitleBack = (ImageButton) this.findViewById(R.id.newscontent_btn_back);
		lbl_commentcount = (TextView) findViewById(R.id.newscontent_lbl_commentcount);
		commentContainer = (LinearLayout) findViewById(R.id.comment_container);
		loaderror = (TextView) findViewById(R.id.comment_loaderror);
		this.content = (TextView) this.findViewById(R.id.newscontent_lbl_content);
		btn_mycomment = (Button) findViewById(R.id.btn_mycomment);
		btn_loadmore = (Button) findViewById(R.id.btn_loadmore);
		// Starts hidden; the button is passed to CommentDisplayer in loadComments.
		btn_loadmore.setVisibility(View.GONE);

		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returns the intent the activity was started with, so the caller gets its own extras,
		// such as newsid, back.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Content is rendered here only for news already read; otherwise it waits for the upload
	 * callback. If the news or its archive cannot be loaded, neither path runs and only the
	 * comment scroll setup below happens.
	 */
	public void init() {
		newsCollectionHandler = new NewsCollectionHandler(this,null);
		supportDataHandler = new SupportDataHandler(this);
		Intent intent = getIntent();
		try {
			String newsid = intent.getStringExtra("newsid");
			this.news = dalNews.getNewsById(newsid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A null news throws here; the empty catch leaves userachive null, which skips the branch
		// below.
		try {
			userachive = news.getUserNewsArchives();
		} catch (Exception e) {
		}

		if (news != null && userachive != null) {
			try {
				if (!userachive.isReaded()) {
					uploadReadedMessage();// 未阅读,需要提交阅读状态
				} else {
					showNewsContent();
				}
			} catch (NotInitDALException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs whether or not the news was found.
		commentDisplayer.loadCommentScroll(intent, scrollview);
	}

	/**
	 * Reached either straight from init or after the upload outcome, so it first closes the upload
	 * dialog if it is showing.
	 */
	private void showNewsContent() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			this.title.setText(news.getTitle());
			this.time.setText(String.format(
					"发布时间: %s",
					Tools.getTools().DateToMiddleString(news.getPublishDate())));
			// Html.fromHtml turns the stored markup into styled text.
			this.content.setText(Html.fromHtml(news.getContent()));
			List<Resource> resources = news.getResourceList();
			if (resources != null) {
				// Views are appended in list order; a resource that is not a picture, music or
				// movie adds nothing.
				for (int i = 0; i < resources.size(); i++) {
					Resource r = resources.get(i);
					if (r.isPictureType()) {
						loadImage(r);
					} else if (r.isMusicType()) {
						loadMusic(r);
					} else if (r.isMoviesType()) {
						loadVideo(r);
					}
				}
			}

			loadComments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result arrives later through onResponse or onErrorResponse, tagged with the action
	 * constant.
	 */
	private void uploadReadedMessage() {
		progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait),
				getString(R.string.newscontent_loadcontent));
		ServerDataHandler.newInstance(this).requestUploadReadMessageAPI(this,
				Default_Action_UploadReadedMessage, news);
	}

	/**
	 * On a success reply, marks the archive read with the current time, raises the read count by
	 * one and saves both records. A failure reply or a parse exception queues the message instead.
	 * The content is shown in every case.
	 */
	private void processUploadReadMessageResponse(String data) {
		ServerDataHandler handler = ServerDataHandler.newInstance(this);
		try {

			if (handler.parseUploadReadMessageResponse(data).isSuccess()) {
				userachive.setIsRead(1l);
				userachive.setReadTime(new Date());
				dalNews.saveUserNewsArchives(userachive);
				news.setReadCount(news.getReadCount() + 1);// 阅读数加1
				dalNews.saveNews(news);
				// Sends -1 to listeners of the unread-count action, one fewer unread item.
				NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_AddUnReadNewsCount, -1);
			} else {
				saveWaitSendReadMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.getHelper()
					.log(String
							.format("处理提交新闻已读消息返回值出现错误:[news:%s].Error:%s.", news.getTitle(),
									e.getMessage()));
			saveWaitSendReadMessage();
		}
		showNewsContent();
	}

	/**
	 * A network error takes the same route as a failed reply: queue the message, then render.
	 */
	private void uploadReadMessageError(Exception e) {
		saveWaitSendReadMessage();
		showNewsContent();
	}

	/**
	 * Stores the news id for a later retry and shows a toast saying the server could not be
	 * reached.
	 */
	private void saveWaitSendReadMessage() {
		WaitSendReadMessage message = new WaitSendReadMessage(news.getId());
		dalCommon.saveWaitSendReadMessage(message);

		Toast.makeText(getBaseContext(), R.string.newscontent_notconnectserver,
				Toast.LENGTH_SHORT).show();
	}

	private void loadComments() {
		commentDisplayer.loadComments(this, news, commentContainer,
				lbl_commentcount, loaderror, btn_loadmore);
	}

	@Override
	public void onAction(int action, Object eventData) {
		switch (action) {
		case NoticeManager.Action_Delete_Comment:// 评论已删除
			// The button's current label picks the flag passed to the count update: false when it
			// reads the all-comments text, true otherwise.
			if ("全部评论".equals(btn_mycomment.getText().toString())) {
				commentDisplayer.redisplayCommentCountForDelete(false);
			} else {
				commentDisplayer.redisplayCommentCountForDelete(true);
			}
			break;
		}
	}

	@Override
	public void onResponse(String action, String response) {
		if (action.equalsIgnoreCase(Default_Action_UploadReadedMessage)) {
			processUploadReadMessageResponse(response);
		}
	}

	@Override
	public void onErrorResponse(String action, VolleyError error) {
		if (action.equalsIgnoreCase(Default_Action_UploadReadedMessage)) {
			this.uploadReadMessageError(error);
		}
	}

	/**
	 * Logs the news id with the error message and makes the load-error label visible.
	 */
	private void loadCommentsError(Exception error) {
		Log.getHelper().log(
				"加载评论列表出错,newsid:[" + news.getId() + "];error:"
						+ error.getMessage());
		loaderror.setVisibility(View.VISIBLE);
	}

	/*
	 * 资源更新
	 */
	private void updateResource(Intent data) {
		// The "isFromVideoActivity" extra carries a resource id, and the default of -1 means there
		// is nothing to refresh. With an id of 12, only VideoImageButton children whose
		// getResourceId() is 12 reload their image.
		try {
			long resouId;
			resouId = data.getLongExtra("isFromVideoActivity", -1);
			if (resouId > -1) {
				int count = mainviews.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = mainviews.getChildAt(i);
					if (v instanceof VideoImageButton) {
						VideoImageButton item = (VideoImageButton) v;
						if (item.getResourceId() == resouId) {
							item.loadVideoImage();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadMusic(Resource resource) {
		MusicPlayerView musicView = new MusicPlayerView(this);
		View view = musicView.loadResource(resource, news);
		mainviews.addView(view);
	}

	private void loadVideo(Resource resource) {
		VideoImageButton videoView = new VideoImageButton(this);
		View view = videoView.showResource(resource, news, this);
		mainviews.addView(view);
	}

	// 加载图片
	private void loadImage(Resource resource) {
		NewsImageButton imageButton = new NewsImageButton(this);
		View view = imageButton.showResource(resource, news);
		mainviews.addView(view);
	}

	/**
	 * Dispatches on view id. The publish-comment screen is opened with request code 99, which
	 * onActivityResult uses to reload comments.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			NavigationController.getController().toPublishCommentActivity(this,
					news.getId(), 1, 99);
			break;
		case R.id.btn_mycomment:
			changeCommentType();
			break;
		case R.id.img_tab_more:
			showPopuptMenu(v);
			break;
		}
	}

	@Override
	public void onItemClick(int position, PopupItem item) {
		// Support is toggled by sending the opposite of the archive's current flag: an already
		// supported item sends false.
		if (item.getType() == PopupItem.PopupItemType.Collection) {
			newsCollectionHandler.collectionNews(news);
		}else if(item.getType() == PopupItem.PopupItemType.Support){
			UserNewsArchives archive = dalNews.getUserNewsArchivesByNewsId(news.getId());
			supportDataHandler.requestSupportAPI(null, news.getId(),!archive.isSupport());
		}
	}

	private void showPopuptMenu(View v) {
		// The popup is twice the anchor's width and wraps its content in height.
		PopMenu popuMenu = PopMenu.createCommonPopMenu(this,
				this, v.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT,
				news);
		popuMenu.showAsDropDown(v);
	}

	private void changeCommentType() {
		// A returned 0 sets the newscontent_allcomment label and any other value sets
		// newscontent_mycomment; the view then scrolls to the comments.
		int type = commentDisplayer.changeCommentType();
		if (type == 0) {
			btn_mycomment.setText(R.string.newscontent_allcomment);
		} else {
			btn_mycomment.setText(R.string.newscontent_mycomment);
		}
		commentDisplayer.scrollToComments();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. For 99 the news is re-read from DALNews before reloading
		// comments, so changed data is used; 97 hands the result intent to updateResource.
		switch (requestCode) {
		case 99:// 发表评论后重新加载评论
			news = dalNews.getNewsById(news.getId());
			this.loadComments();
			break;
		case 97:
			updateResource(data);
			break;
		}

	}

	@Override
	public void onResourceStart(long type) {
		// Type 4 is commented as audio. Every music view still playing is stopped first, so it
		// does not overlap the one starting.
		if (type == 4L) {// 播放音频
			int count = this.mainviews.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mainviews.getChildAt(i);
				if (v instanceof MusicPlayerView) {
					MusicPlayerView item = (MusicPlayerView) v;
					if (item.isPlaying()) {
						item.stop();
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener and closes the dialog. Each music, image and video child then
		// releases its resources before all children are removed; any other view is only removed.
		NoticeManager.getNoticeManager().removeListener(this);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (mainviews != null) {
			int count = mainviews.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mainviews.getChildAt(i);
				if (v instanceof MusicPlayerView) {
					MusicPlayerView item = (MusicPlayerView) v;
					item.closeAndRecycle();
				} else if (v instanceof NewsImageButton) {
					NewsImageButton image = (NewsImageButton) v;
					image.recycle();
				} else if (v instanceof VideoImageButton) {
					VideoImageButton videoButton = (VideoImageButton) v;
					videoButton.recycle();
				}
			}
			mainviews.removeAllViews();
		}
		super.onDestroy();
		// Asks the runtime for a collection after the media views are released.
		System.gc();
	}
}
