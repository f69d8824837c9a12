/* Stands in for the app's server: account endpoints (login, register, codes, upload, approval, feedback) and profiles. */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.gartelor.android.stub.server.Views.empty;
import static com.gartelor.android.stub.server.Views.str;

final class AccountRoutes {
    private static final List<String> ROLES = Arrays.asList("personnel", "teacher", "company");
    private static final String[] USER_TABLES = {"seekers", "teachers", "companies", "approvals", "collections",
            "educations", "experiences", "certificates", "combatVideos", "resumeFiles", "feedbacks"};

    static void register(StubServer s) {
        Db db = s.db;
        JsonElement agreements = db.get("agreements");

        s.route("POST", "api/sms/code", r -> {
            String phone = r.param("phone");
            if (empty(phone)) throw new ApiError(400, "请输入手机号");
            s.sendSms(phone);
            return "验证码已发送";
        });
        s.route("POST", "api/login", r -> {
            JsonObject u = db.find("users", "phone", r.param("phone"));
            if ("code".equals(r.param("loginType"))) {
                s.checkSms(r.param("phone"), r.param("smsCode"));
                if (u == null) throw new ApiError(400, "该手机号未注册");
            } else if ("password".equals(r.param("loginType"))) {
                if (u == null || !str(u, "password").equals(r.param("password"))) throw new ApiError(400, "手机号或密码错误");
            } else throw new ApiError(400, "登录方式错误");
            return login(db, u);
        });
        s.route("POST", "api/register", r -> {
            String phone = r.param("phone"), password = r.param("password"), role = r.param("identity");
            if (!ROLES.contains(role)) throw new ApiError(400, "请选择身份");
            if (empty(phone) || empty(password)) throw new ApiError(400, "请输入手机号和密码");
            s.checkSms(phone, r.param("smsCode"));
            if (db.find("users", "phone", phone) != null) throw new ApiError(400, "该手机号已注册");
            JsonObject u = new JsonObject();
            u.addProperty("id", db.nextId());
            u.addProperty("phone", phone);
            u.addProperty("password", password);
            u.addProperty("role", role);
            db.table("users").add(u);
            JsonObject profile = new JsonObject();
            profile.addProperty("userId", str(u, "id"));
            profile.addProperty("telPhone", phone);
            profile.addProperty("createdAt", StubServer.now());
            if ("company".equals(role)) {
                profile.addProperty("id", db.nextId());
                u.addProperty("companyId", str(profile, "id"));
            }
            db.table(table(role)).add(profile);
            return login(db, u);
        });
        s.route("POST", "api/password/reset", r -> {
            String pwd = r.param("newPassword"), phone = r.param("loginPhone");
            if (empty(pwd) || !pwd.equals(r.param("confirmPassword"))) throw new ApiError(400, "两次输入的密码不一致");
            s.checkSms(phone, r.param("smsCode"));
            JsonObject u = db.find("users", "phone", phone);
            if (u == null) throw new ApiError(400, "该手机号未注册");
            u.addProperty("password", pwd);
            return true;
        });
        s.route("GET", "api/logout", r -> {
            JsonObject u = r.optUser();
            if (u != null) u.remove("token");
            return true;
        });
        s.route("PUT", "api/account/cancel", r -> {
            JsonObject u = r.user();
            String id = str(u, "id");
            JsonObject company = db.find("companies", "userId", id);
            if (company != null) {
                for (JsonObject p : Views.where(db, "positions", "companyId", str(company, "id")))
                    db.table("deliveries").removeIf(d -> str(p, "id").equals(str(d, "positionId")));
                db.table("positions").removeIf(p -> str(company, "id").equals(str(p, "companyId")));
            }
            for (String t : USER_TABLES) db.table(t).removeIf(o -> id.equals(str(o, "userId")));
            db.table("deliveries").removeIf(d -> id.equals(str(d, "personnelId")));
            db.table("users").remove(u);
            return true;
        });
        s.route("GET", "api/system/config", r -> db.get("systemConfig"));
        s.route("GET", "api/system/agreement", r -> {
            JsonElement text = agreements == null ? null : agreements.getAsJsonObject().get(String.valueOf(r.param("type")));
            if (text == null) throw new ApiError(404, "协议不存在");
            return text;
        });
        s.route("POST", "api/upload", r -> {
            if (r.files().isEmpty()) throw new ApiError(400, "请选择文件");
            String field = r.files().containsKey("file") ? "file" : r.files().keySet().iterator().next();
            JsonObject body = new JsonObject();
            body.addProperty("code", 200);
            body.addProperty("msg", "success");
            body.addProperty("success", true);
            body.addProperty("data", s.storeFile(r.fileNames().get(field), r.files().get(field)));
            return new StubServer.Raw(body);
        });
        s.route("GET", "api/approval", r -> {
            JsonObject a = db.find("approvals", "userId", str(r.user(), "id"));
            return a == null ? null : a.deepCopy();
        });
        s.route("POST", "api/approval", r -> {
            JsonObject u = r.user();
            List<String> need = "company".equals(str(u, "role"))
                    ? Arrays.asList("id_card_front", "id_card_back", "business_license")
                    : "teacher".equals(str(u, "role")) ? Arrays.asList("school_unit_certificate", "teacher_qualification_certificate",
                    "teacher_work_card", "id_card_front", "id_card_back") : null;
            if (need == null) throw new ApiError(403, "您的身份无需认证");
            if (!r.json().isJsonArray()) throw new ApiError(400, "请上传证件");
            JsonArray items = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (empty(str(item, "itemKey")) || empty(str(item, "path"))) throw new ApiError(400, "请上传证件");
                items.add(item.deepCopy());
            }
            for (String key : need)
                if (Views.filter(asList(items), i -> key.equals(str(i, "itemKey"))).isEmpty()) throw new ApiError(400, "请上传全部证件");
            JsonObject a = db.find("approvals", "userId", str(u, "id"));
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", db.nextId());
                a.addProperty("userId", str(u, "id"));
                db.table("approvals").add(a);
            }
            a.add("items", items);
            a.addProperty("status", 0);
            a.addProperty("createdAt", StubServer.now());
            a.add("approvalTime", null);
            a.add("rejectRemark", null);
            return true;
        });
        s.route("POST", "api/feedback", r -> {
            JsonObject b = r.body().deepCopy();
            if (empty(str(b, "content"))) throw new ApiError(400, "请输入内容");
            b.addProperty("id", db.nextId());
            b.addProperty("userId", str(r.user(), "id"));
            b.addProperty("createdAt", StubServer.now());
            db.table("feedbacks").add(b);
            return true;
        });

        // profiles
        profile(s, "seeker", "personnel", "seekers", "avatar");
        profile(s, "teacher", "teacher", "teachers", "avatar");
        profile(s, "company", "company", "companies", "logo");
        s.route("GET", "api/teacher/detail/", r -> {
            JsonObject t = db.find("teachers", "userId", r.tail());
            if (t == null) throw new ApiError(404, "讲师不存在");
            return Views.person(db, t, r.optUser());
        });
        s.route("GET", "api/company/detail/", r -> {
            JsonObject c = db.find("companies", "id", r.tail());
            if (c == null) throw new ApiError(404, "企业不存在");
            return Views.company(db, c);
        });
        // three companies per call, the next three on the following call
        int[] round = {0};
        s.route("GET", "api/companies", r -> {
            List<JsonObject> all = Views.filter(db.table("companies"), c -> !empty(str(c, "name")));
            JsonArray out = new JsonArray();
            int n = Math.min(3, all.size()), start = all.isEmpty() ? 0 : (round[0]++ * n) % all.size();
            for (int i = 0; i < n; i++) out.add(Views.company(db, all.get((start + i) % all.size())));
            return out;
        });
    }

    /** my / modify / avatar for one role's profile table. */
    private static void profile(StubServer s, String path, String role, String table, String avatarField) {
        Db db = s.db;
        s.route("GET", "api/" + path + "/my", r -> {
            JsonObject p = own(r, db, role, table);
            return "companies".equals(table) ? Views.company(db, p) : Views.person(db, p, r.user());
        });
        s.route("PUT", "api/" + path + "/modify", r -> {
            JsonObject p = own(r, db, role, table);
            JsonObject b = r.body();
            Views.merge(p, b, "id", "userId", "wantJob", "shownTags", "combatVideo", avatarField);
            if (b.has("wantJob") && b.get("wantJob").isJsonObject()) {
                if (!p.has("wantJob") || !p.get("wantJob").isJsonObject()) p.add("wantJob", new JsonObject());
                Views.merge(p.getAsJsonObject("wantJob"), b.getAsJsonObject("wantJob"));
            }
            p.addProperty("activeAt", StubServer.now());
            return true;
        });
        s.route("PUT", "api/" + path + "/avatar", r -> {
            JsonObject p = own(r, db, role, table);
            if (empty(r.param("path"))) throw new ApiError(400, "请上传头像");
            p.addProperty(avatarField, r.param("path"));
            return true;
        });
    }

    /** The logged-in user's profile record of the role; 403 for another role. */
    static JsonObject own(Req r, Db db, String role, String table) {
        JsonObject u = r.user();
        if (!role.equals(str(u, "role"))) throw new ApiError(403, "您的身份无法进行此操作");
        JsonObject p = db.find(table, "userId", str(u, "id"));
        if (p == null) throw new ApiError(404, "资料不存在");
        return p;
    }

    static String table(String role) {
        return "personnel".equals(role) ? "seekers" : "teacher".equals(role) ? "teachers" : "companies";
    }

    private static List<JsonObject> asList(JsonArray a) {
        List<JsonObject> l = new java.util.ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    /** A fresh token for the user; answers UserInfo. */
    private static JsonObject login(Db db, JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject p = db.find(table(str(u, "role")), "userId", str(u, "id"));
        if (p != null) p.addProperty("activeAt", StubServer.now());
        JsonObject info = new JsonObject();
        info.addProperty("userToken", str(u, "token"));
        info.addProperty("userId", str(u, "id"));
        info.addProperty("userRole", str(u, "role"));
        info.addProperty("companyId", str(u, "companyId"));
        info.addProperty("loginPhone", str(u, "phone"));
        return info;
    }
}
