// Stand-in for the app's backend (not available): task categories, the users' courses (task records) with units and elements, element records, electives, certificates claimed, managers' subordinates.
package server;

import static server.Store.a;
import static server.Store.d2;
import static server.Store.d3;
import static server.Store.date;

import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.w3c.dom.Element;

import server.Server.Req;
import server.Store.X;

/**
 * A course is an activity with its units and elements; a user's course is a record (ids: unit record
 * = record * 100 + unit's place, element record = record * 1000 + element id). Element progress comes
 * from the record's elementProgress rows (seeded or recorded by a call); a subordinate row names a manager's view
 * category: showType 10 shows the subordinate's ordinary courses, 12 those under it.
 */
final class TaskApi {
    private static final int PAGE = 10;
    private final Store s;

    TaskApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/ULTask/GetTaskCategory", r -> categories(r.param("userId"), false));
        srv.route("/MicrClassRoom/GetTaskElectiveCategory", r -> categories(r.param("userId"), true));
        srv.route("/ULTask/GetTaskCategoryParentList", this::parents);
        srv.route("/ULTask/GetTaskActivityListWithCategoryAndValidState171101", this::byValidity);
        srv.route("/MicrClassRoom/GetTaskActivityListWithCategoryAndRecordProgressCode", this::byProgress);
        srv.route("/ULTask/GetCurrentTaskRecord", this::course);
        srv.route("/MicrClassRoom/GetCurrentTaskRecord", this::course);
        srv.route("/MicrClassRoom/GetTaskActivityElementListByRecordId", this::elementsOfType);
        srv.route("/MicrClassRoom/GetTaskElementRecordList", this::submissions);
        srv.route("/MicrClassRoom/GetElectiveTaskList", this::electives);
        srv.route("/MicrClassRoom/AddTaskElectiveRecord", this::enrol);
        srv.route("/MicrClassRoom/GetSubordinatesByManagerId", this::subordinates);
        srv.route("/MicrClassRoom/GetSubordinatesTaskList", this::subordinateCourses);
        srv.route("/MicrClassRoom/GetTaskActivityListForSelfBySubordinate", r -> list(r, null,
                rec -> isSubordinate(r.param("UserId"), a(rec, "user"), r.param("SubordinateId")) && showType(category(rec)).equals("11")));
        srv.route("/MicrClassRoom/GetTaskActivityListForMeByManagerAssessment", r -> list(r, null,
                rec -> a(rec, "user").equals(r.param("UserId")) && showType(category(rec)).equals("12")));
        srv.route("/api/v1/ULTask/ReceivedCertificate", this::claimCertificate);
    }

    /** GetTaskCategory / GetTaskElectiveCategory: required (or elective="1") task categories; counts are the user's courses under each, or in a manager's view its subordinates'. */
    String categories(String user, boolean elective) {
        X x = new X().open("Categorys");
        for (Element c : s.all("taskCategory")) {
            if (a(c, "elective").equals("1") != elective) continue;
            int count = 0, valid = 0;
            for (Element rec : s.all("record")) {
                if (!(a(rec, "user").equals(user) && !manager(c) && under(category(rec), a(c, "id"))) && !seenBy(user, c, rec)) continue;
                count++;
                if (valid(rec)) valid++;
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

    /** GetTaskCategoryParentList: categoryids (comma-separated) with all their ancestors, ancestors first. */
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

    // ---- courses ----

    private Element activity(Element rec) {
        return s.find("activity", "id", a(rec, "activity"));
    }

    private String category(Element rec) {
        return a(activity(rec), "category");
    }

    private String showType(String category) {
        return a(s.find("taskCategory", "id", category), "showType", "7");
    }

    private static boolean manager(Element category) {
        return a(category, "showType").equals("10") || a(category, "showType").equals("12");
    }

    private LocalDateTime validUntil(Element rec) {
        return date(a(rec, "validDate", a(activity(rec), "end")));
    }

    private boolean valid(Element rec) {
        LocalDateTime until = validUntil(rec);
        return until == null || until.isAfter(LocalDateTime.now());
    }

    private boolean isSubordinate(String manager, String user, String wanted) {
        return user.equals(wanted) && s.all("subordinate").stream()
                .anyMatch(e -> a(e, "manager").equals(manager) && a(e, "user").equals(user));
    }

    /** Whether a manager's view category c shows course rec of one of the user's subordinates. */
    private boolean seenBy(String user, Element c, Element rec) {
        for (Element sub : s.all("subordinate")) {
            if (a(sub, "manager").equals(user) && a(sub, "category").equals(a(c, "id")) && a(sub, "user").equals(a(rec, "user"))
                    && (a(c, "showType").equals("10") ? !List.of("10", "11", "12").contains(showType(category(rec))) : under(category(rec), a(c, "id")))) {
                return true;
            }
        }
        return false;
    }

    private List<Element> elements(Element unit) {
        return Store.children(unit, "element");
    }

    private List<Element> units(Element rec) {
        List<Element> out = new ArrayList<>();
        for (Element u : s.all("unit")) if (a(u, "activity").equals(a(rec, "activity"))) out.add(u);
        return out;
    }

    /** The element's progress in this user's course: its last elementProgress row, else 0. */
    private int progress(Element rec, Element el) {
        String code = "0";
        for (Element p : s.all("elementProgress")) {
            if (a(p, "record").equals(a(rec, "id")) && a(p, "element").equals(a(el, "id"))) code = a(p, "code");
        }
        return Integer.parseInt(code);
    }

    private boolean done(Element rec, Element el) {
        int p = progress(rec, el);
        return List.of("1", "8", "13").contains(a(el, "type")) ? p == 5 : p >= 1;
    }

    /** 0 nothing started, 5 all done, else 2 (in progress), over the given elements. */
    private int progressCode(Element rec, List<Element> els) {
        long done = els.stream().filter(e -> done(rec, e)).count();
        return done == 0 ? 0 : done == els.size() ? 5 : 2;
    }

    private List<Element> allElements(Element rec) {
        List<Element> out = new ArrayList<>();
        for (Element u : units(rec)) out.addAll(elements(u));
        return out;
    }

    /** One TaskRecord; with units (and their elements of type elementType, or all when null) for a single course. */
    private void record(X x, Element rec, String categoryId, boolean withUnits, String elementType) {
        Element act = activity(rec);
        List<Element> els = allElements(rec);
        String shop = Store.text(s.one("systemSet"), "ULShoppingUrl");
        x.open("TaskRecord").el("Id", a(rec, "id")).el("ActivityId", a(act, "id")).el("CategoryId", categoryId)
                .el("Title", a(act, "title")).el("StartTime", d2(date(a(act, "start")))).el("EndTime", d2(date(a(act, "end"))))
                .el("RecordCreatedTime", d2(date(a(rec, "created")))).el("Type", 1).el("ProgressCode", progressCode(rec, els))
                .el("ValidState", valid(rec) ? 1 : 2)
                .el("StudyProgress", els.isEmpty() ? 0 : Math.round(100.0 * els.stream().filter(e -> done(rec, e)).count() / els.size()) / 100.0)
                .el("ValidDate", d2(validUntil(rec))).el("PaymentURL", shop + (shop.contains("?") ? "&" : "?") + "course=" + a(act, "id"))
                .el("ProgressType", 0).el("ExamRecordState", 0).el("NeedAuth", a(act, "needAuth", "0"));
        if (withUnits) {
            long recId = Long.parseLong(a(rec, "id"));
            x.open("Units");
            List<Element> units = units(rec);
            for (int i = 0; i < units.size(); i++) {
                List<Element> shown = new ArrayList<>();
                for (Element e : elements(units.get(i))) if (elementType == null || a(e, "type").equals(elementType)) shown.add(e);
                if (shown.isEmpty() && elementType != null) continue;
                x.open("Unit").el("UnitRecordId", recId * 100 + i + 1).el("DisplayOrder", i + 1)
                        .el("ProgressCode", progressCode(rec, elements(units.get(i)))).el("Title", a(units.get(i), "title")).open("Elements");
                for (int j = 0; j < shown.size(); j++) element(x, rec, shown.get(j), j + 1);
                x.close("Elements").close("Unit");
            }
            x.close("Units");
        }
        x.close("TaskRecord");
    }

    private void element(X x, Element rec, Element el, int order) {
        int progress = progress(rec, el);
        x.open("Element").el("ElementRecordId", Long.parseLong(a(rec, "id")) * 1000 + Long.parseLong(a(el, "id")))
                .el("Id", a(el, "id")).el("Title", a(el, "title")).el("Type", a(el, "type")).el("ProgressCode", progress)
                .el("Completed", done(rec, el) ? 1 : 0).el("Link", a(el, "link")).el("Locked", a(el, "locked", "0"))
                .el("DisplayOrder", order).el("SupportMobile", a(el, "mobile", "1")).el("IsDownLoad", a(el, "downloaded", "1"))
                .el("ActivityIsStudy", a(el, "study", "1")).el("ExamRecordState", a(el, "examState", "0"))
                .el("ExamType", a(el, "examType", "0")).el("LimitPersonCount", 0)
                .el("ElementRecordCount", submissions(rec, el).size()).el("ActIfShowResult", 1).el("ExamActIfShowPassState", 1)
                .el("ValidDate", d2(date(a(el, "valid")))).el("ScreenType", 0);
        if (a(el, "type").equals("13")) {
            x.el("ClassRoomId", a(el, "classRoom")).el("Pwd", a(el, "pwd")).el("Domain", a(el, "domain"))
                    .el("ClassRoomLoginId", a(el, "loginId")).el("ClassRoomPassWord", a(el, "loginPwd"));
        }
        x.close("Element");
    }

    /** A list of courses: sorted by creation, a next page (RefreshType 0) after the record or activity the client last has. */
    private String list(Req r, String categoryId, Predicate<Element> which) {
        List<Element> recs = new ArrayList<>();
        for (Element rec : s.all("record")) if (which.test(rec)) recs.add(rec);
        recs.sort(Comparator.comparing((Element rec) -> date(a(rec, "created"))).thenComparing(rec -> a(rec, "id")));
        String after = r.param("TaskRecordId");
        String afterActivity = r.param("TaskActivityId");
        if (r.param("RefreshType").equals("0")) {
            for (int i = 0; i < recs.size(); i++) {
                Element rec = recs.get(i);
                if (a(rec, "id").equals(after) || (after.isEmpty() || after.equals("0")) && a(rec, "activity").equals(afterActivity)) {
                    recs = recs.subList(i + 1, recs.size());
                    break;
                }
            }
        }
        recs = recs.subList(0, Math.min(PAGE, recs.size()));
        X x = new X().open("TaskRecords").el("SortType", 0).el("TaskCount", recs.size());
        for (Element rec : recs) record(x, rec, categoryId == null ? category(rec) : categoryId, false, null);
        return x.close("TaskRecords").toString();
    }

    /** GetTaskActivityListWithCategoryAndValidState171101: the user's courses under CategoryId, ListValidState 1 still valid, 2 expired. */
    String byValidity(Req r) {
        boolean wantValid = !r.param("ListValidState").equals("2");
        return list(r, null, rec -> a(rec, "user").equals(r.param("UserId")) && under(category(rec), r.param("CategoryId")) && valid(rec) == wantValid);
    }

    /** GetTaskActivityListWithCategoryAndRecordProgressCode: the user's courses under CategoryId; ListRecordType 2: those timed out. */
    String byProgress(Req r) {
        boolean timedOut = r.param("ListRecordType").equals("2");
        return list(r, null, rec -> a(rec, "user").equals(r.param("UserId")) && under(category(rec), r.param("CategoryId"))
                && (!timedOut || !valid(rec) && progressCode(rec, allElements(rec)) != 5));
    }

    /** GetCurrentTaskRecord: one course with its units and elements: the user's own, or, with SubordinateId, a subordinate's as the manager's view files it. */
    String course(Req r) {
        Element rec = s.find("record", "id", r.param("TaskRecordId"));
        String user = r.param("userId"), sub = r.param("SubordinateId");
        String categoryId = null;
        if (rec != null && a(rec, "user").equals(user)) categoryId = category(rec);
        else if (rec != null && isSubordinate(user, a(rec, "user"), sub)) {
            for (Element c : s.all("taskCategory")) if (manager(c) && seenBy(user, c, rec)) categoryId = a(c, "id");
        }
        if (categoryId == null) return Store.error(4, "任务不存在或您无权查看");
        X x = new X().open("TaskRecords").el("TaskCount", 1);
        record(x, rec, categoryId, true, null);
        return x.close("TaskRecords").toString();
    }

    /** GetTaskActivityElementListByRecordId: a course with only its elements of ElementType (a subordinate's self-assessment). */
    String elementsOfType(Req r) {
        Element rec = s.find("record", "id", r.param("TaskRecordId"));
        if (rec == null) return Store.error(4, "任务不存在");
        X x = new X().open("TaskRecords").el("TaskCount", 1);
        record(x, rec, category(rec), true, r.param("ElementType"));
        return x.close("TaskRecords").toString();
    }

    private List<Element> submissions(Element rec, Element el) {
        List<Element> out = new ArrayList<>();
        for (Element sub : s.all("submission")) {
            if (a(sub, "record").equals(a(rec, "id")) && a(sub, "element").equals(a(el, "id"))) out.add(sub);
        }
        return out;
    }

    /** GetTaskElementRecordList: the submissions (exam or survey records) of one element in one course, with the page that reviews each. */
    String submissions(Req r) {
        Element rec = s.find("record", "id", r.param("taskrecordid"));
        Element el = s.find("element", "id", r.param("ElementActivityId"));
        X x = new X().open("TaskElementActivityRecords");
        if (rec != null && el != null) {
            for (Element sub : submissions(rec, el)) {
                x.open("TaskElementActivityRecord").el("RecordId", a(sub, "id")).el("RecordSubmitTime", d3(date(a(sub, "submitted"))))
                        .el("RecordReviewLink", "{server}/Files/review.html?record=" + a(sub, "id")).el("RecordProgressCode", a(sub, "code", "0"))
                        .el("CurrentTimes", a(sub, "times", "1")).el("ExamRecordPassState", a(sub, "pass", "0"))
                        .close("TaskElementActivityRecord");
            }
        }
        return x.close("TaskElementActivityRecords").toString();
    }

    /** ReceivedCertificate: the user claims the certificate of an element of one of their courses; it is then theirs. */
    String claimCertificate(Req r) {
        long id = Long.parseLong(r.param("taskActivityElementRecordId").isEmpty() ? "0" : r.param("taskActivityElementRecordId"));
        Element rec = s.find("record", "id", String.valueOf(id / 1000));
        Element el = s.find("element", "id", String.valueOf(id % 1000));
        if (rec == null || el == null || !a(rec, "user").equals(r.headers().getOrDefault("userid", "")) || !a(el, "type").equals("4")
                || !units(rec).contains(el.getParentNode())) {
            return "{\"StatusCode\":4004,\"Info\":\"证书不存在\"}";
        }
        if (progress(rec, el) == 0) {
            s.add("elementProgress", "record", a(rec, "id"), "element", a(el, "id"), "code", "1");
            s.add("certificate", "user", a(rec, "user"), "record", a(rec, "id"), "element", a(el, "id"), "got", d3(LocalDateTime.now()));
        }
        return "{\"StatusCode\":2000,\"Info\":\"领取成功\"}";
    }

    // ---- electives ----

    private int activityState(Element act) {
        LocalDateTime now = LocalDateTime.now();
        return date(a(act, "start")).isAfter(now) ? 1 : date(a(act, "end")).isBefore(now) ? 3 : 2;
    }

    private Element record(String user, Element act) {
        for (Element rec : s.all("record")) {
            if (a(rec, "user").equals(user) && a(rec, "activity").equals(a(act, "id"))) return rec;
        }
        return null;
    }

    private void elective(X x, String user, Element act) {
        Element rec = record(user, act);
        x.open("taskrecord").el("taskrecordid", a(rec, "id", "0")).el("activityid", a(act, "id")).el("taskactivityname", a(act, "title"))
                .el("activityprogresscode", activityState(act)).el("activitystarttime", d2(date(a(act, "start"))))
                .el("activityendtime", d2(date(a(act, "end")))).el("taskrecordstate", rec == null ? "" : progressCode(rec, allElements(rec)))
                .close("taskrecord");
    }

    /** GetElectiveTaskList: the elective courses of CategoryId, latest start first; a next page starts before LastStartTime. */
    String electives(Req r) {
        List<Element> acts = new ArrayList<>();
        for (Element act : s.all("activity")) if (a(act, "elective").equals(r.param("CategoryId"))) acts.add(act);
        acts.sort(Comparator.comparing((Element act) -> date(a(act, "start"))).reversed());
        int total = acts.size();
        LocalDateTime before = date(r.param("LastStartTime"));
        if (before != null) acts.removeIf(act -> !date(a(act, "start")).isBefore(before));
        X x = new X().open("ElectiveTasks").el("tasktotalcount", total);
        for (Element act : acts.subList(0, Math.min(PAGE, acts.size()))) elective(x, r.param("UserId"), act);
        return x.close("ElectiveTasks").toString();
    }

    /** AddTaskElectiveRecord: the user chooses an elective course: it must be open, not yet chosen and not full; it is then among the user's courses. */
    String enrol(Req r) {
        Element act = s.find("activity", "id", r.param("TaskActivityId"));
        String user = r.param("UserId");
        if (act == null || a(act, "elective").isEmpty()) return Store.error(4, "课程不存在");
        if (activityState(act) != 2) return Store.error(5, activityState(act) == 1 ? "选课尚未开始" : "选课已经结束");
        if (record(user, act) != null) return Store.error(6, "您已选过该课程");
        long taken = s.all("record").stream().filter(rec -> a(rec, "activity").equals(a(act, "id"))).count();
        if (!a(act, "capacity").isEmpty() && taken >= Long.parseLong(a(act, "capacity"))) return Store.error(7, "选课人数已满");
        long id = s.all("record").stream().mapToLong(rec -> Long.parseLong(a(rec, "id"))).max().orElse(400) + 1;
        s.add("record", "id", String.valueOf(id), "activity", a(act, "id"), "user", user, "created", d3(LocalDateTime.now()));
        X x = new X().open("success").el("message", a(act, "title"));
        elective(x, user, act);
        return x.close("success").toString();
    }

    // ---- managers ----

    /** GetSubordinatesByManagerId: the manager's subordinates in the view category, with the courses it shows of each. */
    String subordinates(Req r) {
        Element c = s.find("taskCategory", "id", r.param("categoryid"));
        X x = new X().open("Subordinates");
        for (Element sub : s.all("subordinate")) {
            if (!a(sub, "manager").equals(r.param("managerid")) || !a(sub, "category").equals(r.param("categoryid"))) continue;
            Element u = s.find("user", "id", a(sub, "user"));
            int count = 0, valid = 0;
            for (Element rec : s.all("record")) {
                if (!seenBy(r.param("managerid"), c, rec) || !a(rec, "user").equals(a(u, "id"))) continue;
                count++;
                if (valid(rec)) valid++;
            }
            x.open("Subordinate").el("UserId", a(u, "id")).el("UserName", a(u, "name")).el("UserImg", "").el("Gender", "")
                    .el("TaskCount", count).el("UnfinishedTaskCount", valid).close("Subordinate");
        }
        return x.close("Subordinates").toString();
    }

    /** GetSubordinatesTaskList: a subordinate's courses in the manager's view category; ListRecordType 0 valid, 1 expired, 2 timed out, none all. */
    String subordinateCourses(Req r) {
        Element c = s.find("taskCategory", "id", r.param("categoryid"));
        String type = r.param("ListRecordType");
        return list(r, r.param("categoryid"), rec -> c != null && a(rec, "user").equals(r.param("SubordinateId"))
                && seenBy(r.param("managerid"), c, rec) && (type.isEmpty() || type.equals("0") == valid(rec)
                && (!type.equals("2") || progressCode(rec, allElements(rec)) != 5)));
    }
}
