// Stand-in for the app's backend (not available): exam papers (a course element's phone exam, the RDPAC renewal exams) and certificates (RDPAC, and those of course elements).
package server;

import static server.Store.a;
import static server.Store.d1;
import static server.Store.d2;
import static server.Store.date;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.w3c.dom.Element;

import server.Server.Req;
import server.Store.X;

/**
 * An examPaper belongs to the course element whose id is its activity, or with build="rdpac" to the RDPAC renewal exams; the app
 * grades the answers itself. A certificate row is a user's certificate of a course element (record, element), claimed or seeded.
 */
final class ExamApi {
    private static final int PAGE = 10;
    private final Store s;

    ExamApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/MicrClassRoom/TaskPhoneExamList", r -> papers(r, p -> a(p, "build").isEmpty() && a(p, "activity").equals(r.param("ElementId"))));
        srv.route("/MicrClassRoomRDPAC/GetExamList", r -> papers(r, p -> a(p, "build").equals("rdpac")));
        srv.route("/MicrClassRoomRDPAC/GetCertificate", this::rdpacCertificate);
        srv.route("/MicrClassRoom/GetCertificateListByUser", this::certificates);
    }

    /** TaskPhoneExamList / GetExamList: the papers changed since LastupdateTime, or with IsNecessary=1 all of them, with their questions and options. */
    String papers(Req r, Predicate<Element> which) {
        LocalDateTime since = Store.since(r.param("LastupdateTime"));
        boolean all = r.param("IsNecessary").equals("1");
        X x = new X().open("ExamList").el("UserId", r.param("userId")).el("LastUpdateTime", d1(LocalDateTime.now())).open("ArrayOfOutExam");
        for (Element p : s.all("examPaper")) {
            if (!which.test(p) || !all && !date(a(p, "updated")).isAfter(since)) continue;
            x.open("OutExam").el("ExamPaperID", a(p, "id")).el("ActivityId", a(p, "activity")).el("ActivityType", 1)
                    .el("ActivityTime", a(p, "time", "0")).el("ActivityScore", a(p, "pass")).el("ExamTitle", a(p, "title"))
                    .el("ifNeedSign", a(p, "sign", "0")).el("isAllowBack", a(p, "back", "1")).el("Treaty", Store.text(p, "treaty")).open("QuestionArray");
            List<Element> qs = Store.children(p, "question");
            for (int i = 0; i < qs.size(); i++) {
                Element q = qs.get(i);
                x.open("Q").el("SortNum", i + 1).el("QuestionID", a(q, "id")).el("QuestionTitle", a(q, "title"))
                        .el("QuestionType", a(q, "type")).el("QuestionScore", a(q, "score")).el("ScoreType", a(q, "deduct").isEmpty() ? 1 : 0)
                        .el("DeductScore", a(q, "deduct", "0")).open("OptionArray");
                List<Element> os = Store.children(q, "option");
                for (int j = 0; j < os.size(); j++) {
                    x.open("O").el("OptionID", Long.parseLong(a(q, "id")) * 10 + j + 1).el("OptionTitle", os.get(j).getTextContent().trim())
                            .el("SortNum", j + 1).el("Isrightanswer", a(os.get(j), "right", "0")).close("O");
                }
                x.close("OptionArray").close("Q");
            }
            x.close("QuestionArray").close("OutExam");
        }
        return x.close("ArrayOfOutExam").close("ExamList").toString();
    }

    /** GetCertificate: the user's RDPAC certificate image. */
    String rdpacCertificate(Req r) {
        Element c = s.find("rdpacCertificate", "user", r.param("userId"));
        if (c == null) return Store.error(4, "您还没有获得RDPAC证书");
        return new X().open("CertificateMessage").el("CertificateUrl", a(c, "img")).close("CertificateMessage").toString();
    }

    /** GetCertificateListByUser: the user's certificates, latest first; a next page after LastCertificateGetTime / LastCertificateRecordId. */
    String certificates(Req r) {
        List<Element> mine = new ArrayList<>();
        for (Element c : s.all("certificate")) if (a(c, "user").equals(r.param("UserId"))) mine.add(c);
        Comparator<Element> latest = Comparator.comparing((Element c) -> date(a(c, "got"))).thenComparing(ExamApi::recordId);
        mine.sort(latest.reversed());
        LocalDateTime after = date(r.param("LastCertificateGetTime"));
        if (after != null) {
            long id = Long.parseLong(r.param("LastCertificateRecordId").isEmpty() ? "0" : r.param("LastCertificateRecordId"));
            mine.removeIf(c -> date(a(c, "got")).compareTo(after) > 0 || date(a(c, "got")).equals(after) && recordId(c) >= id);
        }
        X x = new X().open("CertificateRecords");
        for (Element c : mine.subList(0, Math.min(PAGE, mine.size()))) {
            Element el = s.find("element", "id", a(c, "element"));
            Element act = s.find("activity", "id", a(s.find("record", "id", a(c, "record")), "activity"));
            x.open("certificaterecord").el("recordid", recordId(c)).el("certificatename", a(el, "title"))
                    .el("getdate", d2(date(a(c, "got")))).el("validdate", d2(date(a(el, "valid"))))
                    .el("certificateimglink", a(el, "link")).el("taskrecordid", a(c, "record"))
                    .el("taskactivityname", a(act, "title")).close("certificaterecord");
        }
        return x.close("CertificateRecords").toString();
    }

    /** A certificate's id: its element record's (record * 1000 + element). */
    private static long recordId(Element c) {
        return Long.parseLong(a(c, "record")) * 1000 + Long.parseLong(a(c, "element"));
    }
}
