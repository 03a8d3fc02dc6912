/*
 * Pairs the search screen's view with its presenter: the presenter calls the View methods to fill
 * the history and result lists and to switch between them, and the view forwards user actions to
 * the two Presenter methods.
 */
package com.fenmenix.phoneclassroom.search;

import com.fenmenix.phoneclassroom.BasePresenter;
import com.fenmenix.phoneclassroom.BaseView;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.SearchHistory;

import java.util.List;

/**
 * [MVP View 与 Presenter 接口]
 */
public interface SearchContract {

    //顯示搜索列表
    int ShowView_SearchResultList = 0;
    //顯示搜索歷史
    int ShowView_SearchHistoryList = 1;


   //以下为View的行为接口
    interface View extends BaseView<Presenter>{
           void   showSearchHistory(List<SearchHistory> historyList);

           void   showSearchNews(List<News> newsList);

           /**
            * Shows the result list and hides the history list; SearchHistoryVisible does the
            * reverse, and the presenter picks one using the two constants above.
            */
           void   SearchResultVisible();

           void   SearchHistoryVisible();

           void   hideKeyBoard();
    }

    interface Presenter extends BasePresenter{
            void   searchHistory();

            void   searchNews(String   keyword);
    }
    
    
   
}
