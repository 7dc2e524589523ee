// Stand-in for the film site that the app talks to, which can't be reached here: a small HTTP
// server on the JDK's com.sun.net.httpserver that renders every page from films.txt and the
// request (home, category lists, search, detail, play pages, posters, captcha, login, member, exit).
// Start: java stubs/site/FilmSite.java PORT [DATA_FILE]; the app reads its address from -Dsite.host=http://127.0.0.1:PORT
// It stays in the default package: stubs/site is a test source root that the tests import it from.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class FilmSite {
    public static final int PAGE_SIZE = 10;
    private static final String SESSION = "PHPSESSID";
    private static final String MEMBER = "member_auth";
    private static final Pattern LIST = Pattern.compile("/list/(\\d+)\\.html");
    private static final Pattern DETAIL = Pattern.compile("/detail/(\\d+)\\.html");
    private static final Pattern PLAY = Pattern.compile("/play/(\\d+)-(\\d+)-(\\d+)\\.html");
    private static final Pattern POSTER = Pattern.compile("/poster/(\\d+)\\.png");
    /** Segments a to g of each digit, as bits 0 to 6, for the captcha image. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    record Film(String id, String category, String name, String year, String type, String description,
                Map<String, List<String>> groups) {
    }

    private final Map<String, String> categories = new LinkedHashMap<>();
    private final List<String> hotWords = new ArrayList<>();
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, Film> films = new LinkedHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> members = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile String lastCaptcha;
    private final HttpServer server;

    public FilmSite(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "category" -> categories.put(f[1], f[2]);
                case "hot" -> hotWords.add(f[1]);
                case "user" -> users.put(f[1], f[2]);
                case "film" -> {
                    Map<String, List<String>> groups = new LinkedHashMap<>();
                    for (String group : f[7].split(";")) {
                        String[] g = group.split(":");
                        groups.put(g[0], List.of(g[1].split(",")));
                    }
                    films.put(f[1], new Film(f[1], f[2], f[3], f[4], f[5], f[6], groups));
                }
                default -> { }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FilmSite site = new FilmSite(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/site/films.txt"));
        System.out.println("Film site on " + site.host() + "; users: " + site.users.keySet());
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The captcha code that the site issued last. */
    public String lastCaptcha() {
        return lastCaptcha;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        Matcher m;
        if (path.equals("/")) {
            html(ex, 200, home());
        } else if ((m = LIST.matcher(path)).matches() && categories.containsKey(m.group(1))) {
            String id = m.group(1);
            html(ex, 200, listPage(categories.get(id), films.values().stream().filter(f -> f.category.equals(id)).toList(), page));
        } else if (path.equals("/search.php")) {
            String word = query.getOrDefault("searchword", "");
            html(ex, 200, listPage("搜索：" + esc(word), films.values().stream().filter(f -> !word.isEmpty() && f.name.contains(word)).toList(), page));
        } else if ((m = DETAIL.matcher(path)).matches() && films.containsKey(m.group(1))) {
            html(ex, 200, detail(films.get(m.group(1))));
        } else if ((m = PLAY.matcher(path)).matches() && episode(m) != null) {
            html(ex, 200, "<h1>" + esc(episode(m)) + "</h1><div id=\"player\" data-src=\"/video/" + m.group(1) + "-" + m.group(2) + "-" + m.group(3) + ".mp4\"></div>");
        } else if ((m = POSTER.matcher(path)).matches()) {
            png(ex, poster(Integer.parseInt(m.group(1))));
        } else if (path.equals("/captcha.php")) {
            captcha(ex);
        } else if (path.equals("/login.php") && ex.getRequestMethod().equals("POST")) {
            login(ex);
        } else if (path.equals("/member.php")) {
            String user = members.get(cookies(ex).getOrDefault(MEMBER, ""));
            html(ex, 200, user == null ? "<p>请先登录</p>" : "<h1>会员中心</h1><p>" + esc(user) + "</p>");
        } else if (path.equals("/exit.php")) {
            members.remove(cookies(ex).getOrDefault(MEMBER, ""));
            html(ex, 200, "<p>您已退出登录</p>");
        } else {
            html(ex, 404, "<p>404</p>");
        }
    }

    private String home() {
        StringBuilder sb = new StringBuilder("<div class=\"hot\">");
        hotWords.forEach(w -> sb.append("<a href=\"/search.php?searchword=").append(java.net.URLEncoder.encode(w, StandardCharsets.UTF_8)).append("\">").append(esc(w)).append("</a>"));
        sb.append("</div>");
        categories.forEach((id, title) -> sb.append("<div class=\"category\"><h2>").append(esc(title))
                .append("</h2><a class=\"more\" href=\"/list/").append(id).append(".html\">更多</a>")
                .append(movies(films.values().stream().filter(f -> f.category.equals(id)).limit(PAGE_SIZE).toList()))
                .append("</div>"));
        return sb.toString();
    }

    /** One page of films; a page past the last one has an empty list. */
    private String listPage(String title, List<Film> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return "<h1>" + esc(title) + "</h1>" + movies(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private String movies(List<Film> list) {
        return list.stream().map(f -> "<li><a href=\"/detail/" + f.id + ".html\"><img src=\"/poster/" + f.id
                + ".png\"><span class=\"name\">" + esc(f.name) + "</span></a></li>")
                .collect(Collectors.joining("", "<ul class=\"movies\">", "</ul>"));
    }

    private String detail(Film f) {
        StringBuilder sb = new StringBuilder("<div class=\"detail\"><h1>").append(esc(f.name))
                .append("</h1><img src=\"/poster/").append(f.id).append(".png\"><span class=\"year\">").append(esc(f.year))
                .append("</span><span class=\"type\">").append(esc(f.type)).append("</span><p class=\"desc\">")
                .append(esc(f.description)).append("</p></div>");
        int g = 0;
        for (Map.Entry<String, List<String>> group : f.groups.entrySet()) {
            g++;
            sb.append("<div class=\"playlist\"><h3>").append(esc(group.getKey())).append("</h3><ul>");
            for (int e = 0; e < group.getValue().size(); e++) {
                sb.append("<li><a href=\"/play/").append(f.id).append('-').append(g).append('-').append(e + 1)
                        .append(".html\">").append(esc(group.getValue().get(e))).append("</a></li>");
            }
            sb.append("</ul></div>");
        }
        return sb.toString();
    }

    /** The name of the episode that a play page's address names, or null. */
    private String episode(Matcher m) {
        Film f = films.get(m.group(1));
        int g = Integer.parseInt(m.group(2)), e = Integer.parseInt(m.group(3));
        if (f == null || g < 1 || g > f.groups.size()) return null;
        List<String> episodes = new ArrayList<>(f.groups.values()).get(g - 1);
        return e < 1 || e > episodes.size() ? null : f.name + " " + episodes.get(e - 1);
    }

    private BufferedImage poster(int id) {
        BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, rgb);
        return img;
    }

    /** A new four-digit code for the caller's session, drawn as seven-segment digits. */
    private void captcha(HttpExchange ex) throws IOException {
        String session = cookies(ex).get(SESSION);
        if (session == null) {
            session = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(session, code);
        lastCaptcha = code;
        System.out.println("captcha " + code);
        BufferedImage img = new BufferedImage(88, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 88, 30);
        g.setColor(java.awt.Color.BLACK);
        for (int i = 0; i < 4; i++) {
            int bits = DIGITS[code.charAt(i) - '0'], x = 6 + i * 20, y = 4;
            int[][] seg = {{x, y, 12, 2}, {x + 11, y, 2, 11}, {x + 11, y + 11, 2, 11}, {x, y + 20, 12, 2},
                    {x, y + 11, 2, 11}, {x, y, 2, 11}, {x, y + 10, 12, 2}};
            for (int s = 0; s < 7; s++) if ((bits >> s & 1) == 1) g.fillRect(seg[s][0], seg[s][1], seg[s][2], seg[s][3]);
        }
        g.dispose();
        png(ex, img);
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String code = captchas.remove(cookies(ex).getOrDefault(SESSION, ""));
        String user = form.getOrDefault("userid", "");
        if (!"login".equals(form.get("dopost")) || code == null || !code.equalsIgnoreCase(form.getOrDefault("validate", ""))) {
            html(ex, 200, "<p>验证码不正确</p>");
        } else if (!form.getOrDefault("pwd", "").equals(users.get(user))) {
            html(ex, 200, "<p>用户名或密码错误</p>");
        } else {
            String token = UUID.randomUUID().toString();
            members.put(token, user);
            ex.getResponseHeaders().add("Set-Cookie", MEMBER + "=" + token + "; Path=/");
            html(ex, 200, "<p>" + esc(user) + "，成功登录</p>");
        }
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) map.put(kv[0], kv[1]);
            }
        }
        return map;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void png(HttpExchange ex, BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
