/*
 * Shows one news category's saved articles in a pull-to-refresh list, in one of four display
 * modes, each with its own adapter: standard rows, image, music or movie. reflushNewsList queries
 * DALNews for the first page of the current category, read type and display mode and attaches that
 * mode's adapter. newsListAddNextPage appends the next page at offset pageIndex times that mode's
 * page size. Pulling from the top runs a NewsDownloader sync and then reloads. Title and toolbar
 * menus change the read type or display mode; each change releases the old views and reloads from
 * page 0. onCreate must set context, inflater, dalNews and bllloading before the list is set up
 * and loaded.
 */
package com.fenmenix.phoneclassroom.newui.news;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NewsDownloader;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.model.expand.NewsDisplayImageModel;
import com.fenmenix.phoneclassroom.model.expand.NewsDisplayMovieModel;
import com.fenmenix.phoneclassroom.ui.EmptyListBgMessageAdapter;
import com.fenmenix.phoneclassroom.ui.IndexNewsListItemView;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.MusicPlayerView;
import com.fenmenix.phoneclassroom.ui.NewsClickListener;
import com.fenmenix.phoneclassroom.ui.NewsImageDisplayTypeView;
import com.fenmenix.phoneclassroom.ui.NewsMovieDisplayTypeView;
import com.fenmenix.phoneclassroom.ui.ViewFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener only so the title TextView can open the read-type menu.
 */
public class NewsListActivity extends BaseActivity implements OnClickListener{

	private ImageButton mImgBtnBack;
	
	private TextView mTvTitle;
	
	private ImageButton mImgBtnNewType;
	
	/**
	 * One ListView is shared by every mode; the adapter attached to it is swapped on each reload.
	 */
	private PullToRefreshListView listView;
	/**
	 * Each adapter is created the first time its mode is loaded and is reused after that, so data
	 * from a mode left earlier stays in it until that mode reloads.
	 */
	private IndexNewsListAdapter listAdapter;
	private ImageNewsListAdapter imageListAdapter;
	private MusicNewsListAdapter musicListAdapter;
	private MovieNewsListAdapter movieListAdapter;
	/**
	 * Attached instead of a mode adapter when the first page of a reload comes back empty.
	 */
	private EmptyListBgMessageAdapter emptyAdapter;
	
	/**
	 * Holds this activity; the adapters cast it to Activity for players and click handlers.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * New standard rows take this flag when they are built; rows that already exist get it through
	 * IndexNewsListAdapter.setEidtModel.
	 */
	private boolean editModel = false; 
	private DALNews dalNews;
	/**
	 * Supplies the last sync time shown in the pull-down header label.
	 */
	private ServerDataHandler bllloading;
	
	/**
	 * Builds a NewsMovieDisplayTypeView for each new row and keeps every view it builds so recycle
	 * can release them all.
	 */
	public class MovieNewsListAdapter extends MasterListAdapter<NewsDisplayMovieModel>
	{
		private ArrayList<NewsMovieDisplayTypeView> viewCache = new ArrayList<NewsMovieDisplayTypeView>();
		
		public MovieNewsListAdapter(LayoutInflater inflater, List<NewsDisplayMovieModel> data) {
			super(inflater, data); 
		}
		
		@Override
		public long getItemId(NewsDisplayMovieModel item) {
			// Uses the model's sequence as the row id; movie models come from createList, which is
			// given 0 on a reload and getCount()+1 on an append.
			return item.getSequence();
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsDisplayMovieModel newsModel = (NewsDisplayMovieModel) this.getItemModel(position);
			// Only newly built views are added to viewCache; a reused convertView is already in
			// it, so each view is listed once.
			if(convertView==null){
				convertView = new NewsMovieDisplayTypeView(this.inflater.getContext()); 
				this.viewCache.add((NewsMovieDisplayTypeView)convertView);
			}
			NewsMovieDisplayTypeView view = (NewsMovieDisplayTypeView) convertView;
			view.setModel(newsModel);
			return convertView;
		}

		/**
		 * Releases every cached view and then empties the cache, so later rows are built fresh.
		 * Called from onDestroy and from reflushNewsList when movie mode is not the current mode.
		 */
		public void recycle(){
			if(this.viewCache!=null&&this.viewCache.size()>0){
				for(NewsMovieDisplayTypeView view :viewCache){
					view.recycle();
				}
			}
			this.viewCache.clear();
		}

	}
	
