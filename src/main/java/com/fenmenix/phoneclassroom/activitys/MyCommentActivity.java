/*
 * Lists the current user's news comments in a pull-to-refresh list, with keyword search, per-row
 * delete, and an up button that closes the screen. A pull starts a CommentDownloader, and its
 * callback reloads the list from DALNews when the download succeeds. The list view switches
 * between two adapters: the comment adapter when there are comments, and a one-line message
 * adapter for "no comments" or "not found". Each adapter is built once and re-attached when
 * needed, and the comment adapter is told directly when a row's delete is done.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.CommentDownloader;
import com.fenmenix.phoneclassroom.bll.DeleteCommentClickListener;
import com.fenmenix.phoneclassroom.bll.DownloaderCallBack;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Tools;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsComment;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.ui.EmptyListBgMessageAdapter;
import com.fenmenix.phoneclassroom.ui.MasterListAdapter;
import com.fenmenix.phoneclassroom.ui.NewsInfoWindowView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BaseActivity {

    private PullToRefreshListView list_comment;
    /**
     * emptyAdapter holds one message string and takes the list's place whenever there is nothing
     * to show.
     */
    private EmptyListBgMessageAdapter emptyAdapter;
    private MyCommentListAdapter listAdapter;
    private EditText txt_search;
    private TextView btn_cancel;
    private DALNews dalNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is cleared so the toolbar shows only the up arrow, which onOptionsItemSelected
        // handles as android.R.id.home.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // The order matters: initRefreshList needs list_comment from findViews, and init sets
        // dalNews before showCommentList reads from it.
        findViews();
        initRefreshList();
        init();
    }

    @Override
    protected void onResume() {
        // On return to this screen, all of the user's comments are reread, which also replaces a
        // search result that was being shown.
        if (this.list_comment.getVisibility() == View.VISIBLE && this.listAdapter != null) {
            List<NewsComment> comments = this.dalNews.getAllNewsCommentListForCurrentUser();
            this.listAdapter.resetDataSource(comments);
        }
        super.onResume();
    }

    private void findViews() {
        this.txt_search = (EditText) findViewById(R.id.mycomment_txt_search);
        this.btn_cancel = (TextView) findViewById(R.id.mycomment_btn_cancel);
        this.list_comment = (PullToRefreshListView) findViewById(R.id.mycomment_list_comment);
    }

    private void initRefreshList() {
        // The last sync time is read from shared preferences. It is null before any sync, and the
        // label then shows " - " instead of a relative time.
        String lastuptime = ContentManagement.getContentManagement().getDataFromSharedPreferences(getApplicationContext(), "GetALLCommentLastSyncTime", null);
        ILoadingLayout loadingLayout = this.list_comment.getLoadingLayoutProxy();
        loadingLayout.setLastUpdatedLabelFontSize(13);
        if (lastuptime != null)
            loadingLayout.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), Tools.getTools().getTimeAgo(Tools.getTools().LongDateFormString(lastuptime))));
        else
            loadingLayout.setLastUpdatedLabel(String.format("%s:%s", getString(R.string.refreshlist_lastupdatetime), " - "));

        loadingLayout.setPullLabel(getString(R.string.refreshlist_pull_text));
        loadingLayout.setReleaseLabel(getString(R.string.refreshlist_release_text));
        loadingLayout.setRefreshingLabel(getString(R.string.refreshlist_refreshing_text));
        // Each pull creates and starts a new downloader. The callback shows the result, then calls
        // onRefreshComplete to end the pull animation.
        this.list_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                CommentDownloader commentDownloader = new CommentDownloader(getApplicationContext(), new DownloaderCallBack() {

                    @Override
                    public void onDownloadComplete(ExecResult result) {
                        MyCommentActivity.this.loadCommentList(result);
                        refreshView.onRefreshComplete();
                    }
                });
                commentDownloader.start();
            }
        });
    }

    private void init() {
        this.dalNews = DALNews.getDefaultOrEmpty();
        this.txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MyCommentActivity.this.search();
                    return true;
                }
                return false;
            }
        });
        this.showCommentList();
    }

    private void loadCommentList(ExecResult result) {
        // A failed download leaves the current list as it is and only shows a toast.
        if (result.isSuccess()) {
            this.showCommentList();
        } else {
            Toast.makeText(getBaseContext(), R.string.mycomment_loadcommentsfailed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCommentList() {
        List<NewsComment> comments = this.dalNews.getAllNewsCommentListForCurrentUser();
        if (comments != null && comments.size() > 0) {
            // The comment adapter is created once. Later calls re-attach it, because showMessage
            // may have swapped in the message adapter, and reset its data.
            if (this.listAdapter == null) {
                this.listAdapter = new MyCommentListAdapter(LayoutInflater.from(this), comments);
                this.list_comment.setAdapter(this.listAdapter);
            } else {
                this.list_comment.setAdapter(this.listAdapter);
                this.listAdapter.resetDataSource(comments);
            }
        } else {
            this.showMessage(R.string.mycomment_nocomments);
        }
    }

    /**
     * The message is wrapped in a one-item list. The message adapter is built on first use and
     * afterwards re-attached with the new text.
     */
    private void showMessage(int resid) {
        List<String> list = new ArrayList<>();
        list.add(this.getString(resid));
        if (this.emptyAdapter == null) {
            this.emptyAdapter = new EmptyListBgMessageAdapter(LayoutInflater.from(this), list);
            this.list_comment.setAdapter(this.emptyAdapter);
        } else {
            this.list_comment.setAdapter(this.emptyAdapter);
            this.emptyAdapter.resetDataSource(list);
        }
    }

    private void search() {
        // The keyword is passed on untrimmed. A search with no hits shows the not-found message in
        // place of the list.
        String key = this.txt_search.getText().toString();
        List<NewsComment> comments = this.dalNews.getNewsCommentListByKeyword(key);
        if (comments != null && comments.size() > 0) {
            if (this.listAdapter == null) {
                this.listAdapter = new MyCommentListAdapter(LayoutInflater.from(this), comments);
                this.list_comment.setAdapter(this.listAdapter);
            } else {
                this.list_comment.setAdapter(this.listAdapter);
                this.listAdapter.resetDataSource(comments);
            }
        } else {
            this.showMessage(R.string.search_not_found);
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        // Cancel only clears the search text. The list keeps showing the last search result until
        // the next search or resume.
        if (viewId == R.id.mycomment_btn_cancel) {
            this.txt_search.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ((InputMethodManager) MyCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txt_search.getWindowToken(), 0);
            finish();
        }
        // Returning true reports every menu item as handled, not only home.
        return true;
    }

    /**
     * The adapter acts as the delete callback, so DeleteCommentClickListener can tell it which
     * comment to drop from the list.
     */
    public class MyCommentListAdapter extends MasterListAdapter<NewsComment> implements DeleteCommentClickListener.IDeleteCommentCallBack {
        public MyCommentListAdapter(LayoutInflater inflater, List<NewsComment> dataSource) {
            super(inflater, dataSource);
        }

        @Override
        public long getItemId(NewsComment obj) {
            return obj.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only the row layout is recycled. Child views are looked up again on every bind,
            // since there is no view holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customui_mycomment_list_item, null);
            }
            final NewsInfoWindowView winview = (NewsInfoWindowView) convertView.findViewById(R.id.mycomment_newsInfoWindowView);
            TextView lbl_datetime = (TextView) convertView.findViewById(R.id.mycontent_lbl_datetime);
            TextView lbl_content = (TextView) convertView.findViewById(R.id.mycontent_lbl_content);
            Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            final NewsComment comment = getItemModel(position);
            lbl_datetime.setText(Tools.getTools().getTimeAgo(comment.getDate()));
            lbl_content.setText(comment.getTitle());
            try {
                News news = comment.getNews();
                // showNews gets the comment's news even when it is null. In that case the
                // comment's own stored news title, if it is non-empty, is shown in the window
                // instead.
                winview.showNews(comment.getNews(), false, false);
                if (news == null) {
                    if (comment.getNewsTitle() != null && comment.getNewsTitle().length() > 0)
                        winview.setNewsTitle(comment.getNewsTitle());
                }
            } catch (NotInitDALException e) {
                e.printStackTrace();
            }
            // The delete label is underlined through HTML markup around the localized "Delete"
            // string.
            btn_delete.setText(Html.fromHtml(String.format("<u>%s</u>", inflater.getContext().getString(R.string.Delete))));
            btn_delete.setOnClickListener(new DeleteCommentClickListener(inflater.getContext(), comment, MyCommentListAdapter.this));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens the details for the comment's news item.
                    NavigationController.getController().toNewsContentDetailsActivity(MyCommentActivity.this, comment.getNews());
                }
            });
            return convertView;
        }

        @Override
        public void deleteCommentDone(NewsComment obj) {
            // Removing the comment from the backing list and notifying the adapter updates the
            // screen without another DAO query.
            this.listItems.remove(obj);
            this.notifyDataSetChanged();
        }
    }
}
