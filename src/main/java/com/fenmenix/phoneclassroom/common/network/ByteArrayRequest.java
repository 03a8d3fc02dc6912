/*
 * Volley request whose result is the raw response body as bytes. The body is not decoded, and
 * cache headers are parsed from the response so Volley's cache can store it. The listener receives
 * the array on delivery, and the shorter constructor issues a GET.
 */
package com.fenmenix.phoneclassroom.common.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> mListener;

    public ByteArrayRequest(int method, String url,
            Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public ByteArrayRequest(String url, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body passes through unchanged; parseCacheHeaders works out expiry from the response
        // headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }    
}
