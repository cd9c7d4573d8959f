/*
 * Stand-in for the app's server (http://www.appserver.example/dsfh/), written for this project. A
 * small HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy: start() sets the JVM
 * properties http.proxyHost and http.proxyPort, which the app reads through android.net.Proxy.
 * It serves the files of its data folder (stubs/server/data) and answers the app's multipart
 * posts, each of which carries "globalparam": uploads (m_up.html), the video lists
 * (m_video_list.do, m_video_main.do), feedback (m_feed.html), statistics (m_act.html) and the
 * update check (m_update.html); m_appcenter.html lists the APKs under m_root_dl/. What it is sent
 * it keeps in a store folder of its own: gif/, videos/, feedback/, act/.
 */
package example.appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.b.a.a.a.a.f;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    static final String ROOT = "http://www.appserver.example/dsfh/";

    /** Videos in one answer of m_video_list.do. */
    static final int PAGE_SIZE = 3;

    /** The APKs of the app itself are named xiyangjing-<versionCode>.apk. */
    static final Pattern OWN_APK = Pattern.compile("xiyangjing-(\\d+)\\.apk");

    private final HttpServer server;
    private final File data = new File("stubs/server/data");
    /** What the server has been sent. */
    public final File store;
    private final AtomicInteger ids = new AtomicInteger();
    /** The next list position of each device (the first field of globalparam). */
    private final Map<String, Integer> listPositions = new ConcurrentHashMap<>();

    private AppServer() throws IOException {
        store = Files.createTempDirectory("appserver").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on a free port and makes it the HTTP proxy of this JVM. */
    public static AppServer start() throws IOException {
        AppServer appServer = new AppServer();
        appServer.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(appServer.server.getAddress().getPort()));
        return appServer;
    }

    /** Stops answering; the proxy properties stay, so the app finds the server down. */
    public void stop() {
        server.stop(0);
    }

    /** The records kept in store/<kind> (feedback, act, videos), oldest first. */
    public List<Properties> received(String kind) {
        List<Properties> records = new ArrayList<>();
        File[] files = new File(store, kind).listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
            for (File file : files) {
                try {
                    records.add(read(file));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst("^/dsfh/", "");
        if (!"POST".equals(exchange.getRequestMethod())) {
            serve(exchange, name);
            return;
        }
        Map<String, Part> form = Part.parse(exchange);
        Part globalParam = form.get("globalparam");
        if (globalParam == null) {
            send(exchange, 400, "text/plain", "globalparam missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] client = globalParam.text().split(";");
        JSONObject answer = new JSONObject();
        switch (name) {
            case "m_up.html":
                String id = upload(form);
                if (id == null) {
                    send(exchange, 400, "text/plain", "bad upload".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer.put("rsid", ROOT + "v/" + id + ".html");
                break;
            case "m_video_list.do":
                List<Properties> videos = videos();
                int from = listPositions.getOrDefault(client[0], 0) % Math.max(1, videos.size());
                int to = Math.min(from + PAGE_SIZE, videos.size());
                listPositions.put(client[0], to);
                answer = videoList(videos.subList(from, to), from, videos.size());
                break;
            case "m_video_main.do":
                videos = videos();
                answer = videoList(videos, 0, videos.size());
                break;
            case "m_feed.html":
                keep("feedback", form, "feedtype", "feeddata", "contact");
                answer.put("code", "0");
                break;
            case "m_act.html":
                if (form.containsKey("actdata")) {
                    keep("act", form, "actdata");
                }
                answer.put("code", form.containsKey("actdata") ? "0" : "1");
                break;
            case "m_update.html":
                int versionCode = Integer.parseInt(client[1].replaceFirst(".*-", ""));
                String flag = "0";
                for (File apk : list(new File(data, "m_root_dl"))) {
                    Matcher matcher = OWN_APK.matcher(apk.getName());
                    if (matcher.matches() && Integer.parseInt(matcher.group(1)) > versionCode) {
                        flag = "1";
                    }
                }
                send(exchange, 200, "text/plain; charset=UTF-8", flag.getBytes(StandardCharsets.UTF_8));
                return;
            default:
                serve(exchange, name);
                return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * dstype 0 stores the GIF img_0 and its cover; dstype 4 registers the video uploaded to the
     * video cloud as qiyi_fid. Returns the new id, or null when the upload is incomplete.
     */
    private String upload(Map<String, Part> form) throws IOException {
        String dstype = form.containsKey("dstype") ? form.get("dstype").text() : "";
        if (dstype.equals("0") && form.containsKey("img_0") && form.containsKey("cover")) {
            String id = "g" + ids.incrementAndGet();
            File folder = new File(store, "gif");
            folder.mkdirs();
            Files.write(new File(folder, id + ".gif").toPath(), form.get("img_0").bytes);
            Files.write(new File(folder, id + "-cover" + extension(form.get("cover").fileName)).toPath(),
                    form.get("cover").bytes);
            return id;
        }
        if (dstype.equals("4") && form.containsKey("qiyi_fid") && f.storedFile(form.get("qiyi_fid").text()) != null) {
            Properties video = keep("videos", form, "title", "desc", "video_len", "app_pkg", "app_cnname", "qiyi_fid");
            return video.getProperty("id");
        }
        return null;
    }

    /** The videos of the data folder, then those registered through m_up.html. */
    private List<Properties> videos() throws IOException {
        List<Properties> videos = new ArrayList<>();
        for (File folder : new File[]{new File(data, "videos"), new File(store, "videos")}) {
            File[] files = folder.listFiles((dir, file) -> file.endsWith(".properties"));
            if (files == null) {
                continue;
            }
            Arrays.sort(files, (a, b) -> Integer.compare(number(a), number(b)));
            for (File file : files) {
                Properties video = read(file);
                if (video.containsKey("qiyi_fid")) {
                    video.setProperty("vid", video.getProperty("id"));
                    video.setProperty("name", video.getProperty("title"));
                    video.setProperty("timeLength", video.getProperty("video_len"));
                    video.setProperty("img", "upload.png");
                } else {
                    video.setProperty("vid", file.getName().replace(".properties", ""));
                    video.setProperty("img", "videos/" + video.getProperty("vid") + ".png");
                }
                videos.add(video);
            }
        }
        return videos;
    }

    /** An answer in the form VideoCatalog.parseVideoList reads. */
    private static JSONObject videoList(List<Properties> videos, int index, int count) {
        JSONArray items = new JSONArray();
        for (Properties video : videos) {
            JSONObject item = new JSONObject();
            String plays = video.getProperty("playcnt", "0");
            String ups = video.getProperty("up", "0");
            item.put("vid", video.getProperty("vid"));
            item.put("name", video.getProperty("name"));
            item.put("timeLength", video.getProperty("timeLength"));
            item.put("imgUrl", ROOT + video.getProperty("img"));
            item.put("coverUrl", ROOT + video.getProperty("img"));
            item.put("videoUrl", ROOT + "v/" + video.getProperty("vid") + ".html");
            item.put("playcnt", plays);
            item.put("playCountStr", String.format("%,d plays", Long.parseLong(plays)));
            item.put("up", ups);
            item.put("upCountStr", String.format("%,d likes", Long.parseLong(ups)));
            items.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("code", "A00000");
        answer.put("msg", "ok");
        answer.put("count", String.valueOf(count));
        answer.put("index", String.valueOf(index));
        answer.put("data", items);
        return answer;
    }

    /** Pages, the view page of each held item and the files of the store and the data folder. */
    private void serve(HttpExchange exchange, String name) throws IOException {
        Matcher view = Pattern.compile("v/(\\w+)\\.html").matcher(name);
        if (name.equals("m_appcenter.html")) {
            StringBuilder page = new StringBuilder("<h3>Apps</h3>\n");
            for (File apk : list(new File(data, "m_root_dl"))) {
                String app = apk.getName().replace(".apk", "");
                page.append("<p><a href=\"m_root_dl/").append(apk.getName()).append("?appname=").append(app)
                        .append("\">").append(app).append("</a></p>\n");
            }
            sendPage(exchange, "App center", page.toString());
        } else if (name.startsWith("qiyi/") && f.storedFile(name.substring(5)) != null) {
            send(exchange, 200, "video/mp4", Files.readAllBytes(f.storedFile(name.substring(5)).toPath()));
        } else if (view.matches()) {
            for (Properties video : videos()) {
                if (video.getProperty("vid").equals(view.group(1))) {
                    String media = video.containsKey("qiyi_fid")
                            ? "<video controls src=\"/dsfh/qiyi/" + video.getProperty("qiyi_fid") + "\"></video>"
                            : "<img src=\"/dsfh/" + video.getProperty("img") + "\">";
                    sendPage(exchange, video.getProperty("name"), media);
                    return;
                }
            }
            if (new File(store, "gif/" + view.group(1) + ".gif").isFile()) {
                sendPage(exchange, "GIF", "<img src=\"/dsfh/gif/" + view.group(1) + ".gif\">");
            } else {
                send(exchange, 404, "text/plain", name.getBytes(StandardCharsets.UTF_8));
            }
        } else if (!name.contains("..") && new File(store, name).isFile()) {
            send(exchange, 200, contentType(name), Files.readAllBytes(new File(store, name).toPath()));
        } else if (!name.contains("..") && new File(data, name).isFile()) {
            send(exchange, 200, contentType(name), Files.readAllBytes(new File(data, name).toPath()));
        } else {
            send(exchange, 404, "text/plain", name.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Keeps the named fields of a post as store/<kind>/<n>.properties, with id = "<kind letter><n>". */
    private Properties keep(String kind, Map<String, Part> form, String... fields) throws IOException {
        Properties record = new Properties();
        int number = ids.incrementAndGet();
        record.setProperty("id", kind.charAt(0) + String.valueOf(number));
        record.setProperty("globalparam", form.get("globalparam").text());
        for (String field : fields) {
            record.setProperty(field, form.containsKey(field) ? form.get(field).text() : "");
        }
        File folder = new File(store, kind);
        folder.mkdirs();
        // Written under another name first, so a reader finds only whole records.
        File part = new File(store, kind + "-" + number + ".part");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(part), StandardCharsets.UTF_8)) {
            record.store(writer, null);
        }
        Files.move(part.toPath(), new File(folder, number + ".properties").toPath());
        return record;
    }

    private static Properties read(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static int number(File file) {
        return Integer.parseInt(file.getName().replaceFirst("\\..*", ""));
    }

    private static File[] list(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String extension(String fileName) {
        return fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
    }

    private static String contentType(String name) {
        Map<String, String> types = new HashMap<>();
        types.put(".html", "text/html; charset=UTF-8");
        types.put(".png", "image/png");
        types.put(".jpg", "image/jpeg");
        types.put(".gif", "image/gif");
        types.put(".apk", "application/vnd.android.package-archive");
        return types.getOrDefault(extension(name), "application/octet-stream");
    }

    private static void sendPage(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n"
                + "<h3>" + title + "</h3>\n" + body + "\n</body></html>\n";
        send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        String fileName;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The parts of the request's multipart/form-data body, by name. */
        static Map<String, Part> parse(HttpExchange exchange) throws IOException {
            Map<String, Part> parts = new HashMap<>();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("multipart/form-data;.*boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
            if (!boundary.find()) {
                return parts;
            }
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] read = exchange.getRequestBody().readAllBytes();
            // The body starts with the delimiter without its line break.
            byte[] body = new byte[read.length + 2];
            body[0] = '\r';
            body[1] = '\n';
            System.arraycopy(read, 0, body, 2, read.length);
            byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
                int start = indexOf(body, headersEnd, at + delimiter.length);
                int next = start < 0 ? -1 : indexOf(body, delimiter, start + headersEnd.length);
                if (next < 0) {
                    break;
                }
                String headers = new String(body, at + delimiter.length, start - at - delimiter.length, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    Part part = new Part();
                    part.fileName = fileName.find() ? fileName.group(1) : null;
                    part.bytes = Arrays.copyOfRange(body, start + headersEnd.length, next);
                    parts.put(name.group(1), part);
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            for (int i = from; i <= data.length - pattern.length; i++) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) {
                    j++;
                }
                if (j == pattern.length) {
                    return i;
                }
            }
            return -1;
        }
    }
}
