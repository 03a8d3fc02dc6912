/*
 * Lists the news items the current user has supported, as read from DALNews when the screen is
 * created. onCreate binds the list and the placeholder views before init runs, because init
 * toggles their visibility. A null or empty list hides the ListView and shows the placeholder.
 * Otherwise the inner adapter renders each News in an IndexNewsListItemView together with its
 * UserNewsArchives.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.ui.IndexNewsListItemView;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.List;

/** 
 * 已点赞资讯列表页面
 */

public class MySupportNewsActivity extends BaseActivity {
	private ListView listvw_browsenews;
	private DALNews dalNews=null;
	private SupportNewsListAdapter listadapter;
	private View lbl_noContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_supports);
		this.dalNews = DALNews.getDefaultOrEmpty();
		findViews();
		init();
	}
	
	private void findViews()
	{
		this.listvw_browsenews = (ListView)findViewById(R.id.browsenews_list);
		this.lbl_noContent = findViewById(R.id.lbl_noContent);
	}
	
	public void init()
	{
		List<News> newslist = this.dalNews.getSupportedNewsList();
		if(newslist==null || newslist.size()<=0)
		{
			this.listvw_browsenews.setVisibility(View.GONE);
			this.lbl_noContent.setVisibility(View.VISIBLE);
		}
		else
		{
			this.lbl_noContent.setVisibility(View.GONE);
			this.listvw_browsenews.setVisibility(View.VISIBLE);
			// The adapter is built only on the first non-empty load. A later init call re-attaches
			// it with the list it was created with.
			if(this.listadapter==null)
				this.listadapter = new SupportNewsListAdapter(LayoutInflater.from(this),newslist);
			this.listvw_browsenews.setAdapter(this.listadapter);	
		}
	}
	
	public void onClick(View v)
	{
		int viewid = v.getId();
		switch(viewid)
		{
			case R.id.browsenews_btn_back:
				this.onBackPressed();
				break;
		}
	}
	
	public class SupportNewsListAdapter extends MasterListAdapter<News>{

		public SupportNewsListAdapter(LayoutInflater inflater,List<News> data) {
			super(inflater,data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News data = this.getItemModel(position);
			UserNewsArchives model = data.getUserNewsArchives();
			// Rows are recycled. A new item view comes from ViewFactory only when none is passed
			// in; otherwise the passed view is cast to IndexNewsListItemView and refilled, so
			// every row view must be of that type.
			if(convertView==null)
			{
				convertView = ViewFactory.getFactory().getIndexNewsListItemView(inflater.getContext()).showNews(model,data);
			}
			else
			{
				((IndexNewsListItemView)convertView).showNews(model,data);
			}
			if(data!=null)
				((IndexNewsListItemView)convertView).setNewsClickEvent((Activity)inflater.getContext(), model);
			return convertView;
		}
		
		@Override
		public long getItemId(News item) {
			// Every item reports the same id, -1.
			return -1;
		}
	}
}
