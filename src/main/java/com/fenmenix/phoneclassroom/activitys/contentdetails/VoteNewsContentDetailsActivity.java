/*
 * Shows a vote-type news item, lets the user pick between the news's minimum and maximum number of
 * its resources, and submits the picks to the server. On create, init loads the news named by the
 * newsid intent extra. If the user has not yet read it, a read-receipt request goes out first, and
 * showNewsContent runs only once that request's response or error arrives; otherwise the content
 * is shown at once. showNewsContent groups resources into VoteResource entries, builds one item
 * view per entry and wires each to selectVoteItem, which keeps checkedList and the submit button
 * in step. Server replies come back through onResponse and onErrorResponse, routed by the request
 * tag given when the request was sent.
 */
package com.fenmenix.phoneclassroom.activitys.contentdetails;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.base.BaseActivity;
import com.fenmenix.phoneclassroom.bll.CommentDisplayer;
import com.fenmenix.phoneclassroom.bll.DateTimeFormater;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.NewsCollectionHandler;
import com.fenmenix.phoneclassroom.bll.ServerDataHandler;
import com.fenmenix.phoneclassroom.bll.SupportDataHandler;
import com.fenmenix.phoneclassroom.bll.VoteHelper;
import com.fenmenix.phoneclassroom.bll.custom.astrazeneca.VoteTopOrderDataHandler;
import com.fenmenix.phoneclassroom.common.ExecError;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.VKDialog;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.notice.NoticeListener;
import com.fenmenix.phoneclassroom.common.notice.NoticeManager;
import com.fenmenix.phoneclassroom.dao.DALCommon;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.dao.DALUser;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.NewsResource;
import com.fenmenix.phoneclassroom.model.Resource;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;
import com.fenmenix.phoneclassroom.model.WaitSendReadMessage;
import com.fenmenix.phoneclassroom.model.exception.NotInitDALException;
import com.fenmenix.phoneclassroom.ui.expand.ObservableScrollView;
import com.fenmenix.phoneclassroom.ui.popumenu.PopMenu;
import com.fenmenix.phoneclassroom.ui.popumenu.PopupItem;
import com.fenmenix.phoneclassroom.ui.vote.IVoteResourceListItem;
import com.fenmenix.phoneclassroom.ui.vote.VoteResourceImageListItemView;
import com.fenmenix.phoneclassroom.ui.vote.VoteResourceMovieListItemView;
import com.fenmenix.phoneclassroom.ui.vote.VoteResourceMusicListItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own callback in three roles: as NoticeListener it handles comment-deletion notices
 * in onAction, as IStringRequestCallBack it receives server replies, and as the popup-menu
 * listener it handles the collect and support menu items.
 */
public class VoteNewsContentDetailsActivity extends BaseActivity implements NoticeListener, IStringRequestCallBack, PopMenu.OnPopMenuItemClickListener {

    /**
     * Loaded in init from the intent's newsid extra. It stays null if the lookup throws, and in
     * that case no content or vote list is ever built.
     */
    private News                    news;

    /**
     * The three DAL fields are taken from their default instances when the activity object is
     * constructed, before onCreate runs.
     */
    private DALNews                 dalNews             = DALNews.getDefaultOrEmpty();
    private DALUser                 dalUser             = DALUser.getDefaultOrEmpty();
    private DALCommon               dalCommon           = DALCommon.getDefaultOrEmpty();

    /**
     * Shared by the read-receipt upload and the vote submit. Every reply path and onDestroy
     * dismiss it only when it is showing.
     */
    private ProgressDialog          progressDialog;

    private ImageButton             btnTitleBack;
    private LinearLayout            resourceList;
    private Button btnSubmit, btnCommentLoadMore;
    private TextView                voteTitleAgo, voteTitleRight, voteTitleH, voteTitleM, voteTitleS, commentCount, commentLoadError;
    private LinearLayout            voteTitleRightCDT;
    private ViewGroup               commentContainer;

