/*
 * Bridges Volley's callbacks to an HttpResponseHandler. AgakatRequest takes successListener and
 * errorListener from here and fills statusCode, data and headers while parsing. On success the raw
 * bytes are forwarded rather than the decoded string, and on failure the status and bytes come
 * from the error's network response. Upload progress from MultipartRequest's counting stream is
 * passed through to the handler.
 */
package com.evneza.app.agakat2.utils.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;

import java.util.Map;

/**
 * Набор переходников для Volley
 */
public class AsyncHttpResponseWrapper implements MultipartRequest.MultipartProgressListener {
    HttpResponseHandler handler;
    Response.Listener<String> successListener;
    Response.ErrorListener errorListener;

    /**
     * Set by AgakatRequest.parseNetworkResponse and read when the success listener fires.
     */
    public int statusCode;
    public byte[] data;
    public Map<String, String> headers;

    public AsyncHttpResponseWrapper(HttpResponseHandler handler) {
        this.handler = handler;

        this.successListener = new Response.Listener<String>() {
            // The decoded string is ignored; the handler gets the raw status, headers and bytes
            // stored earlier.
            @Override public final void onResponse(String response) {
                AsyncHttpResponseWrapper.this.handler.handleSuccess(statusCode, headers, data);
                AsyncHttpResponseWrapper.this.handler.onStart();
            }
        };



        this.errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                // Stays 0, with null data, when Volley got no HTTP response at all, as on a
                // timeout or a lost connection.
                int statusCode = 0;
                byte[] data = null;

                /* Поиск кода ошибки. */
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                    data = error.networkResponse.data;
                }

                // headers here is the wrapper field, filled only when a response went through
                // parseNetworkResponse, so it can be null on failure.
                AsyncHttpResponseWrapper.this.handler.handleFailure(statusCode, headers, data, error);
                AsyncHttpResponseWrapper.this.handler.onStart();
            }
        };
    }

    @Override
    public final void onProgress(long transferredBytes, long totalSize) {
        handler.onProgress(transferredBytes, totalSize);
    }
}
