/*
 * Displays a question-and-answer list fed by the player's QA callbacks. Incoming messages go into
 * a static pending list, and a background thread drains that list at most once per
 * NEW_QA_DELAY_TIME ms into the QaMsgQueue singleton. The thread then posts handler messages that
 * redraw the adapter on the handler's thread. An "only mine" checkbox switches the adapter between
 * the queue's current page and a list filtered by the current user's id. Pull-to-refresh and
 * load-more run on ThreadPool and report back through the same handler, with bRefreshing allowing
 * one such request at a time. initView must run before setModuleHandle, and release stops the
 * drain thread.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.chat.QaMsgQueue;
import com.gensee.entity.QAMsg;
import com.gensee.entity.UserInfo;
import com.gensee.player.IPlayerModule;
import com.gensee.player.IPlayerQA;
import com.gensee.player.OnQaListener;
import com.gensee.utils.DateUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 回放问答视图 包含xlistview
 */
public abstract class MyQaView extends GsAbsView implements XListView.IXListViewListener, AbsListView.OnScrollListener, OnQaListener, CompoundButton.OnCheckedChangeListener {
	protected static final int NEW_QA_LAST_MSG = 20003;
	/**
	 * Minimum gap in milliseconds between two drains of the pending list in handleMsg.
	 */
	private final static int NEW_QA_DELAY_TIME = 1000;
	/**
	 * Current user's messages, shown while the checkbox is checked; it is rebuilt from the queue
	 * or appended to by handler cases and posted runnables.
	 */
	List<QAMsg> selfList = new ArrayList<QAMsg>();
	/**
	 * Time in milliseconds of the last drain pass; it starts at 0, so the first handleMsg call
	 * always drains or waits.
	 */
	private long nStartTime = 0;
	/**
	 * xlistview
	 */
	private XListView mXListView = null;
	/**
	 * send button
	 */
	private View mBtnSend = null;
	/**
	 * input edit
	 */
	private EditText mEditContent = null;
	/**
	 * qa adapter
	 */
	private AbsQaAdapter adapter;
	/**
	 * qa handle
	 */
	private IPlayerQA mQaHandle;
	/**
	 * whether publisher banned all students
	 */
	private boolean isRoomMute;
	/**
	 * whether publisher banned one student
	 */
	private boolean isMute;
	/**
	 * 只看自己
	 */
	private CheckBox mCbQuerySelf;
	/**
	 * Bundle key for the boolean that QaMsgQueue.getMsgList returns; updateXListViewUi hides the
	 * load-more footer when it is true.
	 */
	private static final String QALATEST = "QALATEST";
	private static final int NEW_QA_MSG = 20000;
	private static final int QA_CANCEL_PUB = 20001;
	private static final int NEW_QA_SELF_MSG = 20002;
	private static final int NEW_QA_REFRESH = 20004;
	private static final int NEW_QA_LOADMORE = 20005;
	/**
	 * Set on the calling thread before a refresh or load-more task is queued, and cleared when the
	 * handler applies that task's result, so a second pull in between is dropped.
	 */
	private boolean bRefreshing = false;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the view, and every case below runs there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				// Skipped in "only mine" mode, where NEW_QA_SELF_MSG updates the list instead, and
				// also skipped when the queue flag is false, leaving the list unchanged.
				case NEW_QA_MSG:
					Bundle bundle = msg.getData();
					boolean bLatest = bundle.getBoolean(QALATEST);
					GenseeLog.d("GSQaView refresh NEW_QA_MSG bLatestNewMsg = " + bLatest);

					if (mCbQuerySelf.isChecked()) {
						break;
					}
					if (false == bLatest) {
						break;
					}
					if (adapter != null) {
						adapter.notifyData((List<QAMsg>) msg.obj);
					}
					updateXListViewUi(bLatest);
					break;
				// Removes the cancelled question from the queue. The full list is redrawn only if
				// that removal succeeded, while the own list is rebuilt from the queue whenever
				// the checkbox is checked.
				case QA_CANCEL_PUB:
					String willCancelId = (String) msg.obj;
					boolean isCancelRight = QaMsgQueue.getIns().cancelQaMsg(willCancelId);
					if (isCancelRight) {
						if (false == mCbQuerySelf.isChecked()) {
							updateData();
						}
					}

