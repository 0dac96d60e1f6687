// Part of the stand-in for the app's server (see Backend): the course-book, practice, video,
// dictation and literacy endpoints, served from the books, questions, characters, words, sentences
// and videos of data.json. It keeps each owner's answer records per content and scores contents,
// chapters and exams from them, counts right and wrong answers per question, draws each stroke's
// outline from its median line, and keeps the handwriting feedback and spoken recordings uploaded.
package backend;

import static backend.Backend.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Indexes the books, sections and contents of data.json once at construction, and register() then
 * binds each path to a handler on the shared Backend. Each handler first looks up a content by id
 * or by section and type, and turns it into ordered Items whose unique id is the content id times
 * 100 plus the item's one-based place. save() checks that every posted log belongs to that content
 * before storing any of them, keyed by owner and content. The content, section, star and progress
 * scores are worked out again from those in-memory maps on each read, and a class record's own
 * posted score overrides the content's computed score until the next save.
 */
final class Courses {

    private static final String A = "/api/app_client/";
    private static final Gson GSON = new Gson();
    private static final Pattern TERM = Pattern.compile("(\\d+)|([+\\-×÷])");

    /** One answerable thing of a content: a question, character, dictation word, topic, word, sentence or video. */
    private static final class Item {
        final int qid;
        final long uid;
        final JsonObject src;
        final int sub; // dictation: 1 write, 2 read, 3 terms; literacy: 1 write, 2 read

        Item(int qid, long uid, JsonObject src, int sub) {
            this.qid = qid;
            this.uid = uid;
            this.src = src;
            this.sub = sub;
        }
    }

    private final Backend b;
    private final Map<Integer, JsonObject> contents = new LinkedHashMap<>();   // content id -> content
    private final Map<Integer, JsonObject> sections = new HashMap<>();         // section id -> section
    private final Map<Integer, JsonObject> sectionOf = new HashMap<>();        // content id -> section
    private final Map<Integer, JsonObject> bookOf = new HashMap<>();           // section id -> book
    private final Map<Integer, String> unitOf = new HashMap<>();               // section id -> unit title
    private final Map<String, JsonObject> questions, characters, charactersById, dictationWords, words, sentences, videos;
    private final Map<String, Map<Long, JsonObject>> records = new HashMap<>(); // owner/content -> uid -> {score, log}
    private final Map<String, Integer> givenScores = new HashMap<>();          // owner/content -> score posted with the records
    private final Map<String, Integer> lastSection = new HashMap<>();          // owner/book -> section of the latest record
    private final Map<String, Integer> chosenBooks = new HashMap<>();          // owner/subject -> book last opened
    private final Map<Integer, int[]> answerCounts = new HashMap<>();          // question id -> {right, wrong}
    private final List<JsonObject> uploads = new ArrayList<>();               // handwriting feedback, spoken recordings

    Courses(Backend backend) {
        b = backend;
        for (JsonObject book : objects(b.data.getAsJsonArray("course_books"))) {
            for (JsonObject unit : objects(book.getAsJsonArray("units"))) {
                for (JsonObject section : objects(unit.getAsJsonArray("sections"))) {
                    int sid = section.get("section_id").getAsInt();
                    sections.put(sid, section);
                    bookOf.put(sid, book);
                    unitOf.put(sid, str(unit, "unit"));
                    for (JsonObject c : objects(section.getAsJsonArray("contents"))) {
                        contents.put(id(c), c);
                        sectionOf.put(id(c), section);
                    }
                }
            }
        }
        questions = index("questions", "id");
        characters = index("characters", "word");
        charactersById = index("characters", "id");
        dictationWords = index("dictation_words", "id");
        words = index("words", "id");
        sentences = index("sentences", "id");
        videos = index("videos", "id");
    }

    private Map<String, JsonObject> index(String list, String key) {
        Map<String, JsonObject> map = new HashMap<>();
        objects(b.data.getAsJsonArray(list)).forEach(o -> map.put(str(o, key), o));
        return map;
    }

