package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.expand.NewsDisplayImageModel;

import java.util.List;

public class NewsImageDisplayTypeView extends LinearLayout {
	private DALNews dalNews;
	
	public static final int NewsCount = 4;
	
	private News[] newsArr =new News[NewsCount];
	
	// union controls
	private LinearLayout[] arr_frame_news = new LinearLayout[NewsCount];
	private ImageView[] arr_img_news = new ImageView[NewsCount];
	private TextView[] arr_lbl_news_title = new TextView[NewsCount];
	private TextView[] arr_lbl_news_time = new TextView[NewsCount];
	private TextView[] arr_lbl_news_size = new TextView[NewsCount];
	private ImageView[] arr_img_newpaopao = new ImageView[NewsCount];
	
	public NewsImageDisplayTypeView(Context context) {
		this(context, null);
	}
	
	public NewsImageDisplayTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.customui_news_displaytype_image, this);
		
		dalNews = DALNews.getDefaultOrEmpty();
		findViews();

		init();
	}
	
	private void findViews() {
		
		arr_frame_news[0] = (LinearLayout) findViewById(R.id.newdisplaytypeimage_news1_frame);
		arr_img_news[0] = (ImageView) findViewById(R.id.newdisplaytypeimage_news1_image);
		arr_lbl_news_title[0] = (TextView) findViewById(R.id.newdisplaytypeimage_news1_title);
		arr_lbl_news_time[0] = (TextView) findViewById(R.id.newdisplaytypeimage_news1_time);
		arr_lbl_news_size[0] = (TextView) findViewById(R.id.newdisplaytypeimage_news1_size);
		arr_img_newpaopao[0]=(ImageView) findViewById(R.id.img_newpaopao1);
		
		arr_frame_news[1] = (LinearLayout) findViewById(R.id.newdisplaytypeimage_news2_frame);
		arr_img_news[1] = (ImageView) findViewById(R.id.newdisplaytypeimage_news2_image);
		arr_lbl_news_title[1] = (TextView) findViewById(R.id.newdisplaytypeimage_news2_title);
		arr_lbl_news_time[1] = (TextView) findViewById(R.id.newdisplaytypeimage_news2_time);
		arr_lbl_news_size[1] = (TextView) findViewById(R.id.newdisplaytypeimage_news2_size);
		arr_img_newpaopao[1]=(ImageView) findViewById(R.id.img_newpaopao2);
		
		arr_frame_news[2] = (LinearLayout) findViewById(R.id.newdisplaytypeimage_news3_frame);
		arr_img_news[2] = (ImageView) findViewById(R.id.newdisplaytypeimage_news3_image);
		arr_lbl_news_title[2] = (TextView) findViewById(R.id.newdisplaytypeimage_news3_title);
		arr_lbl_news_time[2] = (TextView) findViewById(R.id.newdisplaytypeimage_news3_time);
		arr_lbl_news_size[2] = (TextView) findViewById(R.id.newdisplaytypeimage_news3_size);
		arr_img_newpaopao[2]=(ImageView) findViewById(R.id.img_newpaopao3);
		
		arr_frame_news[3] = (LinearLayout) findViewById(R.id.newdisplaytypeimage_news4_frame);
		arr_img_news[3] = (ImageView) findViewById(R.id.newdisplaytypeimage_news4_image);
		arr_lbl_news_title[3] = (TextView) findViewById(R.id.newdisplaytypeimage_news4_title);
		arr_lbl_news_time[3] = (TextView) findViewById(R.id.newdisplaytypeimage_news4_time);
		arr_lbl_news_size[3] = (TextView) findViewById(R.id.newdisplaytypeimage_news4_size);
		arr_img_newpaopao[3]=(ImageView) findViewById(R.id.img_newpaopao4);
	}
	
	private void init() {
		for (LinearLayout framelayout : arr_frame_news) {
			framelayout.setVisibility(INVISIBLE);
			framelayout.setOnClickListener(clickListener);
		}
	}

	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = 0;
			try {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.newdisplaytypeimage_news1_frame:
					index = 0;
					break;
				case R.id.newdisplaytypeimage_news2_frame:
					index = 1;
					break;
				case R.id.newdisplaytypeimage_news3_frame:
					index = 2;
					break;
				case R.id.newdisplaytypeimage_news4_frame:
					index = 3;
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			News news = newsArr[index];
			if (arr_img_newpaopao[index].getVisibility() != View.GONE) {
				arr_img_newpaopao[index].setVisibility(View.GONE);
			}
			if (news != null) {
				NavigationController.getController()
						.toNewsContentDetailsActivity((Activity) getContext(),
								news);
			}
		}
	};

	public void setModel(NewsDisplayImageModel newsmodel) {
		for (int i = 0; i < NewsCount; i++) {
			News news = newsmodel.getNews(i);
			setNews(news, i);
		}
	}

	private void setNews(News news, int position) {
		if (position >= newsArr.length) {
			return;
		}
		
		newsArr[position]=news;
		
		if(news!=null){
			// 0 - 2D 漫画
			// 1 - 3D 模型
			// 2 - 声音
			// 3 - 图片
			// 4 - 视频
			List<Resource> rsArr = dalNews.getResourceList(news.getId(), 3L);

			Resource rs = null;
			
			if (rsArr != null && rsArr.size() > 0) {
			
				rs = rsArr.get(0);
			}
			
			try {
				if (rs != null) {
					ImageLoadHelper.getHelper().loadImage(
							1, rs.getUrl(),
							arr_img_news[position]);
				} else {
					Bitmap imgBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.index_news_ico_movie);
					arr_img_news[position].setImageBitmap(imgBitmap);
				}
			} catch (Exception e) {
			}
			String title = news.getTitle();
			String time = DateTimeFormater.getTimeFormatString(getContext(), news);
			String size = String.format("%.2fMB", Tools.getTools().round(news.getFileSize()/1024.0/1024.0,2));

			arr_frame_news[position].setVisibility(VISIBLE);
			arr_lbl_news_title[position].setText(title);
			arr_lbl_news_time[position].setText(time);
			arr_lbl_news_size[position].setText(size);
			
			if(news.getUserNewsArchives() != null && !news.getUserNewsArchives().isReaded()){
				arr_img_newpaopao[position].setVisibility(VISIBLE);
			}
		}else{
			arr_frame_news[position].setVisibility(INVISIBLE);
		}
	}

	public boolean isFull() {
		for(int i=0; i<newsArr.length; i++){
			if(newsArr[i]==null){
				return false;
			}
		}
		return true;
	}
	
	public void recycle(){
		Recycle re=Recycle.getRecycle();
		if(arr_img_news!=null){
			for (int i = 0; i < arr_img_news.length; i++) {
				re.imageRecycle(arr_img_news[i]);
			}
		}	
	}
}
