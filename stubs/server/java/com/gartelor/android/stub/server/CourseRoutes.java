/* Stands in for the app's server: courses, chapters, study progress, chapter exercises, combat-video pages and teacher courses. */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.gartelor.android.stub.server.StubServer.str;

final class CourseRoutes {
    private static final String[] TYPE_NAMES = {"", "视频课程", "图文课程", "直播课程"};

    static void register(StubServer s) {
        Db db = s.db;
        s.route("GET", "api/course/home", r -> {
            JsonArray cats = new JsonArray();
            for (JsonObject c : db.table("courseCategories")) {
                if ("5".equals(str(c, "categoryId"))) continue;       // expert experience is shown on its own
                JsonArray data = new JsonArray();
                for (JsonObject course : sorted(db.table("courses"))) {
                    if (isPublic(course) && data.size() < 4 && eq(course, "firstCid", str(c, "categoryId"))) data.add(dto(db, course, r.optUser()));
                }
                JsonObject cat = new JsonObject();
                cat.addProperty("categoryId", str(c, "categoryId"));
                cat.addProperty("categoryTitle", str(c, "categoryTitle"));
                cat.add("categoryData", data);
                cats.add(cat);
            }
            JsonArray teachers = new JsonArray();
            for (JsonObject t : db.table("teachers")) if (str(t, "name") != null && teachers.size() < 6) teachers.add(Views.person(db, t, r.optUser()));
            JsonObject o = new JsonObject();
            o.add("courseListWithCategoryBo", cats);
            o.add("teacherVoList", teachers);
            return o;
        });
        s.route("GET", "api/course/page", r -> {
            String title = opt(r, "courseTitle"), from = opt(r, "courseFrom"), fromIn = opt(r, "courseFromIn");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : sorted(db.table("courses"))) {
                if (from != null ? !eq(c, "courseFrom", from) : fromIn != null ? !(("," + fromIn + ",").contains("," + str(c, "courseFrom") + ",")) : !isPublic(c)) continue;
                if (title != null && !String.valueOf(str(c, "courseTitle")).contains(title)) continue;
                if (!match(r, c, "firstCid") || !match(r, c, "secCid") || !match(r, c, "courseType") || !match(r, c, "fromId")) continue;
                out.add(dto(db, c, r.optUser()));
            }
            return r.page(out);
        });
        s.route("GET", "api/course/categories/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : db.table("courseCategories")) if (r.tail().isEmpty() || eq(c, "type", r.tail())) out.add(c);
            return out;
        });
        s.route("GET", "api/course/detail/", r -> dto(db, course(db, r.tail()), r.optUser()));
        s.route("GET", "api/course/chapters/", r -> {
            JsonObject c = course(db, r.tail());
            JsonObject u = r.optUser();
            String uid = u == null ? null : str(u, "id");
            JsonArray tree = new JsonArray();
            for (JsonObject ch : db.table("chapters")) {
                if (!eq(ch, "courseId", r.tail())) continue;
                JsonArray thirds = new JsonArray();
                for (JsonElement e : ch.getAsJsonArray("thirds")) {
                    JsonObject t = e.getAsJsonObject(), third = new JsonObject();
                    for (String f : new String[]{"chapterId", "chapterNo", "chapterTitle"}) third.addProperty(f, str(t, f));
                    third.addProperty("courseId", r.tail());
                    JsonArray videos = new JsonArray();
                    boolean all = true;
                    for (JsonElement v : t.getAsJsonArray("classList")) {
                        JsonObject video = v.getAsJsonObject().deepCopy();
                        boolean done = studied(db, uid, str(video, "classId"));
                        all &= done;
                        video.addProperty("finishFlag", done ? 1 : 0);
                        videos.add(video);
                    }
                    third.addProperty("finishFlag", all ? 1 : 0);
                    third.add("classList", videos);
                    thirds.add(third);
                }
                JsonObject chapter = new JsonObject();
                for (String f : new String[]{"chapterId", "chapterNo", "chapterTitle"}) chapter.addProperty(f, str(ch, f));
                chapter.add("thirds", thirds);
                tree.add(chapter);
            }
            JsonObject o = new JsonObject();
            o.add("courseChapterTree", tree);
            o.addProperty("finishFlag", uid != null && percent(db, c, uid) == 100 ? 1 : 0);
            return o;
        });
        s.route("GET", "api/course/certificates/", r -> {
            JsonArray out = new JsonArray();
            JsonArray certs = course(db, r.tail()).getAsJsonArray("certificates");
            if (certs != null) for (JsonElement e : certs) {
                JsonObject t = new JsonObject();
                t.addProperty("title", e.getAsString());
                out.add(t);
            }
            return out;
        });
        s.route("GET", "api/course/positions/", r -> {
            JsonArray keys = course(db, r.tail()).getAsJsonArray("positionKeywords");
            List<JsonObject> out = new ArrayList<>();
            if (keys != null) for (JsonObject p : db.table("positions")) {
                if ("false".equals(str(p, "isShow"))) continue;
                for (JsonElement k : keys) if (String.valueOf(str(p, "positionName")).contains(k.getAsString())) { out.add(p); break; }
            }
            return Views.page(r, out, p -> Views.position(db, p, r.optUser()));
        });
        s.route("GET", "api/course/share/", r -> bump(course(db, r.tail()), "shareCount", 1) >= 0);
        s.route("GET", "api/course/view/", r -> bump(course(db, r.tail()), "viewCount", 1));
        s.route("GET", "api/course/like/", r -> {
            String uid = str(r.user(), "id");
            JsonObject c = course(db, r.tail());
            if (find2(db.table("courseLikes"), "userId", uid, "courseId", r.tail()) == null) {
                JsonObject like = new JsonObject();
                like.addProperty("userId", uid);
                like.addProperty("courseId", r.tail());
                db.table("courseLikes").add(like);
                bump(c, "likeCount", 1);
            }
            return true;
        });
        s.route("GET", "api/course/unlike/", r -> {
            JsonObject like = find2(db.table("courseLikes"), "userId", str(r.user(), "id"), "courseId", r.tail());
            JsonObject c = course(db, r.tail());
            if (like != null) {
                db.table("courseLikes").remove(like);
                bump(c, "likeCount", -1);
            }
            return true;
        });
        s.route("POST", "api/course/study-record", r -> {
            String uid = str(r.user(), "id"), courseId = r.param("courseId"), classId = r.param("classId");
            if (!classIds(db, course(db, courseId)).contains(classId)) throw new ApiError(400, "课时不存在");
            JsonObject rec = find2(db.table("studyRecords"), "userId", uid, "classId", classId);
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("userId", uid);
                rec.addProperty("courseId", courseId);
                rec.addProperty("classId", classId);
                rec.addProperty("firstAt", StubServer.now());
                db.table("studyRecords").add(rec);
            }
            rec.addProperty("lastAt", StubServer.now());
            return true;
        });
        s.route("GET", "api/course/exercises", r -> {
            String uid = str(r.user(), "id"), chapterId = r.param("chapterId");
            JsonObject third = third(db, chapterId);
            JsonObject ex = "true".equals(r.param("isReExam")) ? null : latestExercise(db, uid, chapterId);
            if (ex == null) {
                ex = new JsonObject();
                ex.addProperty("id", Integer.parseInt(db.nextId()));
                ex.addProperty("userId", uid);
                ex.addProperty("chapterId", chapterId);
                ex.addProperty("courseId", str(third, "courseId"));
                ex.addProperty("state", 1);
                ex.addProperty("createdAt", StubServer.now());
                db.table("exercises").add(ex);
            }
            return exerciseDto(ex, third);
        });
        s.route("PUT", "api/course/exercises", r -> {
            JsonObject ex = find2(db.table("exercises"), "id", r.param("id"), "userId", str(r.user(), "id"));
            if (ex == null) throw new ApiError(404, "练习不存在");
            if (eq(ex, "state", "2")) throw new ApiError(400, "该练习已提交");
            JsonObject answers = new JsonObject();
            JsonArray result = r.body().getAsJsonArray("answerResult");
            if (result != null) for (JsonElement e : result) {
                JsonObject a = e.getAsJsonObject();
                answers.add(str(a, "questionId"), a.has("uuidList") && a.get("uuidList").isJsonArray() ? a.get("uuidList") : new JsonArray());
            }
            JsonObject third = third(db, str(ex, "chapterId"));
            int score = 0, full = 0;
            for (JsonElement q : third.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                full += question.get("score").getAsInt();
                if (correct(question, answers.getAsJsonArray(str(question, "id")))) score += question.get("score").getAsInt();
            }
            ex.add("answers", answers);
            ex.addProperty("state", 2);
            ex.addProperty("score", String.valueOf(score));
            ex.addProperty("fullScore", String.valueOf(full));
            ex.addProperty("createdAt", StubServer.now());
            return exerciseDto(ex, third);
        });
        s.route("GET", "api/course/combat-video/", r -> {
            JsonObject third = third(db, r.tail());
            JsonObject u = r.optUser();
            String uid = u == null ? null : str(u, "id");
            JsonObject mine = null;
            JsonArray recommend = new JsonArray();
            for (JsonObject v : db.table("combatVideos")) {
                if (!eq(v, "chapterId", r.tail())) continue;
                if (uid != null && eq(v, "userId", uid)) mine = v;
                else if (eq(v, "auditFlag", "1")) recommend.add(v);
            }
            JsonObject o = new JsonObject();
            o.addProperty("examRule", str(third, "examRule"));
            o.add("myCombatList", mine);
            o.add("recommendCombatList", recommend);
            return o;
        });
        s.route("GET", "api/course/studying", r -> {
            JsonObject u = r.user();
            String uid = r.param("userId") == null || r.param("userId").isEmpty() ? str(u, "id") : r.param("userId");
            boolean finished = "1".equals(r.param("finishFlag"));
            Set<String> ids = new LinkedHashSet<>();
            List<JsonObject> recs = new ArrayList<>(db.table("studyRecords"));
            recs.sort((a, b) -> String.valueOf(str(b, "lastAt")).compareTo(String.valueOf(str(a, "lastAt"))));
            for (JsonObject rec : recs) if (eq(rec, "userId", uid)) ids.add(str(rec, "courseId"));
            List<JsonObject> out = new ArrayList<>();
            for (String id : ids) {
                JsonObject c = db.find("courses", "courseId", id);
                if (c != null && (percent(db, c, uid) == 100) == finished) out.add(dto(db, c, u, uid));
            }
            return r.page(out);
        });
        s.route("GET", "api/course/finished-exercises", r -> {
            JsonObject u = r.user();
            String uid = str(u, "id");
            Set<String> ids = new LinkedHashSet<>();
            List<JsonObject> exs = new ArrayList<>(db.table("exercises"));
            exs.sort((a, b) -> String.valueOf(str(b, "createdAt")).compareTo(String.valueOf(str(a, "createdAt"))));
            for (JsonObject ex : exs) if (eq(ex, "userId", uid) && eq(ex, "state", "2")) ids.add(str(ex, "courseId"));
            List<JsonObject> out = new ArrayList<>();
            for (String id : ids) {
                JsonObject c = db.find("courses", "courseId", id);
                if (c == null) continue;
                JsonObject o = dto(db, c, u);
                JsonArray classList = new JsonArray();
                for (JsonObject t : thirds(db, id)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("classTitle", str(t, "chapterTitle"));
                    boolean done = false;
                    for (JsonObject ex : exs) done |= eq(ex, "userId", uid) && eq(ex, "state", "2") && eq(ex, "chapterId", str(t, "chapterId"));
                    item.addProperty("isFinish", done);
                    classList.add(item);
                }
                o.add("classList", classList);
                out.add(o);
            }
            return r.page(out);
        });
        s.route("GET", "api/teacher/courses", r -> {
            JsonObject u = r.user();
            String teacherId = opt(r, "teacherId") == null ? str(u, "id") : opt(r, "teacherId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : sorted(db.table("courses"))) {
                if (eq(c, "courseFrom", "3") && eq(c, "fromId", teacherId) && match(r, c, "courseType")) out.add(dto(db, c, u));
            }
            return r.page(out);
        });
        s.route("POST", "api/teacher/course/create", r -> {
            JsonObject u = teacher(r);
            JsonObject c = new JsonObject();
            c.addProperty("courseId", db.nextId());
            c.addProperty("courseFrom", 3);
            c.addProperty("fromId", str(u, "id"));
            c.addProperty("likeCount", 0);
            c.addProperty("viewCount", 0);
            c.addProperty("createdAt", StubServer.now());
            fill(db, c, r.body());
            db.table("courses").add(c);
            return true;
        });
        s.route("PUT", "api/teacher/course/edit", r -> {
            fill(db, owned(db, r, r.param("courseId")), r.body());
            return true;
        });
        s.route("DELETE", "api/teacher/course/delete/", r -> db.table("courses").remove(owned(db, r, r.tail())));
    }

    // ---- helpers shared with TrainingRoutes ----

    static JsonObject course(Db db, String id) {
        JsonObject c = db.find("courses", "courseId", id);
        if (c == null) throw new ApiError(404, "课程不存在");
        return c;
    }

    /** The course as CourseInfoDTO for the viewer (may be null): counts, viewer flags, publisher and the viewer's progress. */
    static JsonObject dto(Db db, JsonObject c, JsonObject viewer) {
        return dto(db, c, viewer, viewer == null ? null : str(viewer, "id"));
    }

    private static JsonObject dto(Db db, JsonObject c, JsonObject viewer, String studentId) {
        JsonObject o = c.deepCopy();
        String id = str(c, "courseId"), uid = viewer == null ? null : str(viewer, "id");
        o.remove("certificates");
        o.remove("positionKeywords");
        o.addProperty("likeCount", String.valueOf(num(c, "likeCount")));
        o.addProperty("viewCount", String.valueOf(num(c, "viewCount")));
        int count = 0;
        boolean mine = false;
        for (JsonObject k : db.table("collections")) {
            if (!eq(k, "relationId", id) || Views.num(k, "type") != 1) continue;
            count++;
            mine |= uid != null && eq(k, "userId", uid);
        }
        o.addProperty("collectionCount", String.valueOf(count));
        o.addProperty("isCollection", mine);
        o.addProperty("isLike", uid != null && find2(db.table("courseLikes"), "userId", uid, "courseId", id) != null);
        if (str(c, "courseTypeName") == null) o.addProperty("courseTypeName", TYPE_NAMES[Math.max(0, Math.min(3, num(c, "courseType")))]);
        String fromId = str(c, "fromId");
        JsonObject from = eq(c, "courseFrom", "3") ? db.find("teachers", "userId", fromId)
                : eq(c, "courseFrom", "2") ? company(db, fromId) : null;
        if (from != null) {
            o.addProperty("fromName", str(from, "name"));
            o.addProperty("fromAvatar", str(from, eq(c, "courseFrom", "3") ? "avatar" : "logo"));
        }
        o.addProperty("studyPercent", studentId == null ? 0 : percent(db, c, studentId));
        return o;
    }

    /** The company record by its id or its user's id, or null. */
    static JsonObject company(Db db, String id) {
        JsonObject c = db.find("companies", "id", id);
        return c != null ? c : db.find("companies", "userId", id);
    }

    /** Share (0-100) of the course's classes the user has a study record for. */
    static int percent(Db db, JsonObject course, String uid) {
        List<String> ids = classIds(db, course);
        int done = 0;
        for (String id : ids) if (studied(db, uid, id)) done++;
        return ids.isEmpty() ? 0 : done * 100 / ids.size();
    }

    static JsonObject find2(List<JsonObject> table, String f1, String v1, String f2, String v2) {
        for (JsonObject o : table) if (eq(o, f1, v1) && eq(o, f2, v2)) return o;
        return null;
    }

    static boolean eq(JsonObject o, String field, String value) {
        String v = str(o, field);
        return v != null && v.equals(value);
    }

    static List<JsonObject> sorted(List<JsonObject> courses) {
        List<JsonObject> out = new ArrayList<>(courses);
        out.sort(java.util.Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "createdAt")))
                .thenComparing(o -> Views.num(o, "courseId")).reversed());
        return out;
    }

    private static boolean isPublic(JsonObject c) {
        return !eq(c, "courseFrom", "2");
    }

    private static String opt(Req r, String name) {
        String v = r.param(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    private static boolean match(Req r, JsonObject c, String field) {
        String v = opt(r, field);
        return v == null || eq(c, field, v);
    }

    private static int num(JsonObject o, String field) {
        try { return Integer.parseInt(str(o, field)); } catch (Exception e) { return 0; }
    }

    private static int bump(JsonObject c, String field, int by) {
        int n = Math.max(0, num(c, field) + by);
        c.addProperty(field, n);
        return n;
    }

    private static List<JsonObject> thirds(Db db, String courseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ch : db.table("chapters")) {
            if (eq(ch, "courseId", courseId)) for (JsonElement t : ch.getAsJsonArray("thirds")) out.add(t.getAsJsonObject());
        }
        return out;
    }

    /** The section (third) with the chapter id, with its course's id added; 404 when none. */
    private static JsonObject third(Db db, String chapterId) {
        for (JsonObject ch : db.table("chapters")) {
            for (JsonElement e : ch.getAsJsonArray("thirds")) {
                JsonObject t = e.getAsJsonObject();
                if (eq(t, "chapterId", chapterId)) {
                    t.addProperty("courseId", str(ch, "courseId"));
                    return t;
                }
            }
        }
        throw new ApiError(404, "章节不存在");
    }

    private static List<String> classIds(Db db, JsonObject c) {
        List<String> ids = new ArrayList<>();
        if (str(c, "classId") != null && !str(c, "classId").isEmpty()) ids.add(str(c, "classId"));
        for (JsonObject t : thirds(db, str(c, "courseId"))) {
            for (JsonElement v : t.getAsJsonArray("classList")) ids.add(str(v.getAsJsonObject(), "classId"));
        }
        return ids;
    }

    private static boolean studied(Db db, String uid, String classId) {
        return uid != null && find2(db.table("studyRecords"), "userId", uid, "classId", classId) != null;
    }

    private static JsonObject latestExercise(Db db, String uid, String chapterId) {
        JsonObject last = null;
        for (JsonObject ex : db.table("exercises")) if (eq(ex, "userId", uid) && eq(ex, "chapterId", chapterId)) last = ex;
        return last;
    }

    private static boolean correct(JsonObject question, JsonArray chosen) {
        Set<String> right = new HashSet<>(), picked = new HashSet<>();
        for (JsonElement a : question.getAsJsonArray("answerItem")) {
            if (a.getAsJsonObject().get("isTrue").getAsBoolean()) right.add(str(a.getAsJsonObject(), "uuid"));
        }
        if (chosen != null) for (JsonElement e : chosen) picked.add(e.getAsString());
        return right.equals(picked);
    }

    /** CourseExercisesInfoDTO; the right answers and the user's choices show only once it is finished. */
    private static JsonObject exerciseDto(JsonObject ex, JsonObject third) {
        boolean done = eq(ex, "state", "2");
        JsonObject answers = done ? ex.getAsJsonObject("answers") : new JsonObject();
        JsonArray questions = new JsonArray();
        int full = 0;
        for (JsonElement q : third.getAsJsonArray("questions")) {
            JsonObject question = q.getAsJsonObject().deepCopy();
            full += question.get("score").getAsInt();
            JsonArray chosen = answers.getAsJsonArray(str(question, "id"));
            if (done) question.addProperty("isTrue", correct(question, chosen));
            for (JsonElement a : question.getAsJsonArray("answerItem")) {
                JsonObject item = a.getAsJsonObject();
                item.addProperty("isChoose", chosen != null && chosen.contains(item.get("uuid")));
                if (!done) item.addProperty("isTrue", false);
            }
            questions.add(question);
        }
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "chapterId", "state", "createdAt", "score"}) o.add(f, ex.get(f));
        o.addProperty("fullScore", String.valueOf(full));
        o.add("question", questions);
        return o;
    }

    private static JsonObject teacher(Req r) {
        JsonObject u = r.user();
        if (!"teacher".equals(str(u, "role"))) throw new ApiError(403, "仅讲师可以管理课程");
        return u;
    }

    private static JsonObject owned(Db db, Req r, String courseId) {
        JsonObject u = teacher(r), c = course(db, courseId);
        if (!eq(c, "courseFrom", "3") || !eq(c, "fromId", str(u, "id"))) throw new ApiError(403, "只能修改自己的课程");
        return c;
    }

    /** Copies the teacher form into the course: type 1 video (gets a class id for progress), 2 image-text, 3 live. */
    private static void fill(Db db, JsonObject c, JsonObject b) {
        if (str(b, "courseTitle") == null || str(b, "courseTitle").trim().isEmpty()) throw new ApiError(400, "请输入课程标题");
        int type = num(b, "courseType");
        if (type < 1 || type > 3) throw new ApiError(400, "课程类型错误");
        c.addProperty("courseType", type);
        for (String f : new String[]{"courseTitle", "courseSubTitle", "imageUrl", "videoUrl", "classContent"}) {
            if (b.has(f)) c.add(f, b.get(f));
        }
        c.addProperty("descr", str(c, "courseSubTitle"));
        if (type == 1 && str(c, "classId") == null) c.addProperty("classId", db.nextId());
    }
}
