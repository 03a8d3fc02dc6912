// Stand-in for the app's backend (not available): task categories (required and elective) and their parents.
package server;

import static server.Store.a;
import static server.Store.date;

import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import server.Server.Req;
import server.Store.X;

final class TaskApi {
    private final Store s;

    TaskApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/ULTask/GetTaskCategory", r -> categories(r.param("userId"), false));
        srv.route("/MicrClassRoom/GetTaskElectiveCategory", r -> categories(r.param("userId"), true));
        srv.route("/ULTask/GetTaskCategoryParentList", this::parents);
    }

    /** E23 / E25: required (or elective="1") task categories; counts are the user's task records under each. */
    String categories(String user, boolean elective) {
        X x = new X().open("Categorys");
        for (Element c : s.all("taskCategory")) {
            if (a(c, "elective").equals("1") != elective) continue;
            int count = 0, valid = 0;
            for (Element rec : s.all("record")) {
                Element act = s.find("activity", "id", a(rec, "activity"));
                if (!a(rec, "user").equals(user) || !under(a(act, "category"), a(c, "id"))) continue;
                count++;
                LocalDateTime until = date(a(rec, "validDate", a(act, "end")));
                if (until == null || until.isAfter(LocalDateTime.now())) valid++;
            }
            x.open("Category").el("Id", a(c, "id")).el("Name", a(c, "name")).el("Parentid", a(c, "parent", "0"))
                    .el("ImgURL", a(c, "img")).el("ShowType", a(c, "showType", "7")).el("OrderNum", a(c, "order", "0"))
                    .el("TaskCount", count).el("ValidTaskCount", valid).close("Category");
        }
        return x.close("Categorys").toString();
    }

    /** Whether task category cat is root or lies below it. */
    boolean under(String cat, String root) {
        for (int depth = 0; !cat.isEmpty() && !cat.equals("0") && depth < 20; depth++) {
            if (cat.equals(root)) return true;
            cat = a(s.find("taskCategory", "id", cat), "parent");
        }
        return false;
    }

    /** E24: categoryids (comma-separated) with all their ancestors, ancestors first. */
    String parents(Req r) {
        Map<String, Element> found = new LinkedHashMap<>();
        for (String id : r.param("categoryids").split(",")) {
            Deque<Element> chain = new ArrayDeque<>();
            for (Element c = s.find("taskCategory", "id", id.trim()); c != null && chain.size() < 20;
                 c = s.find("taskCategory", "id", a(c, "parent"))) {
                chain.push(c);
            }
            for (Element c : chain) found.putIfAbsent(a(c, "id"), c);
        }
        X x = new X().open("Categorys");
        for (Element c : found.values()) {
            x.open("Category").el("Id", a(c, "id")).el("Name", a(c, "name")).el("ShowType", a(c, "showType", "7"))
                    .el("Parentid", a(c, "parent", "0")).el("ImgURL", a(c, "img")).close("Category");
        }
        return x.close("Categorys").toString();
    }
}