					if (adapter != null && mCbQuerySelf.isChecked()) {
						selfList.clear();
						selfList.addAll(QaMsgQueue.getIns().queryQaMsgsByOwnerId(getUserId()));
						adapter.notifyData(selfList);
					}
					break;
				// Appends only batch entries whose owner id equals the current user's. A null
				// batch returns early, so super.handleMessage is not reached.
				case NEW_QA_SELF_MSG:
					List<QAMsg> qaMsgSelfList = (List<QAMsg>) msg.obj;
					if (null == qaMsgSelfList) {
						return;
					}

					if (mCbQuerySelf.isChecked()) {
						for (QAMsg newMsg : qaMsgSelfList) {
							if (newMsg.getQuestOwnerId() == getUserId()) {
								selfList.add(newMsg);
							}
						}

						if (null != adapter) {
							adapter.notifyData(selfList);
						}
					}
					break;
				// Result of onRefresh: sets the footer state, shows the page or the own list,
				// stops the header animation and stamps the time, then allows the next pull.
				case NEW_QA_REFRESH:
					Bundle bundle1 = msg.getData();
					boolean bLatest1 = bundle1.getBoolean(QALATEST);
					GenseeLog.d("GSQaView refresh NEW_QA_REFRESH bLatest1 = " + bLatest1);
					updateXListViewUi(bLatest1);
					showList((List<QAMsg>) msg.obj);
					onLvReLoad();
					bRefreshing = false;
					break;
				// Result of onLoadMore: stops the footer animation before showing the list and
				// setting the footer state, then allows the next pull.
				case NEW_QA_LOADMORE:
					mXListView.stopLoadMore();
					showList((List<QAMsg>) msg.obj);
					Bundle bundle2 = msg.getData();
					boolean bLatest2 = bundle2.getBoolean(QALATEST);
					GenseeLog.d("GSQaView refresh NEW_QA_LOADMORE bLatest = " + bLatest2);
					updateXListViewUi(bLatest2);
					bRefreshing = false;
					break;
			}
			super.handleMessage(msg);
		}

		;

	};
	/**
	 * Pending messages not yet moved into QaMsgQueue. It is static, so every instance of this view
	 * shares it, and release on any instance clears it.
	 */
	private static List<QAMsg> qaMsgList = new ArrayList<QAMsg>();
	private Thread qaMsgThread = null;
	/**
	 * True while a drain thread should keep looping; release sets it false, and addMsg starts a
	 * new thread when it is false.
	 */
	private AtomicBoolean bRunning = new AtomicBoolean(false);
	/**
	 * Monitor the drain thread waits on when the pending list is empty; addMsg notifies it after
	 * each append.
	 */
	private Object object = new Object();

	/**
	 * Returns 0 when there is no QA handle or no self info, so owner checks then match only
	 * messages with owner id 0.
	 */
	private long getUserId() {
		UserInfo userInfo = mQaHandle == null ? null : mQaHandle.getSelfInfo();
		return null == userInfo ? 0 : userInfo.getUserId();
	}

	/**
	 * In "only mine" mode the passed list is ignored, and the own list is re-queried from the
	 * queue instead.
	 */
	private void showList(List<QAMsg> fullList) {
		if (null == adapter) {
			return;
		}
		if (mCbQuerySelf.isChecked()) {
			selfList.clear();
			selfList.addAll(QaMsgQueue.getIns().queryQaMsgsByOwnerId(getUserId()));
			adapter.notifyData(selfList);
		} else {
			adapter.notifyData(fullList);
		}
	}

	/**
	 * Reads the queue's current page into a new list and applies it with its footer state; it
	 * needs adapter and mXListView, so initView must have run first.
	 */
	public void updateData() {

		List<QAMsg> msgList = new ArrayList<QAMsg>();
		boolean bIsEnd = QaMsgQueue.getIns().getMsgList(msgList);
		updateXListViewUi(bIsEnd);
		adapter.notifyData(msgList);
	}

	/**
	 * 更新界面footView
	 *
	 * @param bLatestMsg
	 */
	private void updateXListViewUi(boolean bLatestMsg) {
		if (!bLatestMsg) {
			mXListView.addFootView();
			mXListView.setPullLoadEnable(true);
		} else {
			unEnableFootView();
		}

	}

	private void unEnableFootView() {
		mXListView.removeFootView();
		mXListView.setPullLoadEnable(false);
	}

	public MyQaView(Context context) {
		this(context, null);
	}

	public MyQaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyQaView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		mBtnSend = root.findViewById(getQaSendBtnId());
		mXListView = (XListView) root.findViewById(getQaListViewId());
		mEditContent = (EditText) root.findViewById(getQaEditId());
		mCbQuerySelf = (CheckBox) root.findViewById(getLimitSelfQaId());

		mXListView.setOnScrollListener(this);
		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(false);
		mXListView.setHeaderDividersEnabled(false);
		mXListView.setFooterDividersEnabled(false);
		adapter = getQaAdapter(getContext());
		mXListView.setAdapter(adapter);
		mCbQuerySelf.setOnCheckedChangeListener(this);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void setModuleHandle(IPlayerModule handle) {
		mQaHandle = (IPlayerQA) handle;
		updateData();
	}

	@Override
	public void onQaMute(boolean isMute) {
		this.isMute = isMute;
		qaEnable();
	}

	@Override
	public void onRoomMute(final boolean isRoomMute) {
		this.isRoomMute = isRoomMute;

		qaEnable();
	}

	/**
	 * Posts the change so it runs on the view's UI thread. Send and edit are enabled only when
	 * neither mute flag is set, and any draft text is cleared on every mute change.
	 */
	protected void qaEnable() {
		post(new Runnable() {
			@Override
			public void run() {
				mBtnSend.setEnabled(!isMute && !isRoomMute);
				mEditContent.setEnabled(!isMute && !isRoomMute);
				mEditContent.setText("");
			}
		});
	};

	@Override
	public void onQa(String questId, String question, String questOwnerName, String answerId, String answer, String answerOwner, int questTimestamp, int answerTimestamp, long questOwnerId, boolean isCancel) {
		addMsg(questId, question, questOwnerName, answerId, answer, answerOwner, questTimestamp, answerTimestamp, questOwnerId, isCancel);
	}

	/**
	 * A cancel drops matching pending entries first, so a later drain cannot re-add them, then
	 * asks the handler to remove the id from the queue. Any other callback becomes a QAMsg stamped
	 * with the local receipt time.
	 */
	public void addMsg(String questId, String question, String questOwnerName, String answerId, String answer, String answerOwner, int questTimestamp, int answerTimestamp, long questOwnerId, boolean isCancel) {
		if (isCancel) {
			removePendingMsg(questId);
			myHandler.sendMessage(myHandler.obtainMessage(QA_CANCEL_PUB, questId));
		} else {
			QAMsg msg = new QAMsg("qa");
			msg.setAnswer(answer);
			msg.setAnswerId(answerId);
			msg.setAnswerOwner(answerOwner);
			msg.setAnswerTimestamp(answerTimestamp);
			msg.setQuestId(questId);
			msg.setQuestion(question);
			msg.setQuestOwnerId(questOwnerId);
			msg.setQuestOwnerName(questOwnerName);
			msg.setQuestTimgstamp(questTimestamp);
			msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
			addMsg(msg);
		}

	}

	private void hideSoftKeyBoarder() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditContent.getWindowToken(), 0);
	}

	/**
	 * Appends to the pending list, starts a new drain thread if there is none or the last one was
	 * stopped, then wakes a thread waiting on an empty list.
	 */
	public void addMsg(QAMsg msg) {
		addQaMsg(msg);
		if (null == qaMsgThread || !bRunning.get()) {
			bRunning.set(true);
			qaMsgThread = new QaMsgThread();
			qaMsgThread.start();
		}

		synchronized (object) {
			object.notifyAll();
		}
	}

	private class QaMsgThread extends Thread {
		@Override
		public void run() {
			while (bRunning.get()) {
				handleMsg();
			}
		}
	}

	private synchronized void addQaMsg(QAMsg msg) {
		qaMsgList.add(msg);
	}

	/**
	 * Walks backwards so that removing index i does not shift an unvisited match. For example,
	 * with matches at 2 and 3, index 3 is removed first and 2 stays in place.
	 */
	private synchronized void removePendingMsg(String questId) {
		for (int i = qaMsgList.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(questId, qaMsgList.get(i).getQuestId())) {
				qaMsgList.remove(i);
			}
		}
	}

	/**
	 * Drains when at least 1000 ms have passed since the last pass, otherwise sleeps 10 ms and
	 * returns. For example, after a pass at 5000 ms, a message arriving at 5300 ms is taken on the
	 * first loop at or after 6000 ms. With an empty list the thread waits until addMsg notifies
	 * it, or until release interrupts it, after which the loop sees bRunning false and ends.
	 */
	private void handleMsg() {
		long nCurr = Calendar.getInstance().getTimeInMillis();
		if (nCurr - nStartTime >= NEW_QA_DELAY_TIME) {
			nStartTime = nCurr;

			List<QAMsg> newQaMsgList = null;
			synchronized (object) {
				int nCount = qaMsgList.size();
				GenseeLog.d("GSQaView", "handleMsg qa nCount = " + nCount);
				if (nCount > 0) {
					newQaMsgList = getAndClearMsgs();
				} else {
					try {
						object.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Runs on the drain thread. In own mode the raw batch goes to the handler for
			// filtering; otherwise refreshMsg reads the queue page here and posts NEW_QA_MSG.
			if (null != newQaMsgList && newQaMsgList.size() > 0) {
				QaMsgQueue.getIns().addQaMsgList(newQaMsgList);

				if (mCbQuerySelf.isChecked()) {
					myHandler.sendMessage(myHandler.obtainMessage(NEW_QA_SELF_MSG, newQaMsgList));
				} else {
					// 更新UI.
					refreshMsg(NEW_QA_MSG);
				}
			}
		} else {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a copy and empties the pending list, so the caller works on a snapshot.
	 */
	private synchronized List<QAMsg> getAndClearMsgs() {
		List<QAMsg> newQaMsgList = new ArrayList<QAMsg>(qaMsgList);
		qaMsgList.clear();
		return newQaMsgList;
	}

	/**
	 * Runs on the calling worker thread: it reads the queue page and its flag there and posts
	 * both, under msgId, to the handler.
	 */
	private void refreshMsg(int msgId) {
		List<QAMsg> msgList = new ArrayList<QAMsg>();
		boolean bLatestMsg = QaMsgQueue.getIns().getMsgList(msgList);
		Message msg = new Message();
		msg.obj = msgList;
		msg.what = msgId;

		Bundle bundle = new Bundle();
		bundle.putBoolean(QALATEST, bLatestMsg);
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (null == mQaHandle) {
			return;
		}

		if (isChecked) {
			final UserInfo userInfo = mQaHandle.getSelfInfo();
			if (userInfo != null) {
				mXListView.setPullRefreshEnable(true);
				mXListView.setPullLoadEnable(true);
				ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						final List<QAMsg> ownList = QaMsgQueue.getIns().queryQaMsgsByOwnerId(userInfo.getUserId());
						post(new Runnable() {
							@Override
							public void run() {
								if (!mCbQuerySelf.isChecked()) {
									return;
								}
								selfList.clear();
								selfList.addAll(ownList);
								if (adapter != null) {
									adapter.notifyData(selfList);
								}
							}
						});
					}
				});
			}
		} else {
			selfList.clear();
			mXListView.setPullRefreshEnable(true);
			mXListView.setPullLoadEnable(true);
			updateData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == getQaSendBtnId()) {
			if (isMute || isRoomMute) {
				return;
			}

			String content = mEditContent.getText().toString();
			if ("".equals(content)) {
				GenseeLog.w("question content is empty");
				return;
			}
			mEditContent.setText("");
			hideSoftKeyBoarder();
			if (null != mQaHandle) {
				String randomId = UUID.randomUUID().toString();
				mQaHandle.question(randomId, content);
			} else {
				GenseeLog.w("mQaHandle is null");
			}
		}

	}

	@Override
	public void onRefresh() {
		GenseeLog.i("gsqaview onRefresh");
		if (bRefreshing) {
			onLvReLoad();
			return;
		}
		bRefreshing = true;
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				QaMsgQueue.getIns().onMessageFresh();
				refreshMsg(NEW_QA_REFRESH);
			}
		});
	}

	@Override
	public void onLoadMore() {
		GenseeLog.i("gsqaview onLoadMore");
		if (bRefreshing) {
			mXListView.stopLoadMore();
			return;
		}
		bRefreshing = true;
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				QaMsgQueue.getIns().onMessageLoadMore();
				refreshMsg(NEW_QA_LOADMORE);
			}
		});
	}

	protected void onLvReLoad() {
		mXListView.stopRefresh();
		onRefreshTime();
	}

	protected void onRefreshTime() {
		mXListView.setRefreshTime(getStringDate());
	}

	/**
	 * 获取当前时间
	 *
	 * @return 返回当前时间 yyyy-MM-dd HH:mm:ss格式
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 滚动listView
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			mXListView.setTranscriptMode(2);
		} else {
			mXListView.setTranscriptMode(1);
		}
	};

	/**
	 * qa view release
	 */
	public void release() {
		if (null != selfList) {
			selfList.clear();
		}

		if (null != qaMsgList) {
			qaMsgList.clear();
		}

		bRunning.set(false);
		if (null != qaMsgThread && !qaMsgThread.isInterrupted()) {
			qaMsgThread.interrupt();
		}
		isMute = false;
		isRoomMute = false;
	}

	/**
	 * qa adapter
	 */
	protected abstract class AbsQaAdapter extends AbstractAdapter {
		private List<QAMsg> msgs;

		public AbsQaAdapter(Context context) {
			super(context);
		}

		public void notifyData(List<QAMsg> msgs) {
			this.msgs = msgs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return null == msgs ? 0 : msgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the count yield null, which init treats as nothing to bind.
			if (position < getCount()) {
				return msgs.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * qa holder
		 */
		protected abstract class AbsQaHolder extends AbstractViewHolder {
			/**
			 * 问题用户textview
			 */
			private TextView txtQAUser;
			/**
			 * 问答内容
			 */
			private TextView txtQAContent;
			/**
			 * 问答时间
			 */
			private TextView txtQATime;
			/**
			 * 是否存在回复布局
			 */
			private View layout_exists_answer;
			/**
			 * 回复时重复的问题用户
			 */
			private TextView txtQUser;
			/**
			 * 问题
			 */
			private TextView txtQContent;

			protected abstract int getQAUserTextViewId();

			protected abstract int getQAContentTextViewId();

			protected abstract int getQATimeTextViewId();

			protected abstract int getQUserTextViewId();

			protected abstract int getQContentTextViewId();

			protected abstract int getLayoutExtstsAnswerId();

			protected AbsQaHolder(View root) {
				if (null != root) {
					txtQAUser = (TextView) root.findViewById(getQAUserTextViewId());
					txtQAContent = (TextView) root.findViewById(getQAContentTextViewId());
					txtQATime = (TextView) root.findViewById(getQATimeTextViewId());
					txtQUser = (TextView) root.findViewById(getQUserTextViewId());
					txtQContent = (TextView) root.findViewById(getQContentTextViewId());
					layout_exists_answer = root.findViewById(getLayoutExtstsAnswerId());
				}
			}

			@Override
			public void init(final int position) {
				QAMsg msg = (QAMsg) getItem(position);
				if (null != msg) {
					if (TextUtils.isEmpty(msg.getAnswer())) {
						txtQAUser.setTextColor(Color.parseColor("#FF665D"));
						if (msg.getQuestOwnerId() == getUserId()) {
							txtQAUser.setText("我" + "\t" + "问");
						} else {
							txtQAUser.setText(msg.getQuestOwnerName() + "\t" + "问");
						}
						txtQAContent.setText(msg.getQuestion());

						long questTime = msg.getQuestTimgstamp();
						if (questTime > 0) {
							txtQATime.setText(DateUtil.getStringDateShort(questTime).substring(11));
						} else {
							txtQATime.setText("");
						}

						layout_exists_answer.setVisibility(View.GONE);
					} else {
						txtQAUser.setTextColor(Color.parseColor("#00AEEF"));
						if (msg.getQuestOwnerId() == getUserId()) {
							txtQAUser.setText(msg.getAnswerOwner() + "\t" + "回答" + "\t" + "我");
							txtQUser.setText("我" + "\t" + "问：");
						} else {
							txtQAUser.setText(msg.getAnswerOwner() + "\t" + "回答" + "\t" + msg.getQuestOwnerName());
							txtQUser.setText(msg.getQuestOwnerName() + "\t" + "问：");
						}

						txtQAContent.setText(msg.getAnswer());

						long answerTime = msg.getAnswerTimestamp();
						if (answerTime > 0) {
							txtQATime.setText(DateUtil.getStringDateShort(answerTime).substring(11));
						} else {
							txtQATime.setText("");
						}

						txtQContent.setText(msg.getQuestion());
						layout_exists_answer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Subclasses supply these layout ids and the adapter; they are read in initView, and the
	 * send-button id also in onClick.
	 */
	protected abstract int getQaListViewId();

	protected abstract int getQaEditId();

	protected abstract int getQaSendBtnId();

	protected abstract AbsQaAdapter getQaAdapter(Context context);

	protected abstract int getLimitSelfQaId();

}
