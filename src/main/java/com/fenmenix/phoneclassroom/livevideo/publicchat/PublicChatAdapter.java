/*
 * Renders each chat message of the live class as a list row with an icon, a sender label, rich
 * content and an HH:mm:ss time. getView reuses rows through a ViewHolder kept in the view's tag
 * and restores the default text colors. It then binds one of five layouts: a system message, an
 * own or someone else's public message, or a private message sent or received. For public and
 * private rows it compares the sender id with the viewer's own UserInfo to tell which case
 * applies.
 */
package com.fenmenix.phoneclassroom.livevideo.publicchat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.chat.msg.PublicMessage;
import com.gensee.chat.msg.SysMessage;
import com.gensee.entity.UserInfo;
import com.gensee.view.MyTextViewEx;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublicChatAdapter extends BaseAdapter<AbsChatMessage> {

    /**
     * The viewer's own user, set only by the two-argument constructor; getView compares each
     * public or private message's sender id with its id.
     */
    private UserInfo mUserInfo;

    public PublicChatAdapter(Context context) {
        super(context);
    }

    public PublicChatAdapter(Context context, UserInfo mUserInfo) {
        this(context);
        this.mUserInfo = mUserInfo;
    }

    @Override
    protected View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, List<AbsChatMessage> items) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle, so one is inflated, its views are
        // looked up once and the layout's original text colors are cached so later bindings can
        // restore them.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_public_chat, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mChatTypeIcon = (ImageView) convertView.findViewById(R.id.iv_chat_type_icon);
            viewHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.mTvContent = (MyTextViewEx) convertView.findViewById(R.id.tv_msg);
            viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mContentColors = viewHolder.mTvContent.getTextColors();
            viewHolder.mNameColors = viewHolder.mTvUserName.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AbsChatMessage chatMessage = items.get(position);
        // A recycled row keeps whatever color the previous message set, such as red system text or
        // a blue sender name, so both colors are reset to the cached defaults before a branch
        // overrides them.
        viewHolder.mTvContent.setTextColor(viewHolder.mContentColors);
        viewHolder.mTvUserName.setTextColor(viewHolder.mNameColors);
        if (chatMessage instanceof SysMessage) { //系统消息
            viewHolder.mChatTypeIcon.setImageResource(R.drawable.chat_sys_iv);
            viewHolder.mTvUserName.setText("系统消息");
            viewHolder.mTvContent.setRichText(chatMessage.getRich());
            viewHolder.mTvContent.setTextColor(Color.parseColor("#FF665D"));
            // A system message's time is multiplied by 1000, that is, read as seconds; public and
            // private message times below go to getTime unchanged, as milliseconds.
            viewHolder.mTvTime.setText(getTime(chatMessage.getTime() * 1000L));
        } else if (chatMessage instanceof PublicMessage) { //公聊消息
            PublicMessage temp = (PublicMessage) chatMessage;
            // Same sender id as the viewer: the label is "我" in grey with the default icon;
            // otherwise the sender's name is shown in blue with the host icon.
            if (temp.getSendUserId() == mUserInfo.getUserId()) { //自己公聊
                viewHolder.mChatTypeIcon.setImageResource(R.drawable.chat_default_iv);
                viewHolder.mTvUserName.setText("我");
                viewHolder.mTvUserName.setTextColor(Color.parseColor("#5f5f5f"));
                viewHolder.mTvContent.setRichText(temp.getRich());
                viewHolder.mTvTime.setText(getTime(temp.getTime()));
            } else { //别人公聊
                viewHolder.mChatTypeIcon.setImageResource(R.drawable.chat_host_iv);
                viewHolder.mTvUserName.setText(temp.getSendUserName());
                viewHolder.mTvUserName.setTextColor(Color.parseColor("#00AEEF"));
                viewHolder.mTvContent.setRichText(temp.getRich());
                viewHolder.mTvTime.setText(getTime(temp.getTime()));
            }
        } else if (chatMessage instanceof PrivateMessage) { //私聊消息
            PrivateMessage temp = (PrivateMessage) chatMessage;
            // For private messages the label names the other party: the receiver when the viewer
            // sent it, the sender when the viewer received it.
            if (temp.getSendUserId() == mUserInfo.getUserId()) { //自己发起的私聊
                viewHolder.mChatTypeIcon.setImageResource(R.drawable.chat_default_iv);
                viewHolder.mTvUserName.setText(String.format(Locale.getDefault(), "我发送给%s", temp.getReceiveName()));
                viewHolder.mTvUserName.setTextColor(Color.parseColor("#00AEEF"));
                viewHolder.mTvContent.setRichText(temp.getRich());
                viewHolder.mTvTime.setText(getTime(temp.getTime()));
            } else { //别人发给自己的私聊
                viewHolder.mChatTypeIcon.setImageResource(R.drawable.chat_host_iv);
                viewHolder.mTvUserName.setText(String.format(Locale.getDefault(), "%s发送给我", temp.getSendUserName()));
                viewHolder.mTvUserName.setTextColor(Color.parseColor("#00AEEF"));
                viewHolder.mTvContent.setRichText(temp.getRich());
                viewHolder.mTvTime.setText(getTime(temp.getTime()));
            }
        }

        return convertView;
    }

    /**
     * Holds one row's views plus the original colors of its content and name text, captured when
     * the row is inflated.
     */
    private static class ViewHolder {
        private ImageView mChatTypeIcon;
        private MyTextViewEx mTvContent;
        private TextView mTvUserName, mTvTime;
        private ColorStateList mContentColors;
        private ColorStateList mNameColors;
    }

    /**
     * 时间转换
     *
     * @param msgTime 消息时间(毫秒)
     */
    private String getTime(long msgTime) {
        SimpleDateFormat format;
        // A new formatter is built on each call and uses the device's default time zone, showing
        // 24-hour time with seconds and dropping the date; in UTC, 3,723,000 ms gives 01:02:03.
        format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = new Date(msgTime);
        return format.format(date);
    }
}
