/*
 * Shows a search box above two lists, past queries and matching news, which share one empty-state
 * label. Creating the view builds a SearchPresenter, whose constructor registers itself through
 * setPresenter, so mPresenter is already set when onActivityCreated wires up the listeners that
 * call it. Tapping the box asks the presenter for history. Submitting text, pressing the
 * keyboard's action key or tapping a history row asks it for news. The presenter then calls back
 * to choose the visible list, fill it and hide the soft keyboard.
 */
package com.fenmenix.phoneclassroom.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.SearchViewHistoryAdapter;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.SearchHistory;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.ui.IndexNewsListItemView;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.ViewFactory;
import com.fenmenix.phoneclassroom.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * [MVP View 层继承]
 */
public class SearchFragment extends Fragment implements SearchContract.View, SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener {


    private View mView;
    private SearchView mSvEditor;
    private ListView mLvSearchHistory;
    private ListView mLvSearchResult;
    private TextView mTvEmptyView;
    /**
     * Set in initViews and used to build the news adapter, so showSearchNews needs initViews to
     * have run first.
     */
    LayoutInflater inflater;
    private SearchViewHistoryAdapter mSearchHistoryAdapter;
    private SearchNewsListAdapter listAdapter;
    private SearchContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_search, container, false);

        // The presenter's constructor calls setPresenter(this), so the fragment's mPresenter field
        // keeps the instance even though this expression discards it.
        new SearchPresenter(this);

        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mView is already inflated when the child views are looked
        // up.
        initViews();

    }

    private void initViews() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSvEditor = (SearchView)mView.findViewById(R.id.sv_search_editor);
        mSvEditor.setOnQueryTextListener(this);
        // Clicking either the SearchView or its inner text field (wired below) goes to onClick,
        // which loads the search history.
        mSvEditor.setOnClickListener(this);

        /*软键盘的提交动作直接触发搜索*/
        final SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)mSvEditor.findViewById(R.id.search_src_text);
        searchAutoComplete.setOnClickListener(this);
        /*设置默认字体的大小*/
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action, whatever its action id, searches with the current text, and
                // returning true marks the event as consumed.
                mPresenter.searchNews(searchAutoComplete.getText().toString());
                return true;
            }
        });

        mLvSearchResult = (ListView)mView.findViewById(R.id.lv_search_news);         //搜索结果列表
        mLvSearchHistory = (ListView)mView.findViewById(R.id.lv_search_history);     //输入框下面的历史列表
        mLvSearchHistory.setOnItemClickListener(this);


        mTvEmptyView = (TextView)mView.findViewById(R.id.tv_empty);       //搜索结果为空
        // Both lists use the same empty label, so each list's empty state controls one shared
        // view.
        mLvSearchResult.setEmptyView(mTvEmptyView);
        mLvSearchHistory.setEmptyView(mTvEmptyView);    //歷史记录為空

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(null != mView){
            ((ViewGroup)mView.getParent()).removeView(mView);
        }
    }

    /**
     * ViewPager + Fragement 可见性改变事件
     * 注意：setUserVisibleHint(isVisibleToUser)调用时，Fragment视图可能还没创建
     * 所以慎重使用里面的控件
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

            // Only the change to hidden does anything here; becoming visible leaves the keyboard
            // as it is.
            if(!isVisibleToUser){
                hideKeyBoard();
            }


    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        L.e("onQueryTextSubmit");
        // Returning true tells SearchView the submit was handled, so it does not run its own
        // default search action.
        mPresenter.searchNews(s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Returning false leaves text changes to SearchView's default handling, so typing alone
        // starts no search.
        return false;
    }

    @Override
    public void onClick(View view) {
         mPresenter.searchHistory();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The history adapter's items are SearchHistory objects, and the tapped entry's text is
        // searched again, which the presenter also saves as history again.
        SearchHistory   searchHistory = (SearchHistory) parent.getAdapter().getItem(position);
                        mPresenter.searchNews(searchHistory.getContent());

    }

    @Override
    public void showSearchHistory(List<SearchHistory> historyList) {

        // The adapter is created on the first history load and reused on every later load.
        if (null == mSearchHistoryAdapter){
            mSearchHistoryAdapter = new SearchViewHistoryAdapter(getActivity().getApplicationContext());
            mLvSearchHistory.setAdapter(mSearchHistoryAdapter);
        }

        if (null != getActivity()){
            final List<SearchHistory> searchHistory = historyList;
            // The list update is posted to the UI thread, and the activity check above skips it
            // once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSearchHistoryAdapter.afterClearToAdd(searchHistory);
                    mLvSearchHistory.setAdapter(mSearchHistoryAdapter);
                }
            });

        }

    }

    @Override
    public void showSearchNews(List<News> newsList) {

        // The first call builds the adapter around the given list. Later calls swap in the new
        // data and set the adapter again, so the ListView redraws from the new list.
        if (null == listAdapter){
            listAdapter = new SearchNewsListAdapter(inflater, newsList);
            mLvSearchResult.setAdapter(listAdapter);
        }else {
            listAdapter.resetDataSource(newsList);
            mLvSearchResult.setAdapter(listAdapter);
        }


    }

    @Override
    public void SearchResultVisible() {
         // Both lists are hidden first and then only the result list is shown, so exactly one of
         // the two is visible afterwards.
         mLvSearchResult.setVisibility(View.GONE);
         mLvSearchHistory.setVisibility(View.GONE);
         mLvSearchResult.setVisibility(View.VISIBLE);
    }

    @Override
    public void SearchHistoryVisible() {
         mLvSearchResult.setVisibility(View.GONE);
         mLvSearchHistory.setVisibility(View.GONE);
         mLvSearchHistory.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideKeyBoard() {

        /*隐藏软键盘*/
        Context context = getContext();
        if (null != context){
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With flags 0 the keyboard is hidden no matter how it was shown; the window token
            // comes from the search box.
            manager.hideSoftInputFromWindow(mSvEditor.getWindowToken(), 0);
        }

    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
          // Called from SearchPresenter's constructor while onCreateView runs.
          mPresenter = presenter;
    }

    /**
     *搜索Fragment 中的适配器
     */
    public class SearchNewsListAdapter extends MasterListAdapter<News> {

        /**
         * Collects each row view this adapter creates; recycled rows are not added a second time.
         */
        private List<View> itemViewList = new ArrayList<>();
        public SearchNewsListAdapter(LayoutInflater inflater, List<News> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(News item) {

            // Every item reports the id -1, so the ListView gets no distinct per-item id.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            News news = (News)getItem(position);
            UserNewsArchives newsArchives = null;
            // If the data layer is not initialised, the lookup throws, the stack trace is printed
            // and the row is drawn with null archives.
            try {
                newsArchives = news.getUserNewsArchives();
            } catch (NotInitDALException e) {
                e.printStackTrace();
            }
            // New rows come from the view factory; a recycled row is cast back to
            // IndexNewsListItemView and refilled with the current item.
            if (convertView == null) {
                IndexNewsListItemView itemView = ViewFactory.getFactory().getIndexNewsListItemView(inflater.getContext());
                convertView = itemView.showNews(newsArchives, news);
                itemViewList.add(itemView);
            } else {
                ((IndexNewsListItemView) convertView).showNews(newsArchives, news);
            }
            // The click handler is given the fragment's activity and this item's archives.
            if (news != null) {
                ((IndexNewsListItemView) convertView).setNewsClickEvent(SearchFragment.this.getActivity(), newsArchives);
            }

            return convertView;
        }


    }



}
