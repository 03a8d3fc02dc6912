/*
 * Adapts a list of chat messages (system, private and public) for display in rows, leaving layout
 * ids, icons, strings and colours to subclasses. The adapter keeps its own list, which notifyData
 * replaces wholesale before asking the list to redraw. getCount, getItem and getItemId all read
 * that list. The inner view holder finds its views through the subclass's id getters. Its
 * init(position) branches on the message's runtime type, and it compares sender and receiver ids
 * with the local user's id obtained from OnChatAdapterListener to pick icons and labels.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;
import com.gensee.chat.msg.PublicMessage;
import com.gensee.chat.msg.SysMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class PublicChatAdapter extends AbstractAdapter {

    private Context mContext;
    /**
     * Created empty in the constructor and only ever cleared and refilled, so it is never null.
     */
    private List<AbsChatMessage> msgList;
    public OnChatAdapterListener onChatAdapterListener;

    public void setOnChatAdapterListener(OnChatAdapterListener onChatAdapterListener){
        this.onChatAdapterListener = onChatAdapterListener;
    }

    public interface OnChatAdapterListener{
        long getSelfId();
    }

    private long getSelfId(){
        // With no listener set, -1 stands in for the local id, so only messages whose user id is
        // -1 are treated as the local user's.
        return onChatAdapterListener!=null?onChatAdapterListener.getSelfId():-1;
    }

    public PublicChatAdapter(Context context) {
        super(context);
        this.mContext = context;
        msgList = new ArrayList<>();
    }

    /**
     * The items are copied rather than kept by reference, so later edits to the caller's list are
     * not seen until the next call. A null list makes addAll throw NullPointerException after the
     * old items are already cleared.
     */
    public void notifyData(List<AbsChatMessage> msList) {
        msgList.clear();
        msgList.addAll(msList);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return msgList == null ? Integer.valueOf(0) : msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across notifyData calls.
        return position;
    }


    protected abstract class AbsChatViewHolder extends AbstractViewHolder implements
            View.OnClickListener {

        private ImageView mChatTypeIcon;
        private TextView mChatNameText;
        private TextView mChatTimeText;
        private MyTextViewEx mMyTextViewEx;
        private long mCurrentTime;
        private ImageView mChatMsgTipIcon;

        /**
         * These id getters run while the superclass constructor is still executing, before a
         * subclass's own fields are set. They must therefore return constant resource ids.
         */
        public AbsChatViewHolder(View itemView) {
            super();
            mChatNameText = (TextView) itemView.findViewById(getChatNameEdtid());
            mChatTimeText = (TextView) itemView.findViewById(getChatTimeTvid());
            mMyTextViewEx = (MyTextViewEx) itemView.findViewById(getChatContentTvId());
            mChatMsgTipIcon = (ImageView) itemView
                    .findViewById(getChatMsgTipIcon());
            mChatTypeIcon = (ImageView) itemView.findViewById(getChatMsgTypeIcon());
        }

        protected abstract int getSysMsgTipId();

        protected abstract int getChatContentTvId();

        protected abstract int getChatTimeTvid();

        protected abstract int getChatNameEdtid();

        protected abstract int getChatMsgTipIcon();

        protected abstract int getChatMsgTypeIcon();

        protected abstract int getChatSysMsgTypeIcon();

        protected abstract int getChatMeMsgTypeIcon();

        protected abstract int getChatOtherMsgTypeIcon();

        protected abstract int getChattoStrId();

        protected abstract int getChatmeTipStrId();

        protected abstract int getChatsayStrId();

        protected abstract int getSysMsgColorId();

        @Override
        public void init(int position) {
            AbsChatMessage msg = msgList.get(position);
            // Rows are recycled, and the public branch turns other users' names blue. Resetting
            // the colour first keeps a reused row from carrying that blue into another message.
            mChatNameText.setTextColor(Color.parseColor("#5f5f5f"));

            if (msg instanceof SysMessage) {
                String msgContent = msgList.get(position).getRich();
                mChatTypeIcon.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), getChatSysMsgTypeIcon()));
                mMyTextViewEx.setTextColor(Color.parseColor("#FF665D"));
                mChatNameText.setText("系统消息");
                // getTime is passed to Date as epoch milliseconds and shown as HH:mm:ss in the
                // default zone. For example, 3,600,000 shows 01:00:00 when the zone is UTC.
                mChatTimeText.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                        .format(new Date(msg.getTime())));
                mMyTextViewEx.setRichText(msgContent);
                mChatNameText.setVisibility(View.VISIBLE);
                mChatTimeText.setVisibility(View.VISIBLE);
                mMyTextViewEx.setVisibility(View.VISIBLE);


            } else if (msg instanceof PrivateMessage) {
                onTimeTextViewGoneVis();
                String content;
                PrivateMessage privateMessage = (PrivateMessage) msg;
                // The sender id decides both the icon and the label: the local user gets the "me"
                // string, anyone else gets their send name.
                if (privateMessage.getSendUserId() == getSelfId()) {
                    mChatTypeIcon.setImageResource(getChatMeMsgTypeIcon());
                    content = mContext.getResources().getString(getChatmeTipStrId());
                } else {
                    mChatTypeIcon.setImageResource(getChatOtherMsgTypeIcon());
                    content = privateMessage.getSendUserName();
                }

                String name;
                // The label is built as sender, "to" string, receiver, "say" string, with the
                // receiver replaced by the "me" string when it is the local user. If those strings
                // are "to", "me" and "says", a message from user1 to the local user reads "user1
                // to me says".
                if (privateMessage.getReceiveUserId() == getSelfId()) {
                    name = content + " " + mContext.getResources().getString(getChattoStrId())
                            + " "
                            + mContext.getResources().getString(getChatmeTipStrId())
                            + " " + mContext.getResources().getString(getChatsayStrId());
                } else {
                    name = content + " " + mContext.getResources().getString(getChattoStrId())
                            + " "
                            + privateMessage.getReceiveName() + " "
                            + mContext.getResources().getString(getChatsayStrId());
                }

                SpannableStringBuilder style = new SpannableStringBuilder(
                        name);
                // Colours the whole label from index 0 to its length. EXCLUSIVE_EXCLUSIVE keeps
                // text inserted at either edge uncoloured.
                style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())), 0, name
                        .length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mChatNameText.setText(style);
                // Private and public messages share this step for the time and content. Their
                // content is drawn in white, while system messages keep their own content colour.
                onTimeTextView(position);
            } else if (msg instanceof PublicMessage) {
                // Visibility is restored on each bind, so a row reused from any branch is fully
                // shown.
                onTimeTextViewGoneVis();
                PublicMessage mPublicMessage = (PublicMessage) msg;
                if(mPublicMessage.getSendUserId() == getSelfId()){
                    mChatTypeIcon.setImageResource(getChatMeMsgTypeIcon());
                    mChatNameText.setText(mContext.getResources().getString(getChatmeTipStrId()));
                }else {
                    mChatTypeIcon.setImageResource(getChatOtherMsgTypeIcon());
                    mChatNameText.setText(((PublicMessage) msg).getSendUserName());
                    // Only other users' names in public messages get this blue; the local user's
                    // label keeps the default colour set earlier in init.
                    mChatNameText.setTextColor(Color.parseColor("#00AEEF"));
                }
                onTimeTextView(position);
            }
        }

        public void onTimeTextView(int position) {
            long mTimeStamp = msgList.get(position).getTime();
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            mChatTimeText.setText(format.format(new Date(mTimeStamp)));
            Log.e("---","====="+format.format(new Date(mTimeStamp)));
            mMyTextViewEx.setTextColor(Color.parseColor("#FFFFFF"));
            mMyTextViewEx.setRichText(msgList.get(position).getRich());
        }

        public void onTimeTextViewGoneVis() {
            mChatNameText.setVisibility(View.VISIBLE);
            mChatTimeText.setVisibility(View.VISIBLE);
            mMyTextViewEx.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Any click redraws all rows through notifyDataSetChanged instead of updating just
            // this row.
            notifyDataSetChanged();
        }
    }
}
