/*
 * Shows up to six news items as tiles, each with a thumbnail, a title and an unread bubble; only
 * the first tile also shows time and file size. The constructor inflates the layout, binds each
 * slot's views into parallel arrays indexed 0 to 5, then hides every tile and gives all of them
 * one shared click listener. setModel fills each slot through setNews, which stores the news,
 * picks a thumbnail source and reveals the tile. A click maps the frame id back to the stored news
 * and opens its detail screen, and allowRecycleArr tells recycle which slots got a bitmap set
 * directly.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.ImageLoadHelper;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.Recycle;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.file.FileManager;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.expand.NewsDisplayMovieModel;

public class NewsMovieDisplayTypeView extends LinearLayout {

	/**
	 * 本视图显示的新闻数量：6
	 */
	public static final int NewsCount = 6;
	
	/**
	 * Index i here matches index i of the view arrays; a null entry marks an empty slot, which
	 * isFull and the click listener rely on.
	 */
	private News[] newsArr = new News[NewsCount];
	/**
	 * True only for slots whose thumbnail came from FileManager as a Bitmap; false when the image
	 * went through ImageLoadHelper, so recycle skips those image views.
	 */
	private boolean[] allowRecycleArr = new boolean[NewsCount];
	private LinearLayout[] arr_frame_news = new LinearLayout[NewsCount];
	private ImageView[] arr_img_news = new ImageView[NewsCount];
	private TextView[] arr_lbl_news_title = new TextView[NewsCount];
	/**
	 * Only the first tile has time and size labels, so these arrays hold one element and setNews
	 * writes them only when newsIndex is 0.
	 */
	private TextView[] arr_lbl_news_time = new TextView[1];
	private TextView[] arr_lbl_news_size = new TextView[1];
	private ImageView[] arr_img_newpaopao = new ImageView[NewsCount];
	private ImageView[] arr_img_playbtnimg = new ImageView[NewsCount];
	
	public NewsMovieDisplayTypeView(Context context) {
		this(context, null);
	}
	
	public NewsMovieDisplayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customui_news_displaytype_movie, this);
		
		this.findViews();
		// init must run after findViews because it walks arr_frame_news, which holds only nulls
		// until findViews fills it.
		this.init();
	}
	
	public void recycle() {
		Recycle recycle = Recycle.getRecycle();
		if(this.arr_img_news != null) {
			for(int i=0; i<this.arr_img_news.length; i++) {
				if(this.allowRecycleArr[i]) {
					recycle.imageRecycle(this.arr_img_news[i]);
				}
			}
		}
	}
	
	private void findViews() {
		this.arr_frame_news[0] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news1_frame);
		this.arr_img_news[0] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news1_image);
		this.arr_lbl_news_title[0] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news1_title);
		this.arr_lbl_news_time[0] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news1_time);
		this.arr_lbl_news_size[0] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news1_size);
		this.arr_img_newpaopao[0] = (ImageView)this.findViewById(R.id.img_newpaopao1);
		this.arr_img_playbtnimg[0] = (ImageView)this.findViewById(R.id.playbtnimg1);

		this.arr_frame_news[1] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news2_frame);
		this.arr_img_news[1] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news2_image);
		this.arr_lbl_news_title[1] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news2_title);
		this.arr_img_newpaopao[1] = (ImageView)this.findViewById(R.id.img_newpaopao2);
		this.arr_img_playbtnimg[1] = (ImageView)this.findViewById(R.id.playbtnimg2);
		
		this.arr_frame_news[2] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news3_frame);
		this.arr_img_news[2] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news3_image);
		this.arr_lbl_news_title[2] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news3_title);
		this.arr_img_newpaopao[2] = (ImageView)this.findViewById(R.id.img_newpaopao3);
		this.arr_img_playbtnimg[2] = (ImageView)this.findViewById(R.id.playbtnimg3);
		
		this.arr_frame_news[3] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news4_frame);
		this.arr_img_news[3] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news4_image);
		this.arr_lbl_news_title[3] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news4_title);
		this.arr_img_newpaopao[3] = (ImageView)this.findViewById(R.id.img_newpaopao4);
		this.arr_img_playbtnimg[3] = (ImageView)this.findViewById(R.id.playbtnimg4);
		
		this.arr_frame_news[4] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news5_frame);
		this.arr_img_news[4] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news5_image);
		this.arr_lbl_news_title[4] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news5_title);
		this.arr_img_newpaopao[4] = (ImageView)this.findViewById(R.id.img_newpaopao5);
		this.arr_img_playbtnimg[4] = (ImageView)this.findViewById(R.id.playbtnimg5);
		
		this.arr_frame_news[5] = (LinearLayout)this.findViewById(R.id.newdisplaytypemovie_news6_frame);
		this.arr_img_news[5] = (ImageView)this.findViewById(R.id.newdisplaytypemovie_news6_image);
		this.arr_lbl_news_title[5] = (TextView)this.findViewById(R.id.newdisplaytypemovie_news6_title);
		this.arr_img_newpaopao[5] = (ImageView)this.findViewById(R.id.img_newpaopao6);
		this.arr_img_playbtnimg[5] = (ImageView)this.findViewById(R.id.playbtnimg6);
	}
	
	private void init() {
		for(LinearLayout newsFrame : this.arr_frame_news) {
			// INVISIBLE keeps the tile's space, so an empty slot leaves the grid layout unchanged
			// until setNews shows it.
			newsFrame.setVisibility(View.INVISIBLE);
			newsFrame.setOnClickListener(this.clickListener);
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			News news = null;
			try {
				// The shared listener tells tiles apart by frame view id; an id not listed leaves
				// news null and the click does nothing.
				int id = v.getId();
				if(id == R.id.newdisplaytypemovie_news1_frame) {
					news = newsArr[0];
				} else if(id == R.id.newdisplaytypemovie_news2_frame) {
					news = newsArr[1];
				} else if(id == R.id.newdisplaytypemovie_news3_frame) {
					news = newsArr[2];
				} else if(id == R.id.newdisplaytypemovie_news4_frame) {
					news = newsArr[3];
				} else if(id == R.id.newdisplaytypemovie_news5_frame) {
					news = newsArr[4];
				} else if(id == R.id.newdisplaytypemovie_news6_frame) {
					news = newsArr[5];
				}
				
			} catch(Exception e) { }
			
			if(news != null) {
				// The context is cast to Activity, so this view must be created with an Activity
				// context.
				NavigationController.getController().toNewsContentDetailsActivity((Activity)getContext(), news);
			}
		}
	};
	
	public void setModel(NewsDisplayMovieModel model) {
		for(int i=0; i<NewsCount; i++) {
			// Asks the model for all six indices; a null result hides that slot.
			News news = model.getNews(i);
			this.setNews(news, i);
		}
	}
	
	private void setNews(News news, int newsIndex) {
		// Indices of 6 or more are ignored without touching any view.
		if(newsIndex >= this.newsArr.length) {
			return;
		}
		
		this.newsArr[newsIndex] = news;
		
		if(news != null) {
			try
			{
				// Thumbnail choice: a stored frame image of the first movie resource, else one
				// created now, else the news image path through ImageLoadHelper.
				Resource firstResource=news.getFirstMovieResource();
				if (firstResource!=null) {
					FileManager fileManager = FileManager.getFileManager();
					Bitmap movieBmp=fileManager.getMovieImageForVideoResource(firstResource.getId());
					if (movieBmp==null) {
						try
						{
							// A failure here is logged and leaves movieBmp null, which falls
							// through to the image-path branch below.
							movieBmp=fileManager.createMovieImageForVideoResource(firstResource.getId());
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (movieBmp!=null) {
						this.allowRecycleArr[newsIndex] = true;
						this.arr_img_news[newsIndex].setScaleType(ImageView.ScaleType.FIT_XY);
						this.arr_img_news[newsIndex].setImageBitmap(movieBmp);
					}
					else {
						this.allowRecycleArr[newsIndex] = false;
						ImageLoadHelper.getHelper().loadImage(1, news.getImagepath(), this.arr_img_news[newsIndex]);
					}
				} else {
					this.allowRecycleArr[newsIndex] = false;
					ImageLoadHelper.getHelper().loadImage(1, news.getImagepath(), this.arr_img_news[newsIndex]);
				}
			}
			catch(Exception ex){
				// An exception while picking the thumbnail is only logged; the tile is still shown
				// and titled below.
				ex.printStackTrace();
			}
			
			this.arr_frame_news[newsIndex].setVisibility(View.VISIBLE);
			this.arr_lbl_news_title[newsIndex].setText(news.getTitle());
			
			// A news item without an archives object hides the bubble. The bubble shows while the
			// news is unread.
			if(news.getUserNewsArchives() == null || news.getUserNewsArchives().isReaded()) 
				this.arr_img_newpaopao[newsIndex].setVisibility(View.GONE);
			else this.arr_img_newpaopao[newsIndex].setVisibility(View.VISIBLE);
			if(newsIndex == 0) {
				this.arr_lbl_news_time[newsIndex].setText(DateTimeFormater.getTimeFormatString(this.getContext(), news));
				// Bytes to megabytes: for example 3,000,000 / 1024 / 1024 is about 2.861, rounded
				// to two places and printed as "2.86 MB".
				this.arr_lbl_news_size[newsIndex].setText(String.format("%.2f MB", Tools.getTools().round(news.getFileSize()/1024.0/1024, 2)));
			}
		} else {
			// A null news hides the tile and clears the stored entry, so clicks on it open
			// nothing; the old image and recycle flag stay as they were.
			this.arr_frame_news[newsIndex].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * True only when all six slots hold news; a single null slot returns false.
	 */
	public boolean isFull(){
		for (int i = 0; i < newsArr.length; i++)
		{
			if (newsArr[i]==null) {
				return false;
			}
		}
		return true;
	}

}