	/**
	 * Same build-and-cache pattern as MovieNewsListAdapter, using image display views.
	 */
	public class ImageNewsListAdapter extends MasterListAdapter<NewsDisplayImageModel>{
		
		private ArrayList<NewsImageDisplayTypeView> viewCache = new ArrayList<NewsImageDisplayTypeView>();
		
		public ImageNewsListAdapter(LayoutInflater inflater,
				List<NewsDisplayImageModel> data) {
			super(inflater, data);
		}
		
		@Override
		public long getItemId(NewsDisplayImageModel item) {
			return item.getSequence();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsDisplayImageModel newsModel = (NewsDisplayImageModel) this.getItemModel(position);
			if(convertView==null){
				convertView = new NewsImageDisplayTypeView(this.inflater.getContext()); 
				this.viewCache.add((NewsImageDisplayTypeView)convertView);
			}
			NewsImageDisplayTypeView view = (NewsImageDisplayTypeView) convertView;
			view.setModel(newsModel);
			return convertView;
		}

		public void recycle(){
			if(this.viewCache!=null&&this.viewCache.size()>0){
				for(NewsImageDisplayTypeView view :viewCache){
					view.recycle();
				}
			}
			this.viewCache.clear();
		}
	}

	/**
	 * Each row is a MusicPlayerView loaded with the first resource DALNews returns for that news
	 * id; every view built is kept so clearCurrentListView can close them.
	 */
	public class MusicNewsListAdapter extends MasterListAdapter<UserNewsArchives>
	{
		private List<MusicPlayerView> musicList = new ArrayList<MusicPlayerView>();
		
		public MusicNewsListAdapter(LayoutInflater inflater,
				List<UserNewsArchives> data) {
			super(inflater, data);
		}

		/**
		 * Returns the live list, not a copy; clearCurrentListView closes each player in it and
		 * then clears it.
		 */
		public List<MusicPlayerView> getViewList(){
			return this.musicList;
		}
		
		@Override
		public long getItemId(UserNewsArchives item) {
			// Every row reports the id -1.
			return -1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserNewsArchives userNewsModel = (UserNewsArchives) this.getItemModel(position); 
			// Only the first resource is used; when the query returns null or an empty list, null
			// is passed to loadResourceForList.
			List<Resource> list = dalNews.getResourceList(userNewsModel.getNewsid(), 2);
			Resource resource = null;
			if(list!=null &&list.size()>0){
				resource = list.get(0);
			}
			if(convertView==null){
				convertView = new MusicPlayerView((Activity) context);
				this.musicList.add((MusicPlayerView)convertView);
			}
			MusicPlayerView mMelodyPlayerView = (MusicPlayerView) convertView;
			// The local variable takes whatever loadResourceForList returns, but the method still
			// returns convertView to the list.
			mMelodyPlayerView = mMelodyPlayerView.loadResourceForList(resource,userNewsModel);
			try {
				mMelodyPlayerView.setTopTitle(userNewsModel.getNews().getTitle());
			} catch (Exception e) {
				// When getNews or getTitle throws, the title falls back to the R.string.Unknow
				// text.
				mMelodyPlayerView.setTopTitle(getString(R.string.Unknow));
			}
			mMelodyPlayerView.setEntryButtonClickListener(new NewsClickListener((Activity) context,userNewsModel));
			return convertView;
		}
		
		/**
		 * Runs CheckChange on every item, ignoring per-item exceptions so one failure does not
		 * stop the rest; reDisplay calls it on resume before redrawing.
		 */
		public void checkUpdate(){
			if(this.getItemList()!=null){
				for(UserNewsArchives model : this.getItemList()){
					try {
						model.CheckChange();
					} catch (Exception e) { 
					}
				}
			}
		}
	}
	
	/**
	 * Adapter for the standard mode; it records every row view it creates so the edit flag can be
	 * pushed to all of them.
	 */
	public class IndexNewsListAdapter extends MasterListAdapter<UserNewsArchives>{
		 
		/**
		 * Row views created since the last resetDataSource, read by setEidtModel.
		 */
		private List<View> itemViewList = new ArrayList<View>();
		public IndexNewsListAdapter(LayoutInflater inflater,
				List<UserNewsArchives> data) {
			super(inflater, data);
		}

		@Override
		public void resetDataSource(List<UserNewsArchives> newdata) {
			if(newdata!=null){
				try {
					this.itemViewList.clear();
				} catch (Exception e) {
				}
				super.resetDataSource(newdata);
			}
		}

