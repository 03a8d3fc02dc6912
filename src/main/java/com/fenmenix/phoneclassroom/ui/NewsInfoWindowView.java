/*
 * Fills a table-layout row describing one news item: title, category, date, file size in MB,
 * media-type icons, a status badge and a thumbnail. The two shorter showNews overloads both end in
 * the four-argument version, which first resets every icon and the badge. It then turns on only
 * the ones that apply to this item, so a reused view shows no icons left over from a previous
 * item. The edit-mode flag is only stored and returned here; nothing in this class reads it when
 * drawing.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;

public class NewsInfoWindowView extends TableLayout {
	private LayoutInflater inflater;

	private TextView vw_title;
	private TextView vw_category;
	private TextView vw_date;
	private TextView vw_filesize;
	private ImageView img_newsstate;
	private ImageView img_newsimage;
	private View icoNewsuncollection;

	private boolean editModel = false;
	
	public NewsInfoWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customui_news_info_window, this);
		findViews();
	}

	private void findViews() {

		img_newsimage= (ImageView) findViewById(R.id.img_newsimage);
		icoNewsuncollection=findViewById(R.id.img_newsuncollection);
		vw_title = (TextView) findViewById(R.id.lbl_title);
		vw_category = (TextView) findViewById(R.id.lbl_category);
		vw_date = (TextView) findViewById(R.id.lbl_datetime);
		vw_filesize = (TextView) findViewById(R.id.lbl_filesize);
		img_newsstate= (ImageView) findViewById(R.id.img_newpaopao);
	}

	public View showNews(News news, boolean unCollection, boolean showUnread) {
		// Any exception from reading the archives is printed and treated as having no archives,
		// which leaves the badge hidden unless the state code is 1.
		UserNewsArchives archives = null;
		try {
			if (news != null) {
				archives = news.getUserNewsArchives();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showNews(archives, news, unCollection, showUnread);
	}
	
	public View showNews(UserNewsArchives archives, News news) {
		// Defaults to no uncollection icon and allows the unread badge.
		return showNews(archives, news, false, true);
	}

	public View showNews(UserNewsArchives archives, News news,
			boolean unCollection, boolean showUnread) {

		String title, category, date, filesize;
		hideTypeIcos();
		if (unCollection) {
			icoNewsuncollection.setVisibility(VISIBLE);
		}

		if (news != null) {
			try {
				// A null category falls back to the AllCategory string, and a NotInitDALException
				// falls back to the ErrorData string; the rest of the row is still filled in
				// either case.
				Category categoryobj = news.getCategory();
				if (categoryobj != null) {
					category = categoryobj.getName();
				} else {
					category = inflater.getContext().getString(
							R.string.AllCategory);
				}
			} catch (NotInitDALException e) {
				e.printStackTrace();
				category = inflater.getContext().getString(R.string.ErrorData);
			}

			title = news.getTitle();
			// The size is divided by 1024 twice and rounded to two places; for example 1572864
			// gives 1.5, shown as "1.50MB".
			filesize = String.format(
					"%.2fMB",
					Tools.getTools().round(
							news.getFileSize() / 1024.0 / 1024.0, 2));
			date = DateTimeFormater.getTimeFormatString(getContext(), news);
			// 4 - video, 2 - audio, 3 - image
			if(news.isType(4L)){
				this.findViewById(R.id.ico_movies).setVisibility(View.VISIBLE);
			}
			if(news.isType(2L)){
				this.findViewById(R.id.ico_music).setVisibility(View.VISIBLE);
			}
			if(news.isType(3L)){
				this.findViewById(R.id.ico_pic).setVisibility(View.VISIBLE);
			}
			// The badge has a fixed priority: state code 1 always shows the unsigned badge.
			// Otherwise, with archives present, special type 3 plus applied shows the signed
			// badge. Failing that, if showUnread is set and the item is unread, it shows the
			// unread badge. With no archives the badge stays hidden.
			if(news.getStateCode()==1){
				img_newsstate.setImageResource(R.drawable.signin_status_unsign);
				img_newsstate.setVisibility(VISIBLE);
			}else{
				if(archives != null){
					if(news.getSpecialType() == 3&&archives.isApplyed()){
						img_newsstate.setImageResource(R.drawable.signin_status_signed);
						img_newsstate.setVisibility(VISIBLE);
					}else if(showUnread && !archives.isReaded()){
						img_newsstate.setImageResource(R.drawable.vk_unread_count_bg);
						img_newsstate.setVisibility(VISIBLE);
					}
				}
			}

			// A null or whitespace-only image path uses the default picture instead of starting a
			// load.
			if (news.getImagepath() != null
					&& news.getImagepath().trim().length() > 0) {
				ImageLoadHelper.getHelper().loadImage(
						1, news.getImagepath(),
						img_newsimage);
			} else {
				img_newsimage.setImageResource(R.drawable.vk_default_pic);
			}
		} else {
			// With no news every label gets a placeholder string, the icons stay hidden and the
			// thumbnail keeps whatever it showed before.
			title = inflater.getContext().getString(R.string.Unknow);
			category = inflater.getContext().getString(R.string.Unknow);
			date = inflater.getContext().getString(R.string.Unknow);
			filesize = inflater.getContext().getString(R.string.UnknowSize);
		}

		vw_title.setText(title);
		vw_category.setText(category);
		vw_date.setText(date);
		vw_filesize.setText(filesize);

		return this;
	}

	private void hideTypeIcos(){
		 // The picture icon is made INVISIBLE so it keeps its space in the layout, while the other
		 // icons use GONE and collapse.
		 findViewById(R.id.ico_pic).setVisibility(View.INVISIBLE);
		 findViewById(R.id.ico_music).setVisibility(View.GONE);
		 findViewById(R.id.ico_movies).setVisibility(View.GONE);
		 findViewById(R.id.img_newpaopao).setVisibility(View.GONE);
		 findViewById(R.id.img_newsuncollection).setVisibility(View.GONE);
	}
	
	public void cancelUnreadIco(){
		// Hides only the badge; the next showNews call works it out again from the news and
		// archives.
		findViewById(R.id.img_newpaopao).setVisibility(View.GONE);
	}
	
	public void setNewsTitle(String text) {
		vw_title.setText(text);
	}

	public boolean isEditModel() {
		return editModel;
	}

	public void setEditModel(boolean editModel) {
		this.editModel = editModel;
	}
}
