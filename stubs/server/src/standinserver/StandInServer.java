/*
 * Stand-in server for every outside party the app talks to over HTTP: the music backend
 * (api.music-backend.example/api/...), the key-value and user host (api.backend.example), lyrics
 * (static.resources.example), lyric feedback and video info (api.videoservice.example), the
 * YouTube pages and search API (www.youtube.com) read by viewmodel/SearchResultViewModel and by the
 * extractor stand-in (stubs/org/schabi/newpipe/extractor), a channel's playlists page
 * (/channel/ID/playlists, which fragments/ImportYtFragment's WebView reads), and YouTube's search
 * suggestions (suggestqueries.google.com). It is not part of the app; tests start it in-process.
 *
 * Requests arrive as the app's LocalServerInterceptor rewrites them: the original host is the
 * first path segment (/api.music-backend.example/api/v2/mp3?...). Paths whose first segment has
 * no dot are the server's own: /media/... serves the audio, video and cover files that every
 * served URL points at, with byte ranges.
 *
 * Data: data/catalog.json (tracks, channels, playlists, artists, keywords, config, kv entries) and
 * media/ (made once by make-media.sh), both under the folder given at start. Users, their
 * playlists, feedback, events and lyric feedback live in memory. Recorded posts are read back with
 * GET on the same path (/api/v2/feedback, /api/event_statistics, /lyric/feedback/{id}).
 *
 * Start: java stubs/server/src/standinserver/StandInServer.java PORT [DATA_FOLDER]
 * (from the repository root; DATA_FOLDER defaults to stubs/server). In-process:
 * StandInServer.start(port) (0 picks a free port), getBaseUrl(), stop().
 */
package standinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    /** Items on one page of YouTube search results, playlist pages and channel pages. */
    private static final int YT_PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path media;
    private final Map<String, Object> catalog;
    private final Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> playlists = new LinkedHashMap<>();

    // In-memory state.
    private final Map<String, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> guestsByDevice = new LinkedHashMap<>();
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final List<Object> feedback = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private final List<Object> lyricFeedback = new ArrayList<>();
    private int nextId = 1;

    private static final class User {
        String id;
        String name;
        String iconUrl;
        String favoriteMusic;
        String deviceId;
        int playlistVer;
        Map<String, Object> favorite;
        List<Object> songlists = new ArrayList<>();
        List<Object> collections = new ArrayList<>();
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @SuppressWarnings("unchecked")
    private StandInServer(int port, Path dir) throws IOException {
        media = dir.resolve("media");
        catalog = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(dir.resolve("data/catalog.json")), StandardCharsets.UTF_8));
        for (Object o : list(catalog, "tracks")) {
            tracks.put(str(o, "id"), (Map<String, Object>) o);
        }
        for (Object o : list(catalog, "channels")) {
            channels.put(str(o, "id"), (Map<String, Object>) o);
        }
        for (Object o : list(catalog, "playlists")) {
            playlists.put(str(o, "id"), (Map<String, Object>) o);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("standin.server.dir", "stubs/server")));
    }

    public static StandInServer start(int port, Path dataFolder) throws IOException {
        return new StandInServer(port, dataFolder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8080, the value for the app's "app.server" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stand-in server on " + s.getBaseUrl());
    }

    // ------------------------------------------------------------------ dispatch

    private static final class Call {
        HttpExchange ex;
        String method;
        String path;
        Map<String, String> query;
        String base;

        String param(String name) {
            return query.get(name);
        }

        int intParam(String name, int def) {
            String v = query.get(name);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String body() throws IOException {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.ex = ex;
            c.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            c.query = parseQuery(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            c.base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + getPort());
            String raw = ex.getRequestURI().getRawPath();
            int slash = raw.indexOf('/', 1);
            String first = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            String rest = slash < 0 ? "/" : raw.substring(slash);
            if (!first.contains(".")) {
                c.path = raw;
                serveMedia(c);
                return;
            }
            c.path = decode(rest);
            switch (first) {
                case "api.music-backend.example":
                    backend(c);
                    break;
                case "api.backend.example":
                    backendApp(c);
                    break;
                case "static.resources.example":
                    staticResources(c);
                    break;
                case "api.videoservice.example":
                    videoService(c);
                    break;
                case "www.youtube.com":
                case "youtube.com":
                case "m.youtube.com":
                    youtube(c);
                    break;
                case "suggestqueries.google.com":
                    suggestions(c);
                    break;
                default:
                    throw new HttpError(404, "unknown host " + first);
            }
        } catch (HttpError e) {
            sendJson(ex, e.code, map("code", e.code, "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, map("code", 500, "message", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ api.music-backend.example/api

    private void backend(Call c) throws IOException, HttpError {
        if (!c.path.startsWith("/api/")) {
            throw new HttpError(404, "not found");
        }
        String p = c.path.substring("/api/".length());
        String route = c.method + " " + p;
        switch (route) {
            case "GET v2/mp3":
                sendJson(c.ex, 200, album(c, mp3Playlist(), filterLang(mp3Tracks(), c.param("channel_lang"))));
                return;
            case "GET v2/mp3/search":
                sendJson(c.ex, 200, album(c, mp3Playlist(),
                        search(filterLang(mp3Tracks(), c.param("channel_lang")), c.param("query"))));
                return;
            case "GET v2/playlists": {
                Map<String, Object> pl = backendPlaylist(c.param("song_list_id"));
                List<Map<String, Object>> songs = tracksOf(pl);
                if ("true".equals(c.param("random"))) {
                    Collections.shuffle(songs);
                    sendJson(c.ex, 200, map("data", albumData(c, pl, songs, false)));
                } else {
                    sendJson(c.ex, 200, album(c, pl, songs));
                }
                return;
            }
            case "GET v2/topic_playlist": {
                Map<String, Object> pl = firstOfKind("topic", c.param("lang"));
                List<Map<String, Object>> songs = tracksOf(pl);
                int count = c.intParam("songCount", songs.size());
                sendJson(c.ex, 200, map("data", albumData(c, pl, head(songs, count), songs.size() > count)));
                return;
            }
            case "GET v2/audio_playlists/genres": {
                List<Object> data = new ArrayList<>();
                int count = c.intParam("songCount", Integer.MAX_VALUE);
                for (Map<String, Object> pl : ofKind("genre", c.param("lang"))) {
                    List<Map<String, Object>> songs = new ArrayList<>();
                    for (Map<String, Object> t : tracksOf(pl)) {
                        if (bool(t, "mp3")) {
                            songs.add(t);
                        }
                    }
                    data.add(albumData(c, pl, head(songs, count), songs.size() > count));
                }
                sendJson(c.ex, 200, map("data", data));
                return;
            }
            case "GET v2/rank_playlists": {
                List<Object> vos = new ArrayList<>();
                for (Map<String, Object> pl : ofKind("rank", c.param("channel_lang"))) {
                    Paged<Map<String, Object>> page = page(tracksOf(pl), c.intParam("page_no", 0), c.intParam("page_count", 0));
                    vos.add(albumData(c, pl, page.items, page.hasMore));
                }
                sendJson(c.ex, 200, map("data", map("songListVos", vos)));
                return;
            }
            case "GET v2/other_playlists": {
                Map<String, Object> other = obj(catalog, "otherPlaylists");
                List<Object> slides = new ArrayList<>();
                for (Object o : list(catalog, "slideshow")) {
                    slides.add(map("title", str(o, "title"), "imgUrl", mediaUrl(c, str(o, "img")),
                            "type", num(o, "type"), "extraData", str(o, "extraData")));
                }
                sendJson(c.ex, 200, map("data", map(
                        "slideshowVOs", slides,
                        "hotSongList", playlistSummary(c, str(other, "hotSongList")),
                        "weekTopList", playlistSummary(c, str(other, "weekTopList")),
                        "newSongList", playlistSummary(c, str(other, "newSongList")))));
                return;
            }
            case "GET v2/fm_playlists":
                sendJson(c.ex, 200, map("data", map("song_lists", infosBeans(c, ofKind("fm", c.param("lang")))), "message", "success"));
                return;
            case "GET v2/hot_playlists": {
                Paged<Map<String, Object>> page = page(ofKind("hot", c.param("channel_lang")),
                        c.intParam("page_no", 0), c.intParam("page_count", 0));
                sendJson(c.ex, 200, map("data", map("song_lists", infosBeans(c, page.items)), "message", "success"));
                return;
            }
            case "GET v2/artists": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Object o : list(catalog, "artists")) {
                    Map<String, Object> a = cast(o);
                    if ((c.param("genre") == null || list(a, "genres").contains(c.param("genre")))
                            && langMatches(a, c.param("lang"))) {
                        found.add(a);
                    }
                }
                List<Object> artists = new ArrayList<>();
                for (Map<String, Object> a : page(found, c.intParam("page_no", 0), c.intParam("page_count", 0)).items) {
                    artists.add(map("name", str(a, "name"), "cover", mediaUrl(c, str(a, "cover")),
                            "defaultAlbum", str(a, "defaultAlbum")));
                }
                sendJson(c.ex, 200, map("data", map("artists", artists), "message", "success"));
                return;
            }
            case "GET v2/keywords": {
                Object words = obj(catalog, "keywords").get(c.param("channel_lang"));
                sendJson(c.ex, 200, map("data", words != null ? words : new ArrayList<>()));
                return;
            }
            case "GET YYMusicConfig": {
                boolean registered;
                synchronized (this) {
                    registered = c.param("deviceId") != null && guestsByDevice.containsKey(c.param("deviceId"));
                }
                if (!registered) {
                    sendJson(c.ex, 200, map("code", 1, "message", "设备未注册", "data", null));
                } else {
                    sendJson(c.ex, 200, map("code", 0, "message", "success", "data", obj(catalog, "config")));
                }
                return;
            }
            case "POST register":
                sendJson(c.ex, 200, map("code", 0, "message", "success", "data", userJson(register(c, c.body()))));
                return;
            case "GET login/google":
                sendJson(c.ex, 200, map("code", 0, "message", "success", "data", userJson(googleLogin(c))));
                return;
            case "GET v2/my_playlists":
                sendJson(c.ex, 200, map("code", 0, "message", "success", "data", playlistData(user(c.param("user_id")))));
                return;
            case "POST v2/my_playlists":
                uploadPlaylists(c.body());
                sendOk(c);
                return;
            case "POST v2/my_playlist":
                sendJson(c.ex, 200, map("code", 0, "message", "success", "data",
                        map("id", createSonglist(c.param("user_id"), c.param("name")))));
                return;
            case "DELETE v2/my_playlist":
                deleteSonglist(c.param("user_id"), c.param("song_list_id"));
                sendOk(c);
                return;
            case "POST v2/my_playlist/song":
                addSong(c, c.param("user_id"), c.param("song_list_id"), c.param("song_id"));
                sendOk(c);
                return;
            case "DELETE v2/my_playlist/song":
                removeSong(c.param("user_id"), c.param("song_list_id"), c.param("song_id"));
                sendOk(c);
                return;
            case "POST v2/collection":
                addCollection(c, c.param("user_id"), c.param("song_list_id"));
                sendOk(c);
                return;
            case "DELETE v2/collection":
                removeCollection(c.param("user_id"), c.param("song_list_id"));
                sendOk(c);
                return;
            case "POST v2/feedback":
                record(feedback, c.body());
                sendJson(c.ex, 200, map("code", 0, "message", "success", "data", "success"));
                return;
            case "GET v2/feedback":
                sendRecords(c, feedback);
                return;
            case "POST event_statistics":
                record(events, c.body());
                sendOk(c);
                return;
            case "GET event_statistics":
                sendRecords(c, events);
                return;
            default:
                throw new HttpError(404, "not found: " + route);
        }
    }

    // ------------------------------------------------------------------ api.backend.example

    private void backendApp(Call c) throws IOException, HttpError {
        Matcher kv = Pattern.compile("/app/v2/kv/([^/]+)").matcher(c.path);
        Matcher user = Pattern.compile("/app/user/([^/]+)").matcher(c.path);
        if (c.method.equals("GET") && kv.matches()) {
            Object value = obj(catalog, "kv").get(kv.group(1));
            if (value == null) {
                throw new HttpError(404, "no entry " + kv.group(1));
            }
            sendJson(c.ex, 200, value);
        } else if (c.method.equals("GET") && user.matches()) {
            sendJson(c.ex, 200, map("code", 0, "message", "success", "data", userJson(user(user.group(1)))));
        } else {
            throw new HttpError(404, "not found");
        }
    }

    // ------------------------------------------------------------------ static.resources.example

    private void staticResources(Call c) throws IOException, HttpError {
        Matcher m = Pattern.compile("/lyrics/([^/]+)").matcher(c.path);
        if (!c.method.equals("GET") || !m.matches()) {
            throw new HttpError(404, "not found");
        }
        Map<String, Object> t = track(m.group(1));
        String lyric = t.get("lyric") != null ? str(t, "lyric") : "";
        send(c.ex, 200, "text/plain; charset=utf-8", lyric.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ api.videoservice.example

    private void videoService(Call c) throws IOException, HttpError {
        Matcher feedbackPath = Pattern.compile("/lyric/feedback/([^/]+)").matcher(c.path);
        Matcher info = Pattern.compile("/ytvideo/([^/]+)").matcher(c.path);
        if (feedbackPath.matches() && c.method.equals("POST")) {
            synchronized (this) {
                lyricFeedback.add(map("videoId", feedbackPath.group(1)));
            }
            sendOk(c);
        } else if (feedbackPath.matches() && c.method.equals("GET")) {
            List<Object> found = new ArrayList<>();
            synchronized (this) {
                for (Object o : lyricFeedback) {
                    if (feedbackPath.group(1).equals(str(o, "videoId"))) {
                        found.add(o);
                    }
                }
            }
            sendJson(c.ex, 200, map("data", found));
        } else if (info.matches() && c.method.equals("GET")) {
            Map<String, Object> t = track(info.group(1));
            sendJson(c.ex, 200, map("code", 0, "message", "success", "data", map(
                    "videoId", str(t, "id"), "title", str(t, "title"), "author", author(t),
                    "coverUrl", mediaUrl(c, str(t, "cover")))));
        } else {
            throw new HttpError(404, "not found");
        }
    }

    // ------------------------------------------------------------------ www.youtube.com

    private void youtube(Call c) throws IOException, HttpError {
        Matcher channel = Pattern.compile("/channel/([^/]+)").matcher(c.path);
        Matcher channelPlaylists = Pattern.compile("/channel/([^/]+)/playlists").matcher(c.path);
        if (c.method.equals("GET") && c.path.equals("/results")) {
            searchPage(c);
        } else if (c.method.equals("POST") && c.path.equals("/youtubei/v1/search")) {
            searchContinuation(c);
        } else if (c.method.equals("GET") && c.path.equals("/watch")) {
            watchPage(c);
        } else if (c.method.equals("GET") && c.path.equals("/playlist")) {
            playlistPage(c);
        } else if (c.method.equals("GET") && channel.matches()) {
            channelPage(c, channel.group(1));
        } else if (c.method.equals("GET") && channelPlaylists.matches()) {
            channelPlaylistsPage(c, channelPlaylists.group(1));
        } else {
            throw new HttpError(404, "not found");
        }
    }

    /**
     * The page carries, in this order: "innertubeApiKey":"KEY", "INNERTUBE_CONTEXT":{...}, then
     * ytInitialData holding one itemSectionRenderer (the results) and one continuationEndpoint
     * (the next page's token). All JSON is written without spaces, as
     * SearchResultViewModel/YtFetchUtils read it by key.
     */
    private void searchPage(Call c) throws IOException {
        String query = c.param("search_query") != null ? c.param("search_query") : "";
        String sp = fullyDecoded(c.param("sp") != null ? c.param("sp") : "");
        Map<String, Object> config = map(
                "innertubeApiKey", str(catalog, "apiKey"),
                "INNERTUBE_CONTEXT", map(
                        "client", map("hl", "en", "gl", "US", "clientName", "WEB", "clientVersion", "2.20210721.00.00"),
                        "user", map("lockedSafetyMode", false),
                        "request", map("useSsl", true)));
        Map<String, Object> initialData = map("contents", map("twoColumnSearchResultsRenderer", map(
                "primaryContents", map("sectionListRenderer", map("contents", List.of(
                        map("itemSectionRenderer", map("contents", searchItems(c, query, sp, 0))),
                        continuationItem(query, sp, YT_PAGE_SIZE)))))));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeHtml(query)
                + " - YouTube</title></head><body>"
                + "<script>var ytcfg = " + script(config) + ";</script>"
                + "<script>var ytInitialData = " + script(initialData) + ";</script>"
                + "</body></html>";
        send(c.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void searchContinuation(Call c) throws IOException, HttpError {
        if (!str(catalog, "apiKey").equals(c.param("key"))) {
            throw new HttpError(400, "API key not valid. Please pass a valid API key.");
        }
        Map<String, String> state;
        try {
            String token = str(Json.parse(c.body()), "continuation");
            state = parseQuery(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new HttpError(400, "Request contains an invalid argument.");
        }
        String query = state.getOrDefault("q", "");
        String sp = state.getOrDefault("sp", "");
        int offset = Integer.parseInt(state.getOrDefault("offset", "0"));
        List<Object> items = searchItems(c, query, sp, offset);
        // A continuation item is always appended, even after the last result, so a client
        // following tokens stops only when it gets an empty page. YouTube leaves the continuation
        // out of its last page instead.
        sendJson(c.ex, 200, map(
                "responseContext", map(),
                "onResponseReceivedCommands", List.of(map(
                        "clickTrackingParams", clickTracking(offset),
                        "appendContinuationItemsAction", map("continuationItems", List.of(
                                map("itemSectionRenderer", map("contents", items)),
                                continuationItem(query, sp, offset + items.size())))))));
    }

    /**
     * The token is only the URL-safe Base64 of the query, sp and offset in query-string form, so
     * searchContinuation can decode it back into the same search. YouTube's continuation tokens
     * are opaque to the client.
     */
    private static String continuationToken(String query, String sp, int offset) {
        String state = "q=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&sp="
                + URLEncoder.encode(sp, StandardCharsets.UTF_8) + "&offset=" + offset;
        return Base64.getUrlEncoder().withoutPadding().encodeToString(state.getBytes(StandardCharsets.UTF_8));
    }

    private static String clickTracking(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("click-" + offset).getBytes(StandardCharsets.UTF_8));
    }

    /** The token of the results page that starts at offset; past the last result that page is empty. */
    private static Map<String, Object> continuationItem(String query, String sp, int offset) {
        return map("continuationItemRenderer", map(
                "trigger", "CONTINUATION_TRIGGER_ON_ITEM_SHOWN",
                "continuationEndpoint", map(
                        "clickTrackingParams", clickTracking(offset),
                        "continuationCommand", map("token", continuationToken(query, sp, offset),
                                "request", "CONTINUATION_REQUEST_TYPE_SEARCH"))));
    }

    /**
     * sp "EgIQAQ==" videos, "EgIQAw==" playlists, "EgIQAg==" channels, anything else all three.
     * An item matches when its text holds any word of the query; items holding more words come
     * first.
     */
    private List<Object> searchItems(Call c, String query, String sp, int offset) {
        List<Object[]> scored = new ArrayList<>();
        boolean all = !sp.equals("EgIQAQ==") && !sp.equals("EgIQAw==") && !sp.equals("EgIQAg==");
        if (all || sp.equals("EgIQAQ==")) {
            for (Map<String, Object> t : tracks.values()) {
                scored.add(new Object[]{score(query, str(t, "title") + " " + author(t)), videoRenderer(c, t)});
            }
        }
        if (all || sp.equals("EgIQAw==")) {
            for (Map<String, Object> pl : playlists.values()) {
                if (num(pl, "source") == 1) {
                    scored.add(new Object[]{score(query, str(pl, "name") + " " + uploaderName(pl)), playlistRenderer(c, pl)});
                }
            }
        }
        if (all || sp.equals("EgIQAg==")) {
            for (Map<String, Object> ch : channels.values()) {
                scored.add(new Object[]{score(query, str(ch, "name")), channelRenderer(c, ch)});
            }
        }
        List<Object[]> matched = new ArrayList<>();
        for (Object[] s : scored) {
            if ((Integer) s[0] > 0) {
                matched.add(s);
            }
        }
        matched.sort(Comparator.comparing((Object[] s) -> (Integer) s[0]).reversed());
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < matched.size() && i < offset + YT_PAGE_SIZE; i++) {
            items.add(matched.get(i)[1]);
        }
        return items;
    }

    private static int score(String query, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        int score = 0;
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!word.isEmpty() && t.contains(word)) {
                score++;
            }
        }
        return query.trim().isEmpty() ? 1 : score;
    }

    private Map<String, Object> videoRenderer(Call c, Map<String, Object> t) {
        // Every video gets one 120 by 120 thumbnail and the fixed length text 0:02, whatever its
        // file. YouTube's results give each video its own duration and usually list several
        // thumbnail sizes.
        return map("videoRenderer", map(
                "videoId", str(t, "id"),
                "thumbnail", map("thumbnails", List.of(map("url", mediaUrl(c, str(t, "cover")), "width", 120, "height", 120))),
                "title", map("runs", List.of(map("text", str(t, "title")))),
                "ownerText", map("runs", List.of(map("text", author(t),
                        "navigationEndpoint", map("browseEndpoint", map("browseId", str(t, "channel")))))),
                "lengthText", map("simpleText", "0:02")));
    }

    private Map<String, Object> playlistRenderer(Call c, Map<String, Object> pl) {
        return map("playlistRenderer", map(
                "playlistId", str(pl, "id"),
                "title", map("simpleText", str(pl, "name")),
                "thumbnails", List.of(map("thumbnails", List.of(map("url", mediaUrl(c, str(pl, "cover")), "width", 120, "height", 120)))),
                "videoCount", String.valueOf(list(pl, "tracks").size()),
                "shortBylineText", map("runs", List.of(map("text", uploaderName(pl))))));
    }

    private Map<String, Object> channelRenderer(Call c, Map<String, Object> ch) {
        return map("channelRenderer", map(
                "channelId", str(ch, "id"),
                "title", map("simpleText", str(ch, "name")),
                "thumbnail", map("thumbnails", List.of(map("url", mediaUrl(c, str(ch, "cover")), "width", 88, "height", 88))),
                "subscriberCountText", map("simpleText", str(ch, "subscribers")),
                "videoCountText", map("runs", List.of(map("text", String.valueOf(channelTracks(str(ch, "id")).size())),
                        map("text", " videos")))));
    }

    private void watchPage(Call c) throws IOException, HttpError {
        // An unknown or missing v ends in a 404 with a JSON error body from handle. YouTube
        // answers an unavailable video with an ordinary HTML page whose player response marks it
        // unplayable.
        Map<String, Object> t = track(c.param("v"));
        String id = str(t, "id");
        // Here videoDetails and streamingData sit inside ytInitialData, with audioStreams and
        // videoStreams lists shaped as StreamInfo.getInfo reads them. YouTube's watch page carries
        // them in ytInitialPlayerResponse, where streamingData lists formats and adaptiveFormats.
        sendInitialData(c, str(t, "title"), map(
                "videoDetails", map("videoId", id, "title", str(t, "title"), "author", author(t),
                        "channelId", str(t, "channel"), "thumbnail", mediaUrl(c, str(t, "cover"))),
                "streamingData", map(
                        "audioStreams", List.of(map("url", c.base + "/media/audio/" + id + ".m4a",
                                "format", "M4A", "averageBitrate", 32)),
                        "videoStreams", List.of(map("url", c.base + "/media/video/" + id + ".mp4",
                                "format", "MPEG_4", "resolution", "144p")))));
    }

    private void playlistPage(Call c) throws IOException, HttpError {
        String id = c.param("list");
        Map<String, Object> pl = id != null ? playlists.get(id) : null;
        if (pl == null || num(pl, "source") != 1) {
            throw new HttpError(404, "no playlist " + id);
        }
        List<Map<String, Object>> items = tracksOf(pl);
        int pageNo = Math.max(1, c.intParam("page", 1));
        // The page holds flat metadata, items and nextPage keys, with ten items a page and later
        // pages reached through a page query parameter. YouTube's playlist page nests its videos
        // in renderer objects and loads later ones through continuation requests.
        sendInitialData(c, str(pl, "name"), map(
                "metadata", map("id", id, "name", str(pl, "name"), "uploaderName", uploaderName(pl),
                        "thumbnailUrl", mediaUrl(c, str(pl, "cover")), "streamCount", items.size()),
                "items", streamItems(c, items, pageNo),
                "nextPage", pageNo * YT_PAGE_SIZE < items.size()
                        ? "https://www.youtube.com/playlist?list=" + id + "&page=" + (pageNo + 1) : null));
    }

    private void channelPage(Call c, String id) throws IOException, HttpError {
        Map<String, Object> ch = channels.get(id);
        if (ch == null) {
            throw new HttpError(404, "no channel " + id);
        }
        List<Map<String, Object>> items = channelTracks(id);
        int pageNo = Math.max(1, c.intParam("page", 1));
        // As in playlistPage, paging uses a page parameter and flat metadata and items keys.
        // YouTube's channel pages use nested renderers and continuation requests instead.
        sendInitialData(c, str(ch, "name"), map(
                "metadata", map("id", id, "name", str(ch, "name"), "avatarUrl", mediaUrl(c, str(ch, "cover")),
                        "subscriberCount", str(ch, "subscribers")),
                "items", streamItems(c, items, pageNo),
                "nextPage", pageNo * YT_PAGE_SIZE < items.size()
                        ? "https://www.youtube.com/channel/" + id + "?page=" + (pageNo + 1) : null));
    }

    /**
     * The channel's playlists page, as the import screen's WebView loads it: ytInitialData holds
     * one gridPlaylistRenderer, with its "playlistId", for each YouTube playlist the channel
     * uploaded.
     */
    private void channelPlaylistsPage(Call c, String id) throws IOException, HttpError {
        Map<String, Object> ch = channels.get(id);
        if (ch == null) {
            throw new HttpError(404, "no channel " + id);
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> pl : playlists.values()) {
            if (num(pl, "source") == 1 && id.equals(pl.get("uploader"))) {
                items.add(map("gridPlaylistRenderer", map("playlistId", str(pl, "id"),
                        "title", map("simpleText", str(pl, "name")),
                        "thumbnail", map("thumbnails", List.of(map("url", mediaUrl(c, str(pl, "cover"))))),
                        "videoCountShortText", map("simpleText", String.valueOf(list(pl, "tracks").size())))));
            }
        }
        // The grid sits directly under contents, without the tab and section renderers that wrap a
        // channel's playlist grid on YouTube.
        sendInitialData(c, str(ch, "name"), map("contents", map("gridRenderer", map("items", items))));
    }

    private List<Object> streamItems(Call c, List<Map<String, Object>> items, int pageNo) {
        List<Object> out = new ArrayList<>();
        for (int i = (pageNo - 1) * YT_PAGE_SIZE; i < items.size() && i < pageNo * YT_PAGE_SIZE; i++) {
            Map<String, Object> t = items.get(i);
            out.add(map("url", "https://www.youtube.com/watch?v=" + str(t, "id"), "name", str(t, "title"),
                    "uploaderName", author(t), "thumbnailUrl", mediaUrl(c, str(t, "cover"))));
        }
        return out;
    }

    private void sendInitialData(Call c, String title, Object data) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeHtml(title)
                + " - YouTube</title></head><body><script>var ytInitialData = " + script(data)
                + ";</script></body></html>";
        send(c.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ suggestqueries.google.com

    private void suggestions(Call c) throws IOException, HttpError {
        // Other parameters, client among them, are ignored, and the reply is always plain JSON:
        // the query, then up to ten lowercase suggestions taken from catalogue titles, channel
        // names and keywords. Google's service changes its reply format with the client parameter.
        if (!c.method.equals("GET") || !c.path.equals("/complete/search")) {
            throw new HttpError(404, "not found");
        }
        String q = c.param("q") != null ? c.param("q") : "";
        String lq = q.toLowerCase(Locale.ROOT).trim();
        List<String> candidates = new ArrayList<>();
        for (Map<String, Object> t : tracks.values()) {
            candidates.add(str(t, "title").toLowerCase(Locale.ROOT));
        }
        for (Map<String, Object> ch : channels.values()) {
            candidates.add(str(ch, "name").toLowerCase(Locale.ROOT));
        }
        for (Object words : obj(catalog, "keywords").values()) {
            for (Object w : (List<?>) words) {
                candidates.add(String.valueOf(w).toLowerCase(Locale.ROOT));
            }
        }
        List<String> prefix = new ArrayList<>();
        List<String> inner = new ArrayList<>();
        for (String s : candidates) {
            if (lq.isEmpty() || prefix.contains(s) || inner.contains(s)) {
                continue;
            }
            if (s.startsWith(lq)) {
                prefix.add(s);
            } else if (s.contains(lq)) {
                inner.add(s);
            }
        }
        prefix.addAll(inner);
        sendJson(c.ex, 200, List.of(q, head(prefix, 10)));
    }

    // ------------------------------------------------------------------ users and their playlists

    private synchronized User register(Call c, String body) throws HttpError {
        Object info;
        try {
            info = Json.parse(body);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad body");
        }
        String deviceId = info instanceof Map ? str(info, "id") : null;
        if (deviceId == null || deviceId.isEmpty()) {
            throw new HttpError(400, "no device id");
        }
        User u = guestsByDevice.get(deviceId);
        if (u == null) {
            u = newUser(c, "guest-", "Guest");
            u.deviceId = deviceId;
            guestsByDevice.put(deviceId, u);
        }
        return u;
    }

    /** Accepts the tokens the sign-in stand-in hands out: "token-" followed by the e-mail address. */
    private synchronized User googleLogin(Call c) throws HttpError {
        String token = c.param("token");
        if (token == null || !token.startsWith("token-") || !token.contains("@")) {
            throw new HttpError(401, "invalid token");
        }
        String email = token.substring("token-".length());
        User u = usersByEmail.get(email);
        if (u == null) {
            u = newUser(c, "user-", email.substring(0, email.indexOf('@')));
            usersByEmail.put(email, u);
        }
        u.deviceId = c.param("deviceId");
        return u;
    }

    private User newUser(Call c, String idPrefix, String name) {
        int n = nextId++;
        User u = new User();
        u.id = idPrefix + n;
        u.name = name.equals("Guest") ? "Guest " + n : name;
        u.iconUrl = c.base + "/media/avatar.png";
        u.favoriteMusic = "fav-" + n;
        u.favorite = map("infos", map("id", u.favoriteMusic, "name", "Favorite", "description", "", "coverUrl", ""),
                "songs", new ArrayList<>());
        usersById.put(u.id, u);
        return u;
    }

    private synchronized User user(String id) throws HttpError {
        User u = id != null ? usersById.get(id) : null;
        if (u == null) {
            throw new HttpError(404, "no user " + id);
        }
        return u;
    }

    private synchronized Map<String, Object> userJson(User u) {
        return map("id", u.id, "name", u.name, "iconUrl", u.iconUrl, "favoriteMusic", u.favoriteMusic,
                "playlistVer", u.playlistVer);
    }

    private synchronized Map<String, Object> playlistData(User u) {
        return map("favorite", u.favorite, "songlists", u.songlists, "collections", u.collections,
                "uid", u.id, "playlistVer", u.playlistVer);
    }

    /** Replaces the user's playlists with the uploaded ones and takes their version. */
    @SuppressWarnings("unchecked")
    private synchronized void uploadPlaylists(String body) throws HttpError {
        Map<String, Object> data;
        try {
            data = (Map<String, Object>) Json.parse(body);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad body");
        }
        User u = user(str(data, "uid"));
        if (data.get("favorite") instanceof Map) {
            u.favorite = (Map<String, Object>) data.get("favorite");
        }
        u.songlists = data.get("songlists") instanceof List ? (List<Object>) data.get("songlists") : new ArrayList<>();
        u.collections = data.get("collections") instanceof List ? (List<Object>) data.get("collections") : new ArrayList<>();
        u.playlistVer = data.get("playlistVer") instanceof Number ? ((Number) data.get("playlistVer")).intValue() : u.playlistVer;
    }

    private synchronized String createSonglist(String userId, String name) throws HttpError {
        User u = user(userId);
        String id = "list-" + nextId++;
        u.songlists.add(map("infos", map("id", id, "name", name != null ? name : "New playlist", "description", "",
                "coverUrl", ""), "songs", new ArrayList<>()));
        u.playlistVer++;
        return id;
    }

    private synchronized void deleteSonglist(String userId, String listId) throws HttpError {
        User u = user(userId);
        if (!u.songlists.remove(songlist(u, listId))) {
            throw new HttpError(404, "no playlist " + listId);
        }
        u.playlistVer++;
    }

    /** The favourite list when listId is the user's favourite id, else the created list with that id. */
    private static Map<String, Object> songlist(User u, String listId) {
        if (listId != null && listId.equals(u.favoriteMusic)) {
            return u.favorite;
        }
        for (Object o : u.songlists) {
            if (listId != null && listId.equals(str(obj(o, "infos"), "id"))) {
                return cast(o);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private synchronized void addSong(Call c, String userId, String listId, String songId) throws HttpError {
        User u = user(userId);
        Map<String, Object> list = songlist(u, listId);
        if (list == null) {
            throw new HttpError(404, "no playlist " + listId);
        }
        Map<String, Object> t = track(songId);
        if (!(list.get("songs") instanceof List)) {
            list.put("songs", new ArrayList<>());
        }
        List<Object> songs = (List<Object>) list.get("songs");
        if (indexOfSong(songs, songId) < 0) {
            songs.add(map("sid", songId, "title", str(t, "title"), "channelTitle", author(t),
                    "coverUrl", mediaUrl(c, str(t, "cover"))));
        }
        u.playlistVer++;
    }

    @SuppressWarnings("unchecked")
    private synchronized void removeSong(String userId, String listId, String songId) throws HttpError {
        User u = user(userId);
        Map<String, Object> list = songlist(u, listId);
        List<Object> songs = list != null && list.get("songs") instanceof List ? (List<Object>) list.get("songs") : null;
        int index = songs != null ? indexOfSong(songs, songId) : -1;
        if (index < 0) {
            throw new HttpError(404, "no song " + songId + " in " + listId);
        }
        songs.remove(index);
        u.playlistVer++;
    }

    private static int indexOfSong(List<Object> songs, String songId) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) instanceof Map && songId != null && songId.equals(str(songs.get(i), "sid"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A backend playlist is stored with source 0, a YouTube playlist or channel with source 1. The
     * "+user" suffix some callers add to the id is dropped.
     */
    private synchronized void addCollection(Call c, String userId, String listId) throws HttpError {
        User u = user(userId);
        String id = bareId(listId);
        Map<String, Object> collection;
        Map<String, Object> pl = id != null ? playlists.get(id) : null;
        Map<String, Object> ch = id != null ? channels.get(id) : null;
        if (pl != null) {
            collection = map("id", id, "name", str(pl, "name"), "description", num(pl, "source") == 1
                            ? uploaderName(pl) : str(pl, "description"), "coverUrl", mediaUrl(c, str(pl, "cover")),
                    "source", num(pl, "source"), "songNum", list(pl, "tracks").size());
        } else if (ch != null) {
            collection = map("id", id, "name", str(ch, "name"), "description", str(ch, "subscribers"),
                    "coverUrl", mediaUrl(c, str(ch, "cover")), "source", 1, "songNum", channelTracks(id).size());
        } else {
            throw new HttpError(404, "no playlist " + listId);
        }
        if (indexOfCollection(u, id) < 0) {
            u.collections.add(collection);
        }
        u.playlistVer++;
    }

    private synchronized void removeCollection(String userId, String listId) throws HttpError {
        User u = user(userId);
        int index = indexOfCollection(u, bareId(listId));
        if (index < 0) {
            throw new HttpError(404, "no collection " + listId);
        }
        u.collections.remove(index);
        u.playlistVer++;
    }

    private static int indexOfCollection(User u, String id) {
        for (int i = 0; i < u.collections.size(); i++) {
            if (id != null && id.equals(str(u.collections.get(i), "id"))) {
                return i;
            }
        }
        return -1;
    }

    private static String bareId(String id) {
        return id != null && id.contains("+") ? id.substring(0, id.indexOf('+')) : id;
    }

    // ------------------------------------------------------------------ records

    private void record(List<Object> records, String body) throws HttpError {
        Object parsed;
        try {
            parsed = Json.parse(body);
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad body");
        }
        synchronized (this) {
            records.add(parsed);
        }
    }

    private void sendRecords(Call c, List<Object> records) throws IOException {
        String json;
        synchronized (this) {
            json = Json.write(map("data", records));
        }
        send(c.ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendOk(Call c) throws IOException {
        sendJson(c.ex, 200, map("code", 0, "message", "success"));
    }

    // ------------------------------------------------------------------ catalogue helpers

    private Map<String, Object> track(String id) throws HttpError {
        Map<String, Object> t = id != null ? tracks.get(id) : null;
        if (t == null) {
            throw new HttpError(404, "no video " + id);
        }
        return t;
    }

    private String author(Map<String, Object> t) {
        return str(channels.get(str(t, "channel")), "name");
    }

    private String uploaderName(Map<String, Object> pl) {
        Map<String, Object> ch = channels.get(str(pl, "uploader"));
        return ch != null ? str(ch, "name") : "";
    }

    private List<Map<String, Object>> tracksOf(Map<String, Object> pl) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(pl, "tracks")) {
            out.add(tracks.get(String.valueOf(id)));
        }
        return out;
    }

    private List<Map<String, Object>> channelTracks(String channelId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : tracks.values()) {
            if (channelId.equals(str(t, "channel"))) {
                out.add(t);
            }
        }
        return out;
    }

    private List<Map<String, Object>> mp3Tracks() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : tracks.values()) {
            if (bool(t, "mp3")) {
                out.add(t);
            }
        }
        return out;
    }

    /** The list that v2/mp3 and v2/mp3/search describe: every track with an MP3 file. */
    private static Map<String, Object> mp3Playlist() {
        return map("id", "mp3", "name", "MP3", "cover", "cover1.png");
    }

    private Map<String, Object> backendPlaylist(String id) throws HttpError {
        Map<String, Object> pl = id != null ? playlists.get(id) : null;
        if (pl == null || num(pl, "source") != 0) {
            throw new HttpError(404, "no playlist " + id);
        }
        return pl;
    }

    /** Lang null, empty or "*" matches everything. */
    private static boolean langMatches(Map<String, Object> item, String lang) {
        return lang == null || lang.isEmpty() || lang.equals("*") || lang.equals(str(item, "lang"));
    }

    private static List<Map<String, Object>> filterLang(List<Map<String, Object>> items, String lang) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : items) {
            if (langMatches(i, lang)) {
                out.add(i);
            }
        }
        return out;
    }

    private List<Map<String, Object>> search(List<Map<String, Object>> items, String query) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : items) {
            if (query == null || score(query, str(t, "title") + " " + author(t)) > 0) {
                out.add(t);
            }
        }
        return out;
    }

    private List<Map<String, Object>> ofKind(String kind, String lang) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pl : playlists.values()) {
            if (list(pl, "kinds").contains(kind) && langMatches(pl, lang)) {
                out.add(pl);
            }
        }
        return out;
    }

    private Map<String, Object> firstOfKind(String kind, String lang) throws HttpError {
        List<Map<String, Object>> found = ofKind(kind, lang);
        if (found.isEmpty()) {
            throw new HttpError(404, "no " + kind + " playlist for " + lang);
        }
        return found.get(0);
    }

    private static final class Paged<T> {
        List<T> items;
        boolean hasMore;
    }

    /** page_no counts from 0; a negative page_no starts at the beginning, and page_count <= 0 means all. */
    private static <T> Paged<T> page(List<T> items, int pageNo, int pageCount) {
        Paged<T> p = new Paged<>();
        int from = pageCount <= 0 ? 0 : Math.max(0, pageNo) * pageCount;
        int to = pageCount <= 0 ? items.size() : Math.min(items.size(), from + pageCount);
        p.items = from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, to));
        p.hasMore = to < items.size();
        return p;
    }

    private static <T> List<T> head(List<T> items, int count) {
        return new ArrayList<>(items.subList(0, Math.max(0, Math.min(count, items.size()))));
    }

    private Map<String, Object> album(Call c, Map<String, Object> pl, List<Map<String, Object>> songs) {
        Paged<Map<String, Object>> page = page(songs, c.intParam("page_no", 0), c.intParam("page_count", 0));
        return map("data", albumData(c, pl, page.items, page.hasMore));
    }

    private Map<String, Object> albumData(Call c, Map<String, Object> pl, List<Map<String, Object>> songs, boolean hasMore) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : songs) {
            out.add(map("title", str(t, "title"), "channelTitle", author(t), "sid", str(t, "id"),
                    "coverUrl", mediaUrl(c, str(t, "cover")),
                    "downloadUrl", bool(t, "mp3") ? c.base + "/media/mp3/" + str(t, "id") + ".mp3" : null,
                    "description", str(t, "description")));
        }
        int songNum = pl.get("tracks") != null ? list(pl, "tracks").size() : songs.size();
        return map("hasMore", hasMore ? 1 : 0, "songs", out,
                "infos", map("id", str(pl, "id"), "name", str(pl, "name"), "coverUrl", mediaUrl(c, str(pl, "cover")),
                        "songNum", songNum));
    }

    private List<Object> infosBeans(Call c, List<Map<String, Object>> pls) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> pl : pls) {
            out.add(map("id", str(pl, "id"), "name", str(pl, "name"), "description", str(pl, "description"),
                    "coverUrl", mediaUrl(c, str(pl, "cover")), "source", num(pl, "source"),
                    "songNum", list(pl, "tracks").size()));
        }
        return out;
    }

    private Map<String, Object> playlistSummary(Call c, String id) {
        Map<String, Object> pl = playlists.get(id);
        return pl == null ? null : map("id", id, "name", str(pl, "name"), "coverUrl", mediaUrl(c, str(pl, "cover")));
    }

    private static String mediaUrl(Call c, String file) {
        return c.base + "/media/" + file;
    }

    // ------------------------------------------------------------------ media

    /**
     * /media/audio/{videoId}.m4a, /media/mp3/{videoId}.mp3 and /media/video/{videoId}.mp4 map a
     * track to its file; /media/{file} serves a file of the media folder (covers).
     */
    private void serveMedia(Call c) throws IOException, HttpError {
        if (!c.method.equals("GET") && !c.method.equals("HEAD")) {
            throw new HttpError(405, "method not allowed");
        }
        Matcher m = Pattern.compile("/media/(audio|mp3|video)/([A-Za-z0-9_-]+)\\.(m4a|mp3|mp4)").matcher(c.path);
        Matcher file = Pattern.compile("/media/([A-Za-z0-9_-]+\\.(png|m4a|mp3|mp4))").matcher(c.path);
        Path path;
        String type;
        if (m.matches()) {
            Map<String, Object> t = track(m.group(2));
            switch (m.group(1) + "." + m.group(3)) {
                case "audio.m4a":
                    path = media.resolve(str(t, "audio") + ".m4a");
                    break;
                case "mp3.mp3":
                    if (!bool(t, "mp3")) {
                        throw new HttpError(404, "no mp3 for " + m.group(2));
                    }
                    path = media.resolve(str(t, "audio") + ".mp3");
                    break;
                case "video.mp4":
                    // Every track's video URL serves this one file, so all videos play the same
                    // picture whatever their id.
                    path = media.resolve("clip144.mp4");
                    break;
                default:
                    throw new HttpError(404, "not found");
            }
            type = contentType(m.group(3));
        } else if (file.matches()) {
            path = media.resolve(file.group(1));
            type = contentType(file.group(2));
        } else {
            throw new HttpError(404, "not found");
        }
        if (!Files.isRegularFile(path)) {
            throw new HttpError(404, "not found");
        }
        sendFile(c, path, type);
    }

    private static String contentType(String suffix) {
        switch (suffix) {
            case "png":
                return "image/png";
            case "m4a":
                return "audio/mp4";
            case "mp3":
                return "audio/mpeg";
            default:
                return "video/mp4";
        }
    }

    /** Answers a "Range: bytes=..." request (first range only) with 206 and the asked bytes. */
    private static void sendFile(Call c, Path path, String type) throws IOException {
        // Range is the only request header read, so If-Range and other conditional headers change
        // nothing. A standard HTTP server sends the whole file when an If-Range condition fails,
        // and it may answer several ranges in one multipart reply where this one uses only the
        // first.
        long length = Files.size(path);
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = c.ex.getRequestHeaders().getFirst("Range");
        c.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        c.ex.getResponseHeaders().set("Content-Type", type);
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*).*").matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    c.ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    c.ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                c.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
        }
        long count = end - start + 1;
        if (c.method.equals("HEAD")) {
            c.ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            c.ex.sendResponseHeaders(code, -1);
            return;
        }
        c.ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile f = new RandomAccessFile(path.toFile(), "r"); OutputStream out = c.ex.getResponseBody()) {
            f.seek(start);
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            query.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** "EgIQAQ%3D%3D", as the app sends it once more encoded, becomes "EgIQAQ==". */
    private static String fullyDecoded(String s) {
        String prev;
        do {
            prev = s;
            s = decode(s);
        } while (!s.equals(prev));
        return s;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** JSON for a script element: "</" is written as "<\/". */
    private static String script(Object value) {
        return Json.write(value).replace("</", "<\\/");
    }

    // ------------------------------------------------------------------ map helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> obj(Object parent, String key) {
        return cast(cast(parent).get(key));
    }

    private static List<?> list(Object parent, String key) {
        Object v = cast(parent).get(key);
        return v instanceof List ? (List<?>) v : new ArrayList<>();
    }

    private static String str(Object parent, String key) {
        Object v = parent == null ? null : cast(parent).get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static int num(Object parent, String key) {
        Object v = cast(parent).get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static boolean bool(Object parent, String key) {
        return Boolean.TRUE.equals(cast(parent).get(key));
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
    static final class Json {

        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.space();
            Object v = p.value();
            p.space();
            if (p.i != p.s.length()) {
                throw p.error("trailing characters");
            }
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char ch = s.charAt(i);
            if (ch == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) {
                    return m;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    space();
                    m.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (ch == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (peek(']')) {
                    return l;
                }
                do {
                    space();
                    l.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (ch == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return true;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return false;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw error("unexpected character");
            }
            if (n.contains(".") || n.contains("e") || n.contains("E")) {
                return Double.parseDouble(n);
            }
            return Long.parseLong(n);
        }

        private boolean peek(char ch) {
            if (i < s.length() && s.charAt(i) == ch) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char ch) {
            if (!peek(ch)) {
                throw error("expected '" + ch + "'");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char ch = s.charAt(i++);
                if (ch == '"') {
                    return b.toString();
                }
                if (ch != '\\') {
                    b.append(ch);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    writeString(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Boolean || v instanceof Long || v instanceof Integer) {
                b.append(v);
            } else if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            } else {
                writeString(b, String.valueOf(v));
            }
        }

        private static void writeString(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char ch = s.charAt(k);
                switch (ch) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (ch < 0x20) {
                            b.append(String.format("\\u%04x", (int) ch));
                        } else {
                            b.append(ch);
                        }
                }
            }
            b.append('"');
        }
    }
}