    /** A JSON object from key, value pairs; values may be JSON already. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject data(Object value) {
        return with("data", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
    }

    void register() {
        // course books
        b.get(A + "course_book/get_course_book_catalog", this::catalog);
        b.get(A + "course_book/get_course_book_contents", this::sectionContents);
        b.get(A + "course_book/get_course_book_type", this::bookTypes);
        b.get(A + "course_book/get_practice_questions_v1", r -> {
            JsonObject c = content(r.getInt("content_id", -1), 6);
            JsonArray explain = new JsonArray();
            for (JsonObject v : objects(sectionOf.get(id(c)).getAsJsonArray("contents"))) {
                if (type(v) == 8) explain.add(explainVideo(videos.get(str(v, "video_id")), r));
            }
            return data(obj("questions", legacyQuestions(b.owner(r), c, r), "explain_videos", explain));
        });
        b.get(A + "course_book/get_course_book_exam_questions", r -> data(legacyQuestions(b.owner(r), content(r.getInt("content_id", -1), 7), r)));
        b.get(A + "course_book/get_course_book_exam_result", r -> examResult(b.owner(r), content(r.getInt("content_id", -1), 7)));
        b.get(A + "live/exam_result", r -> {
            b.needUser(r);
            return examResult(b.owner(r), content(r.getInt("content_id", -1), 7));
        });
        b.get(A + "quality_course/attend_class/get_questions", r -> {
            b.needUser(r);
            JsonObject c = content(r.getInt("content_id", -1), 0);
            if (!c.has("questions")) throw new Fail(BAD, "内容类型不符");
            JsonArray list = new JsonArray();
            for (Item i : items(c)) list.add(question(i.src, i.uid, book(c), r, false));
            return data(obj("question_list", list));
        });
        b.get(A + "special_practice/questions/get_questions", this::questionsById);
        b.post(A + "course_book/update_course_book_question_record", r -> {
            JsonObject c = content(r.getInt("content_id", -1), r.getInt("type", -1));
            String owner = b.owner(r);
            save(owner, c, jsonArray(r.need("data")));
            return data(obj("content_score", score(owner, c), "sub_title", progress(owner, c)));
        });
        b.post(A + "special_practice/post_special_question_record", r -> {
            JsonObject c = inSection(r.getInt("catalog_id", -1), r.getInt("type", -1));
            String owner = b.owner(r);
            save(owner, c, jsonArray(r.need("data")));
            int sub = r.getInt("subtype", -1);
            return data(obj("score", sub == -1 ? Math.max(0, score(owner, c)) : mean(items(c), kept(owner, c), sub),
                    "section_score", sectionScore(owner, sectionOf.get(id(c))), "subtitle", progress(owner, c)));
        });
        b.post(A + "quality_course/attend_class/post_question_record", this::classRecord);

        // practice
        b.get("/course_book/get_oral_questions.json", r -> oral(content(r.getInt("content_id", -1), 2)));
        b.get(A + "special_practice/get_special_practice_oral_question", r -> oral(inSection(r.getInt("section_id", -1), 2)));
        b.get(A + "course_book/get_english_word_questions", r -> reciteWords(content(r.getInt("content_id", -1), 3), r));
        b.get(A + "special_practice/get_special_practice_word", r -> reciteWords(inSection(r.getInt("unit_id", -1), 3), r));
        b.get("/course_book/get_listening_questions.json", r -> data(legacyQuestions(b.owner(r), content(r.getInt("content_id", -1), 4), r)));
        b.get(A + "special_practice/get_special_practice_listening",
                r -> data(legacyQuestions(b.owner(r), inSection(r.getInt("section_id", -1), 4), r)));
        b.get("/course_book/get_speaking_questions.json", r -> speaking(content(r.getInt("content_id", -1), 5), r));
        b.get(A + "special_practice/get_special_practice_speaking", r -> speaking(inSection(r.getInt("section_id", -1), 5), r));
        b.post("/kecheng/napi/5/upload_spoken", r -> {
            Req.Part file = r.files.get("spoken_file");
            if (file == null || file.bytes.length == 0) throw new Fail(BAD, "缺少录音文件");
            keep(r, "spoken", ".zip", file, obj("question_id", r.need("question_id"), "question_type", r.get("question_type")));
            return new JsonObject();
        });
        b.post(A + "quality_course/attend_class/v2/upload_user_audio", r -> {
            Req.Part file = r.files.get("spoken_file");
            if (file == null || file.bytes.length == 0) throw new Fail(BAD, "缺少录音文件");
            String mix = r.need("content_mix_id"), page = r.get("page_id"), qid = r.get("qid");
            // One recording per page (or question) of a mixed content; reading it again replaces it.
            String path = "/static/user_audio/" + mix + "-" + (page != null ? page : "q" + qid) + ".wav";
            b.storeFile(path, file);
            uploads.add(obj("owner", b.owner(r), "content_mix_id", mix, "page_id", page, "qid", qid, "file", r.base + path));
            return new JsonObject();
        });

        // video
        b.get("/kecheng/get_video.json", this::videoData);
        b.get(A + "quality_course/attend_class/get_teacher_question_video", this::teacherVideo);

        // dictation and literacy
        b.get(A + "course_book/get_dictation_questions", r -> {
            JsonObject c = content(r.getInt("content_id", -1), 1);
            String owner = b.owner(r);
            return data(obj("title", sectionOf.get(id(c)).get("title"), "write", dictationWords(owner, c, 1, r),
                    "read", dictationWords(owner, c, 2, r), "term_list", dictationWords(owner, c, 3, r)));
        });
        b.get(A + "special_practice/get_special_practice_dictation", r -> {
            JsonObject c = inSection(r.getInt("section_id", -1), 1);
            String owner = b.owner(r);
            JsonArray steps = new JsonArray();
            for (int sub = 1; sub <= 3; sub++) {
                JsonArray list = dictationWords(owner, c, sub, r);
                int chars = 0;
                for (JsonElement w : list) chars += str(w.getAsJsonObject(), "word").length();
                if (chars > 0) {
                    steps.add(obj("list", list, "score", mean(items(c), kept(owner, c), sub), "subtype", sub, "time_length", chars * 15));
                }
            }
            return data(steps);
        });
        b.post(A + "special_practice/post_dictation_feedback", r -> {
            Req.Part picture = r.files.get("user_picture");
            if (picture == null || picture.bytes.length == 0) throw new Fail(BAD, "请上传书写图片");
            JsonObject ch = characters.get(r.need("word"));
            boolean known = ch != null && str(ch, "pinyin").equals(r.get("pinyin"));
            if (known) {
                keep(r, "dictation", ".jpg", picture, obj("word", r.get("word"), "user_stroke_num", r.getInt("user_stroke_num", -1),
                        "stroke_count", ch.getAsJsonArray("strokes").size()));
            }
            return data(obj("succeed", known));
        });
        b.get(A + "course_book/get_literacy_questions", r -> literacy(content(r.getInt("content_id", -1), 10), r));
        b.get("/special_practice/get_special_practice_book_literacy.json", r -> literacy(inSection(r.getInt("section_id", -1), 10), r));
        b.get("/basic_resource/get_literacy_data.json", r -> {
            JsonObject ch = charactersById.get(String.valueOf(r.getInt("word_id", -1)));
            if (ch == null) throw new Fail(NOT_FOUND, "汉字不存在");
            return data(characterDetail(ch, r));
        });
        b.get(A + "quality_course/attend_class/v1/get_literacy_contents", r -> literacyContents(b.owner(r), content(r.getInt("content_id", -1), 10)));
        b.get(A + "quality_course/attend_class/v1/get_literacy_detail", r -> {
            int uid = r.getInt("question_unique_id", -1);
            JsonObject c = content(uid / 100, 10);
            for (Item i : items(c)) {
                if (i.uid != uid) continue;
                JsonObject detail = characterDetail(i.src, r);
                detail.addProperty("is_complete", keptScore(kept(b.owner(r), c), i, 0) > 0);
                return data(detail);
            }
            throw new Fail(NOT_FOUND, "汉字不存在");
        });
        b.post(A + "quality_course/attend_class/post_each_question_record", r -> {
            JsonObject c = content(r.getInt("content_id", -1), 10);
            int score = r.getInt("score", -1);
            if (score < 0 || score > 100) throw new Fail(BAD, "分数不正确");
            String owner = b.owner(r);
            JsonArray logs = new JsonArray();
            logs.add(obj("question_unique_id", r.getInt("detail_id", -1), "score", score, "log", r.get("status")));
            save(owner, c, logs);
            int content = score(owner, c), section = sectionScore(owner, sectionOf.get(id(c)));
            return data(obj("content_score", content, "content_star", stars(content), "subsection_score", section,
                    "subsection_star", stars(section), "info", progress(owner, c)));
        });
    }

    // ---------------------------------------------------------------- contents and records

    private static int id(JsonObject c) {
        return c.get("content_id").getAsInt();
    }

    private static int type(JsonObject c) {
        return c.get("type").getAsInt();
    }

    private JsonObject book(JsonObject c) {
        return bookOf.get(sectionOf.get(id(c)).get("section_id").getAsInt());
    }

    /** The content with this id, which must be of this type (0: any). */
    private JsonObject content(int id, int type) throws Fail {
        JsonObject c = contents.get(id);
        if (c == null) throw new Fail(NOT_FOUND, "内容不存在");
        if (type != 0 && type(c) != type) throw new Fail(BAD, "内容类型不符");
        return c;
    }

