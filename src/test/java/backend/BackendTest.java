package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend's own rules that the app's jobs rest on, over HTTP as the app calls them. */
public class BackendTest {

    private static final String A = "/api/app_client/";
    private Backend backend;

    @Before
    public void setUp() throws IOException {
        backend = new Backend().start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void smsCodeMustMatchAndFirstLoginCreatesTheUserOnce() throws IOException {
        String phone = "13912345678";
        call("POST", A + "user/chuanglan_sms", "phone_number", b64(phone), "is_voice", "0");
        String code = backend.lastSmsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        JsonObject refused = call("POST", A + "user/phone_login", "phone_number", b64(phone), "code", b64(wrong));
        assertEquals("fail", refused.get("status").getAsString());

        JsonObject first = call("POST", A + "user/phone_login", "phone_number", b64(phone), "code", b64(code)).getAsJsonObject("data");
        assertTrue(first.get("is_new_user").getAsBoolean());
        assertEquals(phone, first.get("phone_number").getAsString());
        // The code is spent by the login.
        assertEquals("fail", call("POST", A + "user/phone_login", "phone_number", b64(phone), "code", b64(code)).get("status").getAsString());

        JsonObject second = login(phone);
        assertFalse(second.get("is_new_user").getAsBoolean());
        assertEquals(first.get("uid").getAsString(), second.get("uid").getAsString());
        assertNotEquals(first.get("login_token").getAsString(), second.get("login_token").getAsString());
    }

    @Test
    public void writingListPagesThroughAGrade() throws IOException {
        List<String> ids = new ArrayList<>();
        int[] sizes = new int[3];
        for (int page = 1; page <= 3; page++) {
            JsonArray items = call("GET", A + "special_practice/get_writing_list", "grade", "3", "page_count", "4", "page", "" + page)
                    .getAsJsonObject("data").getAsJsonArray("item_list");
            sizes[page - 1] = items.size();
            items.forEach(i -> ids.add(i.getAsJsonObject().get("id").getAsString()));
        }
        assertEquals("4 2 0", sizes[0] + " " + sizes[1] + " " + sizes[2]);
        assertEquals(6, ids.stream().distinct().count());
    }

    @Test
    public void keyWordSearchFindsOnlyMatchingTextsAndCountsTheWord() throws IOException {
        JsonArray items = call("GET", A + "special_practice/get_writing_list", "key_word", "西湖", "page_count", "10", "page", "1")
                .getAsJsonObject("data").getAsJsonArray("item_list");
        assertEquals(1, items.size());
        assertEquals("美丽的西湖", items.get(0).getAsJsonObject().get("title").getAsString());

        JsonArray hot = call("GET", A + "special_practice/composition_popular_search").getAsJsonArray("data");
        boolean counted = false;
        for (JsonElement w : hot) {
            counted |= w.getAsJsonObject().get("key_words").getAsString().equals("西湖") && w.getAsJsonObject().get("count").getAsInt() == 1;
        }
        assertTrue(counted);
    }

    @Test
    public void readingAMessageLowersTheUnreadCountOfThatUserOnly() throws IOException {
        JsonObject a = login("13800000001"), b = login("13800000002");
        assertEquals(3, unread(a));
        call("POST", A + "user/message_read", auth(a, "message_id", "2"));
        assertEquals(2, unread(a));
        assertEquals(3, unread(b));
        JsonArray list = call("GET", A + "user/message_detail", auth(a, "page_num", "1"))
                .getAsJsonObject("data").getAsJsonArray("message_list");
        for (JsonElement m : list) {
            JsonObject o = m.getAsJsonObject();
            assertEquals(o.get("id").getAsInt() == 2, o.get("is_read").getAsBoolean());
        }
        call("POST", A + "user/message_read", auth(a));
        assertEquals(0, unread(a));
    }

    @Test
    public void aWrongOrSpentTokenGets10004() throws IOException {
        JsonObject user = login("13800000001");
        assertEquals(0, call("GET", A + "user/get_user_info", auth(user)).get("error_code").getAsInt());
        String[] forged = {"uid", user.get("uid").getAsString(), "login_token", "not-issued"};
        assertEquals(10004, call("GET", A + "user/get_user_info", forged).get("error_code").getAsInt());
        call("POST", A + "user/logout", auth(user));
        assertEquals(10004, call("GET", A + "user/get_user_info", auth(user)).get("error_code").getAsInt());
    }

    @Test
    public void aVipLockedTextOpensOnlyForAVipUser() throws IOException {
        JsonObject plain = login("13800000001"), vip = login("13800000002");
        assertEquals("fail", call("GET", A + "special_practice/get_writing_info", auth(plain, "writing_id", "103")).get("status").getAsString());
        assertEquals("小狗找朋友", call("GET", A + "special_practice/get_writing_info", auth(vip, "writing_id", "103"))
                .getAsJsonObject("data").get("title").getAsString());
    }

    @Test
    public void examAnswersAreKeptPerOwnerAndReportedBackInTheResult() throws IOException {
        String exam = A + "course_book/get_course_book_exam_result";
        assertEquals(10002, call("GET", exam, "content_id", "10124", "unique_device_id", "d1").get("error_code").getAsInt());
        String log = "{\"qid\":5001,\"status\":1,\"user_answer\":\"2\"}";
        record("d1", "10124", "7", log(1012401, 100, log), log(1012402, 0, ""));

        JsonObject result = call("GET", exam, "content_id", "10124", "unique_device_id", "d1").getAsJsonObject("data");
        StringBuilder statuses = new StringBuilder();
        result.getAsJsonArray("question_records").forEach(q -> statuses.append(q.getAsJsonObject().get("status").getAsInt()));
        assertEquals("10222", statuses.toString());
        assertEquals("20 1 4", result.get("score") + " " + result.get("right_count") + " " + result.get("wrong_count"));
        JsonObject first = call("GET", A + "course_book/get_course_book_exam_questions", "content_id", "10124", "unique_device_id", "d1")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(log, first.get("log").getAsString());
        assertEquals(1, first.getAsJsonObject("fields").getAsJsonObject("question").get("correct_count").getAsInt());
        assertEquals(10002, call("GET", exam, "content_id", "10124", "unique_device_id", "d2").get("error_code").getAsInt());
    }

    @Test
    public void aContentTakesOnlyItsOwnQuestionsUnderItsOwnType() throws IOException {
        // 1011401 is the exercise's first question; the whole batch is refused, the exam's own one too.
        JsonObject foreign = record("d1", "10124", "7", log(1012401, 100, ""), log(1011401, 100, ""));
        assertEquals("题目不属于该内容", foreign.get("error").getAsString());
        assertEquals("fail", record("d1", "10124", "6", log(1012401, 100, "")).get("status").getAsString());
        assertEquals(10002, call("GET", A + "course_book/get_course_book_exam_result", "content_id", "10124", "unique_device_id", "d1")
                .get("error_code").getAsInt());
    }

    @Test
    public void aChapterIsFinishedOnceItsPracticeIsDoneAndFullyOnceItsVideoIsWatched() throws IOException {
        assertEquals(10008, call("GET", A + "course_book/get_course_book_catalog", "subject", "1", "grade", "3").get("error_code").getAsInt());
        assertEquals("0 true", chapter(0));
        record("d1", "10112", "10", log(1011201, 100, ""));
        record("d1", "10113", "1", log(1011301, 100, ""));
        assertEquals("0 true", chapter(0));
        record("d1", "10114", "6", log(1011402, 0, ""), log(1011403, 100, ""));
        assertEquals("1 false", chapter(0));
        assertEquals("0 true", chapter(1));
        record("d1", "10111", "8", log(1011101, 100, ""));
        assertEquals("2 false", chapter(0));
    }

    @Test
    public void aDictationStepIsScoredOnItsOwnWordsAndShownBackInTheSteps() throws IOException {
        JsonObject d = call("POST", A + "special_practice/post_special_question_record", "catalog_id", "1012", "type", "1", "subtype", "1",
                "data", "[" + log(1012301, 100, "") + "," + log(1012302, 0, "") + "]", "unique_device_id", "d1").getAsJsonObject("data");
        assertEquals(50, d.get("score").getAsInt());
        JsonArray steps = call("GET", A + "special_practice/get_special_practice_dictation", "section_id", "1012", "unique_device_id", "d1")
                .getAsJsonArray("data");
        assertEquals("1:50 3:0", steps.get(0).getAsJsonObject().get("subtype") + ":" + steps.get(0).getAsJsonObject().get("score")
                + " " + steps.get(1).getAsJsonObject().get("subtype") + ":" + steps.get(1).getAsJsonObject().get("score"));
    }

    @Test
    public void aVipVideoIsLockedAndRefusedForOthersOnly() throws IOException {
        JsonObject plain = login("13800000001"), vip = login("13800000002");
        assertTrue(video(plain).get("video_locked").getAsBoolean());
        assertFalse(video(vip).get("video_locked").getAsBoolean());
        assertEquals(10030, call("GET", "/kecheng/get_video.json", auth(plain, "parameter", "9002")).get("error_code").getAsInt());
        assertEquals("《口耳目》课文精讲", call("GET", "/kecheng/get_video.json", auth(vip, "parameter", "9002"))
                .getAsJsonObject("data").get("title").getAsString());
    }

    @Test
    public void handwritingFeedbackTakesTheJsonQuotedPartsAndKnowsItsCharacters() throws IOException {
        String path = A + "special_practice/post_dictation_feedback";
        assertTrue(feedback(path, "\"口\"", "\"kǒu\"").getAsJsonObject("data").get("succeed").getAsBoolean());
        assertFalse(feedback(path, "\"口\"", "\"kou\"").getAsJsonObject("data").get("succeed").getAsBoolean());
    }

    // ---------------------------------------------------------------- helpers
    /** As Retrofit sends the String @Parts through the app's Gson converter: JSON-quoted, typed application/json. */
    private JsonObject feedback(String path, String word, String pinyin) throws IOException {
        String boundary = "b0undary", json = "Content-Type: application/json; charset=UTF-8\r\n\r\n";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"word\"\r\n" + json + word + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pinyin\"\r\n" + json + pinyin + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_picture\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nJPEG\r\n--" + boundary + "--\r\n";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A SubjectQuestionLog as the app posts it. */
    private static String log(long uid, int score, String log) {
        JsonObject o = new JsonObject();
        o.addProperty("question_unique_id", uid);
        o.addProperty("score", score);
        o.addProperty("log", log);
        return o.toString();
    }

    private JsonObject record(String device, String contentId, String type, String... logs) throws IOException {
        return call("POST", A + "course_book/update_course_book_question_record", "content_id", contentId, "type", type,
                "data", "[" + String.join(",", logs) + "]", "unique_device_id", device);
    }

    /** has_finished and is_recommend of the Chinese book's chapter at this index, for device d1. */
    private String chapter(int index) throws IOException {
        JsonObject unit = call("GET", A + "course_book/get_course_book_catalog", "subject", "1", "grade", "1", "unique_device_id", "d1")
                .getAsJsonObject("data").getAsJsonArray("sections_list").get(0).getAsJsonObject();
        JsonObject s = unit.getAsJsonArray("sections").get(index).getAsJsonObject();
        return s.get("has_finished").getAsInt() + " " + s.get("is_recommend").getAsBoolean();
    }

    /** The video row of the second chapter, as this user sees it. */
    private JsonObject video(JsonObject user) throws IOException {
        return call("GET", A + "course_book/get_course_book_contents", auth(user, "section_id", "1012"))
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }


    private JsonObject login(String phone) throws IOException {
        call("POST", A + "user/chuanglan_sms", "phone_number", b64(phone), "is_voice", "0");
        return call("POST", A + "user/phone_login", "phone_number", b64(phone), "code", b64(backend.lastSmsCode(phone)))
                .getAsJsonObject("data");
    }

    private int unread(JsonObject user) throws IOException {
        return call("GET", A + "user/messagecenter", auth(user)).getAsJsonObject("data").get("total_unread_num").getAsInt();
    }

    /** The fields the app's AuthInterceptor adds, after the request's own. */
    private static String[] auth(JsonObject user, String... fields) {
        List<String> all = new ArrayList<>(List.of(fields));
        all.addAll(List.of("uid", user.get("uid").getAsString(), "login_token", user.get("login_token").getAsString()));
        return all.toArray(new String[0]);
    }

    /** Base64 with a trailing newline, as android.util.Base64.DEFAULT writes it. */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\n";
    }

    private JsonObject call(String method, String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        boolean get = method.equals("GET");
        URL url = new URL("http://127.0.0.1:" + backend.getPort() + path + (get && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
