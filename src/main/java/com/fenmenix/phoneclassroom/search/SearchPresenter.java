/*
 * Handles search requests from SearchFragment. It records non-blank queries as history, looks up
 * news by keyword through the data layer, and tells the fragment which list to show and what to
 * put in it. It takes the default data-access objects when it is constructed and registers itself
 * with the fragment at the same point.
 */
package com.fenmenix.phoneclassroom.search;

import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.SearchHistory;

import java.util.List;

/**
 * [MVP Presenter 层继承]
 */
public class SearchPresenter implements SearchContract.Presenter {

     private SearchFragment     mSearchFragment;
     private DALNews            dalNews;
     private DALCommon          dalCommon;

     public SearchPresenter(SearchFragment   fragment){
            this.mSearchFragment = fragment;
            dalNews = DALNews.getDefaultOrEmpty();
            dalCommon = DALCommon.getDefaultOrEmpty();

            mSearchFragment.setPresenter(this);


     }

    /**
     * 展示所有搜索历史
     */
    @Override
    public void searchHistory() {
         List<SearchHistory> historyList=  dalCommon.getSearchHistoryList();
         // A null or empty history list leaves the screen unchanged: neither the visible list nor
         // its contents are touched.
         if (null != historyList && historyList.size()>0){
             switchHistoryAndNews(SearchContract.ShowView_SearchHistoryList);
             mSearchFragment.showSearchHistory(historyList);
         }
    }

    /**
     * 搜索新闻
     */
    @Override
    public void searchNews(String   keyword) {

        //保存搜索记录到本地
        if (keyword.trim().length() > 0){
            // Only keywords with some non-whitespace text are saved. The lookup below still runs
            // with the untrimmed keyword, even a blank one.
            SearchHistory    history = new SearchHistory(keyword);
            dalCommon.saveSearchHistory(history);
        }

        //获取符合记录的新闻
        List<News>    list =   dalNews.getNewsListByKeyword(keyword);
        // Results are filled in after the list switch and the keyboard is hidden last, so a submit
        // or a history tap ends on the result list.
        switchHistoryAndNews(SearchContract.ShowView_SearchResultList);
        mSearchFragment.showSearchNews(list);

        //最後隱藏軟鍵盤
        mSearchFragment.hideKeyBoard();


    }


    /**
     * 根据参数，切换歷史和結果
     * @param condition
     */
    private void   switchHistoryAndNews(int   condition){
        // Codes other than the two contract constants are ignored.
        switch (condition){

            case SearchContract.ShowView_SearchResultList:
                 mSearchFragment.SearchResultVisible();
                 break;

            case SearchContract.ShowView_SearchHistoryList:
                 mSearchFragment.SearchHistoryVisible();
                 break;
        }

    }
}
