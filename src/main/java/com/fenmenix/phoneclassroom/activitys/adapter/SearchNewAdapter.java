/*
 * Binds a list of News items to rows inflated from item_lv_news, as a subclass of the project's
 * BaseAdapter, whose getView hook receives the inflater, position, recycled view and data list. A
 * row is inflated and its child views looked up only when no recycled view is offered. Those views
 * are cached in a ViewHolder stored as the row's tag and reused on later calls. Each bind sets the
 * three media-type icons, starts the thumbnail load through the Universal Image Loader singleton,
 * sets the title, and shows or hides the unread dot.
 */
package com.fenmenix.phoneclassroom.activitys.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseAdapter;
import com.fenmenix.phoneclassroom.model.News;

import java.util.List;

/**
 * 新闻适配器
 */
public class SearchNewAdapter extends BaseAdapter<News>
{

	public SearchNewAdapter(Context context)
	{
		super(context);
	}

	@Override
	protected View getView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent, List<News> tList)
	{
		ViewHolder holder = null;
		// A null convertView means no recycled row is available. Inflating with attachToRoot false
		// lets the parent attach the row itself while the parent's layout params still apply.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_lv_news, parent, false);
			holder = new ViewHolder();
			holder.mImgNewsPic = (ImageView) convertView
					.findViewById(R.id.img_news_pic);
			holder.mImgNewsMusic = (ImageView) convertView
					.findViewById(R.id.img_news_music);
			holder.mImgNewsMovies = (ImageView) convertView
					.findViewById(R.id.img_news_movies);
			holder.mImgNewsIcon = (ImageView) convertView
					.findViewById(R.id.img_news_icon);
			holder.mTvNewsName = (TextView) convertView
					.findViewById(R.id.tv_news_name);
			holder.mImgNewsUnreadDot = (ImageView) convertView
					.findViewById(R.id.img_news_unread_dot);
			holder.mTvNewsCategory = (TextView) convertView
					.findViewById(R.id.tv_news_category);
			holder.mImgCollection = (ImageView) convertView
					.findViewById(R.id.img_news_collection);
			holder.mTvNewsTime = (TextView) convertView
					.findViewById(R.id.tv_news_time);
			holder.mTvNewsFileSize = (TextView) convertView
					.findViewById(R.id.tv_news_fileSize);
			holder.mLayoutNewsCollection = (LinearLayout) convertView
					.findViewById(R.id.layout_news_collection);
			holder.mCbNewsCollection = (CheckBox) convertView
					.findViewById(R.id.cb_news_collection);
			holder.mLayoutNewsCommit = (LinearLayout) convertView
					.findViewById(R.id.layout_news_commit);
			holder.mCbNewsCommit = (CheckBox) convertView
					.findViewById(R.id.cb_news_commit);
			holder.mLayoutNewsSupport = (LinearLayout) convertView
					.findViewById(R.id.layout_news_support);
			holder.mCbNewsSupport = (CheckBox) convertView
					.findViewById(R.id.cb_news_support);
			// The tag is what lets the else branch skip every findViewById lookup on recycled
			// rows, and that branch casts it straight back to ViewHolder.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads from the list handed in by the base class; a position outside it throws.
		News news = (News) tList.get(position);

		// 3: picture, 2: music, 4: movies
		if (news.isType(3L))
		{
			holder.mImgNewsPic.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mImgNewsPic.setVisibility(View.INVISIBLE);
		}
		if (news.isType(2L))
		{
			holder.mImgNewsMusic.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mImgNewsMusic.setVisibility(View.INVISIBLE);
		}
		if (news.isType(4L))
		{
			holder.mImgNewsMovies.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mImgNewsMovies.setVisibility(View.INVISIBLE);
		}
		// The image loader fetches the image asynchronously and sets it into the thumbnail view;
		// the path is taken straight from the item.
		ImageLoader.getInstance().displayImage(news.getImagepath(),
				holder.mImgNewsIcon);
		holder.mTvNewsName.setText(news.getTitle());
		// getUserNewsArchives must return an object here or binding throws. A read item hides the
		// dot with GONE, which frees its space, and an unread item shows it.
		if (news.getUserNewsArchives().isReaded())
		{
			holder.mImgNewsUnreadDot.setVisibility(View.GONE);
		}
		else
		{
			holder.mImgNewsUnreadDot.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding a recycled row needs no view
	 * lookups.
	 */
	private static class ViewHolder
	{
		private ImageView mImgNewsPic;
		private ImageView mImgNewsMusic;
		private ImageView mImgNewsMovies;
		private ImageView mImgNewsIcon;
		private TextView mTvNewsName;
		private ImageView mImgNewsUnreadDot;
		private TextView mTvNewsCategory;
		private ImageView mImgCollection;
		private TextView mTvNewsTime;
		private TextView mTvNewsFileSize;
		private LinearLayout mLayoutNewsCollection;
		private CheckBox mCbNewsCollection;
		private LinearLayout mLayoutNewsCommit;
		private CheckBox mCbNewsCommit;
		private LinearLayout mLayoutNewsSupport;
		private CheckBox mCbNewsSupport;
	}
}
