// Stand-in for the app's backend (not available): the resource centre, JSON: a course's resources by category, public resources by category.
package server;

import static server.Store.a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/** A resourceCenter with activity="…" belongs to that course, one without is public; either lies in a resourceCategory. */
final class ResourceApi {
    private final Store s;

    ResourceApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/ULTask/GetTaskResourceCategoryList", r -> courses(r.param("UserId")));
        srv.route("/ULTask/GetTaskResourceList", r -> courseResources(r.param("UserId"), r.param("TaskActivityId")));
        srv.route("/ULTask/GetResourceCategoryList", r -> publicCategories());
        srv.route("/ULTask/GetNormalResourceList", r -> publicResources(r.param("ResourceCategory")));
    }

    /** GetTaskResourceCategoryList: the user's courses that have resources. */
    String courses(String user) {
        StringBuilder b = new StringBuilder("[");
        int sort = 0;
        for (String act : activities(user)) {
            int count = resources(act, null).size();
            if (count == 0) continue;
            if (sort > 0) b.append(',');
            b.append("{\"TaskActId\":").append(act).append(",\"TaskActName\":").append(q(a(s.find("activity", "id", act), "title")))
                    .append(",\"ResourceCount\":").append(count).append(",\"Sort\":").append(++sort).append('}');
        }
        return b.append(']').toString();
    }

    /** GetTaskResourceList: a course's resources by category; none when the user has no record of the course. */
    String courseResources(String user, String act) {
        StringBuilder b = new StringBuilder("{\"TaskActId\":").append(Long.parseLong(act)).append(",\"ResourceList\":[");
        boolean first = true;
        for (Element c : categories()) {
            List<Element> res = activities(user).contains(act) ? resources(act, a(c, "id")) : List.of();
            if (res.isEmpty()) continue;
            if (!first) b.append(',');
            first = false;
            b.append("{\"CategoryId\":").append(a(c, "id")).append(",\"CategoryName\":").append(q(a(c, "name")))
                    .append(",\"Sort\":").append(a(c, "order", "0")).append(",\"Resources\":").append(json(res)).append('}');
        }
        return b.append("]}").toString();
    }

    /** GetResourceCategoryList: the categories that hold public resources. */
    String publicCategories() {
        StringBuilder b = new StringBuilder("[");
        for (Element c : categories()) {
            int count = resources("", a(c, "id")).size();
            if (count == 0) continue;
            if (b.length() > 1) b.append(',');
            b.append("{\"CategoryId\":").append(a(c, "id")).append(",\"CategoryName\":").append(q(a(c, "name")))
                    .append(",\"Sort\":").append(a(c, "order", "0")).append(",\"ResourceCount\":").append(count).append('}');
        }
        return b.append(']').toString();
    }

    /** GetNormalResourceList: one category's public resources. */
    String publicResources(String category) {
        return "{\"CategoryId\":" + Long.parseLong(category) + ",\"Resources\":" + json(resources("", category)) + "}";
    }

    private Set<String> activities(String user) {
        Set<String> acts = new LinkedHashSet<>();
        for (Element rec : s.all("record")) if (a(rec, "user").equals(user)) acts.add(a(rec, "activity"));
        return acts;
    }

    private List<Element> categories() {
        List<Element> l = s.all("resourceCategory");
        l.sort(Comparator.comparingInt(e -> Integer.parseInt(a(e, "order", "0"))));
        return l;
    }

    /** The resources of a course ("" for public ones), of one category or (null) all. */
    private List<Element> resources(String act, String category) {
        List<Element> l = new ArrayList<>();
        for (Element e : s.all("resourceCenter")) {
            if (a(e, "activity").equals(act) && (category == null || a(e, "category").equals(category))) l.add(e);
        }
        l.sort(Comparator.comparingInt(e -> Integer.parseInt(a(e, "order", "0"))));
        return l;
    }

    /** RES: Size a string of digits, FileExtension with its dot. */
    private String json(List<Element> res) {
        StringBuilder b = new StringBuilder("[");
        for (Element e : res) {
            String url = a(e, "file");
            if (b.length() > 1) b.append(',');
            b.append("{\"Id\":").append(a(e, "id")).append(",\"Name\":").append(q(a(e, "name")))
                    .append(",\"FileExtension\":").append(q(url.substring(url.lastIndexOf('.'))))
                    .append(",\"Size\":").append(q(String.valueOf(s.size(url)))).append(",\"Url\":").append(q(url))
                    .append(",\"Sort\":").append(a(e, "order", "0")).append('}');
        }
        return b.append(']').toString();
    }

    private static String q(String v) {
        return '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
