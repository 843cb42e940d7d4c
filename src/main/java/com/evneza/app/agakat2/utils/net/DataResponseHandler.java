/*
 * Handles feed loads. ApiResponseHandler does the parsing, and this class sends loading events for
 * its BaseFeed and hands the parsed object and the raw body to the subclass's parseBody. state is
 * 2 while parseBody runs and 3 otherwise.
 */
package com.evneza.app.agakat2.utils.net;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.dsglib.Log;
import com.fasterxml.jackson.databind.JavaType;

public abstract class DataResponseHandler<T> extends ApiResponseHandler<T> {

    /**
     * Public request slot; this class neither reads nor writes it.
     */
    public Request request;

    BaseFeed feed;
    public int state = 3;

    public DataResponseHandler(JavaType javaType, BaseFeed feed) {
        super(javaType);
        this.feed = feed;
    }

    public DataResponseHandler(Class<T> responseTypeClass,BaseFeed feed) {
        super(responseTypeClass);
        this.feed=feed;
    }

    @Override public final void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        Log.debug("AgakatApp", "[DataResponseHandler] Feed loaded " + bytesWritten + " of " + totalSize);
    }

    /**
     * Called from AgakatRequest's constructor, so loading event (1, 0) is sent when the request is
     * built.
     */
    @Override
    public void onCancel() {
        Log.info("AgakatApp", "[DataResponseHandler] FeedResponseHandler.onStart()");
        super.onCancel();
        BaseFeed.sendLoadingEvent(1, 0,feed);
    }

    @Override public final void onSuccess() {
        state=2;
        // result was filled by onFinish2. A false return from parseBody sends event (2, -1) for
        // the feed; a true return sends nothing.
        boolean hasMorePages=parseBody(result,body);
        if (!hasMorePages) BaseFeed.sendLoadingEvent(2, -1,feed);
        state=3;
    }
    public abstract boolean parseBody(T parsedObject, byte[] body);

    @Override public final void onFailure() {
        state=3;
        // The second argument is -3 when there is no body at all and -2 when the server sent one.
        BaseFeed.sendLoadingEvent(2, body == null ? -3 : -2,feed);
    }

}
