/*
 * Lists every top-level news category and sends a tap to the page that the category's type calls
 * for. The list is reread from DALNews on each resume, using the RDPAC-specific query when the
 * system config's custom setting is RDPAC. Taps are checked against special types and ids in a
 * fixed order. Only the notice type contacts the server, through RdpacServerDataHandler with this
 * activity as the callback. Its reply comes back through onResponse or onErrorResponse, and both
 * close the progress dialog opened for the request.
 */
package com.fenmenix.phoneclassroom.newui.news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.RdpacServerDataHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.model.UserConfig;
import com.fenmenix.phoneclassroom.model.rdpacrenew.RDPACRenewLearningRecord;
import com.fenmenix.phoneclassroom.ui.DialogFactory;

import java.util.List;

/**
 * 全部顶级资讯栏目（首页栏目多于8个时由“更多”进入），点击按栏目类型进入对应页面，与首页栏目相同
 */
public class CategoryTopListActivity extends BaseActivity implements AdapterView.OnItemClickListener, IStringRequestCallBack {
    public static final String TAG = CategoryTopListActivity.class.getSimpleName();
    /**
     * Action tag sent with the notice request; onResponse matches it to pick out that reply.
     */
    private static final String Action_RdpacNotice = "RdpacNotice";

    private ListView listview;
    private NewsCategoryListAdapter listadapter;
    private ProgressDialog progressDialog;
    private DALNews dalNews = DALNews.getDefaultOrEmpty();
    private DALUser dalUser = DALUser.getDefaultOrEmpty();
    /**
     * Created in onCreate with this activity, and used both to send the notice request and to
     * parse its reply.
     */
    private RdpacServerDataHandler rdpacServerDataHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_categorylist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.category_top_list_title);
        rdpacServerDataHandler = new RdpacServerDataHandler(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume, before super, lets counts and unread bubbles reflect news
        // read on pages opened from here.
        loadList();
        super.onResume();
    }

    private void loadList() {
        List<Category> list;
        if (ContentManagement.getContentManagement().getSysConfig().getCustomConfig() == Custom.RDPAC) {
            list = dalNews.getTopCategoryListWithRdpac();
        } else {
            list = dalNews.getTopCategoryList();
        }
        // A null list leaves the current adapter and its rows as they were. The adapter is built
        // once, and later loads only swap its data source.
        if (list != null) {
            if (listadapter == null) {
                listadapter = new NewsCategoryListAdapter(LayoutInflater.from(this), list);
                listview.setAdapter(listadapter);
            } else {
                listadapter.resetDataSource(list);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each check below returns, so the first match wins; a category that matches none falls
        // through to goCategory.
        Category category = (Category) parent.getAdapter().getItem(position);
        int specialType = category.getSpecialType();
        NavigationController controller = NavigationController.getController();
        if (specialType == Category.DEFAULT_SPECIALTYPE_Cert) {
            controller.toRdpacCertificateActivity(this);
            return;
        }
        if (specialType == Category.DEFAULT_SPECIALTYPE_SIGNIN) {
            // 培训师进入签到栏目，其他用户进入我的签到
            UserConfig userConfig = dalUser.getUserConfig(ContentManagement.getContentManagement().getCurrentUser().getId(), "IsTrainer");
            // A missing IsTrainer config counts as not a trainer, so that user goes to
            // MySignActivity.
            if (userConfig != null && userConfig.getBooleanValue()) {
                goCategory(category);
            } else {
                controller.toMySignActivity(this);
            }
            return;
        }
        if (specialType == Category.DEFAULT_SPECIALTYPE_Notic) {
            // The dialog stays up until onResponse or onErrorResponse dismisses it.
            progressDialog = ProgressDialog.show(this, getString(R.string.PleaseWait), getString(R.string.PleaseWaitConnectionServer));
            rdpacServerDataHandler.requestNoticeAPI(this, Action_RdpacNotice);
            return;
        }
        // My reports is matched by its fixed category id rather than by special type, and it is
        // only reached after the notice check.
        if (category.getId() == Category.DEFAULT_MyReportsCategoryId) {
            controller.toMyReportActivity(this);
            return;
        }
        if (specialType == Category.DEFAULT_SPECIALTYPE_Mine_Cert) {
            controller.toMineCertListActivity(this);
            return;
        }
        if (specialType == Category.DEFAULT_SPECIALTYPE_RESOURCE_CENTER) {
            controller.toResourceCenterActivity(this);
            return;
        }
        goCategory(category);
    }

    private void goCategory(Category category) {
        List<Category> subs = null;
        // Id 0 skips the subcategory lookup, so such a category always opens the news list
        // directly.
        if (category.getId() != 0) {
            subs = dalNews.getSubCategoryList(category.getId());
        }
        // Example: a category with 3 subcategories opens another category list for its id, while
        // one with none opens its news list.
        if (subs != null && subs.size() > 0) {
            NavigationController.getController().toCategoryListActivity(this, category.getId());
        } else {
            NavigationController.getController().toNewsActivity(this, category);
        }
    }

    @Override
    public void onResponse(String action, String response) {
        // The dialog is closed before the action check, so any reply ends the wait.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (Action_RdpacNotice.equals(action)) {
            try {
                ExecResult result = rdpacServerDataHandler.parseNoticeResponse(response);
                // A parsed reply that reports failure shows nothing. Only an exception thrown
                // while parsing, or while reading or casting the record, leads to the
                // connection-error alert below.
                if (result.isSuccess()) {
                    RDPACRenewLearningRecord record = (RDPACRenewLearningRecord) result.getParameters("RDPACLearningRecord");
                    DialogFactory.getFactory().createAndShowRDPACNoticeDialogType1(this, record);
                }
            } catch (Exception e) {
                Log.e(TAG, "解析RDPACNotice API返回信息时出现错误: " + e.getMessage());
                e.printStackTrace();
                new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(R.string.Error_DoNotConnectionServer)
                        .setNegativeButton(R.string.Cancel, null).create().show();
            }
        }
    }

    @Override
    public void onErrorResponse(String action, VolleyError error) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A network failure gets the same alert as a parse error, with only a cancel button to
        // close it.
        new AlertDialog.Builder(this).setTitle(R.string.Prompt).setMessage(R.string.Error_DoNotConnectionServer)
                .setNegativeButton(R.string.Cancel, null).create().show();
    }
}
