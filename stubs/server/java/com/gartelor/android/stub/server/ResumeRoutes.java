/* Stands in for the app's server: resumes (want job, experiences, certificates, tags, medals, combat videos). */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static com.gartelor.android.stub.server.Views.empty;
import static com.gartelor.android.stub.server.Views.str;

final class ResumeRoutes {
    static void register(StubServer s) {
        Db db = s.db;
        s.route("GET", "api/resume/my", r -> Views.person(db, seeker(r, db), r.user()));
        s.route("GET", "api/resume/detail/", r -> Views.person(db, ContentRoutes.found(db.find("seekers", "userId", r.tail()), "简历不存在"), r.optUser()));
        s.route("POST", "api/resume/list", r -> {
            List<JsonObject> all = Views.filter(db.table("seekers"), p -> !empty(str(p, "name")));
            return Views.page(r, Views.newest(all, r.intParam("sortType", 1) == 2 ? "activeAt" : "createdAt"),
                    p -> Views.person(db, p, r.optUser()));
        });
        s.route("POST", "api/resume/search", r -> {
            String q = r.param("searchName") == null ? "" : r.param("searchName").trim();
            List<JsonObject> all = Views.filter(db.table("seekers"), p -> !empty(str(p, "name")) && (
                    str(p, "name").contains(q) || String.valueOf(str(p, "major")).contains(q)
                            || (p.has("wantJob") && String.valueOf(str(p.getAsJsonObject("wantJob"), "wantJob")).contains(q))));
            return Views.page(r, Views.newest(all, "activeAt"), p -> Views.person(db, p, r.optUser()));
        });
        s.route("POST", "api/resume/want-job", r -> {
            JsonObject p = seeker(r, db);
            if (empty(r.param("wantJob"))) throw new ApiError(400, "请输入期望职位");
            if (!p.has("wantJob") || !p.get("wantJob").isJsonObject()) {
                JsonObject w = new JsonObject();
                w.addProperty("id", db.nextId());
                p.add("wantJob", w);
            }
            Views.merge(p.getAsJsonObject("wantJob"), r.body(), "id", "userId");
            return true;
        });
        s.route("POST", "api/resume/education", r -> experiences(r, db, "educations", "educationList", "schoolName"));
        s.route("POST", "api/resume/experience", r -> experiences(r, db, "experiences", "experienceList", "companyName"));
        s.route("GET", "api/resume/certificates", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : Views.where(db, "certificates", "userId", str(seeker(r, db), "userId"))) a.add(Views.certificate(c));
            return a;
        });
        s.route("POST", "api/resume/certificates/save", r -> {
            String userId = str(seeker(r, db), "userId");
            JsonObject b = r.body();
            JsonObject node = null, parent = null;
            for (JsonObject top : db.table("certInfos")) {
                if ("company_certificate".equals(str(b, "firstCode")) && "company_certificate".equals(str(top, "code"))) { node = top; parent = top; }
                if (top.has("children")) for (JsonElement c : top.getAsJsonArray("children"))
                    if (!empty(str(b, "code")) && str(b, "code").equals(str(c.getAsJsonObject(), "code"))) { node = c.getAsJsonObject(); parent = top; }
            }
            String name = node == parent ? str(b, "userDefinedCodeName") : node == null ? null : str(node, "descr");
            if (node == null || empty(name)) throw new ApiError(400, "请选择证书名称");
            JsonArray paths = new JsonArray();
            if (b.has("certificateList")) for (JsonElement e : b.getAsJsonArray("certificateList"))
                if (!empty(str(e.getAsJsonObject(), "filePath"))) paths.add(str(e.getAsJsonObject(), "filePath"));
            if (paths.size() == 0) throw new ApiError(400, "请上传证书电子件");
            JsonObject c = new JsonObject();
            c.addProperty("id", db.nextId());
            c.addProperty("userId", userId);
            c.addProperty("code", node == parent ? null : str(node, "code"));
            c.addProperty("type", str(parent, "type"));
            c.addProperty("fileName", name);
            c.addProperty("descr", str(parent, "descr"));
            c.addProperty("filePath", paths.get(0).getAsString());
            c.add("pathList", paths);
            c.addProperty("createdAt", StubServer.now());
            db.table("certificates").add(c);
            return true;
        });
        s.route("DELETE", "api/resume/certificates/delete/", r -> {
            JsonObject c = mine(db, "certificates", r.tail(), str(seeker(r, db), "userId"), "证书不存在");
            db.table("certificates").remove(c);
            return true;
        });
        s.route("GET", "api/resume/file", r -> {
            JsonObject f = db.find("resumeFiles", "userId", str(seeker(r, db), "userId"));
            if (f == null) return null;
            JsonObject o = new JsonObject();
            for (String k : new String[]{"fileName", "fileSize", "filePath"}) o.addProperty(k, str(f, k));
            return o;
        });
        s.route("DELETE", "api/resume/file/delete", r -> {
            String userId = str(seeker(r, db), "userId");
            if (!db.table("resumeFiles").removeIf(f -> userId.equals(str(f, "userId")))) throw new ApiError(404, "附件简历不存在");
            return true;
        });
        s.route("POST", "api/resume/combat-video", r -> {
            JsonObject p = seeker(r, db);
            JsonObject v = mine(db, "combatVideos", r.param("id"), str(p, "userId"), "实战视频不存在");
            if (Views.num(v, "auditFlag") != 1) throw new ApiError(400, "实战视频审核通过后才能设为简历视频");
            p.addProperty("combatVideo", str(v, "id"));
            return true;
        });
        s.route("GET", "api/personnel/tags", r -> Views.tags(db, str(seeker(r, db), "userId"), false));
        s.route("GET", "api/personnel/tags/all", r -> {
            String userId = str(seeker(r, db), "userId");
            JsonArray all = new JsonArray();
            List<JsonObject> held = Views.where(db, "certificates", "userId", userId);
            for (JsonObject top : db.table("certInfos")) {
                if (!top.has("children")) continue;
                for (JsonElement e : top.getAsJsonArray("children")) {
                    JsonObject leaf = e.getAsJsonObject();
                    boolean lit = !Views.filter(held, c -> str(leaf, "code").equals(str(c, "code"))).isEmpty();
                    all.add(Views.tag(str(leaf, "code"), Views.num(top, "type"), str(leaf, "descr"), str(leaf, "descr"), lit, false));
                }
            }
            for (JsonObject c : held)
                if (str(c, "code") == null) all.add(Views.tag(str(c, "id"), Views.num(c, "type"), str(c, "fileName"), str(c, "fileName"), true, false));
            return all;
        });
        s.route("POST", "api/personnel/tags/show", r -> {
            JsonObject p = seeker(r, db);
            JsonArray shown = new JsonArray();
            JsonElement ids = r.body().get("certificateIds");
            if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray())
                if (!id.isJsonNull()) shown.add(mine(db, "certificates", id.getAsString(), str(p, "userId"), "证书不存在").get("id"));
            p.add("shownTags", shown);
            return "保存成功";
        });
        s.route("GET", "api/personnel/medals", r -> Views.medals(db, str(seeker(r, db), "userId")));
        s.route("POST", "api/personnel/medals/show", r -> {
            String v = r.param("isShowMedal");
            if (!"true".equals(v) && !"false".equals(v)) throw new ApiError(400, "参数错误");
            seeker(r, db).addProperty("isShowMedal", Boolean.parseBoolean(v));
            return "设置成功";
        });
        s.route("GET", "api/combat-video/list", r -> Views.newest(Views.where(db, "combatVideos", "userId", str(seeker(r, db), "userId")), "createdAt"));
        s.route("POST", "api/combat-video/add", r -> {
            String userId = str(seeker(r, db), "userId");
            if (empty(r.param("path"))) throw new ApiError(400, "请上传视频");
            JsonObject v = new JsonObject();
            v.addProperty("id", db.nextId());
            v.addProperty("userId", userId);
            for (String k : new String[]{"path", "cover", "remark", "chapterId"}) v.addProperty(k, r.param(k));
            v.addProperty("auditFlag", 0);
            v.addProperty("createdAt", StubServer.now());
            db.table("combatVideos").add(v);
            return true;
        });
        s.route("DELETE", "api/combat-video/delete/", r -> {
            JsonObject p = seeker(r, db);
            JsonObject v = mine(db, "combatVideos", r.tail(), str(p, "userId"), "实战视频不存在");
            db.table("combatVideos").remove(v);
            if (r.tail().equals(str(p, "combatVideo"))) p.remove("combatVideo");
            return true;
        });
    }

    /** The logged-in seeker's profile; 403 for other roles. */
    static JsonObject seeker(Req r, Db db) {
        return AccountRoutes.own(r, db, "personnel", "seekers");
    }

    /** The user's record of the table with the id; 404 otherwise. */
    static JsonObject mine(Db db, String table, String id, String userId, String msg) {
        JsonObject o = db.find(table, "id", id);
        if (o == null || !userId.equals(str(o, "userId"))) throw new ApiError(404, msg);
        return o;
    }

    /** Add, edit (an id of one's own) or delete (delIds) education / work experience entries. */
    private static Object experiences(Req r, Db db, String table, String listKey, String required) {
        String userId = str(seeker(r, db), "userId");
        JsonObject b = r.body();
        if (b.has("delIds") && b.get("delIds").isJsonArray()) {
            for (JsonElement id : b.getAsJsonArray("delIds"))
                db.table(table).remove(mine(db, table, id.isJsonNull() ? null : id.getAsString(), userId, "记录不存在"));
            return true;
        }
        if (!b.has(listKey) || !b.get(listKey).isJsonArray()) throw new ApiError(400, "参数错误");
        for (JsonElement e : b.getAsJsonArray(listKey)) {
            JsonObject item = e.getAsJsonObject();
            if (empty(str(item, required))) throw new ApiError(400, "请填写完整信息");
            JsonObject rec;
            if (empty(str(item, "id"))) {
                rec = new JsonObject();
                rec.addProperty("id", db.nextId());
                rec.addProperty("userId", userId);
                db.table(table).add(rec);
            } else rec = mine(db, table, str(item, "id"), userId, "记录不存在");
            Views.merge(rec, item, "id", "userId");
        }
        return true;
    }
}