    /** The section's content of this type, for the special-practice calls keyed by section. */
    private JsonObject inSection(int sectionId, int type) throws Fail {
        JsonObject section = sections.get(sectionId);
        if (section == null) throw new Fail(NOT_FOUND, "章节不存在");
        for (JsonObject c : objects(section.getAsJsonArray("contents"))) {
            if (type(c) == type) return c;
        }
        throw new Fail(NOT_FOUND, "本节没有该练习");
    }

    /** The content's items in order; each one's unique id is the content id times 100 plus its place. */
    private List<Item> items(JsonObject c) {
        List<Item> list = new ArrayList<>();
        switch (type(c)) {
            case 1:
                add(list, c, "write", dictationWords, 1);
                add(list, c, "read", dictationWords, 2);
                add(list, c, "terms", dictationWords, 3);
                break;
            case 10:
                add(list, c, "write", characters, 1);
                add(list, c, "read", characters, 2);
                break;
            case 2:
                for (JsonElement t : c.getAsJsonArray("topics")) {
                    long uid = uid(c, list);
                    list.add(new Item((int) uid, uid, obj("stem", t), 0));
                }
                break;
            case 3:
                add(list, c, "words", words, 0);
                break;
            case 5:
                add(list, c, "sentences", sentences, 0);
                break;
            case 8:
                JsonObject v = videos.get(str(c, "video_id"));
                list.add(new Item(v.get("id").getAsInt(), uid(c, list), v, 0));
                break;
            default:
                add(list, c, "questions", questions, 0);
        }
        return list;
    }

    private static void add(List<Item> list, JsonObject c, String key, Map<String, JsonObject> table, int sub) {
        for (JsonElement e : c.getAsJsonArray(key)) {
            JsonObject src = table.get(e.getAsString());
            list.add(new Item(src.get("id").getAsInt(), uid(c, list), src, sub));
        }
    }

    private static long uid(JsonObject c, List<Item> list) {
        return c.get("content_id").getAsLong() * 100 + list.size() + 1;
    }

    private static String key(String owner, JsonObject c) {
        return owner + "/" + id(c);
    }

    private Map<Long, JsonObject> kept(String owner, JsonObject c) {
        return records.getOrDefault(key(owner, c), new HashMap<>());
    }

    private int keptScore(Map<Long, JsonObject> kept, Item i, int none) {
        return kept.containsKey(i.uid) ? kept.get(i.uid).get("score").getAsInt() : none;
    }

    /**
     * Keeps the owner's latest score and log per item. Each log names its item by
     * question_unique_id, else by id (the question id); all must be the content's own, or none is kept.
     */
    private void save(String owner, JsonObject c, JsonArray logs) throws Fail {
        List<Item> items = items(c);
        Map<Item, JsonObject> found = new LinkedHashMap<>();
        for (JsonElement e : logs) {
            if (!e.isJsonObject()) throw new Fail(BAD, "数据格式错误");
            JsonObject log = e.getAsJsonObject();
            JsonElement u = log.get("question_unique_id");
            Item item = null;
            for (Item i : items) {
                if (u != null && !u.isJsonNull() ? i.uid == u.getAsLong() : log.has("id") && i.qid == log.get("id").getAsInt()) item = i;
            }
            if (item == null) throw new Fail(BAD, "题目不属于该内容");
            found.put(item, log);
        }
        Map<Long, JsonObject> kept = records.computeIfAbsent(key(owner, c), k -> new LinkedHashMap<>());
        found.forEach((item, log) -> {
            JsonElement s = log.get("score");
            int score = s == null || s.isJsonNull() ? 0 : s.getAsInt();
            kept.put(item.uid, obj("score", score, "log", str(log, "log")));
            if (c.has("questions")) answerCounts.computeIfAbsent(item.qid, k -> new int[2])[score == 100 ? 0 : 1]++;
        });
        if (!found.isEmpty()) {
            givenScores.remove(key(owner, c));
            lastSection.put(owner + "/" + book(c).get("book_id").getAsInt(), sectionOf.get(id(c)).get("section_id").getAsInt());
        }
    }

    /** -1 before any record; else the score posted with them, or the mean over all items (missing ones 0). */
    private int score(String owner, JsonObject c) {
        Integer given = givenScores.get(key(owner, c));
        if (given != null) return given;
        Map<Long, JsonObject> kept = kept(owner, c);
        return kept.isEmpty() ? -1 : mean(items(c), kept, -1);
    }