    private ObservableScrollView    scrollview;

    /**
     * Read and saved archive of this news for the user. Its read flag decides whether a read
     * receipt is uploaded before showing the content.
     */
    private UserNewsArchives        userachive;

    private CommentDisplayer        commentDisplayer    = new CommentDisplayer();
    private NewsCollectionHandler   newsCollectionHandler;
    private SupportDataHandler      supportDataHandler;

    /**
     * Request tags passed with each server call and compared case-insensitively in onResponse and
     * onErrorResponse to pick the handler.
     */
    private static final String     Default_Action_UploadReadedMessage = "UploadReadedMessage";
    private static final String     Default_Action_VoteSubmit = "VoteSubmit";

    /**
     * Entries the user has currently selected, in the order they were picked. That order becomes
     * the order of resource ids sent when the vote is submitted.
     */
    private List<VoteResource> checkedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_details_vote);

        findViews();
        // init needs the views found by findViews, because showNewsContent can run inside it and
        // writes to those views.
        init();
    }

    private void findViews(){
        scrollview = (ObservableScrollView) findViewById(R.id.scrollview);

        btnTitleBack = (ImageButton)findViewById(R.id.newscontent_btn_back);

        resourceList = (LinearLayout)findViewById(R.id.newscontent_container);

        voteTitleAgo = (TextView)findViewById(R.id.lbl_enddate_ago);
        voteTitleRightCDT = (LinearLayout)findViewById(R.id.div_endtime_cdt);
        voteTitleRight = (TextView)findViewById(R.id.lbl_enddate_left);
        voteTitleH = (TextView)findViewById(R.id.lbl_title_h);
        voteTitleM = (TextView)findViewById(R.id.lbl_title_m);
        voteTitleS = (TextView)findViewById(R.id.lbl_title_s);
        btnSubmit = (Button)findViewById(R.id.btn_submit);

        commentContainer = (ViewGroup) findViewById(R.id.comment_container);
        commentCount = ((TextView) findViewById(R.id.lbl_commentcount));
        commentLoadError = (TextView) findViewById(R.id.comment_loaderror);
        btnCommentLoadMore = (Button) findViewById(R.id.btn_loadmore);

        // 添加返回按钮事件监听
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteNewsContentDetailsActivity.this.onBackPressed();
                VoteNewsContentDetailsActivity.this.finish();
            }
        });
    }


    /**
     * The read state decides the path. An unread news item triggers uploadReadedMessage and waits
     * for the server before anything is shown, while a read one goes straight to showNewsContent.
     * Exceptions from the lookups are swallowed, so a missing news or archive only skips the
     * content.
     */
    public void init(){

        checkedList = new ArrayList<>();

        newsCollectionHandler = new NewsCollectionHandler(this, null);
        supportDataHandler = new SupportDataHandler(this);

        Intent intent = this.getIntent();
        // Keeps the launching intent in a static field on VoteHelper. voteSubmitSuccessed stores
        // the intent there again before going to the ranking page.
        VoteHelper.intent = intent;
        try{
            String newsId = intent.getStringExtra("newsid");
            news = dalNews.getNewsById(newsId); // 取得該筆新聞物件
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            userachive = news.getUserNewsArchives(); // 取得存檔狀態，判斷是否有被點擊過
        }
        catch(Exception ex) { }

        if(news != null && userachive != null) {
            try {
                if (!userachive.isReaded()) { // 上傳已读状态
                    uploadReadedMessage();
                } else {
                    showNewsContent(); // 顯示內容
                }
            } catch (NotInitDALException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the content was shown, so the comment scroll handling is always
        // attached to the scroll view.
        commentDisplayer.loadCommentScroll(intent, scrollview);
    }

    /**
     * Turns the flat resource list into vote entries and then into views. A picture or music
     * resource always stands alone. Any other resource takes the next resource as its expand
     * resource when that one is a picture, and the loop skips it. For [movie A, picture B, picture
     * C, music D, movie E], this gives A+B with order 0, C with 1, D with 2 and E alone with 3,
     * because get(i + 1) past the end throws and leaves r2 null.
     */
    private void showNewsContent(){
        // Already dismissed in onResponse when arriving from the read-receipt path; this guard
        // covers the direct call from init.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        DateTimeFormater.displayTimeFormatStringForApplyTitle(this, this.news.getEndDate(),
                this.voteTitleAgo, this.voteTitleRightCDT, this.voteTitleRight,
                this.voteTitleH, this.voteTitleM, this.voteTitleS);

        List<VoteResource> list = new ArrayList<VoteResource>();
        List<Resource> resourcelist = news.getResourceList();

        if(resourcelist != null){
            Resource r1 = null;
            // order counts entries rather than list positions, so each VoteResource gets a
            // distinct number from 0 upward. isSelected relies on that number.
            int order = 0;

            for(int i = 0; i < resourcelist.size(); i++){
                try {
                    r1 = resourcelist.get(i);
                    VoteResource vr;

                    if (r1.isPictureType() || r1.isMusicType()) {
                        vr = new VoteResource(order++, r1, null);
                        list.add(vr);
                        continue;
                    }

                    Resource r2 = null;
                    try {
                        r2 = resourcelist.get(i + 1);
                    } catch (Exception e) {
                    }

                    if (r2 != null && r2.isPictureType()) {
                        i++; // 跳過1筆
                        vr = new VoteResource(order++, r1, r2);
                    } else {
                        vr = new VoteResource(order++, r1, null);
                    }

                    list.add(vr);
                }
                catch (Exception ex){
                }
            }
        }

        // Each entry's primary resource decides its view type. Picture, music and movie entries
        // get their own list item views, and the expand resource is passed on only for movies. An
        // entry of any other type stays in the list but gets no view and no click handler.
        for (int i = 0; i < list.size(); i++) {
            final VoteResource vr = list.get(i);

            Resource r = vr.getResource();

            // The description comes from the news-resource link record rather than the resource
            // itself. It is later shown in the confirm dialog.
            NewsResource nr = dalNews.getNewsResource(news.getId(), r.getId());
            String description = nr.getDescription();

            vr.setDescription(description);

            if(r.isPictureType()){
                VoteResourceImageListItemView listItemView = new VoteResourceImageListItemView(this);
                vr.voteResourceListItem = listItemView;

                this.resourceList.addView(listItemView);

                // The image itself opens the image browser, while the separate listener passed
                // next toggles the vote selection.
                ImageOnClickListener imgClick = new ImageOnClickListener();
                imgClick.newsid = news.getId();
                imgClick.resourceid = vr.getResource().getId();

                listItemView.showResource(r, description, imgClick, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVoteItem(vr);
                    }
                });
            }
            else if(r.isMusicType()){
                VoteResourceMusicListItemView listItemView = new VoteResourceMusicListItemView(this);
                vr.voteResourceListItem = listItemView;
                this.resourceList.addView(listItemView);

                View.OnClickListener entryButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVoteItem(vr);
                    }
                };

                listItemView.loadResource(nr, vr.getResource());
                listItemView.setEntryButtonClickListener(entryButtonClick);
            }
            else if (r.isMoviesType()) {
                VoteResourceMovieListItemView listItemView = new VoteResourceMovieListItemView(this);
                vr.voteResourceListItem = listItemView;
                this.resourceList.addView(listItemView);


                // Tapping the movie opens the video activity with the resource id. Voting is
                // handled by the entry button listener.
                MovieOnClickListener movClick = new MovieOnClickListener();
                movClick.resourceid = vr.getResource().getId();

                View.OnClickListener entryButtonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVoteItem(vr);
                    }
                };

                listItemView.showResource(vr.getResource(), vr.getExpandResource(), description, movClick, entryButtonClick);
            }
        }

        // The activity registers for notices only after the content is built; onDestroy removes
        // the registration.
        loadComments();
        NoticeManager.getNoticeManager().addListener(this);
    }

    private void loadComments(){
        this.commentDisplayer.loadComments(this, news, commentContainer, commentCount, commentLoadError, btnCommentLoadMore);
    }

    private void uploadReadedMessage(){
        // The dialog stays up until onResponse or onErrorResponse dismisses it.
        progressDialog = ProgressDialog.show(this, this.getString(R.string.PleaseWait), this.getString(R.string.newscontent_loadcontent));
        ServerDataHandler handler = ServerDataHandler.newInstance(this);
        handler.requestUploadReadMessageAPI(this, Default_Action_UploadReadedMessage, this.news);
    }

    /**
     * On a successful reply it marks the archive read with the current time, increments the news
     * read count, saves both, and notifies listeners to lower the unread count by one. An
     * unsuccessful reply or a parse exception instead queues a WaitSendReadMessage. The content is
     * shown in every case.
     */
    private void processUploadReadMessageResponse(String response){
        ServerDataHandler handler = ServerDataHandler.newInstance(this);

        try{
            boolean result = handler.parseUploadReadMessageResponse(response).isSuccess();

            if(result){
                this.userachive.setIsRead(1L);
                this.userachive.setReadTime(new Date());
                this.dalNews.saveUserNewsArchives(userachive);
                this.news.setReadCount(this.news.getReadCount() + 1L);
                this.dalNews.saveNews(this.news);
                NoticeManager.getNoticeManager().noticAll(NoticeManager.Action_Index_AddUnReadNewsCount, -1);
            }
            else {
                saveWaitSendReadMessage();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.getHelper().log(String.format("处理提交新闻已读消息返回值出现错误:[news:%s].Error:%s.", this.news.getTitle(), ex.getMessage()));

            saveWaitSendReadMessage();
        }

        showNewsContent();
    }

    /**
     * A network error queues the receipt for later sending and still shows the content, so the
     * page never stays blank waiting for the server.
     */
    private void uploadReadMessageError(Exception ex){
        saveWaitSendReadMessage();

        showNewsContent();
    }

    /**
     * 保存等待发送的已读消息
     */
    private void saveWaitSendReadMessage(){
        // The pending message holds only the news id. A toast tells the user the server could not
        // be reached.
        WaitSendReadMessage m = new WaitSendReadMessage(this.news.getId());

        // 保存待发送的已读消息
        this.dalCommon.saveWaitSendReadMessage(m);
        Toast.makeText(getBaseContext(), R.string.newscontent_notconnectserver, Toast.LENGTH_SHORT).show();
    }


    /**
     * The progress dialog is dismissed before dispatch, so both handlers run without it. A tag
     * matching neither constant is ignored.
     */
    @Override
    public void onResponse(String whichRequest, String response) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(whichRequest.equalsIgnoreCase(Default_Action_UploadReadedMessage))
            processUploadReadMessageResponse(response);
        else if(whichRequest.equalsIgnoreCase(Default_Action_VoteSubmit))
            voteSubmitSuccessed(response);
    }

    @Override
    public void onErrorResponse(String whichRequest, VolleyError error) {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // A failed vote submit passes no ExecError, so the generic failure dialog is shown rather
        // than the already-submitted prompt.
        if(whichRequest.equalsIgnoreCase(Default_Action_UploadReadedMessage))
            uploadReadMessageError(error);
        else if(whichRequest.equalsIgnoreCase(Default_Action_VoteSubmit))
            showVoteSubmitFailedDialog(null);
    }

    /**
     * Dispatches taps by view id. An unknown id does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.img_tab_more){
            showPopuptMenu(view);
        }

        else if(id == R.id.btn_clear){
            // voteClick is called on every checked item before the list is cleared, because after
            // clearCheckedItem there would be nothing left to iterate.
            for(VoteResource vr : getCheckedItems()){
                vr.voteResourceListItem.voteClick();
            }

            this.clearCheckedItem();
            this.resetSelectVoteCount();
        }
        else if(id == R.id.btn_submit){
            showVoteDialog();
        }
        else if(id == R.id.btn_comment){
            // Opens the comment editor with request code 99, which onActivityResult answers by
            // reloading the news and its comments.
            NavigationController.getController().toPublishCommentActivity(this, news.getId(), 1, 99); // 返回編號99
        }
    }

    @Override
    public void onItemClick(int position, PopupItem item) {
        if(item.getType() == PopupItem.PopupItemType.Collection){
            newsCollectionHandler.collectionNews(this.news);
        }
        else if(item.getType() == PopupItem.PopupItemType.Support){
            // Support is toggled: the request asks for the opposite of the support flag stored in
            // the archive.
            UserNewsArchives arc = dalNews.getUserNewsArchivesByNewsId(news.getId());
            supportDataHandler.requestSupportAPI(null, news.getId(), !arc.isSupport());
        }
    }

    private void showPopuptMenu(View view){
        // The popup is twice as wide as the anchor view and as tall as its content.
        PopMenu pop = PopMenu.createCommonPopMenu(this, this, view.getWidth()*2, ViewGroup.LayoutParams.WRAP_CONTENT, news);
        pop.showAsDropDown(view);
    }

    private class ImageOnClickListener implements View.OnClickListener {
        public long resourceid;
        public String newsid;
        @Override
        public void onClick(View view) {
            NavigationController.getController().toImageBrowseActivity(VoteNewsContentDetailsActivity.this, newsid, resourceid);
        }
    }

    private class MovieOnClickListener implements View.OnClickListener {
        public long resourceid;
        @Override
        public void onClick(View view) {
            NavigationController navigationController = NavigationController.getController();
            navigationController.toVideoActivity(VoteNewsContentDetailsActivity.this, navigationController.buildParameters("resourceid",
                    String.valueOf(this.resourceid)), false);
        }
    }

    /**
     * One votable entry: a primary resource, an optional expand resource, the description looked
     * up from the news resource, and the item view built for it. orderNum is what identifies an
     * entry in the selection checks.
     */
    public class VoteResource{
        private int orderNum;
        private Resource resource;
        private Resource expandResource;
        private String description;

        /**
         * Set in showNewsContent only for picture, music and movie entries, which are also the
         * only entries given a click path into selectVoteItem.
         */
        public IVoteResourceListItem voteResourceListItem;

        public VoteResource(int orderNum, Resource resource, Resource expandResource){
            this.orderNum = orderNum;
            this.resource = resource;
            this.expandResource = expandResource;
        }

        public int getOrderNumber(){
            return this.orderNum;
        }

        public Resource getResource(){
            return this.resource;
        }

        public Resource getExpandResource(){
            return this.expandResource;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }

    /**
     * The reply returns through onResponse or onErrorResponse under the VoteSubmit tag.
     */
    public void vote(String newsId, List<Long> resources) {
        progressDialog = ProgressDialog.show(this, this.getString(R.string.PleaseWait), this.getString(R.string.Submiting));

        ServerDataHandler handler = ServerDataHandler.newInstance(this);

        handler.requestVoteSubmitAPI(this, Default_Action_VoteSubmit, newsId, resources);
    }

    /**
     * Called for any VoteSubmit reply, not only successful ones; the parsed result decides the
     * path. On success it records the returned ranking and the voted state, then opens the ranking
     * page. A result that is not successful passes its error to the failure dialog.
     */
    public void voteSubmitSuccessed(String response) {
        ServerDataHandler handler = ServerDataHandler.newInstance(this);

        try{
            ExecResult result = handler.parseVoteSubmitResponse(response);

            if(result.isSuccess()){
                // The ranking order list is read from the result parameters under the key
                // VoteOrderResource.
                List list = (List) result.getParameters("VoteOrderResource");
                VoteHelper.setTopOrder(list);
                // 将已投票状态记录到数据本地
                VoteHelper.saveVoted(this.dalUser, news.getId());
                // 提交成功，提示排行榜
                VoteHelper.intent = this.getIntent();
                // Parse exceptions in this method are logged and show the failure dialog; the
                // progress dialog has already been dismissed in onResponse.
                NavigationController.getController().toVoteNewsTopOrderActivity(this, news.getId(), false, true);
            }
            else {
                showVoteSubmitFailedDialog(result.getError());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.getHelper().log(String.format("处理提交投票返回值出现错误Error:%s.", ex.getMessage()));
            showVoteSubmitFailedDialog(null);
        }
    }

    /**
     * An error value of 31 gets a prompt whose OK button requests the vote ranking for this news.
     * Any other error, including null, gets a plain failure dialog with no further action.
     */
    private void showVoteSubmitFailedDialog(ExecError error) {
        if(error != null && error.getValue() == 31){
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Prompt)
                    .setMessage(R.string.votenewscontent_submited)
                    .setNegativeButton(R.string.BtnTitile_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new VoteTopOrderDataHandler(VoteNewsContentDetailsActivity.this, news).requestVoteTopOrderAPI(news.getId(), false);
                        }
                    })
                    .create()
                    .show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.Error)
                .setMessage(R.string.votenewscontent_submit_failed)
                .setNegativeButton(R.string.BtnTitile_OK, null)
                .create()
                .show();
    }

    /**
     * Returns silently when fewer than the minimum are selected, matching the greyed submit
     * button. The message lists msg1, each selected description quoted on its own line, then msg2
     * with the remaining count only when below the maximum, then msg3. With a maximum of 3 and 1
     * selected, msg2 is formatted with 2.
     */
    public void showVoteDialog() {
        int selectCount = this.getCheckedItems().size();
        if (selectCount < news.getMinSelectCount())
            return;

        final VKDialog dlg = new VKDialog(this, R.layout.customui_votenews_confirm_dialog);
        dlg.show();

        TextView title = (TextView) dlg.findViewById(R.id.lbl_title);
        Button btnOk = (Button)dlg.findViewById(R.id.btn_ok);
        TextView btnCancel = (TextView)dlg.findViewById(R.id.btn_cancel);

        StringBuffer sb = new StringBuffer();
        sb.append(this.getString(R.string.vote_content_submit_dialog_msg1));
        for (VoteResource vr : this.getCheckedItems()) {
            sb.append("\n\"").append(vr.getDescription()).append("\"");
        }

        if (selectCount < news.getMaxSelectCount()) {
            sb.append("\n");
            sb.append(String.format(this.getString(R.string.vote_content_submit_dialog_msg2), news.getMaxSelectCount()-selectCount));
        }

        sb.append("\n").append(this.getString(R.string.vote_content_submit_dialog_msg3));
        title.setText(sb.toString());

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resource ids are collected only when OK is pressed, in selection order, so
                // changes made while the dialog is open are included.
                List<Long> idList = new ArrayList<Long>();
                for (VoteResource vr : getCheckedItems()) {
                    idList.add(vr.getResource().getId());
                }

                dlg.dismiss();
                vote(news.getId(), idList);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Toggles an entry. Deselecting always works, while selecting needs room left: with a maximum
     * of 3, two checked gives 3 - 2 = 1 and allows it, and three checked gives 0 and ignores the
     * tap. voteClick flips the item view only when the list actually changed, and the counts are
     * refreshed either way.
     */
    private void selectVoteItem(VoteResource vr) {
        if(this.isSelected(vr)){
            this.removeCheckItem(vr);
            vr.voteResourceListItem.voteClick();
        }
        else{
            if(this.news.getMaxSelectCount() - this.getCheckedItems().size() > 0){
                this.setCheckItem(vr);
                vr.voteResourceListItem.voteClick();
            }
        }

        this.resetSelectVoteCount();
    }

    private List<VoteResource> getCheckedItems(){
        return this.checkedList;
    }

    private void setCheckItem(VoteResource vr){
        // Guards against adding the same entry twice, so the checked count matches the number of
        // distinct selections.
        if(!checkedList.contains(vr))
            checkedList.add(vr);
    }

    private void removeCheckItem(VoteResource vr){
        checkedList.remove(vr);
    }

    private void clearCheckedItem(){
        checkedList.clear();
    }

    /**
     * Matches by order number rather than object identity; each entry's number is unique within
     * one showNewsContent pass.
     */
    private boolean isSelected(VoteResource vr){
        for(VoteResource check : checkedList){
            if(check.getOrderNumber() == vr.getOrderNumber())
                return true;
        }

        return false;
    }

    /**
     * The button text shows how many picks remain, and the text is grey until the minimum is
     * reached. With maximum 3 and minimum 1, no picks shows 3 in grey, and three picks shows 0 in
     * white. At the maximum every unselected item is disabled; below it they are re-enabled.
     * Selected items are never touched here.
     */
    private void resetSelectVoteCount(){
        int count = this.news.getMaxSelectCount() - this.getCheckedItems().size();
        btnSubmit.setText(String.format(this.getString(R.string.vote_content_btn_submitchg), count));

        if(this.getCheckedItems().size() < this.news.getMinSelectCount()){
            btnSubmit.setTextColor(this.getResources().getColor(R.color.app_disable_font_color));
        }
        else {
            btnSubmit.setTextColor(this.getResources().getColor(R.color.white));
        }

        if (resourceList == null) return;

        if(this.getCheckedItems().size() >= this.news.getMaxSelectCount()){
            for (int i = 0; i < resourceList.getChildCount(); i++) {
                View view = resourceList.getChildAt(i);
                if (view instanceof IVoteResourceListItem){
                    IVoteResourceListItem item = (IVoteResourceListItem)view;
                    if(!item.isSelected()) item.disable();
                }
            }
        }else {
            for (int i = 0; i < resourceList.getChildCount(); i++) {
                View view = resourceList.getChildAt(i);
                if (view instanceof IVoteResourceListItem){
                    IVoteResourceListItem item = (IVoteResourceListItem)view;
                    if(!item.isSelected()) item.enable();
                }
            }
        }
    }


    /**
     * Reads the isFromVideoActivity long extra with -1 as the default. An exception, for example
     * from a null intent, is printed and ignored.
     */
    private void updateResource(Intent intent){
        try {
            intent.getLongExtra("isFromVideoActivity", -1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch depends on the request code alone, and resultCode is not checked. Code 99
        // reloads the news from the DAL so the comment list and count reflect the newly published
        // comment.
        switch (requestCode) {
            case 97:
                updateResource(data);
                break;
            case 99:
                this.news = dalNews.getNewsById(this.news.getId());
                this.loadComments();
                break;
        }
    }


    @Override
    public void onAction(int type, Object data) {
        // Only comment-deletion notices are handled; they make the displayer lower the shown
        // comment count.
        if (type == NoticeManager.Action_Delete_Comment)
            this.commentDisplayer.redisplayCommentCountForDelete(true);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed, listeners are removed and item views are recycled
        // before super.onDestroy. Each view that implements IVoteResourceListItem is recycled
        // before all views are removed from the container.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        NoticeManager.getNoticeManager().removeListener(this);
        if (this.resourceList != null){
            for (int i = 0; i < resourceList.getChildCount(); i++) {
                View view = resourceList.getChildAt(i);
                if (view instanceof IVoteResourceListItem){
                    IVoteResourceListItem item = (IVoteResourceListItem)view;
                    item.recycle();
                }
            }
            this.resourceList.removeAllViews();
        }
        super.onDestroy();
        System.gc();
    }

}
