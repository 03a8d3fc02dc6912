/*
 * Shows the current user's certificates in a pull-to-refresh list. If the last successful fetch
 * was under 30 minutes ago, the list comes from the local store; otherwise it comes from the
 * server. A pull from the top re-requests the list by user id alone, and a pull from the bottom
 * also sends the last record's get-time and record id as a cursor. Each XML response is parsed on
 * an AsyncTask into MineCert objects and saved through DALTask. The full stored list for the user
 * is then read back and handed to the adapter. Shared preferences hold the freshness stamp and the
 * paging cursor that both fetch paths read and write.
 */
package com.fenmenix.phoneclassroom.newui.news.certificate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.adapter.MineCertAdapter;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.dao.DALTask;
import com.fenmenix.phoneclassroom.model.MineCert;
import com.fenmenix.phoneclassroom.utils.L;
import com.fenmenix.phoneclassroom.utils.SharePreferenceUtil;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 我的证书
 */
public class MineCertificateListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds the rows; both fetch paths and the cache path replace its contents with a whole list
     * rather than appending.
     */
    private MineCertAdapter mAdapter;
    private LinearLayout mLayoutProgressLoader;
    private PullToRefreshListView mListView;
    /**
     * Stores the per-user freshness stamp and the LastCertificateGetTime / LastCertificateRecordId
     * cursor that loadMoreDate sends.
     */
    private SharePreferenceUtil preference;
    /**
     * Local certificate store; it is read on the UI thread in onResume and written only inside the
     * AsyncTasks.
     */
    private DALTask mDalTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_cert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both must exist before onResume, which runs after onCreate and reads the preference and
        // the store straight away.
        preference = new SharePreferenceUtil(this);
        mDalTask = DALTask.getDefaultOrEmpty();
        // Builds mAdapter and mListView, which onResume dereferences on its first run.
        initViews();
    }

    /**
     * 缓存30分钟
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The key is suffixed with the server user id, so each user has a separate stamp. When no
        // stamp exists the default 0 makes the difference equal to the current epoch time, far
        // past the window, so a fetch follows.
        long cerificateValid = preference.getLong("cerificateVaild" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), 0);
        long currentTimeMillis = new Date().getTime();
        long time = currentTimeMillis - cerificateValid;
        // The window is 1,800,000 ms; a stamp 10 minutes old gives 600,000 and the stored list is
        // used. A stamp later than now gives a negative difference and forces a fetch.
        if (time > 0 && time < 30 * 60 * 1000) {
            // No network call on this path, and the paging cursor in preferences is left as it
            // was.
            List<MineCert> list = mDalTask.getCertList(ContentManagement.getContentManagement().getCurrentUser().getServerid());
            mAdapter.afterClearToAdd(list);
        } else {
            // The spinner replaces the list until either callback of pullDownDate hides it again.
            mLayoutProgressLoader.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            pullDownDate();
        }
    }

    private void initViews() {
        mLayoutProgressLoader = (LinearLayout) findViewById(R.id.pb_loader);
        mListView = (PullToRefreshListView) findViewById(R.id.pl_cert_list);
        mListView.setOnItemClickListener(this);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Uses the application context, so the adapter holds no reference to this activity.
        mAdapter = new MineCertAdapter(getApplicationContext());
        mListView.setAdapter(mAdapter);
        initRefreshList();
        // Shown by the list whenever the adapter is empty, including after a failed first fetch.
        mListView.setEmptyView(findViewById(R.id.tv_empty));
    }

    private void initRefreshList() {
        /** 下拉刷新 */
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Labels are set only while the state is PULL_TO_REFRESH; the pull direction picks refresh
        // wording for the top and load-more wording for the bottom.
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(
                    PullToRefreshBase<ListView> refreshView,
                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
                    // Modify the pull label
                    if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
                        ILoadingLayout loadingLayoutProxy = refreshView.getLoadingLayoutProxy();
                        loadingLayoutProxy.setPullLabel("下拉刷新");
                        loadingLayoutProxy.setReleaseLabel("松开刷新列表");
                        loadingLayoutProxy.setRefreshingLabel("正在刷新");
                    } else {
                        ILoadingLayout loadingLayoutProxy = refreshView.getLoadingLayoutProxy();
                        loadingLayoutProxy.setPullLabel("上拉加载更多");// 刚下拉时，显示的提示
                        loadingLayoutProxy.setReleaseLabel("松开加载更多");
                        loadingLayoutProxy.setRefreshingLabel("正在加载");
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header is shown for a pull from the top, which reloads from the start;
                // otherwise the footer was pulled and the next page is requested.
                if (refreshView.isHeaderShown()) {
                    pullDownDate();
                } else {
                    loadMoreDate();
                }
            }
        });
    }

    /**
     * 下拉刷新获取数据
     */
    private void pullDownDate() {
        // Only the user id is sent, so the server answers from the beginning rather than after a
        // cursor.
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Clearing the Volley cache keeps the request from being answered with a stored earlier
        // response.
        RequestHelper.getHelper(MineCertificateListActivity.this).getRequestQueue().getCache().clear();
        RequestHelper.getHelper(MineCertificateListActivity.this).stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String response) {
                // Only the first load from onResume shows the spinner; a manual pull leaves it
                // hidden and skips this.
                if (mLayoutProgressLoader.getVisibility() == View.VISIBLE) {
                    mLayoutProgressLoader.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                // The freshness stamp is written when a response arrives, so a failed request
                // leaves the 30-minute window that onResume checks closed.
                preference.setLong("cerificateVaild" + ContentManagement.getContentManagement().getCurrentUser().getServerid(), new Date().getTime());
                L.e("--下拉获取的数据--" + response);
                AsyncTask<String, List<MineCert>, List<MineCert>> asyncTask = new AsyncTask<String, List<MineCert>, List<MineCert>>() {

                    @Override
                    protected List<MineCert> doInBackground(String... params) {
                        // Parsing runs off the UI thread; the result is null for malformed XML.
                        List<MineCert> list = parserXmlData(params[0]);
                        // The store is cleared only when records were parsed, so an empty or
                        // malformed response keeps the old certificates.
                        if (list != null && list.size() > 0) {
                            mDalTask.clearCertList();
                            mDalTask.saveMineCretList(list);
                        }
                        // The value returned is what the store holds for the user, not only the
                        // parsed records.
                        return mDalTask.getCertList(ContentManagement.getContentManagement().getCurrentUser().getServerid());
                    }

                    @Override
                    protected void onPostExecute(List<MineCert> list) {
                        super.onPostExecute(list);
                        mListView.onRefreshComplete();
                        if (list != null && list.size() > 0) {
                            // The last element of the stored list becomes the cursor for the next
                            // bottom pull. Its get-time is saved as text through timestamp2String.
                            preference.setString("LastCertificateGetTime", timestamp2String(list.get(list.size() - 1).getGetDate()));
                            preference.setLong("LastCertificateRecordId", list.get(list.size() - 1).getRecordId());
                            // An empty result leaves the rows already in the adapter untouched.
                            mAdapter.afterClearToAdd(list);
                        }
                    }
                };
                // An empty body skips parsing and only stops the refresh indicator; the freshness
                // stamp above has already been renewed.
                if (!TextUtils.isEmpty(response)) {
                    asyncTask.execute(response);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                if (mLayoutProgressLoader.getVisibility() == View.VISIBLE) {
                    mLayoutProgressLoader.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                // Without this the pull indicator would stay in its refreshing state after a
                // failure.
                mListView.onRefreshComplete();
            }
        }, null, ContentManagement.getContentManagement().getCertificateListByUser(), map);
    }

    /**
     * 上拉获取更多数据
     */
    public void loadMoreDate() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // Defaults to an empty string when no list has ever been stored, matching what
        // timestamp2String returns for a zero time.
        map.put("LastCertificateGetTime", preference.getString("LastCertificateGetTime", ""));
        map.put("LastCertificateRecordId", String.valueOf(preference.getLong("LastCertificateRecordId", 0)));
        RequestHelper.getHelper(MineCertificateListActivity.this).getRequestQueue().getCache().clear();
        RequestHelper.getHelper(MineCertificateListActivity.this).stringRequest(new IStringRequestCallBack() {
            @Override
            public void onResponse(String url, String response) {
                if (mLayoutProgressLoader.getVisibility() == View.VISIBLE) {
                    // Unlike pullDownDate, the list's visibility is not changed here.
                    mLayoutProgressLoader.setVisibility(View.GONE);
                }
                L.e("--上拉加载的数据--" + response);
                AsyncTask<String, List<MineCert>, List<MineCert>> asyncTask = new AsyncTask<String, List<MineCert>, List<MineCert>>() {

                    @Override
                    protected List<MineCert> doInBackground(String... params) {
                        List<MineCert> list = parserXmlData(params[0]);
                        if (list != null && list.size() > 0) {
                            // Records are appended without clearing, so the store grows page by
                            // page.
                            mDalTask.saveMineCretList(list);
                        }
                        // The whole stored list is returned, and afterClearToAdd below redraws
                        // every row rather than adding just the new page.
                        return mDalTask.getCertList(ContentManagement.getContentManagement().getCurrentUser().getServerid());
                    }

                    @Override
                    protected void onPostExecute(List<MineCert> list) {
                        super.onPostExecute(list);
                        mListView.onRefreshComplete();
                        if (list != null && list.size() > 0) {
                            // Advances the cursor to the last element of the list that the store
                            // returned.
                            preference.setString("LastCertificateGetTime", timestamp2String(list.get(list.size() - 1).getGetDate()));
                            preference.setLong("LastCertificateRecordId", list.get(list.size() - 1).getRecordId());
                            mAdapter.afterClearToAdd(list);
                        }
                    }
                };
                if (!TextUtils.isEmpty(response)) {
                    asyncTask.execute(response);
                } else {
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onErrorResponse(String url, VolleyError error) {
                if (mLayoutProgressLoader.getVisibility() == View.VISIBLE) {
                    mLayoutProgressLoader.setVisibility(View.GONE);
                }
                mListView.onRefreshComplete();
            }
        }, null, ContentManagement.getContentManagement().getCertificateListByUser(), map);
    }

    /**
     * Returns null if the XML is malformed, so no partial list is returned for it. A record is
     * added only when its closing certificaterecord tag is reached.
     */
    private List<MineCert> parserXmlData(String response) {
        int event;
        // Stays null until START_DOCUMENT is seen.
        List<MineCert> list = null;
        MineCert cert = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(response));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events; TextUtils.equals treats null safely, so
                // those events match no case.
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<MineCert>();
                        break;
                    case XmlPullParser.START_TAG:
                        if (TextUtils.equals(name, "certificaterecord")) {
                            // Each record is stamped with the current user id, the key that
                            // getCertList later filters on.
                            cert = new MineCert();
                            cert.setUserId(ContentManagement.getContentManagement().getCurrentUser().getServerid());
                        } else if (TextUtils.equals(name, "recordid")) {
                            // nextText consumes the element's text and its end tag, so the END_TAG
                            // case never sees field tags.
                            cert.setRecordId(parseLongOrZero(parser.nextText()));
                        } else if (TextUtils.equals(name, "certificatename")) {
                            cert.setCertificateName(parser.nextText());
                        } else if (TextUtils.equals(name, "getdate")) {
                            // Dates become epoch milliseconds, or 0 when empty or unparsable.
                            cert.setGetDate(string2timestamp(parser.nextText()));
                        } else if (TextUtils.equals(name, "validdate")) {
                            cert.setValidDate(string2timestamp(parser.nextText()));
                        } else if (TextUtils.equals(name, "certificateimglink")) {
                            cert.setCertificateImgLink(parser.nextText());
                        } else if (TextUtils.equals(name, "taskrecordid")) {
                            cert.setTaskRecordId(parseLongOrZero(parser.nextText()));
                        } else if (TextUtils.equals(name, "taskactivityname")) {
                            cert.setTaskActivityName(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (TextUtils.equals(name, "certificaterecord")) {
                            // A record enters the list only on its closing tag, so an unclosed
                            // final record is dropped.
                            list.add(cert);
                            cert = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Converts text such as " 42 " to 42. Empty or null input gives 0, and text that is not a
     * number, such as "abc", also gives 0.
     */
    private long parseLongOrZero(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no other handler sees the selection.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent's adapter uses the same position numbering as the click, which counts any
        // header rows the list view adds.
        MineCert cert = (MineCert) parent.getAdapter().getItem(position);
        // Certificates whose task record id was missing or unparsable, and so is 0, do not open a
        // detail screen.
        if (cert != null && cert.getTaskRecordId() > 0) {
            NavigationController.getController().toCertDetailActivity(MineCertificateListActivity.this, cert);
        }
    }

    /**
     * 时间字符串转时间戳
     * // 2001-04-08 00:00:00.000
     */
    private long string2timestamp(String time_str) {
        // Empty or null input gives 0, the value timestamp2String turns back into an empty string.
        if (TextUtils.isEmpty(time_str)) {
            return 0;
        }
        long time_stamp = 0;
        // The pattern needs the milliseconds part. Text without it fails to parse and yields 0,
        // and parsing uses the device's default time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        Date date = null;
        try {
            date = timeFormat.parse(time_str);
            time_stamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_stamp;
    }

    /**
     * 时间戳转时间字符串
     */
    private String timestamp2String(long time_stamp) {
        // A zero time becomes an empty string rather than a 1970 date.
        if (time_stamp == 0) {
            return "";
        }
        String time_str = "";
        Date date = new Date(time_stamp);
        // Uses the same pattern and default time zone as string2timestamp. A time parsed from
        // "2001-04-08 00:00:00.000" formats back to that same text, which keeps the cursor in the
        // format the server sent.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        time_str = timeFormat.format(date);
        return time_str;
    }
}
