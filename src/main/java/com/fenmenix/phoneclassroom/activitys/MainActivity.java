/*
 * Hosts seven bottom tabs as fragments tagged "main_tab_" plus the tab index, and switches between
 * them through a RadioGroup whose checked button drives showTab. Each fragment is created on its
 * first selection. After that it is hidden and shown rather than replaced, and some fragment types
 * are refreshed whenever they come back. The current tab index is kept in the saved state across
 * recreation. The starting intent can choose the first tab, jump to the shop tab or open a news
 * category. The activity also listens to NoticeManager for unread counts shown on the home label,
 * and puts a dot on the "more" tab when a new version is flagged.
 */
package com.fenmenix.phoneclassroom.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.activitys.kindergarten.task_category.KindergartenTaskFragment;
import com.fenmenix.phoneclassroom.activitys.rdpac.ExamFragment;
import com.fenmenix.phoneclassroom.activitys.task.MainTaskFragment;
import com.fenmenix.phoneclassroom.app.VkApplication;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.notice.NoticeListener;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.constant.GiftCardManager;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.me.MeFragment;
import com.fenmenix.phoneclassroom.model.Category;
import com.fenmenix.phoneclassroom.more.MoreFragment;
import com.fenmenix.phoneclassroom.search.SearchFragment;

/**
 * 主界面：首页、学习、选课、社区（幼儿园版）或商城、我的、更多、搜索 七个标签页。
 * 学习页由 MainTaskFragment.newInstance 按定制版本创建（RDPAC 为考试，幼儿园版为商城）。
 */