		@Override
		public long getItemId(UserNewsArchives item) {
			return -1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserNewsArchives userNewsModel = (UserNewsArchives) this.getItem(position);
			News news = null;
			// If the DAL is not initialised, news stays null and the row is still drawn, just
			// without a click handler.
			try { news = userNewsModel.getNews(); } catch (NotInitDALException e) {e.printStackTrace(); }
			if(convertView==null){
				// New rows come from ViewFactory and take the activity's current edit flag; reused
				// rows keep the flag they already have.
				IndexNewsListItemView itemview = (IndexNewsListItemView)ViewFactory.getFactory().getIndexNewsListItemView(inflater.getContext());
				convertView = itemview.showNews(userNewsModel,news);
				this.itemViewList.add(itemview);
				itemview.setEditModel(editModel);
			}else{ 
				IndexNewsListItemView itemview = (IndexNewsListItemView) convertView;
				itemview.showNews(userNewsModel,news);
			}
			// The click handler is attached only when the news record loaded.
			if(news!=null){
				IndexNewsListItemView iitemview = (IndexNewsListItemView) convertView;
				iitemview.setNewsClickEvent((Activity) context, userNewsModel);
			}
			return convertView;
		}
		
		public void checkUpdate(){
			if(this.getItemList()!=null){
				for(UserNewsArchives model : this.getItemList()){
					try {
						model.CheckChange();
					} catch (Exception e) { 
					}
				}
			}
		}
		
		/**
		 * Pushes the flag to each tracked view; the instanceof check skips any entry of another
		 * type.
		 */
		public void setEidtModel(boolean type){  
			IndexNewsListItemView item;
			for(int i=0;i<this.itemViewList.size();i++){
				if(this.itemViewList.get(i) instanceof IndexNewsListItemView){
					item = (IndexNewsListItemView) this.itemViewList.get(i);
					item.setEditModel(type);
				}
			} 
		}
		
	}
	
	/**下拉菜单*/
	private PopupWindow dropdownMenu;
	
	//基础数据 
	private String mCurrendCategoryName; 
	/**
	 * Holds the default until onCreate replaces it with the intent's categoryId.
	 */
	private long currentCategoryId = Category_Model_ALL;
	private int currentDisplayType = NewsDisplayType_Nomal;
	private int currentReadType = NewsReadType_All;
	
	public int getCurrentReadType() {
		return currentReadType;
	}

	public void setCurrentReadType(int currentReadType) {
		this.currentReadType = currentReadType;
	}

	/**
	 * Reset to 0 by reflushNewsList and incremented before each append. For example, in standard
	 * mode (10 rows) the second pull-up sets it to 2 and requests 10 rows from offset 20.
	 */
	private int pageIndex = 0;
	/**
	 * Page sizes per mode, used both as the row count and as the offset multiplier. Word mode has
	 * no size of its own.
	 */
	private int rowsInPage_nomal = 10;
	private int rowsInPage_image = 8;
	private int rowsInPage_music = 10;
	private int rowsInPage_movie = 12;
	
	/**
	 * Log tag made from the class name.
	 */
	public static final String TAG = NewsListActivity.class.getName();
	/****
	 * 新闻读取类型 开始
	 */
	/**阅读类型 必读*/
	public static final int  NewsReadType_Must = 1;
	/**阅读类型 非必读*/
	public static final int  NewsReadType_NoMust = 0;
	/**阅读类型 全部*/
	public static final int  NewsReadType_All = 2;
	/**选择分类全部***/
	public static final long Category_Model_ALL = 0;
	/**
	 * 新闻读取类型  结束 
	 ***/
	
