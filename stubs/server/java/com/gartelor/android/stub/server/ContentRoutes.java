/* Stands in for the app's server: dictionaries and platform content (schools, certificates, banners, news, exams). */
package com.gartelor.android.stub.server;

import com.google.gson.JsonObject;

import java.util.List;

import static com.gartelor.android.stub.server.Views.empty;
import static com.gartelor.android.stub.server.Views.str;

final class ContentRoutes {
    static void register(StubServer s) {
        Db db = s.db;
        s.route("GET", "api/dict/education", r -> db.table("educationList"));
        s.route("GET", "api/dict/job-status", r -> db.table("jobStatusList"));
        s.route("GET", "api/dict/skill-labels", r -> db.table("skillLabels"));
        s.route("GET", "api/dict/welfares", r -> db.table("welfares"));
        s.route("GET", "api/dict/certificates", r -> db.table("certInfos"));
        s.route("GET", "api/schools", r -> r.page(matching(db.table("schools"), "name", r.param("name"))));
        s.route("GET", "api/banners/", r -> Views.filter(db.table("banners"), b -> r.tail().equals(str(b, "type"))));
        s.route("GET", "api/news", r -> r.page(Views.newest(matching(
                Views.filter(db.table("news"), n -> Views.num(n, "isDel") == 0), "title", r.param("title")), "releaseAt")));
        s.route("GET", "api/news/detail/", r -> found(db.find("news", "id", r.tail()), "资讯不存在"));
        s.route("GET", "api/exam", r -> {
            String type = r.param("type");
            List<JsonObject> all = Views.filter(db.table("exams"), e -> empty(type) || type.equals(str(e, "type")));
            return r.page(matching(all, "title", r.param("title")));
        });
        s.route("GET", "api/exam/", r -> found(db.find("exams", "id", r.tail()), "考证信息不存在"));
    }

    /** Records whose field contains the text (all when the text is empty). */
    static List<JsonObject> matching(List<JsonObject> all, String field, String text) {
        if (empty(text)) return all;
        return Views.filter(all, o -> str(o, field) != null && str(o, field).contains(text.trim()));
    }

    static JsonObject found(JsonObject o, String msg) {
        if (o == null) throw new ApiError(404, msg);
        return o;
    }
}
