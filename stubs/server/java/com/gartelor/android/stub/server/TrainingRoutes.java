/* Stands in for the app's server: company training (course groups, company courses, staff, enrolment, study records) and the employee side. */
package com.gartelor.android.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.gartelor.android.stub.server.CourseRoutes.eq;
import static com.gartelor.android.stub.server.StubServer.str;

/*
 * Tables: courseGroups {groupId, groupTitle, companyId}; companyCourses {courseCompanyId, companyId, groupId,
 * courseId}; staffs {id, companyId, userId (null until a user with the phone exists), name, idCard, phone};
 * enrolments {courseCompanyId, userId}.
 */
final class TrainingRoutes {
    static void register(StubServer s) {
        Db db = s.db;
        s.route("GET", "api/company/course-groups", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : Views.where(db, "courseGroups", "companyId", companyId(r))) out.add(g);
            return out;
        });
        s.route("POST", "api/company/course-groups/create", r -> {
            String cid = companyId(r), title = r.param("groupTitle");
            if (Views.empty(title)) throw new ApiError(400, "请输入分组名称");
            for (JsonObject g : Views.where(db, "courseGroups", "companyId", cid)) {
                if (title.equals(str(g, "groupTitle"))) throw new ApiError(400, "分组已存在");
            }
            JsonObject g = new JsonObject();
            g.addProperty("groupId", db.nextId());
            g.addProperty("groupTitle", title);
            g.addProperty("companyId", cid);
            db.table("courseGroups").add(g);
            return str(g, "groupId");
        });
        s.route("DELETE", "api/company/course-groups/delete", r -> {
            JsonObject g = group(db, companyId(r), r.param("groupId"));
            for (JsonObject link : Views.where(db, "companyCourses", "groupId", str(g, "groupId"))) unlink(db, link);
            return db.table("courseGroups").remove(g);
        });
        s.route("GET", "api/company/courses", r -> {
            JsonObject g = group(db, companyId(r), r.param("groupId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject link : Views.where(db, "companyCourses", "groupId", str(g, "groupId"))) {
                JsonObject c = db.find("courses", "courseId", str(link, "courseId"));
                if (c == null) continue;
                JsonObject o = CourseRoutes.dto(db, c, r.user());
                o.addProperty("courseCompanyId", str(link, "courseCompanyId"));
                out.add(o);
            }
            return all(out);
        });
        s.route("POST", "api/company/courses/create", r -> {
            String cid = companyId(r);
            JsonObject b = r.body(), g = group(db, cid, r.param("groupId"));
            if (Views.empty(str(b, "courseTitle"))) throw new ApiError(400, "请输入课程名称");
            if (Views.empty(str(b, "videoUrl"))) throw new ApiError(400, "请上传视频");
            JsonObject c = new JsonObject();
            c.addProperty("courseId", db.nextId());
            c.addProperty("courseFrom", 2);
            c.addProperty("courseType", 1);
            c.addProperty("fromId", cid);
            c.addProperty("classId", db.nextId());
            for (String f : new String[]{"courseTitle", "descr", "imageUrl", "videoUrl"}) c.addProperty(f, str(b, f));
            c.addProperty("courseSubTitle", str(b, "descr"));
            c.addProperty("likeCount", 0);
            c.addProperty("viewCount", 0);
            c.addProperty("createdAt", StubServer.now());
            db.table("courses").add(c);
            link(db, cid, g, c);
            return true;
        });
        s.route("POST", "api/company/courses/choose", r -> {
            String cid = companyId(r);
            JsonObject g = group(db, cid, r.param("groupId")), c = CourseRoutes.course(db, r.param("courseId"));
            if (!eq(c, "courseFrom", "1")) throw new ApiError(400, "只能选择平台课程");
            if (CourseRoutes.find2(db.table("companyCourses"), "groupId", str(g, "groupId"), "courseId", str(c, "courseId")) != null)
                throw new ApiError(400, "该分组已有此课程");
            link(db, cid, g, c);
            return true;
        });
        s.route("DELETE", "api/company/courses/delete/", r -> {
            JsonObject link = CourseRoutes.find2(db.table("companyCourses"), "courseCompanyId", r.tail(), "companyId", companyId(r));
            if (link == null) throw new ApiError(404, "课程不存在");
            unlink(db, link);
            return true;
        });
        s.route("GET", "api/company/staffs", r -> {
            String name = r.param("name");
            JsonArray out = new JsonArray();
            for (JsonObject st : staffs(db, companyId(r))) {
                if (Views.empty(name) || String.valueOf(str(st, "name")).contains(name)) out.add(staffInfo(st, 0));
            }
            return out;
        });
        s.route("POST", "api/company/staffs/add", r -> {
            String cid = companyId(r), phone = r.param("phone");
            for (String f : new String[]{"name", "idCard", "phone"}) if (Views.empty(r.param(f))) throw new ApiError(400, "请填写完整的员工信息");
            for (JsonObject st : staffs(db, null)) {
                if (phone.equals(str(st, "phone"))) throw new ApiError(400, eq(st, "companyId", cid) ? "该员工已存在" : "该手机号已加入其他企业");
            }
            JsonObject st = new JsonObject();
            st.addProperty("id", db.nextId());
            st.addProperty("companyId", cid);
            for (String f : new String[]{"name", "idCard", "phone"}) st.addProperty(f, r.param(f));
            st.addProperty("createdAt", StubServer.now());
            db.table("staffs").add(st);
            staffs(db, null);
            return true;
        });
        s.route("GET", "api/company/course-staffs", r -> {
            String cid = companyId(r), name = r.param("name");
            JsonObject link = CourseRoutes.find2(db.table("companyCourses"), "courseCompanyId", r.param("courseCompanyId"), "companyId", cid);
            if (link == null) throw new ApiError(404, "课程不存在");
            boolean onlyJoined = r.intParam("type", 0) == 1;
            JsonArray out = new JsonArray();
            for (JsonObject st : staffs(db, cid)) {
                if (str(st, "userId") == null || !(Views.empty(name) || String.valueOf(str(st, "name")).contains(name))) continue;
                boolean joined = CourseRoutes.find2(db.table("enrolments"), "courseCompanyId", str(link, "courseCompanyId"), "userId", str(st, "userId")) != null;
                if (joined || !onlyJoined) out.add(staffInfo(st, joined ? 1 : 0));
            }
            return out;
        });
        s.route("POST", "api/company/course-staffs/save", r -> {
            String cid = companyId(r);
            JsonObject link = CourseRoutes.find2(db.table("companyCourses"), "courseCompanyId", r.param("courseCompanyId"), "companyId", cid);
            if (link == null) throw new ApiError(404, "课程不存在");
            String courseCompanyId = str(link, "courseCompanyId");
            db.table("enrolments").removeIf(e -> eq(e, "courseCompanyId", courseCompanyId));
            JsonArray ids = r.body().getAsJsonArray("userIdList");
            if (ids != null) for (JsonElement id : ids) {
                if (id.isJsonNull() || CourseRoutes.find2(staffs(db, cid), "userId", id.getAsString(), "companyId", cid) == null) continue;
                JsonObject e = new JsonObject();
                e.addProperty("courseCompanyId", courseCompanyId);
                e.addProperty("userId", id.getAsString());
                db.table("enrolments").add(e);
            }
            return true;
        });
        s.route("GET", "api/company/study-record/", r -> {
            String cid = companyId(r);
            if (CourseRoutes.find2(staffs(db, cid), "userId", r.tail(), "companyId", cid) == null) throw new ApiError(404, "员工不存在");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : enrolled(db, r.tail())) {
                JsonObject o = new JsonObject();
                o.addProperty("courseTitle", str(c, "courseTitle"));
                o.addProperty("studyPercent", String.valueOf(CourseRoutes.percent(db, c, r.tail())));
                out.add(o);
            }
            return all(out);
        });
        s.route("GET", "api/employee/company", r -> {
            String uid = str(r.user(), "id");
            staffs(db, null);
            JsonObject st = db.find("staffs", "userId", uid);
            if (st == null) return null;
            JsonObject company = db.find("companies", "id", str(st, "companyId"));
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "companyId", "name", "phone"}) o.addProperty(f, str(st, f));
            o.addProperty("companyName", company == null ? null : str(company, "name"));
            return o;
        });
        s.route("DELETE", "api/employee/quit/", r -> {
            JsonObject st = CourseRoutes.find2(staffs(db, null), "id", r.tail(), "userId", str(r.user(), "id"));
            if (st == null) throw new ApiError(404, "您不在该企业中");
            for (JsonObject link : Views.where(db, "companyCourses", "companyId", str(st, "companyId"))) {
                db.table("enrolments").removeIf(e -> eq(e, "courseCompanyId", str(link, "courseCompanyId")) && eq(e, "userId", str(st, "userId")));
            }
            return db.table("staffs").remove(st);
        });
        s.route("GET", "api/employee/courses", r -> {
            JsonObject u = r.user();
            staffs(db, null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : enrolled(db, str(u, "id"))) out.add(CourseRoutes.dto(db, c, u));
            return all(out);
        });
    }

    /** The calling company user's company id; 401 without login, 403 for other roles. */
    private static String companyId(Req r) {
        JsonObject u = r.user();
        if (!"company".equals(str(u, "role")) || str(u, "companyId") == null) throw new ApiError(403, "仅企业用户可以操作");
        return str(u, "companyId");
    }

    private static JsonObject group(Db db, String companyId, String groupId) {
        JsonObject g = CourseRoutes.find2(db.table("courseGroups"), "groupId", groupId, "companyId", companyId);
        if (g == null) throw new ApiError(404, "分组不存在");
        return g;
    }

    private static void link(Db db, String companyId, JsonObject group, JsonObject course) {
        JsonObject link = new JsonObject();
        link.addProperty("courseCompanyId", db.nextId());
        link.addProperty("companyId", companyId);
        link.addProperty("groupId", str(group, "groupId"));
        link.addProperty("courseId", str(course, "courseId"));
        db.table("companyCourses").add(link);
    }

    /** Drops the course from the group with its enrolments; a company's own course goes with it. */
    private static void unlink(Db db, JsonObject link) {
        db.table("companyCourses").remove(link);
        db.table("enrolments").removeIf(e -> eq(e, "courseCompanyId", str(link, "courseCompanyId")));
        db.table("courses").removeIf(c -> eq(c, "courseId", str(link, "courseId")) && eq(c, "courseFrom", "2"));
    }

    /** The company's staff (all companies' when companyId is null), pending ones linked to a user who now has the phone. */
    private static List<JsonObject> staffs(Db db, String companyId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : db.table("staffs")) {
            if (str(st, "userId") == null) {
                JsonObject u = db.find("users", "phone", str(st, "phone"));
                if (u != null) st.addProperty("userId", str(u, "id"));
            }
            if (companyId == null || eq(st, "companyId", companyId)) out.add(st);
        }
        return out;
    }

    private static JsonObject staffInfo(JsonObject st, int joinFlag) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"userId", "name", "phone"}) o.addProperty(f, str(st, f));
        o.addProperty("joinFlag", joinFlag);
        return o;
    }

    /** The courses the user is enrolled in by the company they belong to. */
    private static List<JsonObject> enrolled(Db db, String userId) {
        JsonObject st = db.find("staffs", "userId", userId);
        List<JsonObject> out = new ArrayList<>();
        if (st == null) return out;
        for (JsonObject e : Views.where(db, "enrolments", "userId", userId)) {
            JsonObject link = CourseRoutes.find2(db.table("companyCourses"), "courseCompanyId", str(e, "courseCompanyId"), "companyId", str(st, "companyId"));
            JsonObject c = link == null ? null : db.find("courses", "courseId", str(link, "courseId"));
            if (c != null) out.add(c);
        }
        return out;
    }

    /** A PageInfo holding the whole list (the app asks these without paging). */
    private static JsonObject all(List<JsonObject> list) {
        JsonObject page = new JsonObject();
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        page.add("list", a);
        page.addProperty("total", list.size());
        return page;
    }
}
