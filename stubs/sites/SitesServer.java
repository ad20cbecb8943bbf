/*
 * Routes every request through one HttpServer context by its decoded path: a token call, a tweet,
 * media files, a playlist, or a post page chosen by the host at the start of the path. Each
 * handler finds the post folder, reads post.txt and lists the media files to build its body.
 * Tokens issued by the token call go into a shared concurrent set that the tweet handler checks,
 * so a token must be fetched first. A runtime or I/O failure in any handler is answered with a 500
 * and the exception's text.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers the app fetches from, which can't be reached here: Twitter's API as
 * twitter4j calls it, and Instagram, Facebook and TikTok post pages in the shapes InstaFetch,
 * FBFetch and TiktokFetch read. It serves on this machine the posts it finds in a folder, one
 * folder a post: {posts}/{twitter|instagram|facebook|tiktok}/{id}/ with post.txt (the poster's
 * name on the first line, the text after it) and the post's media files, which it serves too.
 * Videos stored as {w}x{h}/{name}.mp4 (Twitter) or {w}x{h}.mp4 (Facebook) carry their size.
 * Run alone: java stubs/sites/SitesServer.java stubs/posts [port]
 */
public class SitesServer {

    private final File posts;
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private SitesServer(File posts, int port) throws IOException {
        this.posts = posts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException | IOException e) {
                send(exchange, 500, "text/plain", e.toString());
            }
        });
        server.start();
    }

    public static SitesServer start(File posts, int port) throws IOException {
        return new SitesServer(posts, port);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SitesServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + server.base());
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String[] parts = path.substring(1).split("/");
        int videos = Arrays.asList(parts).indexOf("videos");
        if (path.equals("/oauth2/token")) {
            token(exchange);
        } else if (path.startsWith("/1.1/statuses/show/")) {
            tweet(exchange, parts[3].replace(".json", ""));
        } else if (path.startsWith("/media/")) {
            media(exchange, path.substring("/media/".length()));
        } else if (path.startsWith("/playlist/")) {
            playlist(exchange, parts[1], parts[2].replace(".m3u8", ""));
        } else if (parts[0].endsWith("instagram.com") && parts.length > 2) {
            instagram(exchange, parts[2]);
        } else if (parts[0].endsWith("facebook.com") && videos > 0) {
            facebook(exchange, parts[videos + 1]);
        } else if (parts[0].endsWith("tiktok.com") && parts.length > 3) {
            tiktok(exchange, parts[3]);
        } else {
            send(exchange, 404, "text/html", "<html><body>Page not found</body></html>");
        }
    }

    // Twitter: client-credentials token from the Basic auth of key and secret, then statuses/show.
    private void token(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] credentials = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":");
        // Any non-empty key and secret pass here, unlike Twitter, which checks them against a
        // registered app.
        if (credentials.length != 2 || credentials[0].isEmpty() || credentials[1].isEmpty()
                || !body.contains("grant_type=client_credentials")) {
            send(exchange, 403, "application/json", error(99, "Unable to verify your credentials"));
            return;
        }
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (credentials[0] + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        tokens.add(token);
        send(exchange, 200, "application/json", "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}");
    }

    private void tweet(HttpExchange exchange, String id) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replace("Bearer ", ""))) {
            send(exchange, 401, "application/json", error(89, "Invalid or expired token."));
            return;
        }
        File post = post("twitter", id);
        if (post == null) {
            send(exchange, 404, "application/json", error(144, "No status found with that ID."));
            return;
        }
        String[] poster = poster(post);
        StringBuilder variants = new StringBuilder();
        for (File video : files(post, ".mp4")) {
            variants.append("{\"bitrate\":").append(video.length() * 8).append(",\"content_type\":\"video/mp4\",\"url\":")
                    .append(json(url("twitter", id, video))).append("},");
        }
        variants.append("{\"content_type\":\"application/x-mpegURL\",\"url\":")
                .append(json(base() + "/playlist/twitter/" + id + ".m3u8")).append("}");
        String text = poster[1];
        String thumb = url("twitter", id, first(files(post, ".jpg", ".png")));
        // The sizes, aspect ratio and duration are fixed whatever the video holds, where Twitter
        // reports the real ones; the bitrate is only the file's size in bits, so a 500000-byte
        // file gives 4000000.
        String media = "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"indices\":[" + text.length() + "," + text.length() + "],"
                + "\"media_url\":" + json(thumb) + ",\"media_url_https\":" + json(thumb) + ",\"url\":" + json(thumb)
                + ",\"display_url\":" + json(thumb) + ",\"expanded_url\":" + json(thumb) + ",\"type\":\"video\","
                + "\"sizes\":{\"large\":{\"w\":1280,\"h\":720,\"resize\":\"fit\"}},"
                + "\"video_info\":{\"aspect_ratio\":[16,9],\"duration_millis\":1000,\"variants\":[" + variants + "]}}";
        // The user id is always 1 and the screen name repeats the poster's name, where Twitter
        // gives the account's own values.
        send(exchange, 200, "application/json", "{\"created_at\":\"Sat Aug 01 00:00:00 +0000 2026\",\"id\":" + id
                + ",\"id_str\":\"" + id + "\",\"full_text\":" + json(text) + ",\"text\":" + json(text)
                + ",\"truncated\":false,\"user\":{\"id\":1,\"id_str\":\"1\",\"name\":" + json(poster[0])
                + ",\"screen_name\":" + json(poster[0]) + "},\"entities\":{\"hashtags\":[],\"symbols\":[],"
                + "\"user_mentions\":[],\"urls\":[],\"media\":[" + media + "]},\"extended_entities\":{\"media\":["
                + media + "]},\"retweet_count\":0,\"favorite_count\":0,\"lang\":\"en\"}");
    }

    private void playlist(HttpExchange exchange, String site, String id) throws IOException {
        File post = post(site, id);
        if (post == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
        for (File video : files(post, ".mp4")) m3u8.append(url(site, id, video)).append('\n');
        send(exchange, 200, "application/x-mpegURL", m3u8.toString());
    }

    // Instagram: the post data as the page embeds it, JSON-escaped; one block for the post and,
    // for several items, one per item after it.
    private void instagram(HttpExchange exchange, String id) throws IOException {
        File post = post("instagram", id);
        if (post == null) {
            send(exchange, 404, "text/html", "<html><body>Sorry, this page isn't available.</body></html>");
            return;
        }
        List<File> items = files(post, ".jpg", ".png", ".mp4");
        String cover = url("instagram", id, first(files(post, ".jpg", ".png")));
        StringBuilder data = new StringBuilder("{\"shortcode\":" + json(id));
        if (!items.isEmpty()) {
            data.append(',').append(instagramBlock(id, cover, items.get(0), 0));
            if (items.size() > 1) {
                data.append(",\"edge_sidecar_to_children\":{\"edges\":[");
                for (int i = 0; i < items.size(); i++) {
                    data.append(i > 0 ? "," : "").append("{\"node\":{").append(instagramBlock(id, cover, items.get(i), i + 1)).append("}}");
                }
                data.append("]}");
            }
        }
        data.append(",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":").append(json(poster(post)[1])).append("}}]}}");
        send(exchange, 200, "text/html", "<html><head>" + (cover.isEmpty() ? "" : "<meta property=\"og:image\" content=\"" + cover + "\">")
                + "</head><body><script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":"
                + "{\"shortcode_media\":" + data + "}}]}};</script></body></html>");
    }

    private String instagramBlock(String id, String cover, File item, int n) {
        boolean video = item.getName().endsWith(".mp4");
        String image = video ? cover : url("instagram", id, item);
        // Both renditions carry the same address with fixed 640 and 1080 sizes, unlike Instagram,
        // which lists differently sized images.
        return "\"display_resources\":[{\"src\":" + json(image) + ",\"config_width\":640,\"config_height\":640},{\"src\":"
                + json(image) + ",\"config_width\":1080,\"config_height\":1080}],\"is_video\":" + video + ","
                + (video ? "\"video_url\":" + json(url("instagram", id, item)) + ",\"video_view_count\":0," : "")
                + "\"tracking_token\":\"" + id + "-" + n + "\"";
    }

    // Facebook: the video controller's hd_src / sd_src data, and the thumbnail markup inside an
    // HTML comment, as such pages held it. The largest video is HD when there are several.
    private void facebook(HttpExchange exchange, String id) throws IOException {
        File post = post("facebook", id);
        if (post == null) {
            send(exchange, 404, "text/html", "<html><body>This content isn't available right now</body></html>");
            return;
        }
        List<File> videos = files(post, ".mp4");
        videos.sort((a, b) -> Long.compare(pixels(a), pixels(b)));
        // the addresses as the page's markup holds them: quoted, with HTML entities
        String sd = videos.isEmpty() ? "null" : "\"" + url("facebook", id, videos.get(0)).replace("&", "&amp;") + "\"";
        String hd = videos.size() < 2 ? "null" : "\"" + url("facebook", id, videos.get(videos.size() - 1)).replace("&", "&amp;") + "\"";
        String thumb = url("facebook", id, first(files(post, ".jpg", ".png")));
        send(exchange, 200, "text/html", "<html><head><title>" + poster(post)[0] + "</title></head><body>"
                + "<!-- <div class=\"_53mw\"><video></video><div class=\"_4lpe _3htz\"><img class=\"_4lpf\" src=\""
                + thumb + "\" /></div></div> --><p>" + poster(post)[1] + "</p><script>new VideoController({hd_src:"
                + hd + ",sd_src:" + sd + ",hd_tag:\"hd\",sd_tag:\"sd\",is_hds:false});</script></body></html>");
    }

    private static long pixels(File video) {
        String[] size = video.getName().replace(".mp4", "").split("x");
        return size.length == 2 ? Long.parseLong(size[0]) * Long.parseLong(size[1]) : 0;
    }

    // TikTok: the page's embedded JSON with the video's playAddr, and og:image for the cover.
    private void tiktok(HttpExchange exchange, String id) throws IOException {
        File post = post("tiktok", id);
        if (post == null) {
            send(exchange, 404, "text/html", "<html><body>Couldn't find this video</body></html>");
            return;
        }
        File video = first(files(post, ".mp4"));
        String cover = url("tiktok", id, first(files(post, ".jpg", ".png")));
        send(exchange, 200, "text/html", "<html><head><meta property=\"og:image\" content=\"" + cover + "\"></head><body>"
                + "<script id=\"__NEXT_DATA__\" type=\"application/json\">{\"props\":{\"pageProps\":{\"itemInfo\":{\"itemStruct\":"
                + "{\"id\":" + json(id) + ",\"desc\":" + json(poster(post)[1]) + ",\"author\":{\"uniqueId\":" + json(poster(post)[0])
                + "}" + (video == null ? "" : ",\"video\":{\"playAddr\":" + json(url("tiktok", id, video)) + ",\"cover\":" + json(cover) + "}")
                + "}}}}}</script></body></html>");
    }

    private void media(HttpExchange exchange, String relative) throws IOException {
        File file = new File(posts, relative).getCanonicalFile();
        if (!file.getPath().startsWith(posts.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private File post(String site, String id) {
        File post = new File(new File(posts, site), id);
        return id.matches("[A-Za-z0-9_-]+") && post.isDirectory() ? post : null;
    }

    private static String[] poster(File post) throws IOException {
        File text = new File(post, "post.txt");
        String[] lines = text.isFile() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).split("\n", 2)
                : new String[0];
        return new String[]{lines.length > 0 ? lines[0].trim() : "", lines.length > 1 ? lines[1].trim() : ""};
    }

    /** The post's files with one of the endings, anywhere below its folder, in name order. */
    private static List<File> files(File dir, String... endings) {
        List<File> found = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children == null) return found;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) found.addAll(files(child, endings));
            for (String ending : endings) if (child.getName().endsWith(ending)) found.add(child);
        }
        return found;
    }

    private static File first(List<File> files) {
        return files.isEmpty() ? null : files.get(0);
    }

    private String url(String site, String id, File file) {
        if (file == null) return "";
        File post = new File(new File(posts, site), id);
        return base() + "/media/" + site + "/" + id + "/" + post.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + json(message) + "}]}";
    }

    /** A JSON string, escaped as these sites embed it: "/" and "&" too. */
    private static String json(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\' || c == '/') out.append('\\').append(c);
            else if (c == '&' || c == '<' || c == '>' || c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
