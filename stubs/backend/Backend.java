// Stand-in for the app's server, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that serves the endpoints the app's jobs call (paths as in api/*.kt), from
// its own data.json. It keeps users, sent SMS codes, chosen grades, feedback, study time, message
// read state and check-ins in memory, and filters, pages and searches the compositions it holds;
// Courses serves the course books, practice, video, dictation and literacy. It listens on 127.0.0.1
// only; start it with `java backend.Backend <port>` or `new Backend().start(port)`.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class Backend {

    /** Error codes of the app's envelope (BaseBean.error_code; success is status true with code 0). */
    static final int OK = 0, BAD = 10001, NOT_FOUND = 10002, AUTH = 10004, EMPTY = 10008, NOTICE = 10030, CHECKED_IN = 100607;
    private static final String VIP_LOCK = "开通VIP会员，所有作文全部解锁";

    private static final String A = "/api/app_client/";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refusal in the app's envelope: status fail with this error_code and message. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Route {
        JsonObject handle(Req r) throws Fail;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();        // uid -> user
    private final Map<String, String> sessions = new HashMap<>();               // login_token -> uid
    private final Map<String, String> smsCodes = new HashMap<>();               // phone -> last code sent
    private final Map<String, int[]> compositionGrades = new HashMap<>();       // owner -> {grade, term}
    private final Map<String, Integer> deviceGrades = new HashMap<>();          // device id -> grade
    private final Map<String, Map<String, Long>> studySeconds = new HashMap<>(); // owner -> date -> seconds
    private final Set<String> readMessages = new HashSet<>();                   // uid + ":" + message id
    private final Map<String, Integer> hotWords = new LinkedHashMap<>();
    private final Map<Integer, Integer> gradeClicks = new HashMap<>();
    private final Map<Long, String> feedbackImages = new HashMap<>();           // image id -> url
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Set<String> tasks = new HashSet<>();                          // uid + ":" + task
    private final Map<String, List<LocalDate>> checkIns = new HashMap<>();      // owner -> days checked in
    private final Map<String, BigDecimal> scholarships = new HashMap<>();       // owner -> scholarship from check-ins
    private final List<String> events = new ArrayList<>();                      // launch records, taps
    private final Map<String, byte[]> files = new HashMap<>();                  // served path -> bytes
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();             // out_trade_no -> order
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;
    private int nextUid = 20001;
    private long nextImageId = 1;
    private long nextOrderId = 1;
    private PrivateKey signKey;

    public Backend() {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("backend/data.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("uid").getAsString(), user);
        }
        data.getAsJsonObject("hot_words").entrySet().forEach(e -> hotWords.put(e.getKey(), e.getValue().getAsInt()));
        registerRoutes();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend listening on http://127.0.0.1:" + backend.getPort() + "/");
    }

    /** Listens on 127.0.0.1 at this port (0 picks a free one). */
    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback received so far (owner, types, detail, images, time; qid for a question), oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The last SMS code made for this phone and not yet used, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = Req.read(ex, getPort());
            if (path.startsWith("/static/")) {
                byte[] bytes = staticFile(path);
                if (bytes != null) {
                    send(ex, 200, fileTypes.get(path), bytes);
                    return;
                }
            }
            if (path.startsWith("/appweb/")) {
                String page = page(path, r);
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
                        (page == null ? "<html><body>页面不存在</body></html>" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(r.method + " " + path);
            if (route == null) {
                boolean otherMethod = routes.containsKey(("GET".equals(r.method) ? "POST " : "GET ") + path);
                int status = otherMethod ? 405 : 404;
                sendJson(ex, status, envelope(new JsonObject(), status, (otherMethod ? "不支持的请求方法: " : "接口不存在: ") + path));
                return;
            }
            JsonObject body;
            synchronized (this) {
                try {
                    body = envelope(route.handle(r), OK, "");
                } catch (Fail f) {
                    body = envelope(new JsonObject(), f.code, f.getMessage());
                }
            }
            sendJson(ex, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(new JsonObject(), 500, "服务器内部错误"));
        }
    }

    private JsonObject envelope(JsonObject body, int code, String error) {
        JsonObject out = new JsonObject();
        out.addProperty("status", code == OK ? "success" : "fail");
        out.addProperty("error_code", code);
        out.addProperty("error", error);
        body.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The web pages the app opens under its custom host (the setting this server hands out points
     * at itself): a composition or a material by id (the app sends no user with a page's address, so
     * the VIP lock is the app's: its lists and get_writing_info), and the pages
     * of the data file (agreements, VIP centre, coupons, ...). Null for any other path.
     */
    private synchronized String page(String path, Req r) {
        String title, body, script = "";
        try {
            if (path.equals("/appweb/compositionPage.html")) {
                JsonObject c = find("compositions", r.getInt("composition_id", -1));
                title = str(c, "title");
                body = str(c, "content");
            } else if (path.equals("/appweb/compositionList.html")) {
                JsonObject m = find("materials", r.getInt("content_id", -1));
                title = str(m, "title");
                body = str(m, "content");
            } else if (data.getAsJsonObject("pages").has(path)) {
                JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(path);
                title = str(p, "title");
                body = str(p, "content");
                if (path.equals("/appweb/vipCenter.html")) script = VIP_SCRIPT;
            } else {
                return null;
            }
        } catch (Fail f) {
            return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>" + html(title)
                + "</h1><p>" + html(body) + "</p>" + script + "</body></html>";
    }

    /**
     * The VIP centre's buttons: log in, and buy a year of VIP through the app's bridge (an order the
     * app has this server sign, paid with Alipay); the app tells the page how the payment ended.
     */
    private static final String VIP_SCRIPT = "<p><button onclick=\"xxbBridge.login()\">登录</button> "
            + "<button onclick=\"buyVip()\">开通VIP会员 ¥30</button></p><p id=\"pay_result\"></p><script>"
            + "function buyVip() { xxbBridge.payOrder(JSON.stringify({order_id: 'VIP' + Date.now(), total_amount: '30.00',"
            + " item_title: 'VIP会员', item_detail: 'VIP会员一年，所有作文全部解锁'}), 'alipay'); }"
            + "function payCallBack(r) { document.getElementById('pay_result').textContent ="
            + " r.result ? '支付成功' : '未支付（' + r.statusCode + '）'; }</script>";

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Uploaded files as stored; banner images are drawn on first request. */
    private synchronized byte[] staticFile(String path) throws IOException {
        if (!files.containsKey(path) && path.matches("/static/banner/\\d+\\.png")) {
            int id = Integer.parseInt(path.replaceAll("\\D", ""));
            for (JsonObject b : objects(data.getAsJsonArray("banners"))) {
                if (b.get("image_id").getAsInt() == id) {
                    files.put(path, drawPng(b.get("width").getAsInt(), b.get("height").getAsInt(), b.get("text").getAsString()));
                    fileTypes.put(path, "image/png");
                }
            }
        }
        if (!files.containsKey(path) && path.equals("/static/qrcode/promote.png")) {
            files.put(path, drawPng(300, 300, "QR"));
            fileTypes.put(path, "image/png");
        }
        if (!files.containsKey(path) && path.matches("/static/audio/[\\w-]+\\.wav")) {
            files.put(path, Courses.tone(path));
            fileTypes.put(path, "audio/wav");
        }
        return files.get(path);
    }

    private static byte[] drawPng(int width, int height, String text) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0xFF8A3D), 0, height, new Color(0xFFD36E)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(width, height) / 4)));
        int textWidth = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (width - textWidth) / 2, (height + g.getFontMetrics().getAscent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    void storeFile(String path, Req.Part part) {
        files.put(path, part.bytes);
        fileTypes.put(path, part.type);
    }

    // ---------------------------------------------------------------- auth

    /**
     * The user whose session the request carries: the login_token this server issued at login,
     * and, when sent, the uid it was issued to. Null when there is none or it does not match.
     */
    JsonObject user(Req r) {
        String token = r.get("login_token");
        String uid = token == null ? null : sessions.get(token);
        if (uid == null) return null;
        String claimed = r.get("uid");
        return claimed == null || claimed.equals(uid) ? users.get(uid) : null;
    }

    JsonObject needUser(Req r) throws Fail {
        JsonObject user = user(r);
        if (user == null) throw new Fail(AUTH, "登录信息已失效，请重新登录");
        return user;
    }

    /** Whose grade and study time this is: the user, else the device, else a shared guest. */
    String owner(Req r) {
        JsonObject user = user(r);
        if (user != null) return "user:" + user.get("uid").getAsString();
        String device = r.get("unique_device_id");
        return device == null ? "guest" : "device:" + device;
    }

    static boolean isVip(JsonObject user) {
        if (user == null || !bool(user, "is_vip")) return false;
        String expire = str(user, "vip_expire_time");
        return expire.isEmpty() || LocalDateTime.parse(expire, TIME).isAfter(LocalDateTime.now(ZONE));
    }

    // ---------------------------------------------------------------- routes

    void get(String path, Route route) {
        routes.put("GET " + path, route);
    }

    void post(String path, Route route) {
        routes.put("POST " + path, route);
    }

    private void registerRoutes() {
        // start
        get(A + "quality_course/learning_plan/get_grade_info", r -> with("data", data.get("grades")));
        post(A + "quality_course/learning_plan/v2/post_grade_edition_info", r -> {
            needUser(r).addProperty("edition_list", r.need("edition_list"));
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            return with("data", result);
        });
        get("/register/check_vip_status.json", r -> vipStatus(needUser(r)));
        // VIP purchase: a billing stand-in that makes and signs orders and never marks one paid
        post("/pay/sign_rsa2.json", r -> {
            String orderInfo = r.need("order_info");
            JsonObject biz = jsonObject(formValue(orderInfo, "biz_content"));
            newOrder(r, "alipay", str(biz, "out_trade_no"), str(biz, "total_amount"));
            JsonObject out = new JsonObject();
            out.addProperty("sign", sign(orderInfo));
            return out;
        });
        post("/pay/unifiedorder", r -> {
            JsonObject d = new JsonObject();
            // The appid and partnerid are fixed strings, not an app or merchant registered with
            // WeChat Pay. The sign below uses only prepayid, noncestr and timestamp joined by &
            // and signed with this server's RSA key. WeChat Pay signs every APP payment field,
            // appid and package included: by MD5 with the merchant key in v2, or by RSA over its
            // own newline-joined field list in v3. So the WeChat SDK would turn down these
            // parameters, and no real payment can start from them.
            d.addProperty("appid", "standin-app");
            d.addProperty("partnerid", "standin-merchant");
            d.addProperty("prepayid", newOrder(r, "wechat", r.need("out_trade_no"), r.need("total_fee")));
            d.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            d.addProperty("package", "Sign=WXPay");
            d.addProperty("sign", sign(str(d, "prepayid") + "&" + str(d, "noncestr") + "&" + str(d, "timestamp")));
            return with("data", d);
        });
        get(A + "home/banner/get_common_banner", this::banners);
        post(A + "home/banner/post_banner_pv", r -> event("banner_pv " + r.need("content_id")));
        get(A + "home/get_banner", r -> {
            // The entrances asked for (entrance_id_list, a JSON array), each with its images.
            JsonArray ids = jsonArray(r.need("entrance_id_list")), list = new JsonArray();
            for (JsonObject e : objects(data.getAsJsonArray("entrances"))) {
                if (ids.contains(e.get("entrance_id"))) list.add(self(e, r));
            }
            return with("data", with("banner_list", list));
        });
        post(A + "home/post_entrance_data", r -> event("entrance " + r.need("event_id")));
        get(A + "home/get_app_common_settings", r -> {
            // The web host setting names this server itself, which serves the app's pages.
            JsonArray settings = data.getAsJsonArray("settings").deepCopy();
            for (JsonObject s : objects(settings)) {
                if ("{self}".equals(str(s, "jump_url"))) s.addProperty("jump_url", "http://127.0.0.1:" + getPort());
            }
            return with("data", settings);
        });
        post(A + "launch/post_app_launch_record", r -> event("launch " + r.get("channel") + " " + r.get("phone_model")));
        post("/home/post_launch_log.json", r -> event("launch_log grade=" + r.get("grade") + " vip=" + r.get("is_vip")));
        post(A + "launch/update_app_message_push_switch", r -> event("push_switch " + r.need("switch")));
        post(A + "launch/upload_app_version_release_record", r -> event("app_update " + r.need("app_release_info_id")));
        post(A + "scholarship/post_model_study_plan", r -> event("study_plan " + r.need("data")));

        // login
        post(A + "user/chuanglan_sms", this::sendSms);
        post(A + "user/phone_login", this::phoneLogin);
        post(A + "user/v2/one_key_login", r -> {
            throw new Fail(BAD, "本机号码一键登录不可用，请使用验证码登录");
        });
        post(A + "user/logout", r -> {
            needUser(r);
            sessions.remove(r.get("login_token"));
            return new JsonObject();
        });
        get(A + "user/get_user_info", r -> with("data", userInfo(needUser(r))));
        post("/kecheng/upload_user_info.json", this::uploadUserInfo);
        post(A + "launch/post_app_device_grade", r -> {
            int grade = validGrade(r.getInt("grade", -1));
            String device = r.get("unique_device_id");
            if (device != null) deviceGrades.put(device, grade);
            JsonObject user = user(r);
            if (user != null) user.addProperty("grade_code", String.valueOf(grade));
            return new JsonObject();
        });
        get("/register/get_binding_phone.json", r -> {
            String phone = str(needUser(r), "phone_number");
            JsonObject d = new JsonObject();
            d.addProperty("phone_num", phone);
            d.addProperty("has_binding", !phone.isEmpty());
            return with("data", d);
        });
        get("/weixin/check_bind_user.json", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("has_bind", bool(needUser(r), "has_weixin_binding"));
            return with("data", d);
        });

        // compositions
        get(A + "special_practice/get_writing_index", r -> writingIndex());
        get(A + "special_practice/unit_composition", this::unitComposition);
        get(A + "special_practice/get_composition_grade_info", r -> {
            JsonObject d = new JsonObject();
            JsonArray grades = new JsonArray();
            for (int grade : compositionGradeIds()) {
                JsonObject g = new JsonObject();
                g.addProperty("id", grade);
                g.addProperty("name", gradeName(grade));
                grades.add(g);
            }
            d.add("grade_info", grades);
            d.add("term_info", data.get("terms"));
            return with("data", d);
        });
        post(A + "special_practice/change_composition_grade", r -> {
            int grade = r.getInt("grade_id", -1), term = r.getInt("term_id", -1);
            if (!compositionGradeIds().contains(grade) || termName(term) == null) {
                throw new Fail(BAD, "年级或学期不存在");
            }
            compositionGrades.put(owner(r), new int[]{grade, term});
            return new JsonObject();
        });
        get(A + "special_practice/composition_popular_search", r -> {
            JsonArray list = new JsonArray();
            hotWords.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10).forEach(e -> {
                JsonObject w = new JsonObject();
                w.addProperty("count", e.getValue());
                w.addProperty("key_words", e.getKey());
                list.add(w);
            });
            return with("data", list);
        });
        get(A + "special_practice/get_writing_list", this::writingList);
        get(A + "special_practice/get_writing_material_list", r -> {
            int type = r.getInt("type_id", -1);
            List<JsonObject> found = objects(data.getAsJsonArray("materials")).stream()
                    .filter(m -> m.get("type_id").getAsInt() == type).collect(Collectors.toList());
            return pageOf(found, r, m -> listItem(m, isVip(user(r))));
        });
        get(A + "special_practice/get_writing_info", r -> {
            JsonObject c = readable(find("compositions", r.getInt("writing_id", -1)), r);
            JsonObject d = new JsonObject();
            for (String key : new String[]{"id", "title", "content", "subtitle", "read_num"}) d.add(key, c.get(key));
            d.addProperty("word_num", wordCount(str(c, "content")));
            return with("data", d);
        });
        get(A + "course_book/course_book_composition", r -> {
            JsonObject c = syncComposition(r);
            JsonObject intro = new JsonObject();
            intro.add("intro", c.get("intro"));
            intro.addProperty("intro_media_type", 0);
            JsonObject d = new JsonObject();
            d.add("title", c.get("title"));
            d.add("intro_info", intro);
            if (c.has("tutor")) {
                JsonObject tutor = new JsonObject();
                tutor.add("tutor", c.get("tutor"));
                tutor.addProperty("tutor_media_type", 0);
                d.add("tutor_info", tutor);
            }
            return with("data", d);
        });
        get(A + "course_book/get_model_text_list", r -> {
            List<JsonObject> texts = new ArrayList<>();
            for (JsonElement id : syncComposition(r).getAsJsonArray("texts")) texts.add(find("compositions", id.getAsInt()));
            return pageOf(texts, r, c -> listItem(c, isVip(user(r))));
        });
        get("/special_practice/get_special_practice_book_list.json", r -> {
            int subject = r.getInt("subject", -1), grade = r.getInt("grade", -1), term = r.getInt("term", -1);
            JsonArray list = new JsonArray();
            for (JsonObject book : objects(data.getAsJsonArray("course_books"))) {
                if (book.get("subject").getAsInt() != subject || book.get("grade").getAsInt() != grade
                        || book.get("term").getAsInt() != term) continue;
                JsonObject item = new JsonObject();
                for (String key : new String[]{"edition_name", "subject", "grade", "term"}) item.add(key, book.get(key));
                item.add("id", book.get("book_id"));
                item.add("cover_url", book.get("cover"));
                list.add(item);
            }
            return with("data", list);
        });
        get(A + "special_practice/get_writing_material_info", r -> {
            JsonObject m = readable(find("materials", r.getInt("writing_id", -1)), r);
            JsonObject d = new JsonObject();
            for (String key : new String[]{"id", "title", "subtitle", "type_id", "tag", "content", "read_num"}) d.add(key, m.get(key));
            d.addProperty("type", typeName(m.get("type_id").getAsInt()));
            d.addProperty("word_num", wordCount(str(m, "content")));
            d.addProperty("online", true);
            return with("data", d);
        });

        // mine
        get(A + "user/messagecenter", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("total_unread_num", unread(needUser(r)));
            return with("data", d);
        });
        get(A + "user/message_detail", this::messageList);
        post(A + "user/message_read", this::messageRead);
        get(A + "home/v2/notice_info", r -> with("data", data.get("notices")));
        post(A + "quality_course/attend_class/post_feedback_image", r -> {
            Req.Part image = r.files.get("image");
            if (image == null || image.bytes.length == 0) throw new Fail(BAD, "请选择图片");
            long id = nextImageId++;
            String path = "/static/feedback/" + id + ".jpg";
            storeFile(path, image);
            feedbackImages.put(id, r.base + path);
            JsonObject d = new JsonObject();
            d.addProperty("image_id", id);
            d.addProperty("image_url", r.base + path);
            return with("data", d);
        });
        post(A + "quality_course/attend_class/post_user_feedback", this::postFeedback);
        get(A + "quality_course/attend_class/get_question_feedback_type", r -> {
            JsonObject d = new JsonObject();
            d.add("feedback_type_list", data.get("question_feedback_types"));
            return with("data", d);
        });
        post(A + "quality_course/attend_class/post_question_feedback", r -> {
            postFeedback(r);
            feedback.get(feedback.size() - 1).addProperty("qid", r.getInt("qid", -1));
            return new JsonObject();
        });
        post(A + "quality_course/attend_class/sub_course_evaluation", r -> {
            int evaluation = r.getInt("evaluation", -1);
            if (evaluation < 0 || evaluation > 2) throw new Fail(BAD, "评价不存在");
            return event("evaluation " + owner(r) + " " + r.need("subsection_id") + " " + evaluation);
        });
        get(A + "home/banned_temp_promote_qrcode", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("promote_qrcode", r.base + "/static/qrcode/promote.png");
            return with("data", d);
        });
        post("/user_data/napi/5/post_using_time.json", this::postUsingTime);
        post(A + "scholarship/create_task", r -> {
            tasks.add(needUser(r).get("uid").getAsString() + ":" + r.need("task"));
            return new JsonObject();
        });
        get("/task/get_my_page.json", r -> myPage(needUser(r), owner(r)));
        get(A + "scholarship/get_device_scholarship", r -> myPage(user(r), owner(r)));
        post(A + "scholarship/v1/finish_check_in_task", this::checkIn);

        // course books, practice, video, dictation and literacy
        new Courses(this).register();
    }

    // ---------------------------------------------------------------- start

    private JsonObject vipStatus(JsonObject user) {
        JsonObject out = new JsonObject();
        boolean vip = isVip(user);
        out.addProperty("isVIP", vip);
        out.addProperty("has_bought_vip", bool(user, "is_vip"));
        out.addProperty("lifelong_vip", false);
        out.addProperty("floating_window", 3);
        String expire = str(user, "vip_expire_time");
        if (vip && !expire.isEmpty()) {
            out.addProperty("vip_expire_time", expire.substring(0, 10));
            out.addProperty("vip_end_text", expire.substring(0, 10) + "到期");
            out.addProperty("time_to_expire", ChronoUnit.DAYS.between(LocalDate.now(ZONE), LocalDate.parse(expire.substring(0, 10))));
        }
        return out;
    }

    private JsonObject banners(Req r) throws Fail {
        int group = r.getInt("group", -1), weight = r.getInt("weight", -1);
        JsonArray list = new JsonArray();
        String start = "", end = "";
        for (JsonObject b : objects(data.getAsJsonArray("banners"))) {
            if (b.get("group").getAsInt() != group || b.get("weight").getAsInt() != weight) continue;
            JsonObject image = new JsonObject();
            image.addProperty("url", r.base + "/static/banner/" + b.get("image_id").getAsInt() + ".png");
            image.addProperty("size", b.get("width").getAsInt() + "x" + b.get("height").getAsInt());
            image.addProperty("file_format", "png");
            image.add("id", b.get("image_id"));
            image.add("width", b.get("width"));
            image.add("height", b.get("height"));
            image.addProperty("length", 0);
            JsonObject banner = new JsonObject();
            for (String key : new String[]{"hyperlink", "image_id", "content_id", "content_detail_id", "params"}) banner.add(key, b.get(key));
            banner.add("image_info", image);
            banner.addProperty("share_able", false);
            banner.addProperty("closeable", true);
            list.add(banner);
            start = str(b, "start_time");
            end = str(b, "end_time");
        }
        JsonObject d = new JsonObject();
        d.addProperty("interval", 5);
        d.addProperty("play_type", 0);
        d.addProperty("start_time", start);
        d.addProperty("end_time", end);
        d.add("banner_list", list);
        return with("data", d);
    }

    private JsonObject event(String what) {
        events.add(what);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- login and user

    /** An unpaid order under a new id; the same trade number is refused twice. */
    private String newOrder(Req r, String way, String tradeNo, String amount) throws Fail {
        if (tradeNo.isEmpty() || amount.isEmpty()) throw new Fail(BAD, "订单有误");
        if (orders.containsKey(tradeNo)) throw new Fail(BAD, "订单号已存在");
        JsonObject order = new JsonObject();
        order.addProperty("id", "order" + (nextOrderId++));
        order.addProperty("way", way);
        order.addProperty("amount", amount);
        order.addProperty("uid", str(user(r), "uid"));
        order.addProperty("paid", false);
        orders.put(tradeNo, order);
        return str(order, "id");
    }

    /** The value under this key in an order string (key=value pairs joined by &, values unencoded). */
    private static String formValue(String form, String key) throws Fail {
        for (String pair : form.split("&(?=[a-z_]+=)")) {
            if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        }
        throw new Fail(BAD, "缺少参数 " + key);
    }

    /** The text signed SHA256withRSA with this server's own key (RSA2, as Alipay's order strings are). */
    private String sign(String text) {
        try {
            // The key pair is made on the first signature and held only in memory, and its public
            // half is dropped. Each run therefore signs with a new key that no payment service has
            // on record. Alipay checks an RSA2 order string against the public key the merchant
            // registered, so it would refuse these signatures where a merchant's server key is
            // accepted.
            if (signKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signKey = generator.generateKeyPair().getPrivate();
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signKey);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject sendSms(Req r) throws Fail {
        String phone = decode64(r.need("phone_number"));
        if (!phone.matches("1\\d{10}")) throw new Fail(BAD, "请输入正确的手机号");
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(phone, code);
        // No text message is sent: the code is only kept in smsCodes and printed to standard
        // output. lastSmsCode hands it to callers in the same process. An SMS login service
        // delivers the code to the phone instead.
        System.out.println("SMS code for " + phone + ": " + code);
        return new JsonObject();
    }

    private JsonObject phoneLogin(Req r) throws Fail {
        String phone = decode64(r.need("phone_number"));
        String code = decode64(r.need("code"));
        if (!code.equals(smsCodes.get(phone))) throw new Fail(BAD, "验证码错误");
        smsCodes.remove(phone);
        JsonObject user = users.values().stream()
                .filter(u -> phone.equals(str(u, "phone_number"))).findFirst().orElse(null);
        boolean created = user == null;
        if (created) {
            user = new JsonObject();
            String uid = String.valueOf(nextUid++);
            user.addProperty("uid", uid);
            user.addProperty("phone_number", phone);
            user.addProperty("nickname", "用户" + phone.substring(7));
            user.addProperty("grade_code", "-1");
            user.addProperty("is_vip", false);
            users.put(uid, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("uid").getAsString());
        JsonObject d = userInfo(user);
        d.addProperty("star_num", 0);
        d.addProperty("login_token", token);
        d.addProperty("is_new_user", created);
        return with("data", d);
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"uid", "nickname", "phone_number", "gender", "portrait", "province", "city"}) {
            d.addProperty(key, str(user, key));
        }
        d.add("hjz_id", user.get("uid"));
        d.addProperty("location", (str(user, "province") + " " + str(user, "city")).trim());
        d.addProperty("is_admin", false);
        d.addProperty("is_vip", isVip(user));
        for (String key : new String[]{"yw_edition", "sx_edition", "yy_edition"}) {
            d.addProperty(key, user.has(key) ? str(user, key) : "1");
        }
        String gradeCode = str(user, "grade_code");
        d.addProperty("grade_code", gradeCode);
        d.addProperty("grade", gradeCode.equals("-1") ? "" : gradeName(Integer.parseInt(gradeCode)));
        d.addProperty("has_weixin_binding", bool(user, "has_weixin_binding"));
        d.addProperty("is_new_user", false);
        d.addProperty("has_guide", !gradeCode.equals("-1"));
        return d;
    }

    private JsonObject uploadUserInfo(Req r) throws Fail {
        JsonObject user = needUser(r);
        String uid = user.get("uid").getAsString();
        boolean updated = false;
        JsonObject out = new JsonObject();
        Req.Part portrait = r.files.get("portrait");
        if (portrait != null) {
            String path = "/static/avatar/" + uid + "-" + (nextImageId++) + ".jpg";
            storeFile(path, portrait);
            user.addProperty("portrait", r.base + path);
            out.addProperty("data", r.base + path);
            updated = true;
        }
        if (r.get("grade_code") != null) {
            user.addProperty("grade_code", String.valueOf(validGrade(r.getInt("grade_code", -1))));
            updated = true;
        }
        String nickname = r.get("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) throw new Fail(BAD, "昵称不能为空");
            user.addProperty("nickname", nickname.trim());
            updated = true;
        }
        for (String key : new String[]{"gender", "province", "city"}) {
            if (r.get(key) != null) {
                user.addProperty(key, r.get(key));
                updated = true;
            }
        }
        out.addProperty("is_updated", updated);
        String gradeCode = str(user, "grade_code");
        out.addProperty("grade", Integer.parseInt(gradeCode.isEmpty() ? "-1" : gradeCode));
        return out;
    }

    private int validGrade(int grade) throws Fail {
        if (gradeName(grade) == null) throw new Fail(BAD, "年级不存在");
        return grade;
    }

    // ---------------------------------------------------------------- compositions

    private JsonObject writingIndex() {
        JsonObject d = new JsonObject();
        d.add("type_data", data.get("types"));
        JsonArray grades = new JsonArray();
        for (JsonObject g : objects(data.getAsJsonArray("grades"))) {
            int grade = g.get("grade_code").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("grade", grade);
            item.addProperty("click_num", gradeClicks.getOrDefault(grade, 0));
            grades.add(item);
        }
        d.add("grade_data", grades);
        return with("data", d);
    }

    /** The units of one grade and term: those asked for, else those the owner chose, else the user's grade, else the first. */
    private JsonObject unitComposition(Req r) throws Fail {
        JsonObject user = user(r);
        int userGrade = user == null || str(user, "grade_code").isEmpty() ? -1 : Integer.parseInt(str(user, "grade_code"));
        int[] chosen = compositionGrades.getOrDefault(owner(r),
                new int[]{compositionGradeIds().contains(userGrade) ? userGrade : compositionGradeIds().get(0), 1});
        int grade = r.getInt("grade", chosen[0]), term = r.getInt("term", chosen[1]);
        boolean vip = isVip(user);
        Map<String, JsonArray> units = new LinkedHashMap<>();
        for (JsonObject c : objects(data.getAsJsonArray("compositions"))) {
            if (c.get("grade").getAsInt() != grade || c.get("term").getAsInt() != term) continue;
            JsonObject item = new JsonObject();
            item.add("title", c.get("title"));
            item.add("intro", c.get("intro"));
            item.addProperty("intro_media_type", 0);
            item.add("intro_media", JsonNull.INSTANCE);
            item.add("content_id", c.get("id"));
            item.addProperty("is_vip", bool(c, "vip"));
            item.addProperty("locked", bool(c, "vip") && !vip);
            units.computeIfAbsent(str(c, "unit"), k -> new JsonArray()).add(item);
        }
        JsonArray list = new JsonArray();
        units.forEach((title, compositions) -> {
            JsonObject unit = new JsonObject();
            unit.addProperty("unit_title", title);
            unit.add("compositions", compositions);
            list.add(unit);
        });
        JsonObject info = new JsonObject();
        info.addProperty("grade", grade);
        info.addProperty("term", term);
        JsonObject d = new JsonObject();
        d.add("composition_list", list);
        d.add("grade_info", info);
        return with("data", d);
    }

    /** By grade, or by key word in title, subtitle, unit and text; paged. */
    private JsonObject writingList(Req r) throws Fail {
        String keyWord = r.get("key_word");
        List<JsonObject> all = objects(data.getAsJsonArray("compositions"));
        List<JsonObject> found;
        if (keyWord != null && !keyWord.trim().isEmpty()) {
            String key = keyWord.trim();
            found = all.stream().filter(c -> (str(c, "title") + str(c, "subtitle") + str(c, "unit") + str(c, "content"))
                    .contains(key)).collect(Collectors.toList());
            if (r.getInt("page", 1) <= 1) hotWords.merge(key, 1, Integer::sum);
        } else {
            int grade = r.getInt("grade", -1);
            found = all.stream().filter(c -> c.get("grade").getAsInt() == grade).collect(Collectors.toList());
            if (r.getInt("page", 1) <= 1) gradeClicks.merge(grade, 1, Integer::sum);
        }
        boolean vip = isVip(user(r));
        return pageOf(found, r, c -> listItem(c, vip));
    }

    private JsonObject listItem(JsonObject c, boolean userVip) {
        String content = str(c, "content");
        JsonObject item = new JsonObject();
        item.add("id", c.get("id"));
        item.add("title", c.get("title"));
        item.addProperty("content", content.length() > 60 ? content.substring(0, 60) + "…" : content);
        item.addProperty("quality", bool(c, "quality"));
        item.addProperty("is_vip", bool(c, "vip"));
        item.addProperty("locked", bool(c, "vip") && !userVip);
        JsonObject tag = new JsonObject();
        tag.addProperty("grade_text", c.has("grade") ? gradeName(c.get("grade").getAsInt()) : "");
        tag.addProperty("words_num", wordCount(str(c, "content")) + "字");
        tag.addProperty("type", c.has("type_id") ? typeName(c.get("type_id").getAsInt()) : str(c, "subtitle"));
        item.add("tag", tag);
        return item;
    }

    private JsonObject pageOf(List<JsonObject> found, Req r, java.util.function.Function<JsonObject, JsonObject> toItem) throws Fail {
        int page = Math.max(1, r.getInt("page", 1)), size = Math.max(1, r.getInt("page_count", 20));
        JsonArray items = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).map(toItem).forEach(items::add);
        JsonObject d = new JsonObject();
        d.add("item_list", items);
        d.addProperty("page", page);
        d.addProperty("total", found.size());
        return with("data", d);
    }

    /** The textbook-unit composition content asked for (content_id), with its model texts. */
    private JsonObject syncComposition(Req r) throws Fail {
        int id = r.getInt("content_id", -1);
        for (JsonObject c : objects(data.getAsJsonArray("sync_compositions"))) {
            if (c.get("content_id").getAsInt() == id) return c;
        }
        throw new Fail(NOT_FOUND, "内容不存在");
    }

    private JsonObject find(String list, int id) throws Fail {
        for (JsonObject o : objects(data.getAsJsonArray(list))) {
            if (o.get("id").getAsInt() == id) return o;
        }
        throw new Fail(NOT_FOUND, "内容不存在");
    }

    /** The text itself, for a VIP only where it is VIP-locked; each read counts. */
    private JsonObject readable(JsonObject c, Req r) throws Fail {
        if (bool(c, "vip") && !isVip(user(r))) throw new Fail(NOTICE, VIP_LOCK);
        c.addProperty("read_num", c.get("read_num").getAsInt() + 1);
        return c;
    }

    private List<Integer> compositionGradeIds() {
        return objects(data.getAsJsonArray("compositions")).stream().map(c -> c.get("grade").getAsInt())
                .distinct().sorted().collect(Collectors.toList());
    }

    String gradeName(int grade) {
        return nameOf("grades", "grade_code", "grade_name", grade);
    }

    String termName(int term) {
        return nameOf("terms", "id", "name", term);
    }

    private String typeName(int type) {
        return nameOf("types", "type_id", "type_name", type);
    }

    private String nameOf(String list, String idKey, String nameKey, int id) {
        for (JsonObject o : objects(data.getAsJsonArray(list))) {
            if (o.get(idKey).getAsInt() == id) return o.get(nameKey).getAsString();
        }
        return null;
    }

    private static int wordCount(String text) {
        return (int) text.codePoints().filter(Character::isLetterOrDigit).count();
    }

    // ---------------------------------------------------------------- mine

    private int unread(JsonObject user) {
        String uid = user.get("uid").getAsString();
        return (int) objects(data.getAsJsonArray("messages")).stream()
                .filter(m -> !readMessages.contains(uid + ":" + m.get("id").getAsInt())).count();
    }

    /** Newest first; the page number comes as page_num (MessageApi) or page (MessageRepository). */
    private JsonObject messageList(Req r) throws Fail {
        JsonObject user = needUser(r);
        String uid = user.get("uid").getAsString();
        List<JsonObject> all = objects(data.getAsJsonArray("messages"));
        all.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
        int page = Math.max(1, r.getInt("page_num", r.getInt("page", 1))), size = Math.max(1, r.getInt("page_size", 20));
        JsonArray list = new JsonArray();
        all.stream().skip((long) (page - 1) * size).limit(size).forEach(m -> {
            JsonObject item = self(m, r);
            item.add("portrait", JsonNull.INSTANCE);
            if (!item.has("app_path")) item.add("app_path", JsonNull.INSTANCE);
            item.addProperty("is_read", readMessages.contains(uid + ":" + m.get("id").getAsInt()));
            list.add(item);
        });
        JsonObject d = new JsonObject();
        d.addProperty("total_page_num", (all.size() + size - 1) / size);
        d.addProperty("total_unread_num", unread(user));
        d.add("message_list", list);
        return with("data", d);
    }

    /** Marks one message read (message_id, or push_id as MessageRepository names it), or all without one. */
    private JsonObject messageRead(Req r) throws Fail {
        String uid = needUser(r).get("uid").getAsString();
        String id = r.get("message_id") != null ? r.get("message_id") : r.get("push_id");
        List<JsonObject> marked = new ArrayList<>();
        for (JsonObject m : objects(data.getAsJsonArray("messages"))) {
            if (id == null || id.equals(m.get("id").getAsString())) marked.add(m);
        }
        if (id != null && marked.isEmpty()) throw new Fail(NOT_FOUND, "消息不存在");
        marked.forEach(m -> readMessages.add(uid + ":" + m.get("id").getAsInt()));
        JsonObject out = new JsonObject();
        out.addProperty("data", String.valueOf(marked.size()));
        return out;
    }

    /** The mine page's figures: the scholarship (the user's own plus the owner's check-ins), VIP days and the user's record. */
    private JsonObject myPage(JsonObject user, String owner) {
        JsonObject d = new JsonObject();
        BigDecimal own = user == null || str(user, "scholarship").isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(user, "scholarship"));
        d.addProperty("scholarship", own.add(scholarships.getOrDefault(owner, BigDecimal.ZERO)).toPlainString());
        String expire = str(user, "vip_expire_time");
        d.addProperty("vip_duration", isVip(user) && !expire.isEmpty()
                ? ChronoUnit.DAYS.between(LocalDate.now(ZONE), LocalDate.parse(expire.substring(0, 10))) : 0);
        for (String key : new String[]{"coins", "zhoubao", "assist_teacher", "is_enroll_partner"}) {
            if (user != null && user.has(key)) d.add(key, user.get(key));
        }
        return with("data", d);
    }

    /**
     * Today's check-in: the day of the run of days in a row picks the amount of the data file's week
     * (times the data file's VIP multiple for a VIP), which is added to the owner's scholarship; once a day.
     */
    private JsonObject checkIn(Req r) throws Fail {
        String owner = owner(r);
        List<LocalDate> days = checkIns.computeIfAbsent(owner, k -> new ArrayList<>());
        LocalDate today = LocalDate.now(ZONE);
        if (days.contains(today)) throw new Fail(CHECKED_IN, "今天已经签到过了，明天再来吧");
        int run = 1;
        while (days.contains(today.minusDays(run))) run++;
        days.add(today);
        JsonArray week = data.getAsJsonArray("check_in_scholarship");
        int vipMultiple = data.get("check_in_vip_multiple").getAsInt();
        int day = (run - 1) % week.size(), multiple = isVip(user(r)) ? vipMultiple : 1;
        BigDecimal origin = week.get(day).getAsBigDecimal(), increase = origin.multiply(BigDecimal.valueOf(multiple));
        scholarships.merge(owner, increase, BigDecimal::add);
        JsonArray list = new JsonArray();
        for (int i = 0; i < week.size(); i++) {
            JsonObject task = new JsonObject();
            task.addProperty("date_text", "第" + (i + 1) + "天");
            task.addProperty("scholarship_text", "¥" + week.get(i).getAsBigDecimal().multiply(BigDecimal.valueOf(multiple)).toPlainString());
            task.addProperty("icon_scholarship_times", multiple);
            task.addProperty("icon_status", i <= day ? 1 : 3);
            task.addProperty("day_gap", i - day);
            list.add(task);
        }
        JsonObject d = new JsonObject();
        d.addProperty("increase_scholarship", increase.toPlainString());
        d.addProperty("total_scholarship", scholarships.get(owner).toPlainString());
        d.addProperty("missingScholarship", origin.multiply(BigDecimal.valueOf(vipMultiple - multiple)).toPlainString());
        d.addProperty("vip_multiple", multiple);
        d.addProperty("origin_increase_scholarship", origin.toPlainString());
        d.add("extra_tips", data.get("check_in_tips"));
        d.addProperty("duration", run);
        d.add("check_in_task_list", list);
        return with("data", d);
    }

    private JsonObject postFeedback(Req r) throws Fail {
        JsonArray types = jsonArray(r.need("type_list"));
        JsonArray images = jsonArray(r.get("images") == null ? "[]" : r.get("images"));
        String detail = r.need("detail").trim();
        if (types.size() == 0) throw new Fail(BAD, "请选择反馈类型");
        if (detail.length() < 5) throw new Fail(BAD, "请完整填写反馈内容");
        JsonArray urls = new JsonArray();
        for (JsonElement image : images) {
            String url = feedbackImages.get(image.getAsLong());
            if (url == null) throw new Fail(BAD, "图片不存在");
            urls.add(url);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("owner", owner(r));
        entry.add("types", types);
        entry.addProperty("detail", detail);
        entry.add("images", urls);
        entry.addProperty("time", LocalDateTime.now(ZONE).format(TIME));
        feedback.add(entry);
        return new JsonObject();
    }

    /** Adds the uploaded rows (LearnTaskTime: type, module, length in seconds, date) to the owner's time. */
    private JsonObject postUsingTime(Req r) throws Fail {
        Map<String, Long> days = studySeconds.computeIfAbsent(owner(r), k -> new HashMap<>());
        for (JsonElement row : jsonArray(r.need("data"))) {
            JsonObject o = row.getAsJsonObject();
            if (!o.has("date") || !o.has("length")) throw new Fail(BAD, "学习时长数据不完整");
            days.merge(o.get("date").getAsString(), o.get("length").getAsLong(), Long::sum);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_length", days.values().stream().mapToLong(Long::longValue).sum());
        d.addProperty("today_length", days.getOrDefault(LocalDate.now(ZONE).toString(), 0L));
        d.addProperty("has_received", false);
        return with("data", d);
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** A copy of {@code o} whose "{self}" links point at this server, as the client addressed it. */
    private JsonObject self(JsonObject o, Req r) {
        return JsonParser.parseString(gson.toJson(o).replace("{self}", r.base)).getAsJsonObject();
    }

    static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static JsonObject jsonObject(String text) throws Fail {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(BAD, "数据格式错误");
        }
    }

    static JsonArray jsonArray(String text) throws Fail {
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(BAD, "数据格式错误");
        }
    }

    /** The app sends phone and code Base64-encoded (Base64.DEFAULT, so with a trailing newline). */
    private static String decode64(String value) throws Fail {
        try {
            return new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            throw new Fail(BAD, "参数格式错误");
        }
    }
}
