/*
 * Fetches categories and then messages from the server in a fixed sequence, reporting progress and
 * the final outcome through the DownloaderCallBack passed to the constructor. start issues the
 * category request, and RequestHelper reports back through onResponse or onErrorResponse, which
 * route by action name. Every category outcome, whether success, parse exception or network error,
 * goes on to requestMessageList, so a category failure never blocks the message download. Each
 * message outcome ends in exactly one onDownloadComplete call. ServerDataHandler supplies the last
 * sync time that scopes the message request.
 */
package com.fenmenix.phoneclassroom.bll;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.api.response.CategoryListAPIResponseHandler;
import com.fenmenix.phoneclassroom.api.response.MessageListAPIResponseHandler;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.Custom;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.OnAPIResultCompletedListener;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class NewsDownloader  implements IStringRequestCallBack{


    public static final String TAG = NewsDownloader.class.getName();

    /**
     * Action names tag each request so the shared callbacks can tell the two responses apart.
     */
    private static final String Default_Action_GetCategoryList = "GetCategoryList";

    private static final String Default_Action_GetMessageList = "GetMessageList";

    private Context context;

    private DownloaderCallBack newsDownloaderCallBack;

    private ServerDataHandler dataHandler;

    public NewsDownloader(Context context, DownloaderCallBack callBack){
        this.context = context;
        this.newsDownloaderCallBack = callBack;
        this.dataHandler = ServerDataHandler.newInstance(context);
    }

    public Context getContent(){
        return this.context;
    }

    public void start(){
        requestCategoryListAPI();
    }

    private void requestCategoryListAPI(){
        newsDownloaderCallBack.onUpdateProgress("正在获取最新的分类...");
        Log.d(TAG, "正在获取最新的分类...");

        String url;
        // The RDPAC custom configuration uses its own category endpoint; every other configuration
        // uses the general category list URL.
        Custom custom = ContentManagement.getContentManagement().getSysConfig().getCustomConfig();
        if (custom == Custom.RDPAC) {
            url = ContentManagement.getContentManagement().getRDPACCategoryAPIUrl();
        } else {
            url = ContentManagement.getContentManagement().getCategoryListAPIUrl();
        }
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("userid", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        RequestHelper helper = RequestHelper.getHelper(getContent());
        // Passing this as the callback makes the reply arrive in onResponse or onErrorResponse
        // under the GetCategoryList action.
        helper.stringRequest(this, Default_Action_GetCategoryList, url, postMap);
    }

    private void categoryListAPIRequestSuccess(String response) {
        newsDownloaderCallBack.onUpdateProgress("处理服务器返回的数据...");
        Log.d(TAG, "获取CategoryList API返回值:" + response);
        try {
            OnAPIResultCompletedListener listener = new OnAPIResultCompletedListener() {
                @Override
                public void onCompleted(ExecResult result) {
                    if( result.isSuccess() ){
                        newsDownloaderCallBack.onUpdateProgress("分类已更新");
                    }
                    // Called whatever the result, so the message list is fetched even when the
                    // category update did not succeed.
                    requestMessageList();
                }
            };
            CategoryListAPIResponseHandler handler = new CategoryListAPIResponseHandler(context, listener);
            handler.execute(response);
        } catch (Exception e) {
            Log.e(TAG, "解析CategoryList API返回信息时出现错误: " + e.getMessage());
            e.printStackTrace();
            // Falls through to the message request as well, keeping the sequence going after a
            // parse exception.
            requestMessageList();
        }

    }

    private void categoryListAPIRequestFailed(VolleyError error){
        Log.e(TAG, "调用CategoryList API时出现错误: " + error.getMessage());
        // A network error on categories still moves on to messages rather than ending the
        // download.
        requestMessageList();
    }

    private void requestMessageList(){
        newsDownloaderCallBack.onUpdateProgress("正在获取最新的信息...");
        Log.d(TAG, "开始调用MessageList API");

        String url = ContentManagement.getContentManagement().getNewsListAPIUrl();
        Map<String, String> postMap = new HashMap<String, String>();
        // The stored last sync time is sent as LastGetDate, and the same value is logged below.
        String lastSyncDateTime=dataHandler.getLastSyncDateTime();
        postMap.put("LastGetDate", lastSyncDateTime);
        postMap.put("UserId", ContentManagement.getContentManagement().getCurrentUser().getServerid());
        // The message id filter is always sent as an empty GetMessage element.
        postMap.put("messageids", "<GetMessage></GetMessage>");
        Log.d(TAG, "LastGetDate:"+lastSyncDateTime);
        Log.d(TAG, "UserId:"+ContentManagement.getContentManagement().getCurrentUser().getServerid());
        RequestHelper helper = RequestHelper.getHelper(getContent());
        helper.stringRequest(this, Default_Action_GetMessageList, url, postMap);
    }

    private void messageListAPIRequestSuccess(String response) {
        newsDownloaderCallBack.onUpdateProgress("处理服务器返回的数据...");
        Log.d(TAG, "获取MessageList API返回值:" + response);
        try {
            OnAPIResultCompletedListener listener = new OnAPIResultCompletedListener() {
                @Override
                public void onCompleted(ExecResult result) {
                    if( result.isSuccess() ){
                        // On success the unread count is reset to "0", the unread text is cleared,
                        // and the LastSyncDate parameter from the parse result is saved in shared
                        // preferences.
                        ContentManagement contentManagement = ContentManagement.getContentManagement();

                        // 更新未读消息数量
                        contentManagement.putDataInSharedPreferences(getContent(), "UnReadNewPublishedMessagesCount", "0");
                        // 更新未读消息全文
                        contentManagement.putDataInSharedPreferences(getContent(), "UnReadNewPublishedMessagesContent", "");
                        // 更新最后获取请求消息时间
                        contentManagement.putDataInSharedPreferences(getContent(), "LastGetNewPublishedMessagesTime", result.getStringParameters("LastSyncDate"));

                        newsDownloaderCallBack.onUpdateProgress("信息已更新...");
                    }
                    // Runs for both success and failure, so the caller always receives the parse
                    // result.
                    newsDownloaderCallBack.onDownloadComplete(result);
                }
            };
            MessageListAPIResponseHandler handler = new MessageListAPIResponseHandler(context, listener);
            handler.execute(response);
        } catch (Exception e) {
            Log.e(TAG, "解析MessageList API返回信息时出现错误: " + e.getMessage());
            e.printStackTrace();
            // A parse exception is turned into a failed ExecResult so the caller still gets a
            // completion call.
            newsDownloaderCallBack.onDownloadComplete(new ExecResult(false));
        }
    }

    private void messageListAPIRequestFailed(VolleyError error){
        Log.e(TAG, "调用MessageList API时出现错误: " + error.getMessage());
        ExecResult result = new ExecResult(false);
        newsDownloaderCallBack.onDownloadComplete(result);
    }


    @Override
    public void onResponse(String action, String response) {
        // Action names are matched ignoring case; a response with any other action is dropped
        // without a callback.
        if(action.equalsIgnoreCase(Default_Action_GetCategoryList)){
            categoryListAPIRequestSuccess(response);
        }
        else if(action.equalsIgnoreCase(Default_Action_GetMessageList)){
            messageListAPIRequestSuccess(response);
        }
    }

    @Override
    public void onErrorResponse(String action, VolleyError error) {
        // Errors are routed the same way as responses, and an unrecognised action produces no
        // callback.
        if(action.equalsIgnoreCase(Default_Action_GetCategoryList)){
            categoryListAPIRequestFailed(error);
        }
        else if(action.equalsIgnoreCase(Default_Action_GetMessageList)){
            messageListAPIRequestFailed(error);
        }

    }
}
