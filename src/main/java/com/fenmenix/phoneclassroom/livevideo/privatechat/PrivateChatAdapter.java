/*
 * Shows the private chat history as a list with two row layouts, one for incoming messages and one
 * for messages this user sent. Each row is filled from a PrivateMessage: the sender's id is
 * compared with the current user's id, and that comparison picks which half of the row is shown.
 * The time is printed as local time of day only.
 */
package com.fenmenix.phoneclassroom.livevideo.privatechat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.chat.msg.PrivateMessage;
import com.gensee.entity.UserInfo;
import com.gensee.view.MyTextViewEx;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @description: 私有聊天Adapter
 */
public class PrivateChatAdapter extends BaseAdapter<PrivateMessage> {

    /**
     * The current user's info, set only by the two-argument constructor; getView reads its user id
     * for every row to tell the user's own messages from incoming ones.
     */
    private UserInfo mSelfUserInfo;

    public PrivateChatAdapter(Context context) {
        super(context);
    }

    public PrivateChatAdapter(Context context, UserInfo selfUserInfo) {
        super(context);
        this.mSelfUserInfo = selfUserInfo;
    }

    @Override
    protected View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, List<PrivateMessage> list) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // as the view's tag reuses the earlier view lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_lv_private_chat, parent, false);
            holder = new ViewHolder();
            holder.mLayoutReceive = (RelativeLayout) convertView.findViewById(R.id.layout_receive);
            holder.mTvReceiveName = (TextView) convertView.findViewById(R.id.tv_receive_name);
            holder.mTvReceiveTime = (TextView) convertView.findViewById(R.id.tv_receive_time);
            holder.mTvReceiveMsg = (MyTextViewEx) convertView.findViewById(R.id.tv_receive_content);

            //发送消息模块
            holder.mLayoutSend = (RelativeLayout) convertView.findViewById(R.id.layout_send);
            holder.mTvSendName = (TextView) convertView.findViewById(R.id.tv_send_name);
            holder.mTvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.mTvSendMsg = (MyTextViewEx) convertView.findViewById(R.id.tv_send_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PrivateMessage message = list.get(position);
        // A sender id that differs from the current user's id marks an incoming message, so it
        // goes on the receive side; equal ids go on the send side.
        if (message.getSendUserId() != mSelfUserInfo.getUserId()) {
            // Both layouts get their visibility set on every bind, because a recycled row may
            // still show the side used for its previous message.
            holder.mLayoutSend.setVisibility(View.GONE);
            holder.mLayoutReceive.setVisibility(View.VISIBLE);
            holder.mTvReceiveName.setText(message.getSendUserName());
            holder.mTvReceiveTime.setText(getMsgTime(message.getTime()));
            holder.mTvReceiveMsg.setRichText(message.getRich());
        } else {
            holder.mLayoutSend.setVisibility(View.VISIBLE);
            holder.mLayoutReceive.setVisibility(View.GONE);
            holder.mTvSendName.setText(message.getSendUserName());
            holder.mTvSendTime.setText(getMsgTime(message.getTime()));
            holder.mTvSendMsg.setRichText(message.getRich());
        }
        return convertView;
    }

    private String getMsgTime(long time) {
        // A new formatter is built on each call, and it keeps only hours, minutes and seconds in
        // the default time zone, so messages sent on different days look alike; a message stamped
        // at local 13:05:09 shows "13:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(time));
    }

    /**
     * Holds the views of both halves of a row, so a row can switch sides without further
     * findViewById calls.
     */
    private static class ViewHolder {
        private RelativeLayout mLayoutReceive, mLayoutSend;
        private TextView mTvSendTime, mTvSendName, mTvReceiveName, mTvReceiveTime;
        private MyTextViewEx mTvSendMsg, mTvReceiveMsg;
    }

}
