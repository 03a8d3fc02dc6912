/*
 * Sends network requests in two ways: form POSTs through a Volley queue, and image downloads
 * through HttpURLConnection inside an AsyncTask. The Volley queue is static, built from the first
 * Context passed in and shared by every RequestHelper instance. stringRequest reports its outcome
 * to an IStringRequestCallBack, tagged with the caller's action string. Both getNetworkBitmap
 * variants fetch and decode on a background thread. They then pass the listener an ExecResult on
 * the UI thread, holding either the Bitmap and its URL or an error message; one variant also
 * reports download percentages.
 */
package com.fenmenix.phoneclassroom.common.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenmenix.phoneclassroom.common.ExecResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RequestHelper {

    public static final String TAG = RequestHelper.class.getSimpleName();

    private static com.android.volley.RequestQueue queue = null;

    public static final int ImageDisplayType_NewsContentDetails =0;
    public static final int ImageDisplayType_BigImage = 1;
    public static final int ImageDisplayType_NewsList = 2;


    public RequestQueue getRequestQueue(){
        return queue;
    }


    /**
     * Only the first construction builds the queue; Contexts passed in later are not used.
     */
    private RequestHelper(Context context){
        if(null == queue){
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Returns null for a null Context; otherwise it returns a fresh instance on each call, all
     * sharing the same static queue.
     */
    public static RequestHelper getHelper(Context context){
        if(null != context){
            return new RequestHelper(context);
        }
        return null;
    }

    /**
     * 字符串格式请求
     *
     * @param action 请求识别标识
     * @param params 接口参数集合
     */
    public void stringRequest(final IStringRequestCallBack callBack, final String action, final String urlString, final Map<String, String> params){

        // The action string is echoed back in both callbacks, so one callback object can tell
        // several requests apart. Volley delivers both callbacks on the main thread.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,urlString, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack.onResponse(action,response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onErrorResponse(action,error);
            }
        }){
            // Volley sends these entries as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // Sets a 60-second timeout, one retry and a backoff multiplier of 1, so Volley doubles the
        // timeout to 120 seconds for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000,1,1));
       // Adding the request to the queue starts it; the caller needs to do nothing further.
       getRequestQueue().add(request);

    }

    /**
     * 获取网络图片
     */
    public static void getNetworkBitmap(final OnAPIResultCompletedListener callback,final String httpurl){
        // execute passes no arguments and params is never read; the URL comes from the captured
        // httpurl.
        new AsyncTask<String,Integer,ExecResult>(){

            @Override
            protected ExecResult doInBackground(String... params) {
                ExecResult result = ExecResult.newInstance();
                try {
                    URL url = new URL(httpurl);  //构造网络url
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//使用url开启连接
                    conn.setConnectTimeout(30*1000); //设置网络超时时间
                    conn.setDoInput(true);//构建从服务器获得输入流，即服务器返回数据
                    conn.setUseCaches(false);//不允许使用缓存
                    InputStream is = conn.getInputStream();  //取出输入流
                    Bitmap bitmap;
                    // The finally closes the stream and disconnects even if decoding throws, and
                    // that exception then lands in the catch below.
                    try {
                        bitmap = BitmapFactory.decodeStream(is); //构造图片
                    } finally {
                        is.close();
                        conn.disconnect();
                    }

                    // Listeners read the image and its source URL under these keys.
                    result.addParameters("Bitmap",bitmap);
                    result.addParameters("PicUrl",httpurl);
                    result.setSuccess(true);
                } catch (Exception e){
                    // Failures in URL parsing, connecting or reading all end here, logged with the
                    // URL and stored with success set to false.
                    String err = String.format("下载图片出错：[url:%s].error:%s",httpurl,e.getMessage());
                    Log.d(TAG, err);
                    result.setSuccess(false);
                    result.setErrorMessage(err);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ExecResult result) {
                callback.onCompleted(result);
            }
        }.execute();
    }

    /**
     * 获取网络图片
     */
    public static void getNetworkBitmap(final OnAPIResultCompletedListener callback,
                                        final ProgressTip progressTip, final String httpurl){
        new AsyncTask<String,Integer,ExecResult>(){

            @Override
            protected ExecResult doInBackground(String... params) {

                ExecResult result = ExecResult.newInstance();
                try {

                    URL url = new URL(httpurl);  //构造网络url
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();//使用url开启连接
                    conn.setConnectTimeout(30*1000); //设置网络超时时间
                    conn.setDoInput(true);//构建从服务器获得输入流，即服务器返回数据
                    conn.setUseCaches(false);//不允许使用缓存

                    InputStream is = conn.getInputStream();  //取出输入流
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                    BufferedInputStream bis = new BufferedInputStream(is);

                    // The Content-Length of the image serves as the denominator for progress.
                    int fileLength = conn.getContentLength();
                    byte[] temp = new byte[1024];
                    int readedLength = 0;
                    int current = -1;
                    while ((current = bis.read(temp)) != -1){
                        readedLength += current;
                        baos.write(temp,0,current);
                        baos.flush();
                        // Float division keeps the fraction: after 512 of 2048 bytes this
                        // publishes 25, where integer division would give 0 until the end. A value
                        // is published once per read of up to 1024 bytes.
                        publishProgress((int)((readedLength*1.0f/fileLength)* 100));
                    }

                    } finally {
                        is.close();
                        conn.disconnect();
                    }
                    // The whole body is buffered in memory and decoded only after the connection
                    // is closed.
                    byte[] data = baos.toByteArray();
                    // An empty body adds no parameters and leaves success and the error message
                    // untouched.
                    if(null != data && data.length > 0) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); //构造图片
                        result.addParameters("Bitmap", bitmap);
                        result.addParameters("PicUrl", httpurl);
                        result.setSuccess(true);
                    }

                } catch (Exception e){
                    String err = String.format("下载图片出错：[url:%s].error:%s",httpurl,e.getMessage());
                    Log.d(TAG, err);
                    result.setSuccess(false);
                    result.setErrorMessage(err);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ExecResult result) {
                callback.onCompleted(result);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if(null != values)
                    progressTip.progress(values[0]);
            }
        }.execute();
    }

    /**
     * Receives percentages computed from the bytes read against the Content-Length.
     */
    public interface ProgressTip{
        void progress(int percentage);
    }
}