	/**
	 * 阅读内容显示模式 开始
	 */
	/**阅读内容显示类型 模板型*/
	public static final int  NewsDisplayType_Nomal = 0; 
	/**阅读内容显示类型 文字型*/ 
	public static final int	 NewsDisplayType_Word = 1; 
	/**阅读内容显示类型 音频型**/
	public static final int  NewsDisplayType_music = 2;
	/**阅读内容显示类型 图片型*/
	public static final int  NewsDisplayType_image = 3;
	/**阅读内容显示类型 视频型*/
	public static final int  NewsDisplayType_movie = 4;
	/**选择阅读方式*/
	public static final int DropDownMenu_Model_NewsReadType = 1;
	/**选择展示类型**/
	public static final int DropDownMenu_Model_NewsDisplayType = 2;
	/**
	 * 阅读内容显示模式  结束
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: the intent values, inflater, context and DAL must be set before
		// findViews, initRefreshList and the first reflushNewsList use them.
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_news);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		    
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);  
		actionBar.setHomeButtonEnabled(true);
		
		// Long.parseLong throws if the categoryId extra is missing or not a number, so callers
		// must always pass it as a numeric string.
		currentCategoryId = Long.parseLong(this.getIntent().getStringExtra("categoryId"));
		mCurrendCategoryName =  this.getIntent().getStringExtra("categoryName");
		inflater = this.getLayoutInflater();
		context = this;
		
		dalNews = DALNews.getDefaultOrEmpty();
		bllloading = ServerDataHandler.newInstance(this);
		
		findViews();
		
		initRefreshList();
		
		// Loads the first page; onStart, which follows, loads it again.
		reflushNewsList();
		
	} 
	
	/**
	 * Binds the title and the list; tapping the title opens the read-type menu.
	 */
	private void findViews(){
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setOnClickListener(this);
		listView = (PullToRefreshListView)this.findViewById(R.id.index_news_list_news);
		
		// When no category name was passed, the title keeps its layout text.
		if(this.mCurrendCategoryName!=null){
			this.displayerName(this.mCurrendCategoryName);
		}
	}
	
	private void displayerName(String title){
		this.mTvTitle.setText(title);
	}
	
	/*******
	 * 生命周期处理 开始
	 *****/
	@Override
	public void onStart() {
		// Every time the activity becomes visible the list goes back to page 0 with fresh DAL
		// data.
		super.onStart();
		reflushNewsList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only redraws the current adapter and, in some modes, checks items for changes; it runs
		// no new query.
		reDisplay();
	}

	@Override
	protected void onDestroy() {
		// Closes music players first, then releases the cached image and movie views.
		clearCurrentListView();
		if (imageListAdapter != null) imageListAdapter.recycle();
		if (movieListAdapter != null) movieListAdapter.recycle();
		super.onDestroy();
	}
	/******
	 * 生命周期处理 结束
	 ***/
	
	/**
	 * 编辑模式切换
	 */
	public void changeEditModel(){
		// Flips the flag and pushes it to the tracked standard rows; rows built later read the
		// field in getView.
		editModel = !editModel;
		listAdapter.setEidtModel(editModel);
	}
	/**设定编辑模式
	 * */
	public void onEditModel(){ 
		editModel = true;
		listAdapter.setEidtModel(true);
	}
	
	/**停掉编辑模式***/
	public void offEditModel(){ 
		editModel = false;
		listAdapter.setEidtModel(false);
	}
	
	/****
	 *  顶部选择器切换时候 载入全部数据 开始
	 ***/
	public void setCategory(long categoryID){
		// A repeated value does nothing. Otherwise the current mode's players are released, the
		// filter is changed and the list reloads from page 0; setReadType and setDisplayType
		// follow the same steps.
		if(currentCategoryId!=categoryID){
			this.clearCurrentListView();
			currentCategoryId = categoryID;
			reflushNewsList();
		} 
	}
	
	public void setReadType(int readtype){
		if(currentReadType!=readtype){
			this.clearCurrentListView();
			this.currentReadType= readtype;
			reflushNewsList();
		}
	}
	
	public void setDisplayType(int displaytype){
		if(currentDisplayType!=displaytype){
			// clearCurrentListView must run before the mode changes, because it checks the current
			// mode to decide what to close.
			this.clearCurrentListView();
			this.currentDisplayType = displaytype;
			reflushNewsList();
		}
	} 
	/****
	 *  顶部选择器切换时候 载入全部数据 结束
	 ***/
	
	/**
	 * 清理当前列表视图资源
	 */
	private void clearCurrentListView(){
		// Only music mode holds players that need closing; the other modes release their views in
		// reflushNewsList and onDestroy.
		if (currentDisplayType==NewsDisplayType_music) {
			if (musicListAdapter != null) {
				List<MusicPlayerView> viewlist = musicListAdapter.getViewList();
				for (int i = 0; i < viewlist.size(); i++) {
					MusicPlayerView view = viewlist.get(i);
					try {
						// Failures are ignored so the remaining players are still closed, and the
						// list is cleared in any case.
						view.closeAndRecycle();
					} catch (Exception e) {
					}
				}
				viewlist.clear();
			}
		}
	}
	
