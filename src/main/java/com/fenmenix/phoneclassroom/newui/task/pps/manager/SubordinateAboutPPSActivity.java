/*
 * Shows the current user's subordinates for one task category and opens a subordinate's tasks on
 * tap. onCreate reads the category from the launching intent and builds the list. loadDataFromNet
 * then fetches the subordinates as XML on an IO thread. parserXml turns that XML into Subordinate
 * objects, which are saved through DALSubordinate, and the adapter is refilled from that store on
 * the main thread. The mLoaded flag and the CompositeDisposable together decide whether onResume
 * fetches again after onPause has cancelled a pending request.
 */
package com.fenmenix.phoneclassroom.newui.task.pps.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.SubordinateListAboutPPSAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.dao.DALSubordinate;
import com.fenmenix.phoneclassroom.model.Subordinate;
import com.fenmenix.phoneclassroom.model.TaskCategory;
import com.fenmenix.phoneclassroom.net.retrofit.NetHelper;
import com.fenmenix.phoneclassroom.utils.TipHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SubordinateAboutPPSActivity extends BaseActivity {
	private SubordinateListAboutPPSAdapter mAdapter;
	private CompositeDisposable mCompositeDisposable;
	private TaskCategory mTaskCategory;
	private TipHelper mTipHelper;
	/**
	 * Set on the first response, whether it holds entries or not; after that onResume no longer
	 * refetches.
	 */
	private boolean mLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pps_subordinate);
		Toolbar mToolbar = findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The category id is later sent with the request, stamped on each parsed Subordinate and
		// used to query the store.
		mTaskCategory = (TaskCategory) getIntent().getSerializableExtra("TASK_CATEGORY");
		if(mTaskCategory != null){
			TextView mTextView = findViewById(R.id.tv_title);
			mTextView.setText(mTaskCategory.getName());
		}

		initViews();
		initData();
	}

	private void initViews() {
		mCompositeDisposable = new CompositeDisposable();

		RecyclerView mSubordinateListRecyclerView = findViewById(R.id.rv_subordinate);
		mSubordinateListRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
		// The helper is driven from the request callbacks through onLoading, onDone, onEmpty and
		// onERROR.
		mTipHelper = new TipHelper(mSubordinateListRecyclerView);
		mTipHelper.setEmptyDescribe("暂无下属列表");
		mAdapter = new SubordinateListAboutPPSAdapter(getApplicationContext());
		mSubordinateListRecyclerView.setAdapter(mAdapter);

		mAdapter.setOnItemClickListener(new SubordinateListAboutPPSAdapter.OnItemClikListener() {
			@Override
			public void onItemClick(Subordinate item) {
				readGo(item);
			}
		});
	}

	private void initData() {
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		String userId = ContentManagement.getContentManagement().getCurrentUser().getServerid();
		NetHelper netHelper = NetHelper.getInstance(getApplicationContext());
		mTipHelper.onLoading();
		// The request runs on an IO thread and its callbacks on the main thread, so the store
		// write and adapter update in onNext happen on the UI thread. Adding it to
		// mCompositeDisposable lets onPause cancel it.
		mCompositeDisposable.add(netHelper.getApiWrapper().getMineSubordinates(userId, mTaskCategory.getId())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeWith(new DisposableSubscriber<String>() {
				@Override
				public void onNext(String s) {
					mLoaded = true;
					List<Subordinate> subordinateList = parserXml(s);
					// A null or empty parse result shows the empty tip and skips saving.
					if (subordinateList != null && subordinateList.size() > 0) {
						DALSubordinate.getInstence(getApplicationContext()).saveSubordinate(subordinateList);
						mTipHelper.onDone();
					} else {
						mTipHelper.onEmpty();
					}
					// In both branches the adapter takes the stored list for this category, not
					// the list just parsed.
					mAdapter.afterClearToAdd(
						DALSubordinate.getInstence(getApplicationContext()).getSubordinateList(mTaskCategory.getId())
					);
				}

				@Override
				public void onError(Throwable t) {
					Logger.e(t, "获取下属列表失败");
					mTipHelper.onERROR();
				}

				@Override
				public void onComplete() { }
			}));
	}

	/**
	 * Walks the pull-parser events once. START_DOCUMENT creates the result list. Each Subordinate
	 * start tag begins a new object carrying the current category id, child tags fill its fields,
	 * and the matching end tag appends it. The method returns null only if the parser cannot be
	 * created or given its input. A later XML or IO error returns the entries collected so far.
	 */
	private List<Subordinate> parserXml(String xml) {
		Logger.xml(xml);
		List<Subordinate> subordinateList = null;
		Subordinate subordinate = null;
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				// getName is null for document and text events, so those events match no tag
				// below.
				String tagName = parser.getName();
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						subordinateList = new ArrayList<>();
						break;
					case XmlPullParser.START_TAG:
						if(TextUtils.equals(tagName, "Subordinate")){
							subordinate = new Subordinate();
							subordinate.setCategoryId(mTaskCategory.getId());
						} else if(TextUtils.equals(tagName, "UserId")){
							// nextText leaves the parser on the field's end tag, so the next() at
							// the bottom of the loop moves past it. Only the Subordinate end tag
							// reaches the END_TAG case.
							subordinate.setUserId(parser.nextText());
						} else if(TextUtils.equals(tagName, "UserName")){
							subordinate.setUserName(parser.nextText());
						} else if(TextUtils.equals(tagName, "UserImg")) {
							subordinate.setUserImg(parser.nextText());
						} else if(TextUtils.equals(tagName, "Gender")) {
							subordinate.setGender(parser.nextText());
						} else if(TextUtils.equals(tagName, "TaskCount")) {
							String taskCountStr = parser.nextText();
							// Blank count text becomes 0: an empty TaskCount gives 0, and "5"
							// gives 5.
							int taskCount = TextUtils.isEmpty(taskCountStr) ? 0 : Integer.parseInt(taskCountStr);
							subordinate.setTaskCount(taskCount);
						} else if(TextUtils.equals(tagName, "UnfinishedTaskCount")) {
							String unFinishedTaskCountStr = parser.nextText();
							int unFinishedTaskCount = TextUtils.isEmpty(unFinishedTaskCountStr) ? 0 : Integer.parseInt(unFinishedTaskCountStr);
							subordinate.setUnFinishedTaskCount(unFinishedTaskCount);
						}
						break;
					case XmlPullParser.END_TAG:
						if(TextUtils.equals(tagName, "Subordinate")){
							subordinateList.add(subordinate);
							subordinate = null;
						}
						break;
				}

				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return subordinateList;
	}

	private void readGo(Subordinate item) {
		// Reuses the launching intent, so all of its extras, including TASK_CATEGORY, go on to
		// ManagerTaskActivity together with the chosen subordinate.
		Intent intent = getIntent();
		intent.setClass(this, ManagerTaskActivity.class);
		intent.putExtra("SUBORDINATE", item);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches only when no response has arrived and no request is pending. After onPause
		// clears the container its size is 0, so a request cancelled by leaving the screen is
		// retried on return.
		if(!mLoaded && mCompositeDisposable != null && mCompositeDisposable.size() == 0){
			loadDataFromNet();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// clear disposes the pending requests but keeps the container usable for later add calls,
		// which dispose would not.
		if(mCompositeDisposable != null && !mCompositeDisposable.isDisposed()){
			mCompositeDisposable.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
