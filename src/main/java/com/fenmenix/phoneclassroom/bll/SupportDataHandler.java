/*
 * Sends a like or unlike for a news item and, as its own request callback, handles the reply.
 * requestSupportAPI stores the caller's callback, shows a progress dialog and posts one XML
 * parameter. onResponse or onErrorResponse then closes the dialog, shows a toast and passes the
 * outcome to the stored callback. On success, parseSupportResponse writes the server's like count
 * and the user's like flag into the local News and UserNewsArchives records. callback and
 * progressDialog are single fields, so a second request started before the first one answers
 * replaces both.
 */
package com.fenmenix.phoneclassroom.bll;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.dao.DALNews;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.UserNewsArchives;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 点赞相关数据处理
 *
 */
public class SupportDataHandler extends XMLBase implements IStringRequestCallBack {
    private static final String TAG = SupportDataHandler.class.getSimpleName();

    private Context context;
    private ProgressDialog progressDialog;//处理中的进度条
    private DALNews dalNews;
    /**
     * Replaced on each requestSupportAPI call and read by both response methods.
     */
    private SupportDataHandlerCallBack callback;

    public SupportDataHandler(Context context) {
        this.context = context;
        this.dalNews = DALNews.getDefaultOrEmpty();
    }

    /**
     * 请求点赞相关的接口
     * @param callBack
     * @param newsId 消息ID
     * @param isSupport 是否点赞
     */
    public void requestSupportAPI(SupportDataHandlerCallBack callBack,String newsId,boolean isSupport) {
        //显示等待对话框
        this.callback = callBack;
        // The dialog is shown before the request is sent and is closed in onResponse or
        // onErrorResponse.
        this.progressDialog = ProgressDialog.show(context, context.getString(R.string.PleaseWait),
                context.getString(R.string.support_dialog_message));

        Map<String, String> params = new HashMap<String, String>();

        // For example, server user ID u1, news ID 9 and isSupport true give
        // <SupportMessage><UserId>u1</UserId><MessageId>9</MessageId><Type>1</Type></SupportMessage>;
        // isSupport false gives Type 0.
        StringBuffer buffer = new StringBuffer("<SupportMessage>");
        buffer.append(String.format("<UserId>%s</UserId>", ContentManagement.getContentManagement().getCurrentUser().getServerid()));
        buffer.append(String.format("<MessageId>%s</MessageId>", newsId));
        buffer.append(String.format("<Type>%d</Type>", isSupport ? 1 : 0));
        buffer.append("</SupportMessage>");

        // The whole XML is sent in a single form field named Param.
        params.put("Param", buffer.toString());

        String supportAPI= ContentManagement.getContentManagement().getSupportAPIUrl();
        // This object is passed as the callback with a null tag, and the tag arguments in the
        // response methods are not read.
        RequestHelper.getHelper(context).stringRequest(this, null,
                supportAPI, params);
    }

    /**
     * 解析点赞相关的接口返回数据
     * @param xml Server端点赞相关的接口输出
     * @return ExecResult
     */
    @SuppressWarnings("ConstantConditions")
    public ExecResult parseSupportResponse(String xml) throws Exception {
        //返回值
        ExecResult result = ExecResult.newInstance();

        //解析XML
        Element rootElement = buildRootElement(xml);

        if (rootElement != null) {
            String nodeName = rootElement.getNodeName();
            if (nodeName.equalsIgnoreCase("success")) {
                String messageID = getChaildNodeStringValue(rootElement, "messageid");
                // Missing counts default to 0, so a reply without ismysupport reads as not liked.
                int supportCount = getChaildNodeIntValue(rootElement, "supportcount",0);
                int isMySupport = getChaildNodeIntValue(rootElement, "ismysupport",0);
                // Local records are updated only if they already exist; no new News or archive
                // entry is created.
                News news =dalNews.getNewsById(messageID);
                if(news!=null){
                    news.setSupportCount(supportCount);
                    dalNews.saveNews(news);
                }
                UserNewsArchives archivesBack=dalNews.getUserNewsArchivesByNewsId(messageID);
                if(archivesBack!=null){
                    archivesBack.setIsSupport(isMySupport);
                    dalNews.saveUserNewsArchives(archivesBack);
                }
                // Both values are returned so that onResponse and the caller's callback can read
                // them.
                result.addParameters("IsSupport", isMySupport);
                result.addParameters("SupportCount", supportCount);
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                XMLError error=parseException(rootElement);
                if(error!=null){
                    result.setErrorMessage(error.getMessage());
                }else{
                    result.setErrorMessage("Support API返回信息有误: not found nodes 'success'");
                }
            }
        } else {
            result.setSuccess(false);
            result.setErrorMessage("Support API返回信息有误: not found nodes 'success'");
        }

        return result;
    }

    @Override
    public void onResponse(String s, String response) {
        //关闭等待对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when already dismissed, so a later response never touches an old dialog.
        progressDialog = null;

        // If parsing throws, the callback receives a failed result carrying the exception text.
        ExecResult result = null;

        try {
            result = parseSupportResponse(response);
            if (result.isSuccess()) {
                //显示成功信息
                int isSupport = result.getIntgerParameters("IsSupport");
                // 1 means the like is now set. Any other value, including the 0 default, shows the
                // cancel toast.
                if (isSupport == 1) {
                    Toast.makeText(context, R.string.support_submit_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.support_submit_cancel, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "parseSupportResponse failed", e);
            // If the exception came after parsing, for example from the toast, the parsed result
            // is kept rather than replaced.
            if (result == null) {
                result = ExecResult.newInstance();
                result.setSuccess(false);
                result.setErrorMessage(e.toString());
            }
        }

        // The callback gets a result even when parsing failed, so it has to check isSuccess.
        if (callback != null) {
            callback.onSupportDataResponse(result);
        }
    }

    @Override
    public void onErrorResponse(String s, VolleyError volleyError) {
        //关闭等待对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        // Network failures show a generic failure toast, and the callback then receives the raw
        // VolleyError instead of an ExecResult.
        Toast.makeText(context, R.string.support_submit_failed, Toast.LENGTH_SHORT).show();

        if (callback != null) {
            callback.onSupportDataErrorResponse(volleyError);
        }
    }

    /**
     * 获取数据响应
     */
    public interface SupportDataHandlerCallBack {
        /**
         * 数据响应正常
         *
         * @param result ExecResult
         */
        void onSupportDataResponse(ExecResult result);

        /**
         * 数据响应异常
         * @param volleyError VolleyError
         */
        void onSupportDataErrorResponse(VolleyError volleyError);
    }
}