	/**初始化列表**/
	private void initRefreshList(){
		// Pulling from the top syncs with the server; pulling from the bottom appends the next
		// local page.
		listView.setMode(Mode.BOTH);
		
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {

				// Labels are set while the pull is still in progress, so the top header shows an
				// up-to-date time-ago label each time.
				if (state.equals(State.PULL_TO_REFRESH)) {
					if (direction.equals(Mode.PULL_FROM_START)) {

						// Turns the stored last sync time string into a Date so getTimeAgo can
						// render it.
						Date fulldate = Tools.getTools().LongDateFormString(bllloading.getLastSyncDateTime());
						ILoadingLayout proxy = refreshView.getLoadingLayoutProxy();
						proxy.setLastUpdatedLabelFontSize(13);
						proxy.setLastUpdatedLabel(String.format("%s:%s",NewsListActivity.this.getString(R.string.refreshlist_lastupdatetime), Tools.getTools().getTimeAgo(fulldate)));
						proxy.setPullLabel(NewsListActivity.this.getString(R.string.refreshlist_pull_text));
						proxy.setReleaseLabel(NewsListActivity.this.getString(R.string.refreshlist_release_text));
						proxy.setRefreshingLabel(NewsListActivity.this.getString(R.string.refreshlist_refreshing_text));
					} else {

						// The bottom footer uses fixed load-more labels and shows no last-update
						// line.
						ILoadingLayout proxy = refreshView.getLoadingLayoutProxy();
						proxy.setLastUpdatedLabel("");
						proxy.setPullLabel("加载更多...");
						proxy.setReleaseLabel("松开加载更多...");
						proxy.setRefreshingLabel("正在加载...");
					}
				}
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

				// isHeaderShown tells a top pull (sync) from a bottom pull (next page).
				if (refreshView.isHeaderShown()) {
					// When the download completes, the header label is updated, the refresh
					// animation is stopped and the list is reloaded from page 0. The ExecResult is
					// not examined.
					NewsDownloader downloader = new NewsDownloader(context,new DownloaderCallBack() {

						@Override
						public void onDownloadComplete( ExecResult result) {

							refreshView.setLastUpdatedLabel(String.format("%s:%s",NewsListActivity.this.getString(R.string.refreshlist_lastupdatetime), bllloading.getLastSyncDateTime()));
							refreshView.onRefreshComplete();
							reflushNewsList();
						}
					});
					downloader.start();

				} else {
					// The 200 ms background sleep moves onRefreshComplete and the append to a
					// later main-thread callback instead of running them inside onRefresh.
					new AsyncTask() {
						@Override
						protected Object doInBackground(Object... params) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
							return null;
						}
						@Override
						protected void onPostExecute(Object result) {
							refreshView.onRefreshComplete();
							newsListAddNextPage();
						}
					}.execute();

				}
			}
		});
	} 
	 
	/***从列表中 删除选中的新闻***/
	public void deleteNewsAndRedisplay(String newsId){
		// Acts only in standard mode. It removes the first item whose news id matches, ignoring
		// case, from the list getItemList returns, then refreshes the adapter. The break is needed
		// because removing during a for-each and then continuing would throw
		// ConcurrentModificationException.
		switch (currentDisplayType) {
		case NewsDisplayType_Nomal:
			List<UserNewsArchives> list = listAdapter.getItemList();
			for(UserNewsArchives model : list){
				if(model.getNewsid().equalsIgnoreCase(newsId)){
					list.remove(model);
					break;
				}
			}
			listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		} 
	}
	
	/***
	 * 重置显示状态
	 * ****/
	public void reDisplay(){
		// Redraws whichever adapter the current mode uses; the standard and music modes re-check
		// their items for changes first.
		switch (currentDisplayType) {
		case NewsDisplayType_Nomal:
			
			if(listAdapter!=null){
				listAdapter.checkUpdate();
				listAdapter.notifyDataSetChanged();
			}
			
			break;
		case NewsDisplayType_image:
			if(imageListAdapter!=null){
				imageListAdapter.notifyDataSetChanged();
			}
			break;
		case NewsDisplayType_movie:
			if(movieListAdapter!=null){
				movieListAdapter.notifyDataSetChanged();
			}
			break;
		case NewsDisplayType_music:
			if(musicListAdapter!=null){
				musicListAdapter.checkUpdate();
				musicListAdapter.notifyDataSetChanged();
			}
			// 视频和音频的从统一加载
			if(movieListAdapter!=null){
				movieListAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		} 
		
	}
	 
	/***
	 * 列表刷新到下一页
	 * ***/
	public void newsListAddNextPage(){
		// Incremented before the query, so the first append after a reload fetches page 1. After
		// an empty result the counter stays advanced.
		this.pageIndex ++;
		List<UserNewsArchives> list;
		switch (this.currentDisplayType) {
		case NewsDisplayType_Nomal:
			// Offset is pageIndex times the page size, for example pageIndex 1 gives rows 10 to
			// 19. The standard adapter is created here if no reload has built it yet.
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType, this.pageIndex*this.rowsInPage_nomal, this.rowsInPage_nomal);
			if(list!=null&&list.size()>0){
				if(listAdapter==null){
					listAdapter = new IndexNewsListAdapter(inflater, list);
					listView.setAdapter(listAdapter);
				}else{
					listAdapter.addDateItems(list);
				}
			}else{
				// An empty page only shows the end-of-list toast; the list is left unchanged.
				Toast.makeText(context, R.string.refreshlist_ended_text, Toast.LENGTH_SHORT).show();
			}
			break;
		case NewsDisplayType_image:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType, this.pageIndex*this.rowsInPage_image, this.rowsInPage_image);
			// Raw rows are converted into image display models numbered from the current count
			// plus one, for example 9 when 8 rows are already shown.
			List<NewsDisplayImageModel> imagList = NewsDisplayImageModel.createList(list, imageListAdapter.getCount()+1);
			if(imagList!=null&&imagList.size()>0){
				imageListAdapter.addDateItems(imagList);
			}else{
				Toast.makeText(context, R.string.refreshlist_ended_text, Toast.LENGTH_SHORT).show();
			}
			break;
		case NewsDisplayType_music:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, this.currentReadType, this.currentDisplayType, this.pageIndex*this.rowsInPage_music, this.rowsInPage_music);
			if(list!=null&&list.size()>0){
				musicListAdapter.addDateItems(list);
			}else{
				Toast.makeText(context, R.string.refreshlist_ended_text, Toast.LENGTH_SHORT).show();
			}
			break;
		case NewsDisplayType_movie:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, this.currentReadType, currentDisplayType, this.pageIndex*this.rowsInPage_movie, this.rowsInPage_movie);
			// Same conversion as in image mode, so with 12 movie rows already shown the new models
			// start at 13.
			List<NewsDisplayMovieModel> movielist = NewsDisplayMovieModel.createList(list, movieListAdapter.getCount()+1);
			if(movielist!=null&&movielist.size()>0){
				movieListAdapter.addDateItems(movielist);
			}else{
				Toast.makeText(context, R.string.refreshlist_ended_text, Toast.LENGTH_SHORT).show(); 
			}
			break;
		default:
			break;	
		}
		return;
	}
	
	/****
	 * 重新展示列表
	 * */
	public void reflushNewsList(){  
		// Starts again from page 0; later appends move forward from here.
		this.pageIndex = 0;
		List<UserNewsArchives> list;
		// Stays true only if the chosen mode's first query returned nothing. Word mode matches no
		// case and clears it, so it never shows the empty message.
		boolean isListNull = true;
		switch (this.currentDisplayType) {
		
		case NewsDisplayType_Nomal:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType,0, this.rowsInPage_nomal);
			if(list!=null&&list.size()!=0){
				isListNull = false;
			}
			// The adapter is re-attached even when it already exists, because the empty adapter or
			// another mode's adapter may be the one on the list now.
			if(listAdapter==null){
				listAdapter = new IndexNewsListAdapter(inflater, list); 
				listView.setAdapter(listAdapter);
			}else{
				listView.setAdapter(listAdapter);
				listAdapter.resetDataSource(list);
			}
			break;
		case NewsDisplayType_image:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType,0, this.rowsInPage_image);
			List<NewsDisplayImageModel> imagList = NewsDisplayImageModel.createList(list, 0);
			// Emptiness is judged on the raw rows, not on the converted image models.
			if(list!=null&&list.size()!=0){
				isListNull = false;
			}
			if(imageListAdapter==null){
				imageListAdapter = new ImageNewsListAdapter(inflater, imagList);  
				listView.setAdapter(imageListAdapter);
			}else{
				listView.setAdapter(imageListAdapter);
				imageListAdapter.resetDataSource(imagList);
			}
			break;
		case NewsDisplayType_music:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType,0, this.rowsInPage_music);
			if(list!=null&&list.size()!=0){
				isListNull = false;
			}
			if(musicListAdapter==null){
				musicListAdapter = new MusicNewsListAdapter(inflater, list);  
				listView.setAdapter(musicListAdapter);
			}else{
				listView.setAdapter(musicListAdapter);
				musicListAdapter.resetDataSource(list);
			}
			break;
		case NewsDisplayType_movie:
			list = dalNews.getUserNewsArchivesList(currentCategoryId, currentReadType, currentDisplayType,0, this.rowsInPage_movie);
			List<NewsDisplayMovieModel> movielist = NewsDisplayMovieModel.createList(list, 0);
			if(list!=null&&list.size()!=0){
				isListNull = false;
			}
			if(movieListAdapter==null){
				movieListAdapter = new MovieNewsListAdapter(inflater, movielist);  
				listView.setAdapter(movieListAdapter);
			}else{ 
				listView.setAdapter(movieListAdapter);
				movieListAdapter.resetDataSource(movielist);
			}
			break;
		default:
			isListNull = false;
			break;	
		}
		// The empty-message adapter replaces the mode adapter on the list, which keeps its
		// possibly empty data; the next reload attaches the mode adapter again.
		if(isListNull){
			List<String> msgList = new ArrayList<String>();
			msgList.add(this.getString(R.string.NotContent));
			if(emptyAdapter==null){
				emptyAdapter = new EmptyListBgMessageAdapter(inflater, msgList);
				this.listView.setAdapter(emptyAdapter);
			}else{
			
				listView.setAdapter(emptyAdapter);
				emptyAdapter.resetDataSource(msgList);
			}
			
		}
		
		//检测未读新闻数量
		VkApplication ctx = (VkApplication) this.getApplication(); 
		// A notice goes out only when the application count is 0 and the DAL finds unread news for
		// the current filters, so an existing non-zero count is never overwritten from here.
		int newsCount = ctx.getUnReadNewsCounts();
		int nowunReadNewsCount = dalNews.getUnReadNewsCount(this.currentCategoryId,this.currentReadType,this.currentDisplayType);
		if(nowunReadNewsCount>0&&newsCount==0){
			NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_SetUnReadNewsCount, nowunReadNewsCount);
		}
		
		// Views cached by the image and movie adapters are released whenever their mode is not the
		// one shown.
		if(this.currentDisplayType != NewsDisplayType_image){
			if (imageListAdapter != null) imageListAdapter.recycle();
		}if(this.currentDisplayType != NewsDisplayType_movie){
			if (movieListAdapter != null) movieListAdapter.recycle();
		}
		return;
	}
	
	/**
	 * 下拉列表菜单点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the title view is wired to this listener.
		if(v.getId() == R.id.tv_title){
			//弹出阅读类型下拉列表
			showDropDownMenu(v, DropDownMenu_Model_NewsReadType);
		}
	}
	
	/**显示下拉菜单**/
	private void showDropDownMenu(View relative,int type){
		//下拉菜单对象是否为空
		if(this.dropdownMenu!=null&&dropdownMenu.isShowing()){
			// A tap while the menu is open only closes it. Otherwise a new popup is built each
			// time and replaces the dropdownMenu field.
			dropdownMenu.dismiss();
		}else{  
			View viewMenu = null;
			boolean isNeedMenu = false;
			
			// Display-type menu: each choice switches the mode through setDisplayType and closes
			// the popup; the close button only closes it.
			if(type==DropDownMenu_Model_NewsDisplayType){
				isNeedMenu = true;
				viewMenu = getLayoutInflater().inflate(R.layout.customui_popupmenu_selectnewsdisplaytype, null,false);
				ImageButton imgbtnall = (ImageButton) viewMenu.findViewById(R.id.selectnewsdisplaytype_btn_all);
				ImageButton imgbtnimage = (ImageButton) viewMenu.findViewById(R.id.selectnewsdisplaytype_btn_image);
				ImageButton imgbtnmusic = (ImageButton) viewMenu.findViewById(R.id.selectnewsdisplaytype_btn_music);
				ImageButton imgbtnmovie = (ImageButton) viewMenu.findViewById(R.id.selectnewsdisplaytype_btn_movie);
				ImageButton imgbtnclose = (ImageButton) viewMenu.findViewById(R.id.selectnewsdisplaytype_btn_close);
				
				OnClickListener listener = new OnClickListener() { 
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if(id==R.id.selectnewsdisplaytype_btn_all){
							setDisplayType(NewsDisplayType_Nomal);
							// dropdownMenu already refers to this popup by the time any button can
							// be clicked, because it is assigned before showAsDropDown.
							dropdownMenu.dismiss(); 
						}
						else if(id==R.id.selectnewsdisplaytype_btn_image){
							setDisplayType(NewsDisplayType_image);
							dropdownMenu.dismiss(); 
						}
						else if(id==R.id.selectnewsdisplaytype_btn_music){
							setDisplayType(NewsDisplayType_music);
							dropdownMenu.dismiss(); 
						}
						else if(id==R.id.selectnewsdisplaytype_btn_movie){
							setDisplayType(NewsDisplayType_movie);
							dropdownMenu.dismiss(); 
						}
						else if(id==R.id.selectnewsdisplaytype_btn_close){
							if(dropdownMenu!=null&&dropdownMenu.isShowing()){
								dropdownMenu.dismiss();
							}
						}
					}
				};
				
				imgbtnall.setOnClickListener(listener);
				imgbtnimage.setOnClickListener(listener);
				imgbtnmusic.setOnClickListener(listener);
				imgbtnmovie.setOnClickListener(listener);
				imgbtnclose.setOnClickListener(listener);
			}else if(type==DropDownMenu_Model_NewsReadType){
				isNeedMenu = true;
				viewMenu = getLayoutInflater().inflate(R.layout.customui_popupmenu_selectnewsreadtype, null,false);
				ImageButton sel_btnall = (ImageButton)viewMenu.findViewById(R.id.selectnewsreadtype_btn_all);
				ImageButton sel_btnmustread = (ImageButton)viewMenu.findViewById(R.id.selectnewsreadtype_btn_mustread);
				ImageButton sel_btnnomustread = (ImageButton)viewMenu.findViewById(R.id.selectnewsreadtype_btn_nomustread);
				ImageButton sel_btnclose = (ImageButton)viewMenu.findViewById(R.id.selectnewsreadtype_btn_close);
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						
						if(id==R.id.selectnewsreadtype_btn_all){
							displayerName(mCurrendCategoryName);
							setReadType(NewsReadType_All);
							//切换为全部阅读模式
							dropdownMenu.dismiss();
						}
						else if(id==R.id.selectnewsreadtype_btn_mustread){
							displayerName("必读");
							setReadType(NewsReadType_Must);
							//切换到必读模式
							dropdownMenu.dismiss();
						}
						else if(id==R.id.selectnewsreadtype_btn_nomustread){
							displayerName("选读");
							setReadType(NewsReadType_NoMust);
							//切换到选读模式
							dropdownMenu.dismiss();
						}
						else if(id==R.id.selectnewsreadtype_btn_close){
							if(dropdownMenu!=null&&dropdownMenu.isShowing()){
								dropdownMenu.dismiss();
							}
						}
					}
				};
				sel_btnall.setOnClickListener(listener);
				sel_btnmustread.setOnClickListener(listener);
				sel_btnnomustread.setOnClickListener(listener);
				sel_btnclose.setOnClickListener(listener);
			}
			 
			//判定设定最新项 展开 
			if(isNeedMenu&&viewMenu!=null){
				this.dropdownMenu = new PopupWindow(viewMenu,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);  
				this.dropdownMenu.setAnimationStyle(R.style.AnimationFade);
				// The negative vertical offset of the anchor's height places the popup's top edge
				// at the anchor's top, covering it.
				this.dropdownMenu.showAsDropDown(relative, 0, -relative.getHeight());
				
			}
		}
	}
	
	@Override
	/**菜单创建*/
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_news, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the activity and the type item opens the display-type menu anchored at the
		// title. Every item, handled or not, returns true.
		if (item.getItemId() == android.R.id.home) {
			// Respond to the action bar's Up/Home button
			finish();
		}else if(item.getItemId() == R.id.menu_news_type){
			//弹出显示类型下拉列表
			showDropDownMenu(mTvTitle, DropDownMenu_Model_NewsDisplayType);
		}
		return true;
	} 
}
