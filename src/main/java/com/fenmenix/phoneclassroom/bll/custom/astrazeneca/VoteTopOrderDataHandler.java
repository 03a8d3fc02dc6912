/*
 * Requests the vote ranking for one news item and parses the XML reply into VoteOrderResource
 * entries. On success it stores them in VoteHelper and opens the ranking screen.
 * requestVoteTopOrderAPI must be called first: it records the two navigation flags in fields that
 * onResponse reads later, sends the request with this object as callback, and opens a progress
 * dialog. Both callbacks close that dialog, and all three failure paths (error result, exception,
 * network error) show the same alert.
 */
package com.fenmenix.phoneclassroom.bll.custom.astrazeneca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;
import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.bll.NavigationController;
import com.fenmenix.phoneclassroom.bll.VoteHelper;
import com.fenmenix.phoneclassroom.common.ContentManagement;
import com.fenmenix.phoneclassroom.common.ExecResult;
import com.fenmenix.phoneclassroom.common.Log;
import com.fenmenix.phoneclassroom.common.network.IStringRequestCallBack;
import com.fenmenix.phoneclassroom.common.network.RequestHelper;
import com.fenmenix.phoneclassroom.common.xml.XMLBase;
import com.fenmenix.phoneclassroom.common.xml.XMLError;
import com.fenmenix.phoneclassroom.model.News;
import com.fenmenix.phoneclassroom.model.expand.VoteOrderResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VoteTopOrderDataHandler extends XMLBase implements IStringRequestCallBack {

    private Context context;
    private ProgressDialog progressDialog;
    private     News news;
    /**
     * Both flags are overwritten by each requestVoteTopOrderAPI call and passed unchanged to the
     * navigation call.
     */
    private boolean forComments = false;
    private boolean isfinish = false;
    public static final String TAG = VoteTopOrderDataHandler.class.getSimpleName();

    public VoteTopOrderDataHandler(Context _context,News _news) {
        this.context = _context;
        this.news = _news;
    }

    /**
     * VoteHelper's list is replaced before navigating, so the ranking screen can read it from
     * there.
     */
    @Override
    public void onResponse(String tag, String response) {
        try {
            ExecResult execResult = parseVoteTopOrderResponse(response);

            if (execResult.isSuccess()) {
                List<VoteOrderResource> list = (List<VoteOrderResource>) execResult.getParameters(VoteOrderResource.class.getSimpleName());
                VoteHelper.setTopOrder(list);

                // The context is cast to Activity here, so the handler must be built with an
                // Activity context, or this throws and falls into the catch below.
                NavigationController.getController().toVoteNewsTopOrderActivity((Activity) context, news.getId(), forComments, isfinish);
            } else {
                showVoteTopOrderFailedDialog();
            }
        } catch (Exception e) {
            // An exception is logged and shows the same dialog as a failed result.
            e.printStackTrace();
            showVoteTopOrderFailedDialog();
            Log.getHelper().log(String.format("\u5904\u7406\u63d0\u4ea4AZ\u5e74\u4f1a\u6295\u7968\u8fd4\u56de\u503c\u51fa\u73b0\u9519\u8befError:%s.", e.getMessage()));
        }

        //关闭loading对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * On a network failure nothing is parsed and VoteHelper's stored list keeps its previous
     * value.
     */
    @Override
    public void onErrorResponse(String tag, VolleyError error) {
        //关闭loading对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        showVoteTopOrderFailedDialog();
    }


    /**
     * 显示获取排行榜失败的提示对话框
     */
    private void showVoteTopOrderFailedDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.Tips)
                .setMessage(R.string.votetoporder_nonetwork)
                .setNegativeButton(
                        R.string.BtnTitile_OK,
                        null).create().show();
    }


    /**
     * 请求投票排行榜
     *
     * @param newsId    投票新闻的id
     */
    public void requestVoteTopOrderAPI(String newsId, boolean isTwoStep) {
        // Passes isfinish as false, so the ranking screen is opened with that flag off.
        requestVoteTopOrderAPI(newsId, isTwoStep, false);
    }

    /**
     * 请求投票排行榜
     *
     * @param newsId    投票新闻的id
     */
    public void requestVoteTopOrderAPI(String newsId, boolean isTwoStep, boolean isfinish) {
        // Saved in fields because onResponse runs later without these arguments.
        this.forComments = isTwoStep;
        this.isfinish = isfinish;
        ContentManagement contentManagement = ContentManagement.getContentManagement();

        Map<String, String> params = new HashMap<String, String>();
        params.put("MessageId", String.valueOf(newsId));
        // The server-side user id is sent, not the local id that VoteHelper uses for its config
        // keys.
        params.put("UserId", contentManagement.getCurrentUser().getServerid());

        //排行榜接口
        String url = ContentManagement.getContentManagement().getVoteTopOrderAPIUrl();
        RequestHelper.getHelper(this.context).stringRequest(this, null, url, params);
        // The dialog is created after the request is handed off; the callbacks dismiss it only
        // when it exists and is showing.
        progressDialog = ProgressDialog.show(this.context, this.context.getString(R.string.PleaseWait), this.context.getString(R.string.votetoporder_loading));
    }

    /**
     * Only a root named Success (any case) counts as success, and each of its child nodes becomes
     * one VoteOrderResource. A missing ResourceId, Placing, Select or VoteCount value becomes -1.
     * Any other root is parsed as an error element whose message is copied into the result, and a
     * null root gets a fixed message.
     */
    public ExecResult parseVoteTopOrderResponse(String response) throws Exception {
        Log.d(TAG, response);
        ExecResult execResult = ExecResult.newInstance();
        List<VoteOrderResource> list = new ArrayList<VoteOrderResource>();
        Element root = null;
        root = buildRootElement(response);
        if (root != null) {
            if (root.getNodeName().equalsIgnoreCase("Success")) {
                final NodeList childs = root.getChildNodes();

                Node node;
                for (int i = 0; i < childs.getLength(); i++) {
                    node = childs.item(i);

                    long resourceId = getChaildNodeBigIntValue(node, "ResourceId", -1L);

                    int placing = getChaildNodeIntValue(node, "Placing", -1);

                    int select = getChaildNodeIntValue(node, "Select", -1);

                    int Vote = getChaildNodeIntValue(node, "VoteCount", -1);

                    VoteOrderResource dto = new VoteOrderResource(resourceId, placing, select, Vote);
                    list.add(dto);

                }
            } else {
                execResult.setSuccess(false);
                XMLError xmlError = parseException(root);
                if (xmlError != null) {
                    execResult.setErrorMessage(xmlError.getMessage());
                    execResult.setError(xmlError);
                } else {
                    execResult.setErrorMessage("\u6392\u884c\u699c\u63a5\u53e3\u8fd4\u56de\u4fe1\u606f\u6709\u8bef: not found nodes 'Success'");
                }

            }
        } else {
            execResult.setSuccess(false);
            execResult.setErrorMessage("\u6392\u884c\u699c\u63a5\u53e3\u8fd4\u56de\u4fe1\u606f\u6709\u8bef: not found nodes 'Success'");
        }
        // The list is attached on every path, empty on failure, so a caller reading this parameter
        // gets a list even when success is false.
        execResult.addParameters(VoteOrderResource.class.getSimpleName(), list);
        return execResult;
    }

}
