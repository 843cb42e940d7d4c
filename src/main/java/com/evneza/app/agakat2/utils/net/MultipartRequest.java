/*
 * Sends string fields and files as a multipart/form-data POST. The constructor copies params and
 * files into a SimpleMultipartEntity, and getBodyContentType announces that entity's boundary.
 * getBody serializes the entity into memory through CountingOutputStream, which reports each write
 * to the wrapper as upload progress. Headers, the retry policy and response capture come from
 * AgakatRequest.
 */
package com.evneza.app.agakat2.utils.net;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyLog;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

/**
 * Multipart POST built from string params and files. The parent receives null params, and getBody() here
 * builds the body from entity instead.
 */
public class MultipartRequest extends AgakatRequest {

    SimpleMultipartEntity entity = new SimpleMultipartEntity();
    /**
     * The same AsyncHttpResponseWrapper passed to the parent, used here only for progress.
     */
    private final MultipartProgressListener listener;


    public MultipartRequest(
            String url,
            AsyncHttpResponseWrapper listener,
            Map<String, Object> params,
            Map<String, File> files,
            RuntimeConfigManager runtimeConfigManager
    ) {
        super(url, null, runtimeConfigManager, listener);
        this.listener = listener;

        // Each String value becomes one part; values that are neither String nor Collection are
        // skipped.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                entity.addPart(entry.getKey(), ((String) value));
            } else if (value instanceof Collection) {
                int index = 0;
                for (Object childValue : ((Collection) value)) {
                    // Collection elements get numbered keys, unlike the [] used in AgakatRequest's
                    // form encoding. For example, tags = ["a", null] gives the parts tags[0]=a and
                    // tags[1] with an empty value.
                    entity.addPart(entry.getKey() + "[" + index++ + "]",
                            childValue == null ? "" : childValue.toString()
                    );
                }
            }
        }

        for (Map.Entry<String, File> em : files.entrySet()) {
            File f = em.getValue();
            entity.fileParts.add(entity.new FilePart(em.getKey(), f,
                    SimpleMultipartEntity.normalizeContentType((String) null)));
        }

    }

    @Override
    public final String getBodyContentType() {
        // The boundary must match the one the entity writes between parts, or the server cannot
        // split the body.
        return "multipart/form-data; boundary=" + entity.boundary;
    }

    /**
     * @throws com.android.volley.AuthFailureError in the event of auth failure
     */
    @Override
    public final byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        CountingOutputStream cos = null;
        try {
            // The total reported for progress is the entity's content length, taken before any
            // writing.
            cos = new CountingOutputStream(boas, entity.getContentLength(), listener);
            entity.writeTo(cos);
        } catch (IOException e) {
            // After an IOException, the bytes written so far are still returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return boas.toByteArray();
    }

    public static class CountingOutputStream extends FilterOutputStream {
        private final MultipartProgressListener listener;
        private long bytesWritten;
        /**
         * Denominator sent with every progress call; for example, after 400 of 1000 bytes the
         * listener gets (400, 1000).
         */
        private final long total;


        public CountingOutputStream(OutputStream out, long total,
                                    MultipartProgressListener listener) {
            super(out);
            this.total = total;
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // The array form is overridden so a block goes to the wrapped stream in one call and
            // is counted once. FilterOutputStream's default would route it byte by byte through
            // write(int).
            out.write(buffer, offset, length);
            // With no listener, nothing is counted.
            if (listener != null) {
                bytesWritten += (long) length;
                listener.onProgress(bytesWritten, total);
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (listener != null) {
                bytesWritten++;
                listener.onProgress(bytesWritten, total);
            }
        }

    }

    /**
     * Listener to get notified for bytes uploaded.
     */
    public interface MultipartProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}
