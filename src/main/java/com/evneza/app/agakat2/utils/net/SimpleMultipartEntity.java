/*
 * Assembles the body in two kinds of parts. addPart writes each text field straight into an
 * in-memory buffer. Files sit in fileParts as a prebuilt header plus a File and are read from disk
 * only in writeTo. getContentLength adds up the same pieces without reading the files, so all
 * parts must be added before either method runs and the files must not change size in between.
 */
package com.evneza.app.agakat2.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body of text fields and files, written in that order and closed with the
 * final boundary.
 */
public class SimpleMultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] CR_LF = "\r\n".getBytes(UTF_8);

    /**
     * The same boundary opens every part and closes the body. Four dashes plus a UUID with its
     * dashes removed gives 4 + 32 = 36 characters.
     */
    final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    final List<FilePart> fileParts = new ArrayList<>();
    private final ByteArrayOutputStream textParts = new ByteArrayOutputStream();

    /**
     * Null gives the generic binary type.
     */
    static String normalizeContentType(String contentType) {
        return contentType == null ? "application/octet-stream" : contentType;
    }

    void addPart(String key, String value) {
        // The key and the value are written as given, followed by the CR LF that ends the part.
        byte[] part = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + key + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                + value + "\r\n").getBytes(UTF_8);
        textParts.write(part, 0, part.length);
    }

    private byte[] closingBoundary() {
        return ("--" + boundary + "--\r\n").getBytes(UTF_8);
    }

    long getContentLength() {
        long length = textParts.size();
        for (FilePart part : fileParts) {
            // Each file adds its header, its size on disk and the CR LF that FilePart.writeTo
            // writes after the content.
            length += part.header.length + part.file.length() + CR_LF.length;
        }
        // Example: a 36-character boundary makes the closing line "--" + 36 + "--" + CR LF, that
        // is 42 bytes.
        return length + closingBoundary().length;
    }

    void writeTo(OutputStream out) throws IOException {
        // The text fields go first, then the files, then the closing boundary; getContentLength
        // counts the same pieces.
        textParts.writeTo(out);
        for (FilePart part : fileParts) {
            part.writeTo(out);
        }
        out.write(closingBoundary());
        out.flush();
    }

    class FilePart {
        final File file;
        final byte[] header;

        FilePart(String key, File file, String contentType) {
            this.file = file;
            this.header = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + contentType + "\r\n\r\n").getBytes(UTF_8);
        }

        void writeTo(OutputStream out) throws IOException {
            out.write(header);
            InputStream in = new FileInputStream(file);
            // The input stream is closed in finally, so the file is released even when writing to
            // the output fails.
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // This CR LF ends the file content before the next boundary starts.
            out.write(CR_LF);
        }
    }
}
