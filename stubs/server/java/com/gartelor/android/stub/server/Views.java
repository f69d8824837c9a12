/* Stands in for the app's server: builds the answers' records (the app's entity shapes) from the stored ones. */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class Views {
    private Views() { }

    /** Profile fields a seeker must fill (FillInfoFirstStep / SeekerMyInfo) to count as attested. */
    static final String[] ATTEST_FIELDS = {"name", "sex", "birthday", "idCard", "education", "schoolId", "major",
            "nativePlace", "email", "addressCodeName", "address"};
    /** Certificate / tag categories by type, as the app names them. */
    static final String[] TAG_TYPES = {"", "学历证书", "资格证书", "技能证书", "企业证书", "荣誉证书", "工作经验"};

    static String str(JsonObject o, String f) { return StubServer.str(o, f); }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    static int num(JsonObject o, String f) {
        try { return (int) Double.parseDouble(str(o, f)); } catch (Exception e) { return 0; }
    }

    /** Records of the table whose field equals value, in stored order. */
    static List<JsonObject> where(Db db, String table, String field, String value) {
        return filter(db.table(table), o -> value != null && value.equals(str(o, field)));
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    /** Newest first by the field (a "yyyy-MM-dd HH:mm:ss" text), then by id. */
    static List<JsonObject> newest(List<JsonObject> list, String field) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, field)))
                .thenComparing(o -> num(o, "id")).reversed());
        return out;
    }

    /** The label of a code in a dictionary table of {key, value}, or null. */
    static String label(Db db, String dict, String key) {
        JsonObject o = db.find(dict, "key", key);
        return o == null ? null : str(o, "value");
    }

    /** A list of codes as KeyValuePair objects of the dictionary (unknown codes dropped). */
    static JsonArray pairs(Db db, String dict, JsonElement codes) {
        JsonArray out = new JsonArray();
        if (codes == null || !codes.isJsonArray()) return out;
        for (JsonElement c : codes.getAsJsonArray()) {
            JsonObject o = c.isJsonNull() ? null : db.find(dict, "key", c.getAsString());
            if (o != null) out.add(o.deepCopy());
        }
        return out;
    }

    /** Copies every non-null field of the body into the record (a partial update). */
    static void merge(JsonObject rec, JsonObject body, String... skip) {
        outer:
        for (String k : body.keySet()) {
            for (String s : skip) if (s.equals(k)) continue outer;
            if (!body.get(k).isJsonNull()) rec.add(k, body.get(k).deepCopy());
        }
    }

    static boolean collected(Db db, JsonObject viewer, int type, String relationId) {
        if (viewer == null) return false;
        for (JsonObject c : where(db, "collections", "userId", str(viewer, "id")))
            if (num(c, "type") == type && String.valueOf(relationId).equals(str(c, "relationId"))) return true;
        return false;
    }

    static boolean attested(JsonObject seeker) {
        for (String f : ATTEST_FIELDS) if (empty(str(seeker, f))) return false;
        return true;
    }

    static JsonObject company(Db db, JsonObject c) {
        if (c == null) return null;
        JsonObject o = c.deepCopy();
        JsonArray tags = new JsonArray();
        if (!empty(str(c, "typeDesc"))) for (String t : str(c, "typeDesc").split(",")) tags.add(t);
        if (!empty(str(c, "staffNumText"))) tags.add(str(c, "staffNumText"));
        o.add("tagNames", tags);
        if (!o.has("files")) o.add("files", new JsonArray());
        return o;
    }

    static JsonObject position(Db db, JsonObject p, JsonObject viewer) {
        JsonObject o = p.deepCopy();
        String id = str(p, "id");
        o.addProperty("educationValue", label(db, "educationList", str(p, "education")));
        o.add("skillLabel", pairs(db, "skillLabels", p.get("skillLabel")));
        o.add("welfares", pairs(db, "welfares", p.get("welfares")));
        o.add("companyInfo", company(db, db.find("companies", "id", str(p, "companyId"))));
        List<JsonObject> sent = where(db, "deliveries", "positionId", id);
        o.addProperty("approvalNum", String.valueOf(sent.size()));
        o.addProperty("isSend", viewer != null && !filter(sent, d -> str(viewer, "id").equals(str(d, "personnelId"))).isEmpty());
        o.addProperty("isCollection", collected(db, viewer, 3, id));
        return o;
    }

    static JsonArray positions(Db db, List<JsonObject> list, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(position(db, p, viewer));
        return a;
    }

    /** A certificate as CertificatesInfo. */
    static JsonObject certificate(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "type", "fileName", "fileSize", "filePath"}) o.addProperty(f, str(c, f));
        o.add("pathList", c.has("pathList") ? c.get("pathList").deepCopy() : new JsonArray());
        return o;
    }

    /** The user's certificates as PersonnelTagDTO; isShow from the seeker's shownTags. */
    static JsonArray tags(Db db, String userId, boolean onlyShown) {
        JsonObject seeker = db.find("seekers", "userId", userId);
        JsonElement shown = seeker == null ? null : seeker.get("shownTags");
        JsonArray out = new JsonArray();
        for (JsonObject c : where(db, "certificates", "userId", userId)) {
            boolean isShow = shown != null && shown.isJsonArray() && shown.getAsJsonArray().contains(c.get("id"));
            if (onlyShown && !isShow) continue;
            out.add(tag(str(c, "id"), num(c, "type"), str(c, "fileName"), str(c, "fileName"), true, isShow));
        }
        return out;
    }

    static JsonObject tag(String id, int type, String name, String descr, boolean lit, boolean show) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("type", type);
        t.addProperty("name", name);
        t.addProperty("descr", descr);
        t.addProperty("isLit", lit);
        t.addProperty("isShow", show);
        return t;
    }

    /** MedalWrapperInfo: one medal per certificate category the user holds, counted. */
    static JsonObject medals(Db db, String userId) {
        int[] counts = new int[TAG_TYPES.length];
        int total = 0;
        for (JsonObject c : where(db, "certificates", "userId", userId)) {
            int t = num(c, "type");
            if (t > 0 && t < counts.length) { counts[t]++; total++; }
        }
        JsonArray list = new JsonArray();
        for (int t = 1; t < counts.length; t++) {
            if (counts[t] == 0) continue;
            JsonObject m = new JsonObject();
            m.addProperty("medalName", TAG_TYPES[t]);
            m.addProperty("count", counts[t]);
            list.add(m);
        }
        JsonObject seeker = db.find("seekers", "userId", userId);
        JsonObject w = new JsonObject();
        w.addProperty("medalCount", total);
        w.add("medalList", list);
        w.addProperty("isShowMedal", seeker == null || !"false".equals(str(seeker, "isShowMedal")));
        return w;
    }

    private static JsonArray own(Db db, String table, String userId, String... fields) {
        JsonArray a = new JsonArray();
        for (JsonObject r : where(db, table, "userId", userId)) {
            JsonObject o = new JsonObject();
            for (String f : fields) o.addProperty(f, str(r, f));
            a.add(o);
        }
        return a;
    }

    /** A seeker's or teacher's profile record as PersonDetailInfo, seen by viewer (may be null). */
    static JsonObject person(Db db, JsonObject rec, JsonObject viewer) {
        JsonObject o = rec.deepCopy();
        String userId = str(rec, "userId");
        o.remove("shownTags");
        o.addProperty("educationValue", label(db, "educationList", str(rec, "education")));
        JsonObject school = db.find("schools", "id", str(rec, "schoolId"));
        if (school != null) o.addProperty("graduationSchool", str(school, "name"));
        boolean isSeeker = db.find("seekers", "userId", userId) == rec;
        JsonObject approval = db.find("approvals", "userId", userId);
        o.addProperty("isAttestation", isSeeker ? attested(rec) : approval != null && num(approval, "status") == 1);
        if (rec.has("wantJob") && rec.get("wantJob").isJsonObject()) {
            JsonObject w = rec.getAsJsonObject("wantJob").deepCopy();
            w.addProperty("userId", userId);
            w.addProperty("statusValue", label(db, "jobStatusList", str(w, "status")));
            o.add("wantJob", w);
        }
        o.add("workExps", own(db, "experiences", userId, "id", "companyName", "startTime", "endTime", "positionName"));
        o.add("educExps", own(db, "educations", userId, "id", "schoolName", "startTime", "endTime", "majorCourses"));
        JsonArray certs = new JsonArray();
        for (JsonObject c : where(db, "certificates", "userId", userId)) certs.add(certificate(c));
        o.add("certificates", certs);
        o.add("tags", tags(db, userId, true));
        JsonObject medals = medals(db, userId);
        o.add("medalList", medals);
        o.add("isShowMedal", medals.get("isShowMedal"));
        JsonObject video = db.find("combatVideos", "id", str(rec, "combatVideo"));
        o.add("combatVideoInfo", video == null ? null : video.deepCopy());
        o.addProperty("combatVideoPath", video == null ? null : str(video, "path"));
        JsonObject file = db.find("resumeFiles", "userId", userId);
        if (file != null) {
            JsonObject f = new JsonObject();
            f.addProperty("path", str(file, "filePath"));
            f.addProperty("fileSize", str(file, "fileSize"));
            f.addProperty("userId", userId);
            f.addProperty("remark", str(file, "fileName"));
            o.add("resumeFile", f);
        }
        o.addProperty("isResumeFile", file != null);
        o.addProperty("isCollection", collected(db, viewer, 5, userId));
        return o;
    }

    /** The page of records, each shown through view. */
    static JsonObject page(Req r, List<JsonObject> all, java.util.function.Function<JsonObject, JsonObject> view) {
        JsonObject page = r.page(all);
        JsonArray list = new JsonArray();
        for (JsonElement e : page.getAsJsonArray("list")) list.add(view.apply(e.getAsJsonObject()));
        page.add("list", list);
        return page;
    }

    static JsonArray persons(Db db, List<JsonObject> list, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(person(db, p, viewer));
        return a;
    }
}
