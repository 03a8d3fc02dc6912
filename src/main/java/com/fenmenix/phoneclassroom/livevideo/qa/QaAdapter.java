/*
 * Renders the live-class Q&A list as rows, each drawn in one of two forms depending on whether the
 * message has an answer yet. getView inflates a row, or reuses a recycled one through a ViewHolder
 * kept in the view's tag, and then fills the header, content and time. Answered rows also show the
 * original question in a nested block. The header reads as the current user's own question when
 * selfInfo's user id equals the message's question owner id, so selfInfo has to be supplied
 * through the two-argument constructor before any row is drawn.
 */
package com.fenmenix.phoneclassroom.livevideo.qa;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.QAMsg;
import com.gensee.entity.UserInfo;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <p>提问适配器
 */
public class QaAdapter extends BaseAdapter<QAMsg> {

    /**
     * The current user, compared against each message's question owner id. Only the two-argument
     * constructor sets it.
     */
    private UserInfo selfInfo;

    public QaAdapter(Context mContext) {
        super(mContext);
    }

    public QaAdapter(Context mContext, UserInfo selfInfo) {
        this(mContext);
        this.selfInfo = selfInfo;
    }

    @Override
    protected View getView(LayoutInflater mInflater, int position, View convertView, ViewGroup parent, List<QAMsg> mList) {
        ViewHolder mHolder;
        // Child views are looked up only for newly inflated rows. Recycled rows take the cached
        // holder from the tag, so every row this adapter creates carries a ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_qa, parent, false);
            mHolder = new ViewHolder();
            mHolder.mTvQaUsername = (TextView) convertView.findViewById(R.id.tv_qa_username);
            mHolder.mTvQaContent = (TextView) convertView.findViewById(R.id.tv_qa_content);
            mHolder.mTvQaTime = (TextView) convertView.findViewById(R.id.tv_qa_time);
            mHolder.mLayoutExistsAnswer = (RelativeLayout) convertView.findViewById(R.id.layout_exists_answer);
            mHolder.mTvQUserName = (TextView) convertView.findViewById(R.id.tv_q_username);
            mHolder.mTvQContent = (TextView) convertView.findViewById(R.id.tv_q_content);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        QAMsg mMsg = mList.get(position);
        // A null or empty answer marks an unanswered question. The answer block is hidden here
        // because a recycled row may have last shown an answered message.
        if (TextUtils.isEmpty(mMsg.getAnswer())) {// 无回答
            mHolder.mLayoutExistsAnswer.setVisibility(View.GONE);
            mHolder.mTvQaUsername.setTextColor(Color.parseColor("#FF665D"));
            // The viewer's own question shows a fixed "me" label instead of the owner's name.
            if (selfInfo.getUserId() == mMsg.getQuestOwnerId()) {
                mHolder.mTvQaUsername.setText("我\t问");
            } else {
                // The name and the label are separated by a tab. For example, an owner named "A"
                // gives "A\t问".
                mHolder.mTvQaUsername.setText(String.format(Locale.getDefault(), "%s\t问", mMsg.getQuestOwnerName()));
            }
            mHolder.mTvQaContent.setText(mMsg.getQuestion());
            mHolder.mTvQaTime.setText(getTime(mMsg.getQuestTimgstamp()));
        } else {
            // Answered rows use a different header color, and their time comes from the answer
            // timestamp rather than the question timestamp.
            mHolder.mTvQaUsername.setTextColor(Color.parseColor("#00AEEF"));
            if (selfInfo.getUserId() == mMsg.getQuestOwnerId()) {
                // 回答我，我->我问，id相同
                mHolder.mTvQaUsername.setText(String.format(Locale.getDefault(), "%s回答我", mMsg.getAnswerOwner()));
            } else {
                // For example, answerer "T" and question owner "S" give "T回答S". When the viewer
                // owns the question, the branch above uses "me" in place of the owner name.
                mHolder.mTvQaUsername.setText(String.format(Locale.getDefault(), "%s回答%s", mMsg.getAnswerOwner(), mMsg.getQuestOwnerName()));
            }
            mHolder.mTvQaContent.setText(mMsg.getAnswer());
            mHolder.mTvQaTime.setText(getTime(mMsg.getAnswerTimestamp()));
            // Shown again explicitly because a recycled row may have hidden it in the unanswered
            // branch.
            mHolder.mLayoutExistsAnswer.setVisibility(View.VISIBLE);
            mHolder.mTvQUserName.setText(String.format(Locale.getDefault(), "%s\t问:", mMsg.getQuestOwnerName()));
            mHolder.mTvQContent.setText(mMsg.getQuestion());
        }
        return convertView;
    }

    // 时间戳单位为秒
    private String getTime(long timestamp) {
        // Date expects milliseconds, so the seconds are multiplied by 1000. For example, 3600
        // becomes 3,600,000 ms, which is then formatted in the default time zone as HH:mm:ss.
        SimpleDateFormat mDataFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return mDataFormat.format(new Date(timestamp * 1000));
    }

    /**
     * Caches one row's child views so that findViewById runs only when the row is inflated.
     */
    private static class ViewHolder {
        private TextView mTvQaUsername;
        private TextView mTvQaContent;
        private TextView mTvQaTime;
        private RelativeLayout mLayoutExistsAnswer;
        private TextView mTvQUserName;
        private TextView mTvQContent;
    }
}
