/*
 * Shows the top-level news categories in a list headed by an "all" entry with id 0, and highlights
 * the row the user picks. reloadCategoryList fetches the categories from DALNews; its first call
 * creates the adapter and the click handler, and later calls only swap the adapter's data. A click
 * on a category with subcategories opens the category list screen for it; any other click marks
 * the row selected and broadcasts the row id through NoticeManager. clearSelect resets the
 * highlight to no row.
 */
package com.fenmenix.phoneclassroom.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.Category;

import java.util.List;

public class SlidingCategoryListView extends LinearLayout {

	private LayoutInflater inflater;
	private Activity mainActivity;
	private SlidingCategoryListAdapter listAdapter;
	private DALNews dalNews;
	
	private ListView listvw_category;
	
	public SlidingCategoryListView(Activity context) {
		this(context, null);
		// mainActivity is set only here, after the delegated constructor has run, and the click
		// handler passes it to navigation.
		this.mainActivity = context;
	}
	
	public SlidingCategoryListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater.inflate(R.layout.customui_sliding_category_list, this);
		
		this.dalNews = DALNews.getDefaultOrEmpty();
		
		this.findViews();
		this.reloadCategoryList();
	}
	
	private void findViews() {
		this.listvw_category = (ListView)this.findViewById(R.id.list_category);
	}
	
	public void reloadCategoryList() {
		// An entry is inserted at the front of the returned list, so that list must accept add.
		List<Category> categoryList = this.dalNews.getTopCategoryList();
		// 列表首项为“全部”，id 为 0
		categoryList.add(0, new Category(0, 0, "全部", 0, null, 0));
		if(this.listAdapter == null) {
			this.listAdapter = new SlidingCategoryListAdapter(this.inflater, categoryList);
			this.listvw_category.setAdapter(this.listAdapter);
			
			this.listvw_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Category category = listAdapter.getItemModel(position);
					boolean hasSub = false;
					
					// The "all" entry with id 0 skips the subcategory lookup and always takes the
					// select branch.
					if(category.getId() != 0L) {
						List<Category> sub = dalNews.getSubCategoryList(category.getId());
						if(sub != null && sub.size() > 0) {
							hasSub = true;
						}
					}
					
					if(hasSub) {
						NavigationController.getController().toCategoryListActivity(mainActivity, category.getId());
					} else {
						listAdapter.selectCategory(position);
						// id is the adapter's row id for the clicked position and is broadcast to
						// every listener for this action.
						NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_CategoryList_SelectCategory, id);
					}
				}
			});
		} else {
			this.listAdapter.resetDataSource(categoryList);
		}
	}
	
	public void clearSelect() {
		if(this.listAdapter != null) {
			this.listAdapter.selectCategory(-1);
		}
	}
	
	public class SlidingCategoryListAdapter extends MasterListAdapter<Category> {

		/**
		 * -1 matches no position, so every row draws the normal icon and colour.
		 */
		private int selectedIndex = -1;
		
		public SlidingCategoryListAdapter(LayoutInflater inflater, List<Category> data) {
			super(inflater, data);
		}

		public void selectCategory(int index){
			this.selectedIndex = index;
			// notifyDataSetChanged makes visible rows call getView again, which moves the
			// highlight.
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder holder;
			
			// A new row is inflated and its views cached in a holder tag; a reused row reads the
			// holder back instead of looking views up again.
			if(convertView == null) {
				convertView = LayoutInflater.from(SlidingCategoryListView.this.getContext()).inflate(R.layout.customui_sliding_category_list_item, null);
				holder = new ViewHoder();
				
				holder.title = (TextView)convertView.findViewById(R.id.categoryname);
				holder.ico = (ImageView)convertView.findViewById(R.id.ico);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder)convertView.getTag();
			}
			Category category = this.getItemModel(position);
			holder.title.setText(category.getName());
			// Both branches set icon and colour because a reused row may still carry the other
			// state.
			if(position == this.selectedIndex){
				holder.ico.setImageResource(R.drawable.sliding_category_list_item_ico_selected);
				holder.title.setTextColor(SlidingCategoryListView.this.getResources().getColor(R.color.orange_font));
			}else{
				holder.ico.setImageResource(R.drawable.sliding_category_list_item_ico);
				holder.title.setTextColor(SlidingCategoryListView.this.getResources().getColor(R.color.black_font));
			}
			
			return convertView;
		}

		@Override
		public long getItemId(Category item) {
			return item.getId();
		}
		
		private class ViewHoder {
			ImageView ico;
			TextView title;
		}
	}
}
