/* Stands in for the app's server: positions, deliveries and collections. */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.gartelor.android.stub.server.Views.empty;
import static com.gartelor.android.stub.server.Views.num;
import static com.gartelor.android.stub.server.Views.str;

final class PositionRoutes {
    private static final String[] INT_FIELDS = {"num", "minSalary", "maxSalary", "minExperience", "maxExperience",
            "provinceCode", "cityCode", "areaCode"};

    static void register(StubServer s) {
        Db db = s.db;
        s.route("POST", "api/position/list", r -> {
            JsonObject b = r.body();
            String companyId = r.param("companyId");
            JsonElement demands = b.get("demands");
            List<JsonObject> all = Views.filter(shown(db), p -> (empty(companyId) || companyId.equals(str(p, "companyId")))
                    && (demands == null || !demands.isJsonArray() || demands.getAsJsonArray().size() == 0
                    || anyOf(demands, str(p, "demand")) || anyOf(demands, Views.label(db, "demands", str(p, "demand")))));
            return Views.page(r, Views.newest(all, "createdAt"), p -> Views.position(db, p, r.optUser()));
        });
        s.route("POST", "api/position/search", r -> {
            JsonObject b = r.body();
            String q = r.param("searchName") == null ? "" : r.param("searchName").trim();
            List<JsonObject> all = Views.filter(shown(db), p -> {
                JsonObject c = db.find("companies", "id", str(p, "companyId"));
                return (String.valueOf(str(p, "positionName")).contains(q) || (c != null && String.valueOf(str(c, "name")).contains(q)))
                        && overlaps(p, "minSalary", "maxSalary", r.param("minSalary"), r.param("maxSalary"))
                        && overlaps(p, "minExperience", "maxExperience", r.param("minExperience"), r.param("maxExperience"))
                        && (noFilter(b.get("educations")) || anyOf(b.get("educations"), str(p, "education")))
                        && (noFilter(b.get("welfares")) || shares(b.get("welfares"), p.get("welfares")))
                        && (noFilter(b.get("skillLabel")) || shares(b.get("skillLabel"), p.get("skillLabel")));
            });
            return Views.page(r, Views.newest(all, "createdAt"), p -> Views.position(db, p, r.optUser()));
        });
        s.route("GET", "api/position/detail/", r -> Views.position(db, ContentRoutes.found(db.find("positions", "id", r.tail()), "职位不存在"), r.optUser()));
        s.route("POST", "api/position/save", r -> {
            JsonObject company = company(r, db);
            JsonObject approval = db.find("approvals", "userId", str(company, "userId"));
            if (approval == null || num(approval, "status") != 1) throw new ApiError(403, "您尚未完成企业认证无法发布职位");
            JsonObject b = r.body();
            JsonObject p;
            if (empty(str(b, "id"))) {
                if (empty(str(b, "positionName"))) throw new ApiError(400, "请输入职位名称");
                p = new JsonObject();
                p.addProperty("id", db.nextId());
                p.addProperty("companyId", str(company, "id"));
                p.addProperty("createdAt", StubServer.now());
                p.addProperty("isShow", true);
                db.table("positions").add(p);
            } else p = own(db, company, str(b, "id"));
            Views.merge(p, b, "id", "companyId", "createdAt");
            for (String f : INT_FIELDS) {
                if (!p.has(f)) continue;
                try { p.addProperty(f, (int) Double.parseDouble(str(p, f))); } catch (Exception e) { p.remove(f); }
            }
            return true;
        });
        s.route("DELETE", "api/position/delete/", r -> {
            JsonObject p = own(db, company(r, db), r.tail());
            db.table("positions").remove(p);
            db.table("deliveries").removeIf(d -> r.tail().equals(str(d, "positionId")));
            return true;
        });
        s.route("GET", "api/position/send/", r -> {
            JsonObject u = r.user();
            if (!"personnel".equals(str(u, "role"))) throw new ApiError(403, "您的身份无法投递简历");
            JsonObject seeker = db.find("seekers", "userId", str(u, "id"));
            if (seeker == null || !Views.attested(seeker)) throw new ApiError(403, "您尚未完善个人信息无法投递简历");
            JsonObject p = db.find("positions", "id", r.tail());
            if (p == null || !isShown(p)) throw new ApiError(404, "职位不存在或已关闭");
            for (JsonObject d : Views.where(db, "deliveries", "positionId", r.tail()))
                if (str(u, "id").equals(str(d, "personnelId"))) throw new ApiError(400, "您已投递过该职位");
            JsonObject d = new JsonObject();
            d.addProperty("id", db.nextId());
            d.addProperty("positionId", r.tail());
            d.addProperty("personnelId", str(u, "id"));
            d.addProperty("createdAt", StubServer.now());
            db.table("deliveries").add(d);
            return true;
        });
        s.route("GET", "api/position/sent", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : Views.newest(Views.where(db, "deliveries", "personnelId", str(r.user(), "id")), "createdAt")) {
                JsonObject p = db.find("positions", "id", str(d, "positionId"));
                if (p != null) list.add(p);
            }
            return Views.page(r, list, p -> Views.position(db, p, r.user()));
        });
        s.route("GET", "api/company/positions", r -> Views.page(r,
                Views.newest(Views.where(db, "positions", "companyId", str(company(r, db), "id")), "createdAt"),
                p -> Views.position(db, p, r.user())));
        s.route("GET", "api/position/deliveries/", r -> {
            own(db, company(r, db), r.tail());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject d : Views.newest(Views.where(db, "deliveries", "positionId", r.tail()), "createdAt")) {
                JsonObject p = db.find("seekers", "userId", str(d, "personnelId"));
                if (p != null) list.add(p);
            }
            return Views.page(r, list, p -> Views.person(db, p, r.user()));
        });
        s.route("DELETE", "api/position/deliveries/delete", r -> {
            own(db, company(r, db), r.param("positionId"));
            String personnelId = r.param("personnelId");
            if (!db.table("deliveries").removeIf(d -> str(d, "positionId").equals(r.param("positionId")) && str(d, "personnelId").equals(personnelId)))
                throw new ApiError(404, "投递记录不存在");
            return true;
        });

        // collections: type 1 course, 2 company, 3 position, 5 resume (relationId = the seeker's userId)
        s.route("POST", "api/collection", r -> {
            String userId = str(r.user(), "id"), id = r.param("relationId");
            int type = r.intParam("type", 0);
            if (target(db, type, id) == null) throw new ApiError(404, "收藏对象不存在");
            if (!Views.collected(db, r.user(), type, id)) {
                JsonObject c = new JsonObject();
                c.addProperty("userId", userId);
                c.addProperty("relationId", id);
                c.addProperty("type", type);
                c.addProperty("createdAt", StubServer.now());
                db.table("collections").add(c);
            }
            return true;
        });
        s.route("DELETE", "api/collection", r -> {
            String userId = str(r.user(), "id"), id = r.param("relationId"), type = String.valueOf(r.intParam("type", 0));
            db.table("collections").removeIf(c -> userId.equals(str(c, "userId")) && type.equals(str(c, "type")) && String.valueOf(id).equals(str(c, "relationId")));
            return true;
        });
        s.route("GET", "api/collection/courses", r -> collections(r, db, 1, c -> {
            JsonObject o = c.deepCopy();
            o.addProperty("isCollection", true);
            return o;
        }));
        s.route("GET", "api/collection/companies", r -> collections(r, db, 2, c -> Views.company(db, c)));
        s.route("GET", "api/collection/positions", r -> collections(r, db, 3, p -> Views.position(db, p, r.user())));
    }

    /** The collected records of the type, newest first, a page of them shown through view. */
    private static JsonObject collections(Req r, Db db, int type, java.util.function.Function<JsonObject, JsonObject> view) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : Views.newest(Views.where(db, "collections", "userId", str(r.user(), "id")), "createdAt")) {
            JsonObject t = num(c, "type") == type ? target(db, type, str(c, "relationId")) : null;
            if (t != null) list.add(t);
        }
        return Views.page(r, list, view);
    }

    static JsonObject target(Db db, int type, String id) {
        switch (type) {
            case 1: { JsonObject c = db.find("courses", "courseId", id); return c != null ? c : db.find("courses", "id", id); }
            case 2: return db.find("companies", "id", id);
            case 3: return db.find("positions", "id", id);
            case 5: return db.find("seekers", "userId", id);
            default: return null;
        }
    }

    private static List<JsonObject> shown(Db db) {
        return Views.filter(db.table("positions"), PositionRoutes::isShown);
    }

    private static boolean isShown(JsonObject p) {
        return !"false".equals(str(p, "isShow"));
    }

    /** The logged-in company's record; 403 for other roles. */
    private static JsonObject company(Req r, Db db) {
        return AccountRoutes.own(r, db, "company", "companies");
    }

    private static JsonObject own(Db db, JsonObject company, String positionId) {
        JsonObject p = db.find("positions", "id", positionId);
        if (p == null || !str(company, "id").equals(str(p, "companyId"))) throw new ApiError(404, "职位不存在");
        return p;
    }

    private static boolean noFilter(JsonElement e) {
        if (e == null || !e.isJsonArray()) return true;
        for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) return false;
        return true;
    }

    private static boolean anyOf(JsonElement list, String value) {
        if (value == null || list == null || !list.isJsonArray()) return false;
        for (JsonElement x : list.getAsJsonArray()) if (!x.isJsonNull() && value.equals(x.getAsString())) return true;
        return false;
    }

    private static boolean shares(JsonElement wanted, JsonElement has) {
        if (has == null || !has.isJsonArray()) return false;
        for (JsonElement x : has.getAsJsonArray()) if (!x.isJsonNull() && anyOf(wanted, x.getAsString())) return true;
        return false;
    }

    /** Whether the position's [min, max] range meets the filter's [from, to] (either end may be open). */
    private static boolean overlaps(JsonObject p, String minField, String maxField, String from, String to) {
        int min = num(p, minField), max = p.has(maxField) ? num(p, maxField) : Integer.MAX_VALUE;
        try { if (!empty(from) && max < Double.parseDouble(from)) return false; } catch (NumberFormatException ignored) { }
        try { if (!empty(to) && min > Double.parseDouble(to)) return false; } catch (NumberFormatException ignored) { }
        return true;
    }
}
