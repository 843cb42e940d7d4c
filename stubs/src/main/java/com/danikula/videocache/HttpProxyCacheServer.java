/*
 * Stands in for AndroidVideoCache (com.danikula.videocache), which no registry serves: a proxy on
 * 127.0.0.1 that hands a remote video to the player and keeps a copy in the app's cache folder,
 * so later plays read the copy. Only the members that the app calls.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Keeps every downloaded video with no size limit or eviction, whereas AndroidVideoCache trims its
 * cache to a total size, 512 MB by default.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The cached copy's file URL when the video is cached, else a URL of this proxy for it; the
     * plain URL when the proxy can't start.
     */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + start() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private synchronized int start() throws IOException {
        // The socket opens lazily on the first uncached URL, while the library opens its proxy
        // socket in the constructor.
        if (serverSocket == null) {
            final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            }, "VideoProxyClient").start();
                        } catch (IOException ignored) {
                            // the next accept decides whether the socket still works
                        }
                    }
                }
            }, "VideoProxy");
            acceptor.setDaemon(true);
            acceptor.start();
            serverSocket = socket;
        }
        return serverSocket.getLocalPort();
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            long offset = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range: bytes=")) {
                    offset = Long.parseLong(lower.substring(13, lower.indexOf('-')).trim());
                }
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = client.getOutputStream();
            File cached = cacheFile(url);
            // The whole video is downloaded before the first response byte is written, so playback
            // waits for it, whereas the library streams to the player while it caches.
            if (!cached.exists() && !download(url, cached)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            } else {
                long length = cached.length();
                offset = Math.min(offset, length);
                String type = URLConnection.guessContentTypeFromName(Uri.parse(url).getLastPathSegment());
                StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                        .append("Content-Type: ").append(type != null ? type : "video/mp4").append("\r\n")
                        .append("Accept-Ranges: bytes\r\nContent-Length: ").append(length - offset).append("\r\n");
                if (offset > 0) {
                    head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
                }
                out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
                InputStream file = new FileInputStream(cached);
                try {
                    file.skip(offset);
                    copy(file, out);
                } finally {
                    file.close();
                }
            }
            out.flush();
        } catch (IOException | RuntimeException ignored) {
            // the player closed the connection or sent no request
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Fetches the whole video into the cache; one download per file at a time. */
    private boolean download(String url, File target) {
        synchronized (target.getAbsolutePath().intern()) {
            if (target.exists()) {
                return true;
            }
            File partial = new File(target.getPath() + ".download");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() / 100 != 2) {
                        return false;
                    }
                    cacheDir.mkdirs();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(partial);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                return partial.renameTo(target);
            } catch (IOException e) {
                partial.delete();
                return false;
            }
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Names the file by the URL's MD5 alone, while the library's default name generator
            // appends the URL's file extension.
            return new File(cacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