public class MainActivity extends BaseActivity implements IndexFragment.onSelectCurrent,
        OnFragmentBackClickListener, NoticeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * 启动时显示的标签页序号（LoadingActivity 传入）
     */
    public static final String PARAMS_DEFAULT_INDEX = "params_default_Index";

    /**
     * These constants are indexes into mTabButtons and also suffixes of fragment tags, so their
     * order must match the button array built in onCreate.
     */
    public static final int TAB_INDEX = 0;
    public static final int TAB_STUDY = 1;
    public static final int TAB_ELECTIVE = 2;
    public static final int TAB_COMMUNITY = 3;
    public static final int TAB_ME = 4;
    public static final int TAB_MORE = 5;
    public static final int TAB_SEARCH = 6;

    private static final String FRAGMENT_TAG = "main_tab_";
    private static final String STATE_CURRENT_TAB = "currentTab";

    private RadioButton[] mTabButtons;
    private TextView mTvGiftCardTip;
    private Custom mCustom;
    /**
     * -1 means no tab has been shown yet; showTab then finds no fragment under "main_tab_-1" to
     * hide.
     */
    private int mCurrentTab = -1;
    /**
     * 商城所在的标签页：幼儿园版为学习页，其他版本为第四页
     */
    private int mShopTab;
    /**
     * Cached so that an add action from NoticeManager can be applied on top of the last value
     * shown.
     */
    private int mUnReadNewsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCustom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();
        mShopTab = mCustom == Custom.KINDERGARTEN ? TAB_STUDY : TAB_COMMUNITY;

        mTabButtons = new RadioButton[]{
                (RadioButton) findViewById(R.id.rb_index),
                (RadioButton) findViewById(R.id.rb_study),
                (RadioButton) findViewById(R.id.rb_elective),
                (RadioButton) findViewById(R.id.rb_community),
                (RadioButton) findViewById(R.id.rb_me),
                (RadioButton) findViewById(R.id.rb_more),
                (RadioButton) findViewById(R.id.rb_search)};
        // Labels follow the edition: RDPAC renames the study tab "考试" and kindergarten renames it
        // "商城". Every other edition calls the community slot "商城", because createFragment puts the
        // shopping fragment there.
        if (mCustom == Custom.RDPAC) {
            mTabButtons[TAB_STUDY].setText("考试");
        } else if (mCustom == Custom.KINDERGARTEN) {
            mTabButtons[TAB_STUDY].setText("商城");
        }
        if (mCustom != Custom.KINDERGARTEN) {
            mTabButtons[TAB_COMMUNITY].setText("商城");
        }

        mTvGiftCardTip = (TextView) findViewById(R.id.tv_giftCardTip);
        mTvGiftCardTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftCard();
            }
        });

        RadioGroup rgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener(this);

        NoticeManager.getNoticeManager().addListener(this);

        // After recreation, the saved tab takes priority over the intent's default so the user
        // returns to the tab they had open.
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt(STATE_CURRENT_TAB, -1);
        }
        int tab = getIntent().getIntExtra(PARAMS_DEFAULT_INDEX, TAB_INDEX);
        // 从商城登录回来时直接回到商城
        if (!TextUtils.isEmpty(getIntent().getStringExtra(KindergartenShoppingFragment.PARAMS_LOAD_URL))) {
            tab = mShopTab;
        }
        // Checking a button fires onCheckedChanged and then showTab, which is how the first
        // fragment gets created. For example, with no saved state and no extras, tab 0 (the index
        // page) is shown.
        mTabButtons[mCurrentTab >= 0 ? mCurrentTab : tab].setChecked(true);

        // Runs only on a fresh start, so rotating the screen does not reopen the category's news
        // list.
        if (savedInstanceState == null) {
            openCategory(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls read the new extras.
        setIntent(intent);
        openCategory(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounted on every resume, so unread changes made on other screens show up here.
        setUnReadNewsCount(DALNews.getDefaultOrEmpty().getUnReadNewsCount(0, 2, 0));
        updateNewVersionMark();

        String giftCardTip = GiftCardManager.getInstance().getGiftCardTip();
        // A null or empty tip hides the banner; otherwise the banner shows the tip text.
        if (TextUtils.isEmpty(giftCardTip)) {
            mTvGiftCardTip.setVisibility(View.GONE);
        } else {
            mTvGiftCardTip.setText(giftCardTip);
            mTvGiftCardTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can restore the same tab after recreation.
        outState.putInt(STATE_CURRENT_TAB, mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops NoticeManager from calling back into a destroyed activity.
        NoticeManager.getNoticeManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked view id back to its index in mTabButtons; an id not found in the array
        // is ignored.
        for (int i = 0; i < mTabButtons.length; i++) {
            if (mTabButtons[i].getId() == checkedId) {
                showTab(i);
                return;
            }
        }
    }

    /**
     * 切换标签页：隐藏当前页，第一次显示时创建，已创建的页刷新其内容
     */
    private void showTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment target = fm.findFragmentByTag(FRAGMENT_TAG + tab);
        // Returns early only if the fragment exists. If the fragment for mCurrentTab is missing,
        // it is created again.
        if (tab == mCurrentTab && target != null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentByTag(FRAGMENT_TAG + mCurrentTab);
        // The current != target check keeps one fragment from being both hidden and shown in the
        // same transaction.
        if (current != null && current != target) {
            transaction.hide(current);
        }
        // A new fragment is added under tag "main_tab_"+tab, e.g. "main_tab_2" for the elective
        // tab, which is the key later lookups use.
        if (target == null) {
            target = createFragment(tab);
            transaction.add(R.id.fl_main_content, target, FRAGMENT_TAG + tab);
        } else {
            transaction.show(target);
            if (target instanceof IndexFragment) {
                ((IndexFragment) target).refresh();
            } else if (target instanceof CursorCenterFragment) {
                ((CursorCenterFragment) target).refreshView();
            } else if (target instanceof KindergartenTaskFragment) {
                ((KindergartenTaskFragment) target).refresh();
            }
        }
        transaction.commit();
        mCurrentTab = tab;
        // 考试页由宿主加载列表（本地列表或重新下载）
        if (target instanceof ExamFragment) {
            // commit is asynchronous, so pending transactions are run first to attach a newly
            // added ExamFragment before loadData is called on it.
            fm.executePendingTransactions();
            ((ExamFragment) target).loadData();
        }
    }

    private Fragment createFragment(int tab) {
        // Any index not listed, including TAB_INDEX, falls back to IndexFragment. Kindergarten
        // gets CommunityFragment on the community slot and every other edition gets the shopping
        // fragment there, which matches mShopTab.
        switch (tab) {
            case TAB_STUDY:
                return MainTaskFragment.newInstance(this);
            case TAB_ELECTIVE:
                return new CursorCenterFragment();
            case TAB_COMMUNITY:
                return mCustom == Custom.KINDERGARTEN ? new CommunityFragment() : new KindergartenShoppingFragment();
            case TAB_ME:
                return new MeFragment();
            case TAB_MORE:
                return new MoreFragment();
            case TAB_SEARCH:
                return new SearchFragment();
            default:
                return new IndexFragment();
        }
    }

    private Fragment getCurrentFragment() {
        // Returns null before any tab has been shown, because no fragment is ever added under
        // "main_tab_-1".
        return getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + mCurrentTab);
    }

    /**
     * 由分类列表进入时（toMainWindowActivity 传入分类），打开该分类的通知列表
     */
    private void openCategory(Intent intent) {
        // The id arrives as a string and must be a decimal number, since it is parsed with
        // Long.parseLong.
        String categoryId = intent.getStringExtra(NavigationController.ParameterKey_CategoryId);
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        Category category = DALNews.getDefaultOrEmpty().getCategoryById(Long.parseLong(categoryId));
        // An id with no matching local category does nothing.
        if (category != null) {
            NavigationController.getController().toNewsActivity(this, category);
        }
    }

    /**
     * 礼品卡提示：切换到商城并打开礼品卡页面
     */
    private void showGiftCard() {
        // Checking the shop button runs showTab. executePendingTransactions then forces the
        // commit, so the shop fragment can be found by its tag right away, even when it was only
        // just created.
        mTabButtons[mShopTab].setChecked(true);
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG + mShopTab);
        // The gift card is loaded only if the shop tab holds a KindergartenShoppingFragment; any
        // other fragment in that slot is left as it is.
        if (fragment instanceof KindergartenShoppingFragment) {
            KindergartenShoppingFragment shoppingFragment = (KindergartenShoppingFragment) fragment;
            shoppingFragment.setIsGiftCardUrl(true);
            shoppingFragment.loadGift();
        }
    }

    private void setUnReadNewsCount(int count) {
        // Negative values are clamped to 0. For example, adding -3 to a count of 1 gives 0, and
        // the label reads "首页".
        mUnReadNewsCount = Math.max(count, 0);
        ((VkApplication) getApplication()).setUnReadNewsCounts(mUnReadNewsCount);
        // A count of 5 shows "首页(5)"; the same count is also stored on the application object.
        mTabButtons[TAB_INDEX].setText(mUnReadNewsCount > 0 ? String.format("首页(%d)", mUnReadNewsCount) : "首页");
    }

    /**
     * 有新版本时“更多”标签显示红点
     */
    private void updateNewVersionMark() {
        boolean hasNewVersion = ContentManagement.getContentManagement().hasNewVersionNotic(this);
        // The third argument places the dot at the end (right) of the button; passing 0 there
        // removes it.
        mTabButtons[TAB_MORE].setCompoundDrawablesWithIntrinsicBounds(0, 0, hasNewVersion ? R.drawable.vk_unread_dot : 0, 0);
    }

    /**
     * 新版本提示已查看（MoreFragment 进入“关于”时调用），去掉红点
     */
    public void checkUpdateNotic() {
        ContentManagement.getContentManagement().setNewVersionNotic(this, false);
        updateNewVersionMark();
    }

    public void goStudyFragment() {
        mTabButtons[TAB_STUDY].setChecked(true);
    }

    @Override
    public void selectCursor() {
        mTabButtons[TAB_ELECTIVE].setChecked(true);
    }

    @Override
    public void onAction(int action, Object object) {
        // The set action replaces the count, and the add action is relative to the cached
        // mUnReadNewsCount. In both cases the payload must be an Integer.
        if (action == NoticeManager.Action_Index_SetUnReadNewsCount) {
            setUnReadNewsCount((Integer) object);
        } else if (action == NoticeManager.Action_Index_AddUnReadNewsCount) {
            setUnReadNewsCount(mUnReadNewsCount + (Integer) object);
        }
    }

    @Override
    public void onFragmentBackClick(View v) {
        onBackPressed();
    }

    /**
     * 社区和商城的网页能后退时先后退网页
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // Only when neither web fragment can go back does the default back handling run, which
        // leaves the activity.
        if (fragment instanceof CommunityFragment && ((CommunityFragment) fragment).canBack()) {
            ((CommunityFragment) fragment).onBackClick();
            return;
        }
        if (fragment instanceof KindergartenShoppingFragment && ((KindergartenShoppingFragment) fragment).canBack()) {
            ((KindergartenShoppingFragment) fragment).onBackClick();
            return;
        }
        super.onBackPressed();
    }
}