    /** Mean score of the items (of this sub group, or all with -1), unanswered ones counting 0. */
    private int mean(List<Item> items, Map<Long, JsonObject> kept, int sub) {
        int sum = 0, n = 0;
        for (Item i : items) {
            if (sub != -1 && i.sub != sub) continue;
            n++;
            sum += keptScore(kept, i, 0);
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private String progress(String owner, JsonObject c) {
        return "已完成" + kept(owner, c).size() + "/" + items(c).size();
    }

    private int sectionScore(String owner, JsonObject section) {
        int sum = 0, n = 0;
        for (JsonObject c : objects(section.getAsJsonArray("contents"))) {
            if (type(c) == 8) continue;
            sum += Math.max(0, score(owner, c));
            n++;
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    /** 0 while a practice is undone, 2 when all is done and every video watched, else 1. */
    private int finished(String owner, JsonObject section) {
        boolean practised = true, watched = true, hasVideo = false;
        for (JsonObject c : objects(section.getAsJsonArray("contents"))) {
            int score = score(owner, c);
            if (type(c) == 8) {
                hasVideo = true;
                watched &= score == 100;
            } else {
                practised &= score > 0;
            }
        }
        return !practised ? 0 : hasVideo && watched ? 2 : 1;
    }

    private static int stars(int score) {
        return score >= 90 ? 3 : score >= 60 ? 2 : score > 0 ? 1 : 0;
    }

    // ---------------------------------------------------------------- course books

    /** By book_id, else the subject's first book of the edition, grade and term given (-1 or none: any). */
    private JsonObject catalog(Req r) throws Fail {
        int subject = r.getInt("subject", -1), bookId = r.getInt("book_id", -1);
        JsonObject book = null;
        for (JsonObject o : objects(b.data.getAsJsonArray("course_books"))) {
            if (book != null || o.get("subject").getAsInt() != subject) continue;
            if (bookId != -1 ? o.get("book_id").getAsInt() == bookId : fits(o, "edition", r) && fits(o, "grade", r) && fits(o, "term", r)) {
                book = o;
            }
        }
        if (book == null) throw new Fail(EMPTY, "该教材内容正在整理中");
        String owner = b.owner(r);
        chosenBooks.put(owner + "/" + subject, book.get("book_id").getAsInt());
        Integer latest = lastSection.get(owner + "/" + book.get("book_id").getAsInt());
        JsonArray units = new JsonArray(), finishedIds = new JsonArray();
        boolean recommended = false;
        for (JsonObject unit : objects(book.getAsJsonArray("units"))) {
            JsonArray list = new JsonArray();
            for (JsonObject s : objects(unit.getAsJsonArray("sections"))) {
                int sid = s.get("section_id").getAsInt(), finished = finished(owner, s);
                list.add(obj("has_finished", finished, "section_id", sid, "section_title", s.get("title"), "sub_title", s.get("sub_title"),
                        "has_latest_record", latest != null && latest == sid, "is_recommend", !recommended && finished == 0));
                recommended |= finished == 0;
                if (finished != 0) finishedIds.add(sid);
            }
            units.add(obj("unit", unit.get("unit"), "sections", list));
        }
        JsonObject info = obj("book_id", book.get("book_id"), "cover", book.get("cover"), "edition_name", book.get("edition_name"),
                "title", book.get("title"));
        return data(obj("sections_list", units, "task_info", finishedIds, "book_info", info));
    }

    private static boolean fits(JsonObject book, String key, Req r) throws Fail {
        int value = r.getInt(key, -1);
        return value == -1 || book.get(key).getAsInt() == value;
    }

    private JsonObject sectionContents(Req r) throws Fail {
        JsonObject section = sections.get(r.getInt("section_id", -1));
        if (section == null) throw new Fail(NOT_FOUND, "章节不存在");
        String owner = b.owner(r);
        boolean vip = isVip(b.user(r));
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(section.getAsJsonArray("contents"))) {
            List<Item> items = items(c);
            JsonObject o = obj("content_id", id(c), "type", type(c), "name", c.get("name"),
                    "sub_title", kept(owner, c).isEmpty() ? null : progress(owner, c), "score", score(owner, c),
                    "video_locked", type(c) == 8 && bool(items.get(0).src, "vip") && !vip);
            if (type(c) == 8) {
                o.add("sub_title", items.get(0).src.get("title")); // a video row's caption is the video's title
                o.add("video_id", c.get("video_id"));
                o.addProperty("video_cover", "");
                o.addProperty("question_unique_id", items.get(0).uid);
            }
            if (c.has("questions")) o.addProperty("question_count", items.size());
            if (c.has("time_length")) o.add("time_length", c.get("time_length"));
            list.add(o);
        }
        return data(list);
    }

    /** Editions, grades and terms of the subject's books; the default is the book last opened, else the first. */
    private JsonObject bookTypes(Req r) throws Fail {
        int subject = r.getInt("subject", -1);
        Integer chosen = chosenBooks.get(b.owner(r) + "/" + subject);
        List<JsonObject> books = new ArrayList<>();
        JsonObject def = null;
        for (JsonObject book : objects(b.data.getAsJsonArray("course_books"))) {
            if (book.get("subject").getAsInt() != subject) continue;
            books.add(book);
            if (def == null || chosen != null && chosen == book.get("book_id").getAsInt()) def = book;
        }
        if (def == null) throw new Fail(EMPTY, "该学科暂无教材");
        JsonArray editions = new JsonArray();
        for (JsonObject book : books) {
            boolean e = book.get("edition").equals(def.get("edition")), g = e && book.get("grade").equals(def.get("grade"));
            JsonObject edition = level(editions,
                    obj("edition_name", book.get("edition_name"), "edition", book.get("edition"), "is_default", e), "grade_list");
            JsonObject grade = level(edition.getAsJsonArray("grade_list"),
                    obj("grade_name", b.gradeName(book.get("grade").getAsInt()), "grade", book.get("grade"), "is_default", g), "term_list");
            level(grade.getAsJsonArray("term_list"), obj("term_name", b.termName(book.get("term").getAsInt()), "term", book.get("term"),
                    "is_default", g && book.get("term").equals(def.get("term"))), null);
        }
        return data(obj("edition_list", editions));
    }

    /** The entry of the list with the same id (its second key) as this one, added when missing. */
    private static JsonObject level(JsonArray list, JsonObject entry, String childKey) {
        String idKey = new ArrayList<>(entry.keySet()).get(1);
        for (JsonObject o : objects(list)) {
            if (o.get(idKey).equals(entry.get(idKey))) return o;
        }
        if (childKey != null) entry.add(childKey, new JsonArray());
        list.add(entry);
        return entry;
    }

    /** In the content's order; status 1 right, 0 wrong, 2 not answered (counted wrong). */
    private JsonObject examResult(String owner, JsonObject c) throws Fail {
        Map<Long, JsonObject> kept = kept(owner, c);
        if (kept.isEmpty()) throw new Fail(NOT_FOUND, "还没有考试记录");
        JsonArray list = new JsonArray();
        List<Item> items = items(c);
        int right = 0;
        for (Item i : items) {
            int score = keptScore(kept, i, -1), status = score == -1 ? 2 : score == 100 ? 1 : 0;
            if (status == 1) right++;
            list.add(obj("question_id", i.qid, "status", status));
        }
        return data(obj("question_records", list, "score", score(owner, c), "right_count", right, "wrong_count", items.size() - right,
                "time_length", c.has("time_length") ? c.get("time_length").getAsInt() : 0));
    }

    /** The questions whose ids the value lists (any separator), each as in the first content holding it. */
    private JsonObject questionsById(Req r) throws Fail {
        JsonArray list = new JsonArray();
        for (String qid : r.need("questions").split("\\D+")) {
            boolean found = false;
            for (JsonObject c : contents.values()) {
                if (!c.has("questions")) continue;
                for (Item i : items(c)) {
                    if (!found && String.valueOf(i.qid).equals(qid)) {
                        list.add(question(i.src, i.uid, book(c), r, false));
                        found = true;
                    }
                }
            }
            // A question no content holds (cloze, reading, listening) carries its own grade and subject.
            JsonObject q = questions.get(qid);
            if (!found && q != null && q.has("grade")) list.add(question(q, q.get("id").getAsLong(), q, r, false));
        }
        return data(obj("question_list", list));
    }

    /** records are the app's QLogBean list (id: unique id, qid, status 1 right); the score is kept as given. */
    private JsonObject classRecord(Req r) throws Fail {
        b.needUser(r);
        JsonObject c = content(r.getInt("content_id", -1), 0);
        int score = r.getInt("score", -1);
        if (score < 0 || score > 100) throw new Fail(BAD, "分数不正确");
        JsonArray logs = new JsonArray();
        for (JsonElement e : jsonArray(r.need("records"))) {
            if (!e.isJsonObject()) throw new Fail(BAD, "数据格式错误");
            JsonObject q = e.getAsJsonObject();
            logs.add(obj("question_unique_id", q.get("id"), "id", q.get("qid"),
                    "score", q.has("status") && q.get("status").getAsInt() == 1 ? 100 : 0, "log", q.toString()));
        }
        String owner = b.owner(r);
        save(owner, c, logs);
        givenScores.put(key(owner, c), score);
        int section = sectionScore(owner, sectionOf.get(id(c)));
        return data(obj("content_score", score, "content_star", stars(score), "subsection_score", section, "subsection_star", stars(section)));
    }

    // ---------------------------------------------------------------- questions

    private static String audio(Req r, String name) {
        return r.base + "/static/audio/" + name + ".wav";
    }

    private static String p(Object text) {
        return "<p>" + text + "</p>";
    }

    /** Questions in the old QuestionData form, with the owner's kept log (the exam's QLogBean JSON). */
    private JsonArray legacyQuestions(String owner, JsonObject c, Req r) {
        Map<Long, JsonObject> kept = kept(owner, c);
        JsonArray list = new JsonArray();
        for (Item i : items(c)) {
            list.add(obj("pk", i.qid, "question_unique_id", i.uid, "fields", fields(i.src, book(c), r),
                    "log", kept.containsKey(i.uid) ? str(kept.get(i.uid), "log") : ""));
        }
        return list;
    }

    /**
     * questionType is the old type code QuestionConverter reads (0 choice, 1 judge, 2 big, 3
     * completion, 5 link-line, 6 click-set); question.type, big_question, version and subtype say
     * the same for FieldsBean.resolvedQuestionType. A link-line's items go in data: the left
     * column, then the right one, each right item's q_num naming the left item it links to.
     */
    private JsonObject fields(JsonObject q, JsonObject book, Req r) {
        String kind = str(q, "kind");
        int code = kind.equals("choice") ? 0 : kind.equals("judge") ? 1 : kind.equals("big") ? 2
                : kind.equals("linkline") ? 5 : kind.equals("clickset") ? 6 : 3, id = q.get("id").getAsInt();
        int[] counts = answerCounts.getOrDefault(id, new int[2]);
        JsonObject meta = obj("qid", id, "type", new String[]{"single_choice", "judge", "short_answer", "completion", "", "connection_problem", "completion"}[code],
                "big_question", code == 1 ? 1 : 0, "version", code >= 3 ? 2 : 0, "correct_count", counts[0], "incorrect_count", counts[1]);
        JsonObject f = obj("id", id, "new_qid", id, "stem", q.get("stem"), "analysis", q.get("analysis"), "questionType", code,
                "subtype", new int[]{0, 1, 3, 0, 0, 5, 6}[code], "grade_code", book.get("grade"), "subject", book.get("subject"),
                "grade", b.gradeName(book.get("grade").getAsInt()), "question", meta);
        StringBuilder answer = new StringBuilder();
        if (code == 0) {
            JsonArray options = q.getAsJsonArray("options");
            for (int k = 0; k < options.size(); k++) f.add("option_" + (char) ('a' + k), options.get(k));
            answer.append(p((char) ('A' + q.get("answer").getAsInt() - 1)));
        } else if (code == 1) {
            answer.append(p(q.get("answer").getAsBoolean() ? "对" : "错"));
        } else if (code == 2) {
            answer.append(p(str(q, "answer")));
        } else if (code == 5) {
            JsonArray left = q.getAsJsonArray("left"), right = q.getAsJsonArray("right"), links = q.getAsJsonArray("answer"), data = new JsonArray();
            for (int k = 0; k < left.size(); k++) data.add(obj("content", left.get(k), "q_num", k, "type", 0, "col", 0, "row", k));
            for (int k = 0; k < right.size(); k++) {
                int from = 0;
                for (int l = 0; l < links.size(); l++) if (links.get(l).getAsInt() == k + 1) from = l;
                data.add(obj("content", right.get(k), "q_num", from, "type", 0, "col", 1, "row", k));
            }
            f.add("data", data);
        } else {
            q.getAsJsonArray("answer").forEach(a -> answer.append(p(a.getAsString())));
        }
        f.addProperty("answer", answer.toString());
        if (q.has("translate")) {
            f.add("translate", q.get("translate"));
            f.addProperty("mp3_path", audio(r, "q-" + id));
        }
        return f;
    }

    /** A question in NewQuestionListBean's form; a video's carries choice_answer as a string. */
    private JsonObject question(JsonObject q, long uid, JsonObject book, Req r, boolean forVideo) {
        int id = q.get("id").getAsInt();
        int[] counts = answerCounts.getOrDefault(id, new int[2]);
        JsonObject o = obj("id", uid, "qid", id, "stem", q.get("stem"), "parsing", q.get("analysis"), "collected", false,
                "correct_num", counts[0], "incorrect_num", counts[1], "grade", book.get("grade"), "subject", book.get("subject"));
        switch (str(q, "kind")) {
            case "choice":
                o.addProperty("question_type", 1);
                o.add("choice_body", q.get("options"));
                o.add("choice_answer", forVideo ? GSON.toJsonTree(str(q, "answer")) : q.get("answer"));
                break;
            case "judge":
                o.addProperty("question_type", 5);
                o.add("judgement_body", obj("display_type", 1));
                o.add("judgement_answer", obj("content", q.get("answer")));
                break;
            case "completion":
                JsonArray blanks = new JsonArray();
                q.getAsJsonArray("answer").forEach(a -> blanks.add(GSON.toJsonTree(new String[]{a.getAsString()})));
                o.addProperty("question_type", 2);
                o.add("completion_answer", blanks);
                break;
            case "cloze":
            case "reading":
                // Each blank or sub-question is a choice of its own; choice_answer counts from 1.
                JsonArray subs = new JsonArray();
                for (JsonObject s : objects(q.getAsJsonArray("subs"))) {
                    subs.add(question(obj("id", s.get("id"), "kind", "choice", "stem", s.has("stem") ? str(s, "stem") : "",
                            "options", s.get("options"), "answer", s.get("answer"), "analysis", s.get("analysis")), s.get("id").getAsLong(), book, r, false));
                }
                o.addProperty("question_type", str(q, "kind").equals("cloze") ? 6 : 14);
                o.add("subquestion_list", subs);
                break;
            case "listen":
                o.addProperty("question_type", 11);
                o.add("listening_body", q.get("options"));
                o.add("listening_answer", q.get("answer"));
                o.addProperty("stem_audio", audio(r, "q-" + id));
                break;
            default:
                o.addProperty("question_type", 13);
                o.add("bigAnswer", q.get("answer"));
        }
        if (q.has("translate")) {
            o.add("translate", q.get("translate"));
            o.addProperty("stem_audio", audio(r, "q-" + id));
        }
        return o;
    }

    // ---------------------------------------------------------------- practice

    /** Stars at a third, two thirds and all of the topics right; answers worked out from the stems, whose blank is marked #A#. */
    private JsonObject oral(JsonObject c) {
        List<Item> items = items(c);
        JsonArray list = new JsonArray();
        for (Item i : items) {
            String stem = str(i.src, "stem");
            int compare = stem.indexOf('○');
            JsonObject t = obj("id", i.qid, "question_unique_id", i.uid);
            if (compare < 0) {
                t.add("stem", GSON.toJsonTree(stem + "=#A#"));
                t.addProperty("type", 1);
                t.addProperty("ans", String.valueOf(eval(stem)));
            } else {
                int left = eval(stem.substring(0, compare)), right = eval(stem.substring(compare + 1));
                t.addProperty("stem", stem.replace("○", "#A#"));
                t.addProperty("type", 3);
                t.addProperty("ans", left < right ? "<" : left > right ? ">" : "=");
            }
            list.add(t);
        }
        int n = items.size();
        return data(obj("one_star", (n + 2) / 3, "two_star", (2 * n + 2) / 3, "three_star", n, "question_list", list));
    }

    /** Left to right over + - × ÷, as the drills are written. */
    static int eval(String expr) {
        Matcher m = TERM.matcher(expr);
        int value = 0;
        char op = '+';
        while (m.find()) {
            if (m.group(1) == null) {
                op = m.group(2).charAt(0);
                continue;
            }
            int n = Integer.parseInt(m.group(1));
            value = op == '+' ? value + n : op == '-' ? value - n : op == '×' ? value * n : value / n;
        }
        return value;
    }

    private JsonObject reciteWords(JsonObject c, Req r) {
        Map<Long, JsonObject> kept = kept(b.owner(r), c);
        JsonArray list = new JsonArray();
        for (Item i : items(c)) {
            JsonObject w = i.src;
            JsonArray meanings = new JsonArray(), example = w.getAsJsonArray("example");
            for (JsonElement m : w.getAsJsonArray("meanings")) {
                meanings.add(obj("pos", m.getAsJsonArray().get(0), "acceptation", m.getAsJsonArray().get(1)));
            }
            int score = keptScore(kept, i, -1);
            JsonObject pron = obj("ps", w.get("ps"), "pron", audio(r, "word-" + i.qid), "filename", str(w, "word") + ".wav");
            list.add(obj("word_id", i.qid, "word", w.get("word"), "question_unique_id", i.uid, "translate", w.get("translate"), "image_url", "",
                    "meaning", meanings, "example", GSON.toJsonTree(new JsonObject[]{obj("orig", example.get(0), "trans", example.get(1))}),
                    "pronunciation", pron, "bookId", book(c).get("book_id"), "unitId", sectionOf.get(id(c)).get("section_id"),
                    "score", score, "star", stars(score), "collected", false, "type", w.has("type") ? w.get("type") : 0));
        }
        return data(list);
    }

    private JsonObject speaking(JsonObject c, Req r) {
        JsonObject book = book(c), section = sectionOf.get(id(c));
        JsonArray list = new JsonArray();
        for (Item i : items(c)) {
            list.add(obj("id", i.qid, "count", 0, "grade", b.gradeName(book.get("grade").getAsInt()), "edition", book.get("edition_name"),
                    "stem", i.src.get("stem"), "translate", i.src.get("translate"), "check", false, "question_unique_id", i.uid,
                    "unit_name", unitOf.get(section.get("section_id").getAsInt()), "img_path", "", "isrecommended", false,
                    "max_time", i.src.get("max_time"), "mp3_path", audio(r, "s-" + i.qid), "q_type", 1, "class_name", section.get("title")));
        }
        return data(list);
    }

    private void keep(Req r, String kind, String ext, Req.Part part, JsonObject entry) {
        String path = "/static/" + kind + "/" + (uploads.size() + 1) + ext;
        b.storeFile(path, part);
        entry.addProperty("owner", b.owner(r));
        entry.addProperty("file", r.base + path);
        uploads.add(entry);
    }

    // ---------------------------------------------------------------- video

    private JsonObject video(String id) throws Fail {
        JsonObject v = videos.get(id.trim());
        if (v == null) throw new Fail(NOT_FOUND, "视频不存在");
        return v;
    }

    /** The book whose chapter shows the video, else the first. */
    private JsonObject bookOfVideo(JsonObject v) {
        for (JsonObject c : contents.values()) {
            if (v.get("id").getAsString().equals(str(c, "video_id"))) return book(c);
        }
        return objects(b.data.getAsJsonArray("course_books")).get(0);
    }

    private static String videoUrl(Req r, JsonObject v, String quality) {
        return r.base + "/static/video/" + v.get("id").getAsInt() + "-" + quality + ".mp4";
    }

    private JsonObject explainVideo(JsonObject v, Req r) {
        return obj("video_cover", "", "hd_url", videoUrl(r, v, "hd"), "is_vip", v.get("vip"), "video_size", v.get("size"),
                "sd_url", videoUrl(r, v, "sd"), "video_id", v.get("id"));
    }

    /** A VIP video is refused to others, like a VIP-locked composition. */
    private JsonObject videoData(Req r) throws Fail {
        JsonObject v = video(r.need("parameter")), book = bookOfVideo(v);
        if (bool(v, "vip") && !isVip(b.user(r))) throw new Fail(NOTICE, "开通VIP会员，解锁全部课程视频");
        int length = v.get("length").getAsInt();
        return data(obj("id", v.get("id"), "title", v.get("title"), "grade", book.get("grade"), "term", book.get("term"),
                "edition", book.get("edition"), "subject", book.get("subject"), "image", "", "url", videoUrl(r, v, "hd"),
                "sd_url", videoUrl(r, v, "sd"), "time", String.format("%02d:%02d", length / 60, length % 60),
                "expire_time", System.currentTimeMillis() / 1000 + 7200, "size", v.get("size"), "sd_size", v.get("sd_size")));
    }

    /** Others than VIPs get a trial length on a VIP video; the in-video questions come from the question bank. */
    private JsonObject teacherVideo(Req r) throws Fail {
        JsonObject v = video(r.need("video_id")), book = bookOfVideo(v);
        boolean trial = bool(v, "vip") && !isVip(b.user(r));
        JsonObject info = obj("id", v.get("id"), "qid", v.get("id"), "video_name", v.get("title"), "video_sd_url", videoUrl(r, v, "sd"),
                "video_hd_url", videoUrl(r, v, "hd"), "experience_length", trial ? 60 : null,
                "experience_toast", trial ? "试看1分钟，开通VIP会员观看完整视频" : null, "length", v.get("length"),
                "size", v.get("size"));
        JsonArray points = new JsonArray();
        for (JsonObject point : objects(v.getAsJsonArray("questions"))) {
            JsonArray list = new JsonArray();
            for (JsonElement qid : point.getAsJsonArray("ids")) {
                list.add(question(questions.get(qid.getAsString()), qid.getAsLong(), book, r, true));
            }
            points.add(obj("start_time", point.get("start"), "end_time", point.get("end"), "countdown", point.get("countdown"),
                    "question_list", list));
        }
        return data(obj("video_info", info, "video_question_info", points, "video_dot_zip_info", dotZip(v, r)));
    }

    /** A video's dot package: a zip of video_dot_<id>/config.json holding its "dot" questions, served under /static/video_dot/. */
    private JsonObject dotZip(JsonObject v, Req r) {
        if (!v.has("dot")) return null;
        String name = "video_dot_" + v.get("id").getAsInt(), path = "/static/video_dot/" + name + ".zip";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/config.json"));
            zip.write(v.get("dot").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.storeFile(path, new Req.Part(name + ".zip", "application/zip", bytes.toByteArray()));
        return obj("url", r.base + path, "name", name + ".zip");
    }

    // ---------------------------------------------------------------- dictation and literacy

    private JsonArray dictationWords(String owner, JsonObject c, int sub, Req r) {
        Map<Long, JsonObject> kept = kept(owner, c);
        JsonArray list = new JsonArray();
        for (Item i : items(c)) {
            if (i.sub != sub) continue;
            String text = str(i.src, "word");
            JsonArray svgs = new JsonArray(), counts = new JsonArray();
            for (int k = 0; k < text.length(); k++) {
                JsonObject detail = characterDetail(characters.get(String.valueOf(text.charAt(k))), r);
                svgs.add(obj("stroke", detail.get("stroke"), "is_old", false, "gif_picture", "", "middle_data", detail.get("new_median_data"),
                        "stroke_data", detail.get("stroke_data")));
                counts.add(detail.get("stroke_count"));
            }
            list.add(obj("id", i.qid, "question_unique_id", i.uid, "word", text, "pinyin", i.src.get("pinyin"), "stroke_num", counts.toString(),
                    "url", audio(r, "dict-" + i.qid), "type", sub, "score", keptScore(kept, i, -1), "collected", false, "svg_data", svgs));
        }
        return list;
    }

    private JsonObject literacy(JsonObject c, Req r) {
        Map<Long, JsonObject> kept = kept(b.owner(r), c);
        JsonObject d = obj("write", new JsonArray(), "read", new JsonArray(), "title", sectionOf.get(id(c)).get("title"));
        for (Item i : items(c)) {
            int score = keptScore(kept, i, 0);
            d.getAsJsonArray(i.sub == 1 ? "write" : "read").add(obj("question_unique_id", i.uid, "word_id", i.qid, "word", i.src.get("word"),
                    "isMastered", score == 100, "score", score));
        }
        return data(d);
    }

    /** The content's characters with the owner's scores (-1: not learnt yet), and the book's characters, this content's lit. */
    private JsonObject literacyContents(String owner, JsonObject c) {
        Map<Long, JsonObject> kept = kept(owner, c);
        List<Item> items = items(c);
        JsonArray list = new JsonArray();
        int done = 0;
        for (Item i : items) {
            int score = keptScore(kept, i, -1);
            if (score > 0) done++;
            list.add(obj("question_unique_id", i.uid, "word", i.src.get("word"), "score", score, "word_id", i.qid));
        }
        JsonArray bookWords = new JsonArray();
        for (JsonObject other : contents.values()) {
            if (type(other) != 10 || book(other) != book(c)) continue;
            for (Item i : items(other)) bookWords.add(obj("word", i.src.get("word"), "high_light", other == c));
        }
        return data(obj("title", "本课要认识" + items.size() + "个字", "btn_text", done == 0 ? "开始学习" : done < items.size() ? "继续学习" : "再学一遍",
                "finish_num", done, "total_num", items.size(), "word_list", list,
                "course_word_info", obj("course_info", book(c).get("title"), "section_word_list", bookWords)));
    }

    /** Stroke outlines are drawn around each stroke's median line, in the app's 1024 box. */
    private JsonObject characterDetail(JsonObject ch, Req r) {
        int id = ch.get("id").getAsInt();
        JsonArray outlines = new JsonArray(), medians = new JsonArray(), medianPaths = new JsonArray();
        JsonArray audios = new JsonArray(), pictures = new JsonArray();
        List<String> names = new ArrayList<>();
        JsonArray strokes = ch.getAsJsonArray("strokes");
        for (int k = 0; k < strokes.size(); k++) {
            String name = strokes.get(k).getAsJsonArray().get(0).getAsString();
            JsonArray points = strokes.get(k).getAsJsonArray().get(1).getAsJsonArray();
            names.add(name);
            outlines.add(outline(points, 42));
            medians.add(points);
            medianPaths.add(path(points));
            audios.add(obj("audio", audio(r, "stroke-" + id + "-" + k), "name", name));
            pictures.add(obj("name", name, "picture_url", ""));
        }
        JsonObject meaning = obj("pinyin", ch.get("pinyin"), "word", ch.get("word"),
                "data", GSON.toJsonTree(new JsonObject[]{obj("meaning", ch.get("meaning"), "words", ch.get("words"))}));
        return obj("id", id, "word", ch.get("word"), "pinyin", ch.get("pinyin"), "radical", ch.get("radical"), "structure", ch.get("structure"),
                "stroke_count", strokes.size(), "stroke", String.join(",", names), "stroke_data", outlines.toString(),
                "median_data", medians.toString(), "new_median_data", medianPaths.toString(), "stroke_audios", audios.toString(),
                "word_meaning", "[" + meaning + "]", "audio_url", audio(r, "char-" + id), "stroke_gif", "", "lianzi_video", "",
                "lianzi_picture", "", "is_old", false, "stroke_picture", pictures, "is_complete", false);
    }

    private static String path(JsonArray points) {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < points.size(); k++) {
            JsonArray p = points.get(k).getAsJsonArray();
            s.append(k == 0 ? "M " : " L ").append(p.get(0).getAsLong()).append(' ').append(p.get(1).getAsLong());
        }
        return s.toString();
    }

    /** A closed band of this half width around the polyline: out along the left side, back along the right. */
    static String outline(JsonArray points, double half) {
        int n = points.size();
        double[][] p = GSON.fromJson(points, double[][].class);
        JsonArray band = new JsonArray();
        for (int j = 0; j < 2 * n; j++) {
            int k = j < n ? j : 2 * n - 1 - j, side = j < n ? 1 : -1;
            double[] a = p[Math.max(0, k - 1)], c = p[Math.min(n - 1, k + 1)];
            double dx = c[0] - a[0], dy = c[1] - a[1], len = Math.max(1e-6, Math.hypot(dx, dy));
            band.add(GSON.toJsonTree(new long[]{Math.round(p[k][0] - side * dy / len * half), Math.round(p[k][1] + side * dx / len * half)}));
        }
        return path(band) + " Z";
    }

    /** A short sine tone as 16-bit mono WAV, its pitch taken from the name; it stands in for recorded audio. */
    static byte[] tone(String path) {
        int rate = 8000, n = rate * 4 / 10;
        double hz = 330 + Math.floorMod(path.hashCode(), 440);
        ByteBuffer buf = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) buf.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return buf.array();
    }
}
