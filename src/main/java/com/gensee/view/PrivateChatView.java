/*
 * Abstract Android panel for a one-to-one chat; subclasses supply the layout ids, strings and
 * adapters, and this class wires up the send button, the emoji pager and a pull-to-refresh message
 * list. Incoming and outgoing private messages and system notices all go through updateMesage into
 * a static buffer. A background ChatMsgThread drains that buffer at most about once a second into
 * MsgQueue, then posts NEW_MSG to myHandler, which updates the adapter on the handler's thread.
 * Pull-to-refresh and load-more run on ThreadPool, read a list from MsgQueue and come back through
 * the same handler, with bRefreshing allowing one request at a time. updateData touches
 * chatAdapter and lvChat, so setModuleHandle relies on initView having run first.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.MsgQueue;
import com.gensee.chat.gif.SpanResource;
import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.chat.msg.SysMessage;
import com.gensee.entity.UserInfo;
import com.gensee.player.IPlayerChat;
import com.gensee.player.IPlayerModule;
import com.gensee.player.OnChatListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The view registers itself as the listener for clicks, emoji picks, pager and list scrolling,
 * chat events, pull gestures, target selection and the emoji checkbox, so each callback below
 * dispatches on ids or message codes.
 */
public abstract class PrivateChatView extends GsAbsView implements
        SelectAvatarInterface, ViewPager.OnPageChangeListener,
        AbsListView.OnScrollListener, OnChatListener, PrivateChatAdapter.OnChatAdapterListener,
        XListView.IXListViewListener, AbsChatToPopView.InterfaceSelarctorName,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "GSChatView";
    /**
     * Null until setModuleHandle; sendPrivateMsg and getSelfId check for null, while
     * onChatWithPerson and onChatToPerson call it directly and so assume the handle is already
     * set.
     */
    private IPlayerChat mChatHandle;
    /**
     * Pending messages written by updateMesage and drained by handleMsg; it is static, so every
     * instance shares it and release empties it for all of them.
     */
    private static List<AbsChatMessage> chatMsgList = new ArrayList<AbsChatMessage>();
    /**
     * isMute blocks sending entirely, while isRoomMute makes sends only local; each flag also
     * suppresses the enable/disable notice raised by the other.
     */
    private AtomicBoolean isMute = new AtomicBoolean(false);// 用来标示是否禁言;
    private AtomicBoolean isRoomMute = new AtomicBoolean(false);// 老师是否全体禁言

    /**
     * A null target makes checkMsgInfo refuse to send; it is set by setReceiveUserInfo or
     * sendToChatOther and cleared or refreshed by updateChatTarget.
     */
    private UserInfo receiveUserInfo;// 当前聊天的用户
    private OnClickClosePrivateListener listener;

    protected ChatEditText chatEditText;// 聊天文本框
    private TextView btnSend;// 发送按钮
    private XListView lvChat;// 历史聊天列表
    private PrivateChatAdapter chatAdapter;

    private LinearLayout lyExpression; // 表情区
    private LinearLayout lyPageIndex; // 表情翻页区
    private ViewPager mViewPage;
    List<AbsChatMessage> selfList = new ArrayList<AbsChatMessage>();

    private CheckBox btnExpression;// 表情按钮
    /**
     * Holds the number of emoji pages, the ceiling of emoji count divided by 18, and is used as
     * the modulus that maps pager positions to indicator dots.
     */
    private int nCountPerPage;// 表情页数
    /**
     * Time of the last buffer drain; handleMsg compares it with NEW_DELAY_TIME to throttle list
     * updates.
     */
    private long nStartTime = 0;// 消息处理的起始时间
    /**
     * Set before a refresh or load-more job starts and cleared only in myHandler once its result
     * is shown, so repeated pulls are turned away meanwhile.
     */
    private boolean bRefreshing = false;// 是否正在刷新
    private Thread chatMsgThread = null;
    /**
     * Loop flag for ChatMsgThread; updateMesage starts a new thread whenever it is false, and
     * release sets it false to end the loop.
     */
    private AtomicBoolean bRunning = new AtomicBoolean(false);
    /**
     * Monitor that ChatMsgThread waits on while the buffer is empty and that updateMesage notifies
     * after adding a message.
     */
    private Object object = new Object();

    private TextView mTvTitle;
    private ImageButton mIbClose;
    private List<UserInfo> mList;

    // 新消息来了
    private static final int NEW_MSG = 10000;
    protected static final int NEW_LAST_MSG = 10001;
    // 刷新
    private static final int NEW_REFRESH = 10002;
    // 加载更多
    private static final int NEW_LOADMORE = 10003;
    // 新消息时间间隔
    private static final int NEW_DELAY_TIME = 1000;
    /**
     * Bundle key carrying the boolean from MsgQueue.getMsgList; false makes updateXListViewUi show
     * the load-more footer and enable pulling up.
     */
    private static final String LATEST = "LATEST";

    /**
     * Message codes for user-list changes; ADD_PRIVATE_USER_TYPE, equal to 1, also serves in
     * updateUsers as the insert index just after the fixed entry at index 0.
     */
    private static final int ADD_PRIVATE_CHAT_USERS = 2001;
    private static final int ADD_PRIVATE_USER_TYPE = 1;
    private static final int ADD_PUBLIC_USER_TYPE = 0;
    private static final int LEAVE_CHAT_USERS = 2002;
    private static final int LEAVE_USER_TYPE = 2;
    private static final int RECONNECTION_ROOM = 2003;
    private static final int RECONNECTION_ROOM_TYPE = 3;

    /**
     * Needs initView to have set mTvTitle and a non-null argument, since the title is built from
     * its name before the field is assigned.
     */
    public void setReceiveUserInfo(UserInfo receiveUserInfo) {
        mTvTitle.setText(String.format("正在和\t%s聊天", receiveUserInfo.getName()));
        this.receiveUserInfo = receiveUserInfo;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the view; every
     * background result comes through here, so the adapter, the list footer and mList are changed
     * only on that thread.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case NEW_MSG:
                boolean bLatestNewMsg = msg.getData().getBoolean(LATEST);
                GenseeLog.d(TAG + " refresh NEW_MSG bLatestNewMsg = "
                        + bLatestNewMsg);
                // A NEW_MSG whose list is not flagged latest leaves the adapter and footer
                // untouched; the drained messages remain in MsgQueue.
                if (bLatestNewMsg) {
                    if (chatAdapter != null) {
                        chatAdapter.notifyData((List<AbsChatMessage>) msg.obj);
                    }

                    updateXListViewUi(bLatestNewMsg);
                }
                break;
            case NEW_REFRESH:
                boolean bLatest1 = msg.getData().getBoolean(LATEST);
                GenseeLog.d(TAG + " refresh NEW_REFRESH bLatest1 = " + bLatest1);

                // The footer is updated before the data, then onLvReLoad stops the header spinner
                // and stamps the refresh time before the busy flag is cleared.
                updateXListViewUi(bLatest1);

                if (chatAdapter != null) {
                    chatAdapter.notifyData((List<AbsChatMessage>) msg.obj);
                }
                onLvReLoad();
                bRefreshing = false;
                break;
            case NEW_LOADMORE:
                // The load-more spinner is stopped first so the footer settles before new rows
                // arrive.
                lvChat.stopLoadMore();

                if (chatAdapter != null) {
                    chatAdapter.notifyData((List<AbsChatMessage>) msg.obj);
                }
                boolean bLatest = msg.getData().getBoolean(LATEST);
                GenseeLog.d(TAG + " refresh NEW_LOADMORE bLatest = " + bLatest);
                updateXListViewUi(bLatest);
                bRefreshing = false;
                break;
            case ADD_PRIVATE_CHAT_USERS:
                // The sender of an incoming private message is moved to the front of the
                // selectable users.
                updateUsers((UserInfo) msg.obj, ADD_PRIVATE_USER_TYPE);
                break;
            case LEAVE_CHAT_USERS:
                updateUsers((UserInfo) msg.obj, LEAVE_USER_TYPE);
                break;
            case RECONNECTION_ROOM:
                // After a reconnect the user list is reset to the fixed entry alone.
                updateUsers(null, RECONNECTION_ROOM_TYPE);
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        };
    };

    public PrivateChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PrivateChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivateChatView(Context context) {
        this(context, null);
    }

    @Override
    public void setModuleHandle(IPlayerModule iModuleHandle) {
        // The cast assumes the module passed in is the chat module; updateData then fills the list
        // from MsgQueue right away.
        mChatHandle = (IPlayerChat) iModuleHandle;
        updateData();
    }

    @Override
    protected void initView(View v) {

        // All lookups use ids from the subclass, so a layout lacking any of them fails here with a
        // null view.
        mTvTitle = (TextView) findViewById(getPrivateTitleId());
        mIbClose = (ImageButton) findViewById(getPrivateCloseId());
        mIbClose.setOnClickListener(this);

        // 发送按钮
        btnSend = (TextView) findViewById(getSendBtnId());
        btnSend.setOnClickListener(this);

        // 表情按钮
        btnExpression = (CheckBox) findViewById(getExpressionBtnId());
        btnExpression.setOnCheckedChangeListener(this);

        // 聊天输入框
        chatEditText = (ChatEditText) findViewById(getChatEditId());

        // 设置聊天记录
        lvChat = (XListView) findViewById(getChatLvId());
        lvChat.setOnScrollListener(this);
        lvChat.setXListViewListener(this);
        // Pulling up stays off until updateXListViewUi learns that older messages exist.
        lvChat.setPullLoadEnable(false);
        lvChat.setHeaderDividersEnabled(false);
        lvChat.setFooterDividersEnabled(false);
        chatAdapter = getChatAdapter(getContext());
        chatAdapter.setOnChatAdapterListener(this);
        lvChat.setAdapter(chatAdapter);

        // Index 0 is a synthetic "everyone" entry with id -1000, named by the getChatPublicTvId
        // string; updateUsers and sendToChatOther both rely on it staying at index 0.
        mList = new ArrayList<UserInfo>();
        UserInfo userAllInfo = new UserInfo();
        userAllInfo.setUserId(-1000);
        userAllInfo.setName(getContext().getResources().getString(
                getChatPublicTvId()));
        mList.add(userAllInfo);

        // 动画表情
        initExpressionLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getSendBtnId()) {
            sendChatMsg();

        } else if (v.getId() == getTvChatToId()) {

        } else if (v.getId() == getPrivateCloseId()) {
            // The close button only notifies the listener; nothing happens if none has been set.
            if (null != listener) {
                listener.onClickClosePrivate();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == getExpressionBtnId()) {
            // expression() flips visibility from the panel's current state rather than from
            // isChecked.
            expression();
        }
    }

    /**
     * 动画表情
     */
    private void expression() {
        // 隐藏、显示表情
        if (lyExpression.getVisibility() == View.GONE) {
            lyExpression.setVisibility(View.VISIBLE);
        } else {
            lyExpression.setVisibility(View.GONE);
        }
    }

    /**
     * Applies one change to mList, matching users by id. Example with [everyone, A, B]: a private
     * message from B removes B and inserts it at index 1, giving [everyone, B, A]; leaving removes
     * B; a public add appends only if absent; a reconnect keeps index 0 alone. A null userInfo is
     * ignored except for reconnects.
     */
    private void updateUsers(UserInfo userInfo, int type) {
        UserInfo tmpInfo = null;
        if (type == RECONNECTION_ROOM_TYPE) {
            UserInfo userAllInfo = mList.get(0);
            mList.clear();
            mList.add(userAllInfo);
        } else if (null != userInfo) {
            for (UserInfo updateInfo : mList) {
                if (updateInfo.getUserId() == userInfo.getUserId()) {
                    tmpInfo = updateInfo;
                    break;
                }
            }
            if (ADD_PUBLIC_USER_TYPE == type) {
                if (null == tmpInfo) {
                    mList.add(userInfo);
                }
            } else if (ADD_PRIVATE_USER_TYPE == type) {
                if (null != tmpInfo) {
                    mList.remove(tmpInfo);
                }
                // Index 1 comes from the type constant and places the user right after the
                // "everyone" entry.
                mList.add(ADD_PRIVATE_USER_TYPE, userInfo);
            } else if (LEAVE_USER_TYPE == type) {
                if (null != tmpInfo) {
                    mList.remove(tmpInfo);
                }
            }
        }

    }

    @Override
    public void selectStatus(boolean status) {
    }

    @Override
    public void sendToChatOther(int position) {

        if (0 == position) {
            receiveUserInfo = null;
        } else {
            receiveUserInfo = mList.get(position);
        }

    }

    /**
     * Runs later on the UI thread; it only affects the current target with the same id, clearing
     * it on leave or updating it in place, and needs a non-null chatTo whenever a target is set.
     */
    public void updateChatTarget(final UserInfo chatTo, final boolean bLeave) {
        post(new Runnable() {

            @Override
            public void run() {
                if (receiveUserInfo != null
                        && receiveUserInfo.getUserId() == chatTo.getUserId()) {
                    if (bLeave) {
                        receiveUserInfo = null;
                    } else {
                        receiveUserInfo.update(chatTo);
                    }
                }
            }
        });
    }

    /**
     * 发送聊天消息
     */
    protected void sendChatMsg() {
        // 禁言不发
        if (isMute.get()) {
            return;
        }

        // Under a room-wide mute the message is only recorded locally through onChatToPerson;
        // mChatHandle is not asked to send it.
        if (isRoomMute.get()) {
            sendPrivateMsg(true);
        } else {
            sendPrivateMsg(false);
        }

        // The input is cleared and the panel and keyboard hidden even when sendPrivateMsg rejected
        // the message.
        chatEditText.setText("");
        if (lyExpression.getVisibility() != View.GONE) {
            lyExpression.setVisibility(View.GONE);
        }
        hideSoftInputmethod(getContext());
    }

    /**
     * The checks run in order: missing self info, no receiver (the "everyone" entry, or a partner
     * who left), chatting to oneself, then empty text.
     */
    private boolean checkMsgInfo(UserInfo selfInfo, String sText) {

        if (null == selfInfo) {
            Toast.makeText(getContext(), getSelfInfoNullId(), 3000).show();
            return false;
        }

        // No toast here: a missing target is rejected silently.
        if (null == receiveUserInfo) {
            return false;
        }

        if (receiveUserInfo != null
                && receiveUserInfo.getUserId() == selfInfo.getUserId()) {
            Toast.makeText(getContext(), getChatToSelfStrId(), 3000)
                    .show();
            return false;
        }

        // Only the exact empty string is rejected; whitespace-only text passes.
        if ("".equals(sText)) {
            Toast.makeText(getContext(), getSendMsgNotNullId(), 3000)
                    .show();
            return false;
        }

        return true;
    }

    protected void sendPrivateMsg(boolean bSysMsg) {
        if (null == mChatHandle) {
            GenseeLog.d(TAG, "sendPrivateMsg");
            return;
        }

        UserInfo selfInfo = mChatHandle.getSelfInfo();
        // Both texts pass through overridable hooks that return their input unchanged here.
        final String content = onGetChatText(chatEditText.getChatText());

        if (!checkMsgInfo(selfInfo, content)) {
            return;
        }

        final String richText = onGetRichText(chatEditText.getRichText());
        // Receiver id and name are copied into finals before the async call, so a target change
        // while it runs does not alter what onChatToPerson records.
        final long receiverId = receiveUserInfo.getUserId();
        final String receiverName = receiveUserInfo.getName();
        if (bSysMsg) {
            onChatToPerson(receiverId, receiverName, content, richText);
        } else {
            mChatHandle.chatToPersion(receiveUserInfo.getChatId(), content,
                    richText, new OnTaskRet() {

                        @Override
                        public void onTaskRet(boolean bOk, int id, String s) {
                            // The message is recorded only after the module reports success; a
                            // failed send leaves no trace in the list.
                            if (bOk) {
                                onChatToPerson(receiverId, receiverName,
                                        content, richText);
                            }
                        }
                    });
        }
    }

    /**
     * 更新消息
     */
    public void updateData() {
        List<AbsChatMessage> listSrc = new ArrayList<AbsChatMessage>();
        // The return value tells whether the list already holds everything, which decides if the
        // load-more footer is shown.
        boolean bLatest = MsgQueue.getIns().getMsgList(listSrc);
        updateXListViewUi(bLatest);
        chatAdapter.notifyData(listSrc);
    }

    /**
     * 更新尾部ui
     * 
     * @param bLatest 是否全部加载完成
     */
    private void updateXListViewUi(boolean bLatest) {
        // False means older messages remain, so the footer is added and pull-up loading enabled;
        // true removes both.
        if (!bLatest) {
            lvChat.addFootView();
            lvChat.setPullLoadEnable(true);
        } else {
            unEnableFootView();
        }
    }

    public void hideSoftInputmethod(Context c) {
        // The context must be an Activity or this cast throws; the keyboard is hidden only when
        // some view in the window has focus.
        Activity activity = (Activity) c;
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化表情布局
     */
    private void initExpressionLayout() {

        // 表情动画
        lyExpression = (LinearLayout) findViewById(getExpressionLyId());
        // 表情下标区
        lyPageIndex = (LinearLayout) findViewById(getExpressionIndexLyId());

        // The emoji count is the number of keys in the SpanResource map.
        int nCount = SpanResource.getBrowMap(getContext()).keySet().toArray().length;

        int nPageSize = 18;
        // Ceiling division: 40 emojis gives 40 % 18 = 4, so 40 / 18 + 1 = 3 pages; 36 gives
        // exactly 2.
        if (nCount % nPageSize == 0) {
            // 按18个表情一页
            nCountPerPage = nCount / nPageSize;
        } else {
            nCountPerPage = nCount / nPageSize + 1;
        }
        List<View> listPager = new ArrayList<View>();
        View viewPager;
        // Twice as many pager views as pages are built; k % nCountPerPage picks the page, so the
        // second half repeats the first, while indicator dots are added only for the first
        // nCountPerPage views.
        for (int k = 0; k < nCountPerPage * 2; k++) {
            viewPager = LayoutInflater.from(getContext()).inflate(
                    getExpressionPagerId(), null);
            if (k < nCountPerPage) {
                ImageView imageView = new ImageView(getContext());
                if (k == 0) {
                    imageView.setBackgroundResource(getExpressionIndexSelectIvId());
                } else {
                    imageView
                            .setBackgroundResource(getExpressionIndexUnSelectIvId());
                }
                // The first dot starts selected to match the pager's starting item.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 10, 10);// 下标间隔
                imageView.setLayoutParams(params);
                lyPageIndex.addView(imageView);
            }
            // 获得gridview实例
            GridView gridView = (GridView) viewPager
                    .findViewById(getExpressionGvId());
            // 实例化avataradapter
            AbsGridViewAvatarAdapter adapter = getGvAvatarAdapter(getContext(),
                    this, nPageSize * (k % nCountPerPage),
                    nPageSize - nPageSize * (k % nCountPerPage));
            // 设置adapter
            gridView.setAdapter(adapter);
            // 加入list中
            listPager.add(viewPager);
        }

        ChatViewPageAdapter vpAdapter = new ChatViewPageAdapter(listPager);
        mViewPage = (ViewPager) findViewById(getExpressionVpId());
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(vpAdapter);
        // The start item is 100 times the view count, which is 2 × nCountPerPage, so it is a
        // multiple of nCountPerPage and onPageSelected maps it to dot 0.
        mViewPage.setCurrentItem(listPager.size() * 100);
        mViewPage.setOnPageChangeListener(this);
    }

    @Override
    public void selectAvatar(String name, Drawable drawable) {
        // The chosen emoji name is converted to a span and inserted at the cursor, leaving
        // existing text in place.
        Editable editable = chatEditText.getText();
        int start = chatEditText.getSelectionStart();
        editable.insert(start, SpanResource.convetToSpan(name.toString(),
                getContext()));
    }

    @Override
    public void onPageSelected(int position) {
        for (int k = 0; k < lyPageIndex.getChildCount(); k++) {
            ImageView imageView = (ImageView) lyPageIndex.getChildAt(k);
            // Pager positions wrap onto dots by modulus: with 3 pages, position 604 gives 604 % 3
            // = 1, so the second dot is highlighted.
            if (k == position % nCountPerPage) {
                imageView.setBackgroundResource(getExpressionIndexSelectIvId());
            } else {
                imageView
                        .setBackgroundResource(getExpressionIndexUnSelectIvId());
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // While the last row is visible the list keeps scrolling to new rows; once the user
        // scrolls up, NORMAL mode stops new messages from moving their view.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onMute(boolean bMute) {
        // The notice is shown only when the room is not muted, since the room mute still decides
        // whether chatting is possible.
        isMute.set(bMute);
        if (!isRoomMute.get()) {
            onSysmessage(bMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    @Override
    public void onRoomMute(boolean bMute) {
        // Symmetric to onMute: no notice while a personal mute is active.
        isRoomMute.set(bMute);
        if (!isMute.get()) {
            onSysmessage(bMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    @Override
    public void onPublish(boolean bPublish) {
        // Playback start and pause are shown as system messages in the chat list.
        onSysmessage(bPublish ? getPublishPlayingStrId() : getPublishPauseStrId());
    }

    @Override
    public void onChatWithPublic(long userId, String sendName, String text,
            String rich, final int userType) {
    }

    @Override
    public void onReconnection() {
        // Handled through myHandler so mList is reset on the handler's thread.
        myHandler.sendMessage(myHandler.obtainMessage(
                RECONNECTION_ROOM));
    }

    @Override
    public void onChatWithPerson(long userId, String sendName, String text,
            String rich, final int userType) {
        // Incoming private messages are dropped when the local user's info is not yet known.
        UserInfo selfInfo = mChatHandle.getSelfInfo();

        if (null == selfInfo)

        {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
            return;
        }

        GenseeLog.d(TAG + " OnChatWithPersion userId = " + userId
                + " sSendName = " + sendName + " rich = " + rich + " text = "
                + text);

        // The sender is queued for the user list through the handler, while the message itself
        // goes through the buffer.
        UserInfo userinfo = new UserInfo(userId, sendName, -1, userType);
        myHandler.sendMessage(myHandler.obtainMessage(
                ADD_PRIVATE_CHAT_USERS, userinfo));

        PrivateMessage privateMsg = new PrivateMessage();
        // For an incoming message the local user is the receiver and the remote user is the
        // sender.
        privateMsg.setReceiveName(selfInfo.getName());
        privateMsg.setReceiveUserId(selfInfo.getUserId());
        privateMsg.setRich(rich);
        privateMsg.setText(text);
        privateMsg.setSendUserId(userId);
        privateMsg.setSendUserName(sendName);
        privateMsg.setTime(Calendar.getInstance().getTimeInMillis());
        updateMesage(privateMsg);

    }

    /**
     * Mute and publish notices become SysMessage entries, using the resolved string as both plain
     * and rich text.
     */
    private void onSysmessage(int strId) {
        Resources res = getContext().getResources();
        String sText = res.getString(strId);
        SysMessage sysMsg = new SysMessage();
        sysMsg.setRich(sText);
        sysMsg.setText(sText);
        sysMsg.setTime(Calendar.getInstance().getTimeInMillis());
        updateMesage(sysMsg);
    }

    /**
     * Records an outgoing message with the local user as sender; it is reached after a successful
     * send or directly under room mute.
     */
    public void onChatToPerson(long receiveUserId, String sReceiveName,
            String text, String rich) {

        UserInfo selfInfo = mChatHandle.getSelfInfo();

        if (null == selfInfo) {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
            return;
        }

        GenseeLog.d(TAG + " OnChatToPerson receiveUserId = " + receiveUserId
                + " sReceiveName = " + sReceiveName + " rich = " + rich
                + " text = " + text);

        PrivateMessage privateMsg = new PrivateMessage();
        privateMsg.setReceiveName(sReceiveName);
        privateMsg.setReceiveUserId(receiveUserId);
        privateMsg.setRich(rich);
        privateMsg.setText(text);
        privateMsg.setSendUserId(selfInfo.getUserId());
        privateMsg.setSendUserName(selfInfo.getName());
        privateMsg.setTime(Calendar.getInstance().getTimeInMillis());
        updateMesage(privateMsg);
    }

    private void updateMesage(AbsChatMessage chatMsg) {

        // The message is added before notifying, so a woken ChatMsgThread finds it in the buffer.
        addMsg(chatMsg);

        // A drain thread is started lazily on the first message and again after release stopped
        // the previous one.
        if (null == chatMsgThread || !bRunning.get()) {
            bRunning.set(true);
            chatMsgThread = new ChatMsgThread();
            chatMsgThread.start();
        }

        // Wakes a ChatMsgThread blocked in handleMsg's wait.
        synchronized (object) {
            object.notifyAll();
        }
    }

    protected String onGetChatText(String text) {

        return text;
    }

    protected String onGetRichText(String richText) {

        return richText;
    }

    @Override
    public long getSelfId() {

        // Returns -1 when there is no module handle or no self info yet.
        UserInfo userInfo = mChatHandle == null ? null : mChatHandle.getSelfInfo();
        return userInfo == null ? -1 : userInfo.getUserId();
    }

    /**
     * 消息列表下拉刷新
     */
    @Override
    public void onRefresh() {
        // While a request is running, a new pull only stops the header spinner.
        if (bRefreshing) {
            onLvReLoad();
            return;
        }
        bRefreshing = true;

        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // MsgQueue is moved to its refreshed window off the UI thread; refreshMsg then
                // posts the resulting list.
                MsgQueue.getIns().onMessageFresh();
                refreshMsg(NEW_REFRESH);
            }
        });
    }

    /**
     * Called from pool threads and ChatMsgThread; it builds a snapshot list and hands it to
     * myHandler with the LATEST flag, so the adapter never sees the background thread.
     */
    private void refreshMsg(int iWhat) {
        List<AbsChatMessage> listSrc = new ArrayList<AbsChatMessage>();
        boolean bLatest = MsgQueue.getIns().getMsgList(listSrc);

        Message msg = new Message();
        msg.obj = listSrc;
        msg.what = iWhat;
        Bundle data = new Bundle();
        data.putBoolean(LATEST, bLatest);
        msg.setData(data);

        myHandler.sendMessage(msg);
    }

    @Override
    public void onLoadMore() {
        // A load-more during a running request just stops the footer spinner.
        if (bRefreshing) {
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
                refreshMsg(NEW_LOADMORE);
            }
        });
    }

    /**
     * 滚动到尾部时去掉末尾的view
     */
    private void unEnableFootView() {

        // Removes the load-more footer and disables pulling up once no older messages remain.
        lvChat.removeFootView();
        lvChat.setPullLoadEnable(false);

    }

    protected void onLvReLoad() {
        lvChat.stopRefresh();
        onRefreshTime();
    }

    /**
     * 刷新的最新时间
     */
    protected void onRefreshTime() {
        lvChat.setRefreshTime(getStringDate());
    }

    /**
     * A new formatter per call gives a "yyyy-MM-dd HH:mm:ss" stamp in the ENGLISH locale for the
     * list header.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Both buffer methods lock on the view instance, so an add and a drain never run at once.
     */
    private synchronized void addMsg(AbsChatMessage chatmsg) {
        chatMsgList.add(chatmsg);
    }

    /**
     * Copies then clears, so the caller owns the returned list and later adds start a fresh batch.
     */
    private synchronized List<AbsChatMessage> getAndClearMsgs() {
        List<AbsChatMessage> tmp = new ArrayList<AbsChatMessage>(chatMsgList);
        chatMsgList.clear();
        return tmp;
    }

    /**
     * One pass of the drain loop, throttled to NEW_DELAY_TIME. Example: a drain at t=0 ms; at
     * t=1000 the buffer is empty, so nStartTime becomes 1000 and the thread waits; a message at
     * t=1300 wakes it, but the pass ends and later passes sleep in 10 ms steps until t=2000, when
     * the batch is drained, so a message can wait up to about a second.
     */
    private void handleMsg() {
        long nCur = Calendar.getInstance().getTimeInMillis();
        if (nCur - nStartTime >= NEW_DELAY_TIME) {
            nStartTime = nCur;
            List<AbsChatMessage> chatList = null;
            synchronized (object) {
                int nMsgCount = chatMsgList.size();
                GenseeLog.d(TAG, "handleMsg nCount = " + nMsgCount);
                if (nMsgCount > 0) {
                    chatList = getAndClearMsgs();
                } else {
                    try {
                        // Blocks until updateMesage notifies or release interrupts; the pass then
                        // ends and the loop rechecks bRunning.
                        object.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (null != chatList && chatList.size() > 0) {
                // The batch is added to MsgQueue before the posted snapshot is taken, so the
                // NEW_MSG list already includes it.
                MsgQueue.getIns().addMsgList(chatList);
                refreshMsg(NEW_MSG);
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
     * Clears the shared buffer, stops the drain loop by clearing bRunning and interrupting any
     * wait or sleep, and resets both mute flags; a later message starts a new thread.
     */
    public void release() {
        if (null != chatMsgList) {
            chatMsgList.clear();
        }

        bRunning.set(false);
        if (null != chatMsgThread) {
            chatMsgThread.interrupt();
        }
        isMute.set(false);
        isRoomMute.set(false);
    }

    /**
     * Repeats handleMsg until bRunning is cleared; interrupts are caught inside handleMsg, so the
     * loop ends only through the flag.
     */
    private class ChatMsgThread extends Thread {

        @Override
        public void run() {
            while (bRunning.get()) {
                handleMsg();
            }
        }
    }

    public void setOnClickClosePrivateListener(OnClickClosePrivateListener listener) {
        this.listener = listener;

    }

    protected abstract AbsChatToPopView createChatToPopView(View anchor,
            AbsChatToPopView.InterfaceSelarctorName selector, List<UserInfo> users);

    /**
     * Subclass hooks giving the adapters and resource ids that initView, the emoji layout, the
     * toasts and the system notices use.
     */
    protected abstract PrivateChatAdapter getChatAdapter(Context context);

    protected abstract int getChatLvId();

    protected abstract int getChatEditId();

    protected abstract int getTvChatToId();

    protected abstract int getSendBtnId();

    protected abstract int getExpressionBtnId();

    protected abstract int getChatPublicTvId();

    protected abstract int getQuerySelfTvId();

    /**
     * Called once per pager view with this view as the selection callback and two values derived
     * from the page offset.
     */
    protected abstract AbsGridViewAvatarAdapter getGvAvatarAdapter(Context context,
            SelectAvatarInterface selectFaceHelperAdapter, int old_page_size,
            int pageSize);

    // 表情区
    protected abstract int getExpressionVpId();

    protected abstract int getExpressionIndexLyId();

    protected abstract int getExpressionLyId();

    protected abstract int getExpressionGvId();

    protected abstract int getExpressionPagerId();

    protected abstract int getExpressionIndexSelectIvId();

    protected abstract int getExpressionIndexUnSelectIvId();

    // strid

    protected abstract int getChatEnableStrId();

    protected abstract int getChatDisableStrId();

    protected abstract int getSysMsgToastId();

    protected abstract int getPublishPlayingStrId();

    protected abstract int getPublishPauseStrId();

    protected abstract int getSelfInfoNullId();

    protected abstract int getSendMsgNotNullId();

    protected abstract int getChatToSelfStrId();
    
    protected abstract int getPrivateTitleId();
    
    protected abstract int getPrivateCloseId();

}
