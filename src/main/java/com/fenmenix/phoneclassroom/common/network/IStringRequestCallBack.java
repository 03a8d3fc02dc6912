package com.fenmenix.phoneclassroom.common.network;

import com.android.volley.VolleyError;

/**
 * 网络请求回调
 */
public interface IStringRequestCallBack {

    /**
     * 请求成功返回的结果回调
     * @param flag 请求识别码（单回调接口中多请求识别标识）
     * @param result 返回的结果
     */
    void onResponse(String flag,String result);

    /**
     * HTTP协议请求异常
     * @param flag    请求标识
     * @param error   HTTP异常
     */
    void onErrorResponse(String flag,VolleyError error);
}
