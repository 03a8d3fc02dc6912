/*
 * A screen that plays a video resource named by a string "resourceid" extra. A local file from
 * FileManager is played at once when it already exists. Otherwise the resource URL is looked up in
 * DALNews and downloaded. The download listener posts start, progress, finish and error messages
 * to mHandler, which updates the progress bar and status text and starts playback once the file is
 * done. Leaving the screen, by back or by destroy, stops the downloader. Back hands resourceid to
 * BaseActivity's onBackPressed(Intent).
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.common.file.FileManager.ResourceFileDownloadListener;
import com.fenmenix.phoneclassroom.common.file.NotFoundSDCardException;
import com.fenmenix.phoneclassroom.common.network.DownloadHelper;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Resource;

import java.io.File;

public class VideoActivity extends BaseActivity {
	// #region [UI控件、内部变量及相关初始化]
	private VideoView videoView;
	private ProgressBar cacheProgressBar; // 进度条
	private TextView cachetxt; // 状态提示

	/**
	 * Non-null only while a download was started by initVideo; checked before stopping in
	 * onDestroy and onBackPressed.
	 */
	private DownloadHelper.HttpDownloader httpDownloader;

	/**
	 * Stays -1 when the extra is missing or not a number, which initVideo treats as no resource.
	 */
	private long resourceid = -1; // 视频标识
	/**
	 * Only the value 2 changes behaviour: startVideo keeps the status text visible for it.
	 */
	private int resourceType = -1; // 资源类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		findViews();
		initVideo();
	}

	private void findViews() {

		videoView = (VideoView) findViewById(R.id.videoview);
		cacheProgressBar = (ProgressBar) findViewById(R.id.videoview_progressBar);
		cachetxt = (TextView) findViewById(R.id.videoview_cachetxt);
	}

	// #endregion

	private void readParameters() {
		Intent intent = getIntent();

		try {
			// Both extras are sent as strings; a missing extra makes parseLong throw
			// NumberFormatException, which leaves the default.
			resourceid = Long.parseLong(intent.getStringExtra("resourceid"));
		} catch (Exception ex) {
			Log.getHelper().log("VideoActivity: \ufffd\ufffd\u0221resourceid\u02a7\ufffd\ufffd.");
			ex.printStackTrace();
		}

		try {
			resourceType = Integer.parseInt(intent
					.getStringExtra("resourcetype"));
		} catch (Exception ex) {
			Log.getHelper().log("VideoActivity: \ufffd\ufffd\u0221resourcetype\u02a7\ufffd\ufffd.");
			ex.printStackTrace();
		}
	}

	private void initVideo() {
		readParameters();

		// Zero or negative ids, including the -1 default, are rejected before any file lookup.
		if (resourceid <= 0) {
			showBackErrorDialog(R.string.video_dont_load_resource);
			return;
		}

		FileManager manager = FileManager.getFileManager();
		try {
			// Throws NotFoundSDCardException when no external storage is present, which is caught
			// below.
			File videoFile = manager.getFileResource(resourceid);
			if (!videoFile.exists()) {
				Resource resource = DALNews.getDefaultOrEmpty().getResourceById(
						resourceid);
				if (resource != null) {
					String url = resource.getUrl();
					// The listener is given the target file and mHandler, so progress and
					// completion come back as messages on the UI thread.
					httpDownloader = DownloadHelper
							.getHelper()
							.download(url,
									manager.newFileDownloadListener(videoFile,
											mHandler, resource.getId()));
				} else {
					showBackErrorDialog(R.string.video_dont_load_resource);
				}
			} else {
				startVideo(videoFile);
			}
		} catch (NotFoundSDCardException e) {
			e.printStackTrace();
			showBackErrorDialog(R.string.NotFoundExternalStorageState);
		}
	}

	// 显示视频加载失败，返回之前界面提示
	private void showBackErrorDialog(int messageid) {
		// Used for every failure path; confirming the dialog leaves the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
		builder.setTitle(R.string.Error);
		builder.setMessage(messageid);
		builder.setPositiveButton(R.string.BtnTitile_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
		builder.show();
	}

	private void startVideo(File videoFile) {
		cacheProgressBar.setVisibility(View.GONE);

		// Type 2 keeps a status line visible during playback; every other type hides it.
		if (this.resourceType == 2) {
			this.cachetxt.setText("\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd...");
		} else {
			this.cachetxt.setVisibility(View.GONE);
		}

		final MediaController controller = new MediaController(this);
		videoView.setMediaController(controller);

		videoView.setVideoPath(videoFile.getPath());
		videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// A timeout of 0 keeps the controller visible until hide is called.
						controller.show(0);
					}
				});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Playback finishing leaves the screen by the same path as the back key.
				onBackPressed();
			}
		});
		videoView.start();
	}

	/**
	 * A field initializer, so it exists before onCreate calls initVideo. The Activity is built on
	 * the main thread, so messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ResourceFileDownloadListener.Handler_Action_DownloadStart:
				// arg1 of the start message sets the bar maximum; later progress messages give the
				// position.
				cacheProgressBar.setMax(msg.arg1);
				cachetxt.setText("\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
				break;
			case ResourceFileDownloadListener.Handler_Action_UpdateProgress:
				cacheProgressBar.setProgress(msg.arg1);
				// arg1 is shown with a percent sign, so the listener sends progress as a
				// percentage here.
				cachetxt.setText("\ufffd\ufffd\u0534\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:" + msg.arg1 + "%...");
				break;
			case ResourceFileDownloadListener.Handler_Action_DownloadFinish:
				cacheProgressBar.setProgress(msg.arg1);
				cachetxt.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\u05fc\ufffd\ufffd\ufffd\ufffd\u02bc.");
				try {
					// The finished file comes in msg.obj; a bad cast or playback error is caught
					// so the handler keeps running.
					File videoFile = (File) msg.obj;
					startVideo(videoFile);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// On error only the text changes; the bar and any partial download stay as they were.
			case ResourceFileDownloadListener.Handler_Action_DownloadError:
				cachetxt.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\u05b9\ufffd\ufffd\ufffd\ufffd.\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd.");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		if (httpDownloader != null) {
			httpDownloader.stopDownload();
		}
		// Drops pending download messages so none reach views after the Activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Errors while stopping the download or playback are ignored, so leaving the screen always
		// goes ahead.
		try {
			if (httpDownloader != null) {
				httpDownloader.stopDownload();
			}
			videoView.stopPlayback();
		} catch (Exception e) {

		}

		Intent intent = new Intent();
		// The extra carries the resource id as a long, or -1 when none was read.
		intent.putExtra("isFromVideoActivity", resourceid);
		super.onBackPressed(intent);
	}
}
