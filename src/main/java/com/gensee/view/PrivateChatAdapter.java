/*
 * Keeps only the private messages from a supplied chat list and binds each one to a row showing
 * either the local user's bubble or the other party's bubble. notifyData replaces the held list
 * and refreshes the view. The holder's init compares the sender id with the id given by the
 * listener to choose which side is visible, then fills in the name, the time and the rich content.
 * Subclasses supply the view ids the holder looks up. Set the listener before rows are bound, or
 * every row counts as the local user's only when its sender id is -1.
 */
package com.gensee.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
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

public abstract class PrivateChatAdapter extends AbstractAdapter {

	private Context mContext;
	private List<AbsChatMessage> msgList;

	public void setOnChatAdapterListener(OnChatAdapterListener onChatAdapterListener) {
		this.onChatAdapterListener = onChatAdapterListener;
	}

	public OnChatAdapterListener onChatAdapterListener;

	public interface OnChatAdapterListener {
		long getSelfId();
	}

	/**
	 * Falls back to -1 when no listener is set, so a message counts as the local user's only if
	 * its sender id is also -1.
	 */
	private long getSelfId() {
		if (onChatAdapterListener != null) {
			return onChatAdapterListener.getSelfId();
		}

		return -1;
	}

	public PrivateChatAdapter(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		msgList = new ArrayList<AbsChatMessage>();
	}

	/**
	 * Clears the held list and copies in only PrivateMessage entries, in their given order. The
	 * argument list itself is not kept, so later changes to it show only after another notifyData
	 * call. An empty argument leaves the adapter with no rows.
	 */
	public void notifyData(List<AbsChatMessage> msgList) {
		this.msgList.clear();
		for (AbsChatMessage msg : msgList) {
			if (msg instanceof PrivateMessage) {
				this.msgList.add(msg);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList == null ? 0 : msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever notifyData filters or reorders the
		// messages.
		return position;
	}

	protected abstract class AbsChatViewHolder extends AbstractViewHolder implements
			View.OnClickListener {

		private TextView mTvToName;
		private TextView mTvMeName;
		private TextView mTvToTime;
		private TextView mTvMeTime;
		private MyTextViewEx mTvToContent;
		private MyTextViewEx mTvMeContent;
		private long mCurrentTime;
		private RelativeLayout mLayoutTo;
		private RelativeLayout mLayoutMe;

		protected abstract int getPrivateChatToNameTvId();

		protected abstract int getPrivateChatMeNameTvId();

		protected abstract int getPrivateChatToTimeTvId();

		protected abstract int getPrivateChatMeTimeTvId();

		protected abstract int getPrivateChatToContentTvId();

		protected abstract int getPrivateChatMeContentTvId();

		protected abstract int getPrivateChatToLayoutId();

		protected abstract int getPrivateChatMeLayoutId();

		/**
		 * Java runs the abstract id getters from this constructor before any subclass fields are
		 * set, so implementations must return constants rather than read subclass state.
		 */
		public AbsChatViewHolder(View view) {
			mTvToName = (TextView) view.findViewById(getPrivateChatToNameTvId());
			mTvMeName = (TextView) view.findViewById(getPrivateChatMeNameTvId());
			mTvToTime = (TextView) view.findViewById(getPrivateChatToTimeTvId());
			mTvMeTime = (TextView) view.findViewById(getPrivateChatMeTimeTvId());
			mTvToContent = (MyTextViewEx) view.findViewById(getPrivateChatToContentTvId());
			mTvMeContent = (MyTextViewEx) view.findViewById(getPrivateChatMeContentTvId());
			mLayoutTo = (RelativeLayout) view.findViewById(getPrivateChatToLayoutId());
			mLayoutMe = (RelativeLayout) view.findViewById(getPrivateChatMeLayoutId());
		}

		@Override
		public void init(int position) {
			AbsChatMessage absMsg = msgList.get(position);
			if (absMsg instanceof SysMessage) {
				msgList.get(position).getRich();
			} else if (absMsg instanceof PrivateMessage) {
				PrivateMessage pMsg = (PrivateMessage) absMsg;

				long sendUserId = pMsg.getSendUserId();
				// Both layouts are set on every bind, so whichever side an earlier bind of this
				// holder showed is reset. The local user's side gets a fixed label instead of the
				// sender's name.
				if (sendUserId == getSelfId()) {
					mLayoutMe.setVisibility(View.VISIBLE);
					mLayoutTo.setVisibility(View.GONE);
					mTvMeName.setText("我");
					mTvMeTime.setText(getTimeStr(position));
					mTvMeContent.setRichText(pMsg.getRich());
				} else {
					mLayoutMe.setVisibility(View.GONE);
					mLayoutTo.setVisibility(View.VISIBLE);
					mTvToName.setText(pMsg.getSendUserName());
					mTvToTime.setText(getTimeStr(position));
					mTvToContent.setRichText(pMsg.getRich());
				}
			} else if (absMsg instanceof PublicMessage) {

			}
		}

		/**
		 * Date reads the timestamp as epoch milliseconds and the pattern gives a 24-hour clock;
		 * for example, 3,600,000 ms formats as 01:00:00 when the default zone is UTC.
		 */
		public String getTimeStr(int position) {
			long time = ((PrivateMessage) msgList.get(position)).getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			return sdf.format(new Date(time));
		}

		@Override
		public void onClick(View v) {
			// A click only triggers a redraw of the whole list.
			notifyDataSetChanged();
		}
	};
}
