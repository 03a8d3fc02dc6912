/*
 * Inflates the private_item layout for each row and binds it through a holder that maps the base
 * class's abstract widget ids to that layout's ids. The layout must hold all eight ids with the
 * types the base holder casts to: TextView for names and times, MyTextViewEx for contents, and
 * RelativeLayout for the two sides.
 */
package com.gensee.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.rtmpresourcelib.R;

public class PrivateChatImplAdapter extends PrivateChatAdapter {

	public PrivateChatImplAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	protected View createView(LayoutInflater inflter) {
		// With a null parent, the root's XML layout params are not resolved against a parent here.
		return inflter.inflate(R.layout.private_item, null);
	}

	@Override
	protected AbstractAdapter.AbstractViewHolder createViewHolder(View view) {
		return new ChatViewHolder(view);
	}

	private class ChatViewHolder extends AbsChatViewHolder {

		public ChatViewHolder(View view) {
			super(view);
		}

		@Override
		protected int getPrivateChatToNameTvId() {
			return R.id.tv_to_name;
		}

		@Override
		protected int getPrivateChatMeNameTvId() {
			return R.id.tv_me_name;
		}

		@Override
		protected int getPrivateChatToTimeTvId() {
			return R.id.tv_to_time;
		}

		@Override
		protected int getPrivateChatMeTimeTvId() {
			return R.id.tv_me_time;
		}

		@Override
		protected int getPrivateChatToContentTvId() {
			return R.id.tv_to_content;
		}

		@Override
		protected int getPrivateChatMeContentTvId() {
			return R.id.tv_me_content;
		}

		@Override
		protected int getPrivateChatToLayoutId() {
			return R.id.layout_to;
		}

		@Override
		protected int getPrivateChatMeLayoutId() {
			return R.id.layout_me;
		}
	};
}
