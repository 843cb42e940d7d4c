/*
 * Makes an asynchronous request blocking: the inherited listeners are swapped for a RequestFuture,
 * and waitForResponse waits on it and forwards the outcome to the listeners saved beforehand.
 */
package com.evneza.app.agakat2.utils.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncHttpResponseWrapper extends AsyncHttpResponseWrapper{

    /**
     * Field initializers run after the superclass constructor and before the body below, so the
     * next two fields keep the original listeners before future replaces them.
     */
    RequestFuture<String> future = RequestFuture.newFuture();
    Response.Listener<String> responseListener = successListener;
    Response.ErrorListener errorListener2 = errorListener;

    public SyncHttpResponseWrapper(HttpResponseHandler responseHandler) {
        super(responseHandler);
        successListener = future;
        errorListener = future;
    }

    /**
     * Здесь ожидание ответа; результат передаётся исходным слушателям.
     */
    public final void waitForResponse() {
        try {
            String response = future.get(30000, TimeUnit.MILLISECONDS);
            responseListener.onResponse(response);
        } catch (TimeoutException | InterruptedException | ExecutionException e) {
            // A timeout at 30000 ms or an interrupt carries no VolleyError cause and is wrapped in
            // a new VolleyError; a Volley failure arrives as the ExecutionException's cause.
            if (e.getCause() instanceof VolleyError) {
                errorListener2.onErrorResponse((VolleyError) e.getCause());
            } else {
                errorListener2.onErrorResponse(new VolleyError(e));
            }
        }
    }

}
