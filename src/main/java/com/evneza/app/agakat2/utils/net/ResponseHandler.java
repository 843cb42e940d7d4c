/*
 * Adapts Volley callbacks into a typed onSuccess or a detail-free onFailure: the body, expected as
 * a String, is parsed with PacketReader.readPlain into responseClass, and a parse error or a
 * network error both end in onFailure.
 */
package com.evneza.app.agakat2.utils.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;

public class ResponseHandler<T> implements Response.ErrorListener, Response.Listener {

    private Class<T> responseClass;

    public ResponseHandler(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    public void onSuccess(T response) { }
    public void onFailure() { }

    @Override
    public final void onResponse(Object response) {
        String responseString = (String)response;
        try {
            T data = PacketReader.readPlain(responseString, responseClass);
            onSuccess(data);
        } catch (IOException e) {
            onFailure();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        onFailure();
    }


}
