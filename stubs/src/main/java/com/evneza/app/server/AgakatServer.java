package com.evneza.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's server (the API that utils/net/WebServiceManager talks to, which can't be
 * had), and for the three Google web-API calls the app makes (reverse geocode, nearby places, place
 * details), answered from the places this server holds. It listens on 127.0.0.1 and keeps
 * everything in memory (Store). Requests are the app's form posts, plain or multipart; replies are
 * the envelope {code, response, error} with the JSON the app's models read. Uploaded files are
 * served back under files/, and the site's pictures that the app loads (img/...) from the files
 * beside this class (stubs/src/main/resources/com/evneza/app/server/img/). Runs alone with
 * {@code java -cp stubs/target/classes com.evneza.app.server.AgakatServer <port>}. This file holds
 * the transport and the table of paths.
 */
public final class AgakatServer {

    private final HttpServer http;
    public final Store store = new Store();

    private AgakatServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static AgakatServer start(int port) throws IOException {
        AgakatServer server = new AgakatServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AgakatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Agakat stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    // ==============================
    // The API, one path per operation
    // ==============================

    private Object route(String path, Call c) {
        Store s = store;
        switch (path) {
            case "auth/login": return s.login(c);
            case "auth/signup": return s.signUp(c);
            case "auth/social": return s.socialLogin(c, false);
            case "auth/social_register": return s.socialLogin(c, true);
            case "auth/recover": return s.recoverPassword(c);
            case "auth/refresh": return s.refreshToken(c);
            case "device/logout": return s.device(c, false);
            case "device/register": return s.device(c, true);
            case "user/home": return s.home(c);
            case "user/change_login": return s.changeLogin(c);
            case "user/change_email": return s.changeEmail(c);
            case "user/confirm_email": return s.sendConfirmEmail(c);
            case "user/delete": return s.deleteAccount(c);
            case "user/profile": return s.profile(c);
            case "user/id_by_name": return s.userIdByName(c);
            case "user/settings": return s.saveSettings(c);
            case "user/delete_avatar": return s.deleteAvatar(c);
            case "user/subscribe": return s.follow(c, true);
            case "user/unsubscribe": return s.follow(c, false);
            case "user/blacklist": return s.blacklist(c, true);
            case "user/unblacklist": return s.blacklist(c, false);
            case "user/report": return s.report(c, "u", 89);
            case "user/following": return s.following(c);
            case "user/followers": return s.followers(c);
            case "user/blacklisted": return s.blacklisted(c);
            case "user/popular": return s.popular(c);
            case "social/add": return s.addSocial(c);
            case "social/remove": return s.removeSocial(c);
            case "config/accuracy": return s.accuracy(c);
            case "filter/get": return s.filter(c, false);
            case "filter/save": return s.filter(c, true);
            case "settings/autopost": return s.autopost(c);
            case "settings/autoexport": return s.autoexport(c);
            case "photo/upload": return s.upload(c, false);
            case "photo/reupload": return s.upload(c, true);
            case "photo/update": return s.updatePhoto(c);
            case "photo/delete": return s.deletePhoto(c);
            case "photo/publish": return s.publishPhoto(c);
            case "photo/description": return s.photoDescription(c);
            case "photo/hide_tags": return s.hideTags(c);
            case "photo/like": return s.mark(c, "like:p:", 1);
            case "photo/favorite": return s.mark(c, "fav:p:", 3);
            case "photo/details": return s.photoDetails(c);
            case "photo/report": return s.report(c, "p", 90);
            case "photo/likes": return s.markers(c, "like:p:");
            case "photo/favorites": return s.markers(c, "fav:p:");
            case "feed/new": return s.newFeed(c);
            case "feed/photowriters": return s.photowritersFeed(c);
            case "feed/favorites": return s.favoritesFeed(c);
            case "feed/own": return s.ownFeed(c);
            case "feed/own_dates": return s.ownDatesFeed(c);
            case "feed/own_search": return s.ownSearchFeed(c, false);
            case "feed/own_tags": return s.ownSearchFeed(c, true);
            case "feed/user": return s.userFeed(c);
            case "search/tag": return s.tagSearch(c);
            case "search/photos_nearby": return s.photosNearby(c);
            case "map/point": return s.pointMap(c);
            case "trek/feed": return s.trekFeed(c);
            case "trek/timeline": return s.timeline(c);
            case "trek/get": return s.trek(c);
            case "trek/photos": return s.trekPhotos(c);
            case "trek/map": return s.trekMap(c);
            case "trek/gps": return s.trekGps(c);
            case "trek/save": return s.saveTrek(c);
            case "trek/delete": return s.deleteTrek(c);
            case "trek/add_photos": return s.trekPhotosChange(c, true);
            case "trek/remove_photos": return s.trekPhotosChange(c, false);
            case "trek/accept": return s.acceptTrek(c);
            case "trek/thank": return s.thankTrek(c);
            case "trek/like": return s.mark(c, "like:t:", 10);
            case "trek/favorite": return s.mark(c, "fav:t:", 11);
            case "trek/comment_subscription": return s.mark(c, "sub:t:", 0);
            case "trek/likes": return s.markers(c, "like:t:");
            case "trek/favorites": return s.markers(c, "fav:t:");
            case "trek/coauthors": return s.coauthors(c);
            case "trek/invited": return s.invited(c);
            case "trek/remove_user": return s.removeTrekUser(c);
            case "comment/list": return s.comments(c);
            case "comment/create": return s.createComment(c);
            case "comment/update": return s.updateComment(c);
            case "comment/delete": return s.deleteComment(c);
            case "comment/like": return s.mark(c, "like:c:", 12);
            case "comment/report": return s.report(c, "c", 91);
            case "comment/likes": return s.markers(c, "like:c:");
            case "place/list": return s.places(c);
            case "place/feed": return s.placeFeed(c);
            case "place/map": return s.placeMap(c);
            case "place/save": return s.savePlace(c, false);
            case "place/update": return s.savePlace(c, true);
            case "place/delete": return s.deletePlace(c);
            case "place/publish": return s.publishPlace(c);
            case "place/subscribe": return s.mark(c, "sub:pl:", 0);
            case "place/clear_counters": return s.clearPlaceCounters(c);
            case "place/who_was": return s.whoWas(c);
            case "place/categories": return s.categories(c);
            case "search/all": return s.search(c);
            case "search/list": return s.searchList(c);
            case "search/users_nearby": return s.usersNearby(c);
            case "search/suggest": return s.suggest(c);
            case "search/suggest_users": return s.suggestUsers(c);
            case "search/suggest_tags": return s.suggestTags(c);
            case "message/threads": return s.threads(c);
            case "message/topic": return s.topic(c);
            case "message/send": return s.sendMessage(c);
            case "message/delete": return s.deleteMessages(c);
            case "notices/list": return s.notices(c);
            case "notices/viewed": return s.noticesViewed(c);
            case "geo/weather": return s.weather(c);
            case "geo/wiki": return s.wiki(c);
            case "confirm": return s.confirmEmail(c);
            case "maps/api/geocode/json": return s.googleGeocode(c);
            case "maps/api/place/nearbysearch/json": return s.googleNearby(c);
            case "maps/api/place/details/json": return s.googleDetails(c);
            default: throw new Store.ApiError(404, 404, "No such call: " + path);
        }
    }

    // ==============================
    // Transport
    // ==============================

    /**
     * One request: its form fields (a field sent as a list, "tags[]" or "tags[0]", is kept under
     * "tags"), its files, the caller found by the token, and the server's own base URL.
     */
    static final class Call {
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        Store.User me;
        String base;

        void add(String name, String value) {
            int bracket = name.indexOf('[');
            if (bracket > 0) name = name.substring(0, bracket);
            fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }

        String s(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String s(String name, String fallback) {
            String value = s(name);
            return value == null ? fallback : value;
        }

        long l(String name) {
            String value = s(name);
            return value == null || value.isEmpty() ? 0 : (long) Double.parseDouble(value);
        }

        int i(String name, int fallback) {
            String value = s(name);
            return value == null || value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        }

        boolean b(String name) {
            return "1".equals(s(name)) || "true".equals(s(name));
        }

        List<String> list(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** A comma-separated field (or a list of them) as its parts, empty parts left out. */
        List<String> csv(String name) {
            List<String> result = new ArrayList<>();
            for (String value : list(name)) {
                for (String part : value.split(",")) if (!part.trim().isEmpty()) result.add(part.trim());
            }
            return result;
        }

        /** "lat,lon" as {lat, lon}, or null. */
        double[] location(String name) {
            List<String> parts = csv(name);
            return parts.size() == 2 ? new double[]{Double.parseDouble(parts.get(0)), Double.parseDouble(parts.get(1))} : null;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Call call = new Call();
        call.base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] reply;
        try {
            if (path.startsWith("files/")) {
                reply = store.file(path.substring(6));
                contentType = reply == null ? contentType : "application/octet-stream";
                if (reply == null) throw new Store.ApiError(404, 404, "No such file");
            } else if (path.startsWith("img/") && AgakatServer.class.getResource(path) != null) {
                try (InputStream picture = AgakatServer.class.getResourceAsStream(path)) {
                    reply = readAll(picture);
                }
                contentType = "image/jpeg";
            } else {
                parseForm(exchange.getRequestURI().getRawQuery(), call);
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), call);
                }
                Object response;
                synchronized (store) {
                    store.begin(call);
                    response = route(path, call);
                    // maps/ replies are sent without the envelope, but an ApiError from a maps/
                    // call still comes back below in the app's envelope with its HTTP status.
                    // Google's web services instead report failures in the status field of their
                    // JSON reply.
                    if (path.startsWith("maps/") || path.equals("confirm")) {
                        reply = json(response).getBytes(StandardCharsets.UTF_8);
                    } else {
                        Map<String, Object> packet = new LinkedHashMap<>();
                        packet.put("code", 0);
                        if (call.me != null && response instanceof Map) {
                            ((Map<String, Object>) response).put("auth_user_info", store.authUser(call.me));
                        }
                        packet.put("response", response);
                        reply = json(packet).getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Store.ApiError e) {
            status = e.status;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", e.code);
            error.put("message", e.getMessage());
            Map<String, Object> packet = new LinkedHashMap<>();
            packet.put("code", e.code);
            packet.put("response", null);
            packet.put("error", error);
            reply = json(packet).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            reply = json(e.toString()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Call call) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            call.add(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body into fields and files (a part with a file name is a file). */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                call.files.put(name, content);
            } else if (name != null) {
                call.add(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Writes maps, collections, strings, numbers, booleans and null as JSON. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    private static void write(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(',');
                first = false;
                write(String.valueOf(entry.getKey()), out);
                out.append(':');
                write(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) out.append(',');
                first = false;
                write(item, out);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char ch : value.toString().toCharArray()) {
                if (ch == '"' || ch == '\\') out.append('\\').append(ch);
                else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                else out.append(ch);
            }
            out.append('"');
        }
    }
}
