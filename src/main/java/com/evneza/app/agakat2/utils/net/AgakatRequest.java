/*
 * Sends a Volley string request as a POST whose body is the params map flattened into URL-encoded
 * form fields, with nested maps and collections written as bracketed keys. The constructor takes
 * its success and error listeners from an AsyncHttpResponseWrapper, adds a Basic Authorization
 * header when an API username is configured, and sets the retry policy. parseNetworkResponse
 * copies the raw status, bytes and headers into that wrapper, which hands them to its
 * HttpResponseHandler.
 */
package com.evneza.app.agakat2.utils.net;

import android.support.v4.util.ArrayMap;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.dsglib.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class AgakatRequest extends StringRequest {
    @Override
    public final Map<String, String> getHeaders() {
        // Returns the map built in the constructor; it is empty when no API username is
        // configured.
        return headers;
    }

    /**
     * Nested structure of String, Map and Collection values; any other value makes encoding throw
     * IllegalArgumentException. A subclass may pass null here and override getBody.
     */
    Map<String, ?> params;
    Map<String, String> headers;
    AsyncHttpResponseWrapper responseWrapper;

    public AgakatRequest(String url, Map<String, ?> params,
                         RuntimeConfigManager runtimeConfigManager,
                         AsyncHttpResponseWrapper asyncHttpResponseWrapper) {
        super(Method.POST
                , url
                , asyncHttpResponseWrapper.successListener
                , asyncHttpResponseWrapper.errorListener
        );
        this.params = params;
        this.headers = new ArrayMap<String, String>();
        // The header is skipped when the username is the empty string. Otherwise the credentials
        // are joined as "username:password" and Base64-encoded with NO_WRAP, so the header value
        // has no line breaks.
        if (!"".equals(runtimeConfigManager.config.apiUsername)) {
            this.headers.put("Authorization", "Basic " + Base64.encodeToString((runtimeConfigManager.config.apiUsername + ":" + runtimeConfigManager.config.apiPassword).getBytes(), Base64.NO_WRAP));
        }
        responseWrapper = asyncHttpResponseWrapper;
        // Volley's timeout starts at 30000 ms with 2 retries and multiplier 2. Each retry adds the
        // current timeout times 2, so the attempts wait 30000, 90000, then 270000 ms.
        setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2f));
        // Fires the handler's onCancel during construction. DataResponseHandler overrides it to
        // send loading event 1 for its feed, so that event goes out as soon as the request object
        // is built.
        responseWrapper.handler.onCancel();

    }

    /**
     * @throws com.android.volley.AuthFailureError in the event of auth failure
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // Stays null if the params could not be encoded, which leaves Volley with no body.
        byte[] result = null;
        String bodyContentType = getEncodedParams();
        if (bodyContentType != null) {
            Charset charset = Charset.forName("UTF-8");
            ByteBuffer buffer = charset.encode(bodyContentType);
            buffer.order(ByteOrder.BIG_ENDIAN);
            // only the encoded bytes, not the whole backing array
            if (buffer.hasArray()) {
                result = Arrays.copyOfRange(buffer.array(), buffer.arrayOffset() + buffer.position(),
                        buffer.arrayOffset() + buffer.limit());
            } else {
                // A buffer without an accessible array is drained with get into an array of
                // exactly its remaining size.
                result = new byte[buffer.remaining()];
                buffer.get(result);
            }
        }
        return result;
    }

    private String getEncodedParams() {
        String result = null;
        try {
            result = encodeParamValue(this.params, "");
        } catch (UnsupportedEncodingException e) {
            Log.errorWithStack("AgakatApp", "[AgakatRequest] Parameter encoding not supported", e);
        }
        return result;
    }

    /**
     * Flattens recursively: a String becomes path=value, a map adds [key] to the path (a bare key
     * at top level), and a collection adds []. For example, {"user": {"name": "a b"}, "ids": ["1",
     * "2"]} gives user[name]=a+b&ids[]=1&ids[]=2, with entries in the map's iteration order. Keys
     * and values are URL-encoded as UTF-8, but the brackets are not.
     */
    private String encodeParamValue(Object params, String parentPath) throws UnsupportedEncodingException {
        if (params instanceof String) {
            return parentPath + "=" + URLEncoder.encode((String) params, "UTF-8");
        } else {
            @SuppressWarnings("unchecked") StringBuilder builder = new StringBuilder();
            boolean first = true;
            if (params instanceof Map) {
                for (Map.Entry entry : ((Map<?, ?>) params).entrySet()) {
                    String key;
                    if (parentPath.isEmpty()) {
                        key = URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8");
                    } else {
                        key = parentPath + "[" + URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8") + "]";
                    }
                    String result = encodeParamValue(entry.getValue(), key);
                    // An empty nested map or collection yields an empty result, which gets no
                    // separator in front of it.
                    if (!first && !result.isEmpty()) {
                        builder.append('&');
                    }
                    builder.append(result);
                    first = false;
                }
            } else if (params instanceof Collection) {
                for (Object key : (Collection<?>) params) {
                    String result = encodeParamValue(key, parentPath + "[]");
                    if (!first && !result.isEmpty()) {
                        builder.append('&');
                    }
                    builder.append(result);
                    first = false;
                }
            } else throw new IllegalArgumentException("params should be either of String, Map or Collection type");
            return builder.toString();
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs before Volley delivers the parsed response, so these fields are set by the time the
        // wrapper's success listener passes them to the handler.
        responseWrapper.statusCode = response.statusCode;
        responseWrapper.data = response.data;
        responseWrapper.headers = response.headers;
        return super.parseNetworkResponse(response);
    }
}
