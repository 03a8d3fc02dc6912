// Stand-in for the app's backend (not available): news categories, news sync, read records, comments, likes, notifications, the report page,
// and the events among the news: votes, sign-ins and applications.
package server;

import static server.Store.a;
import static server.Store.d1;
import static server.Store.date;
import static server.Store.text;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import server.Server.Req;
import server.Store.X;

final class NewsApi {
    private final Store s;

    NewsApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/MicrClassRoom/GetCategory", r -> categories(false, r.param("userid")));
        srv.route("/MicrClassRoomRDPAC/GetCategory", r -> categories(true, r.param("userid")));
        srv.route("/MicrClassRoom/GetHomedata", this::homedata);
        srv.route("/MicrClassRoom/AddReadRecord", this::addReadRecord);
        srv.route("/MicrClassRoom/GetComments", this::comments);
        srv.route("/MicrClassRoom/GetPublishedMessages", this::published);
        srv.route("/MicrClassRoom/SubmitComment", this::submitComment);
        srv.route("/MicrClassRoom/DeleteComment", this::deleteComment);
        srv.route("/MicrClassRoom/Support", this::support);
        srv.route("/MicrClassRoomRDPAC/GetCourseLearningNotice", this::learningNotice);
        srv.route("/MicrClassRoom/Report", this::report);
        srv.route("/MicrClassRoom/Vote", this::vote);
        srv.route("/MicrClassRoom/GetVoteResult", r -> ranking(r.param("MessageId"), r.param("UserId")));
        srv.route("/MicrClassRoom/UploadSignRecord", this::uploadSignRecord);
        srv.route("/MicrClassRoom/UploadSignRecordByStudent", this::uploadSignRecordByStudent);
        srv.route("/MicrClassRoom/SubmitApply", this::submitApply);
    }

    /** GetCategory: a category with build="rdpac" is only in the RDPAC build's list, build="common" only in the other;
     *  {user} in a LinkURL becomes the asking user's id. */
    String categories(boolean rdpac, String user) {
        X x = new X().open("Categorys");
        for (Element c : s.all("category")) {
            if (a(c, "build").equals(rdpac ? "common" : "rdpac")) continue;
            x.open("Category").el("Id", a(c, "id")).el("Name", a(c, "name")).el("Parentid", a(c, "parent", "0"))
                    .el("ImgURL", a(c, "img")).el("ShowType", a(c, "showType", "0")).el("OrderNum", a(c, "order", "0"));
            if (!a(c, "link").isEmpty()) x.el("LinkURL", a(c, "link").replace("{user}", user));
            x.close("Category");
        }
        return x.close("Categorys").toString();
    }

    /** GetHomedata: messages published or changed since LastGetDate in full, the others' counts, and the withdrawn ones. */
    String homedata(Req r) {
        LocalDateTime since = Store.since(r.param("LastGetDate")), now = LocalDateTime.now();
        String user = r.param("UserId");
        X create = new X(), overdue = new X(), comments = new X(), reads = new X(), supports = new X();
        for (Element m : s.all("message")) {
            String id = a(m, "id");
            LocalDateTime published = date(a(m, "published")), expire = date(a(m, "expire"));
            LocalDateTime updated = a(m, "updated").isEmpty() ? published : date(a(m, "updated"));
            if (expire != null && !expire.isAfter(now)) {
                if (expire.isAfter(since)) overdue.open("Message").el("Id", id).close("Message");
            } else if (published.isAfter(now)) {
                continue;
            } else if (updated.isAfter(since)) {
                message(create, m, user);
            } else {
                comments.open("Message").el("MessageId", id).el("CommentCount", commentCount(id)).close("Message");
                reads.open("Message").el("MessageId", id).el("ReadCount", readers(id).size())
                        .el("IsRead", readTime(id, user) != null ? 1 : 0).close("Message");
                supports.open("Message").el("MessageId", id).el("SupportCount", supporters(id).size())
                        .el("IsMySupport", supporters(id).contains(user) ? 1 : 0).close("Message");
            }
        }
        return new X().open("ALLMessage").open("CurrentDate").el("Date", d1(now)).close("CurrentDate")
                .wrap("CreateMessage", create).wrap("ALLoverdue", overdue).wrap("UpdateComment", comments)
                .wrap("UpdateReadRecord", reads).wrap("UpdateSupportRecord", supports).close("ALLMessage").toString();
    }

    private void message(X x, Element m, String user) {
        String id = a(m, "id");
        LocalDateTime read = readTime(id, user);
        long size = 0;
        for (Element res : Store.children(m, "resource")) size += resourceSize(res);
        x.open("Message").el("Id", id).el("Title", text(m, "title")).el("CategoryId", a(m, "category"))
                .el("Compulsory", a(m, "compulsory", "0")).el("Content", text(m, "content"))
                .el("Publishdate", d1(date(a(m, "published")))).el("Readcount", readers(id).size())
                .el("CommentCount", commentCount(id)).el("IsRead", read != null ? 1 : 0);
        if (read != null) x.el("ReadTime", d1(read));
        x.el("Filesize", size).el("ImagePath", a(m, "image")).el("ShowType", a(m, "showType", "0"))
                .el("MinSelCount", a(m, "minSel", "0")).el("MaxSelCount", a(m, "maxSel", "0"))
                .el("IsMySupport", supporters(id).contains(user) ? 1 : 0).el("SupportCount", supporters(id).size());
        if (!a(m, "end").isEmpty()) x.el("EndDate", d1(date(a(m, "end"))));
        Element apply = row("apply", id, user);
        x.el("IsVote", voters(id).contains(user) ? 1 : 0).el("RegistrationState", a(apply, "state", "0"));
        if (apply != null) x.el("RegistrationSubmitUpdatedate", Store.d2(date(a(apply, "time"))));
        if (a(m, "showType").equals("2")) signList(x, m);
        x.el("ManagerName", a(m, "manager")).el("QRCodeImagePath", a(m, "qrCode")).open("Resources");
        for (Element res : Store.children(m, "resource")) {
            x.open("Resource").el("ResourceId", a(res, "id")).el("ResourceName", a(res, "name"))
                    .el("ResourceDescription", res.getTextContent().trim()).el("TypeId", a(res, "typeId"))
                    .el("Type", a(res, "type")).el("Resourcepath", a(res, "path")).el("DisplayOrder", a(res, "order", "1"))
                    .el("ResourceSize", resourceSize(res)).el("IsEnabled", a(res, "enabled", "1")).close("Resource");
        }
        x.close("Resources").close("Message");
    }

    private long resourceSize(Element res) {
        long size = s.size(a(res, "path"));
        return size > 0 ? size : Long.parseLong(a(res, "size", "0"));
    }

    Set<String> readers(String message) {
        Set<String> users = new LinkedHashSet<>();
        for (Element e : s.all("read")) if (a(e, "message").equals(message)) users.add(a(e, "user"));
        return users;
    }

    LocalDateTime readTime(String message, String user) {
        for (Element e : s.all("read")) {
            if (a(e, "message").equals(message) && a(e, "user").equals(user)) return date(a(e, "time"));
        }
        return null;
    }

    Set<String> supporters(String message) {
        Set<String> users = new LinkedHashSet<>();
        for (Element e : s.all("support")) if (a(e, "message").equals(message)) users.add(a(e, "user"));
        return users;
    }

    int commentCount(String message) {
        int n = 0;
        for (Element c : s.all("comment")) if (a(c, "message").equals(message) && a(c, "deleted").isEmpty()) n++;
        return n;
    }

    /** AddReadRecord: Param = <Messages><UserId/><ALLmessageid><Message><Id/><ReadTime/></Message>...</ALLmessageid></Messages>. */
    String addReadRecord(Req r) {
        Element p = Store.parse(r.param("Param"));
        if (p == null || !p.getTagName().equalsIgnoreCase("Messages")) return Store.error(3, "参数错误");
        String user = text(p, "UserId");
        for (Element m : Store.children(Store.child(p, "ALLmessageid"), "Message")) {
            String id = text(m, "Id");
            if (s.find("message", "id", id) == null || readTime(id, user) != null) continue;
            LocalDateTime t = date(text(m, "ReadTime"));
            s.add("read", "message", id, "user", user, "time", Store.d2(t != null ? t : LocalDateTime.now()));
        }
        return "<success/>";
    }

    /** GetComments: the comments of one user (UserId) and/or one message (messageid) added or deleted since LastGetDate. */
    String comments(Req r) {
        LocalDateTime since = Store.since(r.param("LastGetDate"));
        String user = r.param("UserId"), message = r.param("messageid");
        X update = new X(), deleted = new X();
        for (Element c : s.all("comment")) {
            if (!user.isEmpty() && !user.equals(a(c, "user"))) continue;
            if (!message.isEmpty() && !message.equals(a(c, "message"))) continue;
            LocalDateTime gone = date(a(c, "deleted"));
            if (gone != null) {
                if (gone.isAfter(since)) deleted.open("Comment").el("Id", a(c, "id")).close("Comment");
            } else if (date(a(c, "date")).isAfter(since)) {
                comment(update, c);
            }
        }
        return new X().open("ALLComment").wrap("Update", update).wrap("ALLdelete", deleted)
                .open("CurrentDate").el("Date", d1(LocalDateTime.now())).close("CurrentDate").close("ALLComment").toString();
    }

    void comment(X x, Element c) {
        x.open("Comment").el("MessageId", a(c, "message")).el("MessageTitle", text(s.find("message", "id", a(c, "message")), "title"))
                .el("CommentId", a(c, "id")).el("CommentDate", d1(date(a(c, "date")))).el("CommentUserId", a(c, "user"))
                .el("CommentUserName", a(s.find("user", "id", a(c, "user")), "name")).el("CommentTitle", a(c, "title"))
                .el("CommentContent", c.getTextContent().trim()).el("ShortComing", a(c, "shortComing"))
                .el("Advantage", a(c, "advantage")).el("StarRating", a(c, "starRating", "0")).close("Comment");
    }

    /** GetPublishedMessages: titles of the messages published since LastGetDate that UserId has neither read nor received; they are received then. */
    String published(Req r) {
        LocalDateTime since = Store.since(r.param("LastGetDate")), now = LocalDateTime.now();
        String user = r.param("UserId");
        X x = new X().open("ALLMessage").open("CurrentDate").el("Date", d1(now)).close("CurrentDate");
        for (Element m : s.all("message")) {
            String id = a(m, "id");
            LocalDateTime published = date(a(m, "published")), expire = date(a(m, "expire"));
            boolean received = s.all("received").stream().anyMatch(e -> a(e, "message").equals(id) && a(e, "user").equals(user));
            if (published.isAfter(since) && !published.isAfter(now) && (expire == null || expire.isAfter(now))
                    && readTime(id, user) == null && !received) {
                x.open("Message").el("Name", text(m, "title")).close("Message");
                s.add("received", "message", id, "user", user);
            }
        }
        return x.close("ALLMessage").toString();
    }

    /** SubmitComment: Param = <Comment><MessageId/><UserId/><CommentContent/></Comment>; the stored comment comes back. */
    String submitComment(Req r) {
        Element p = Store.parse(r.param("Param"));
        String message = text(p, "MessageId"), user = text(p, "UserId"), content = text(p, "CommentContent");
        if (s.find("message", "id", message) == null || s.find("user", "id", user) == null) return Store.error(3, "通知或用户不存在");
        if (content.isEmpty()) return Store.error(4, "评论内容不能为空");
        int id = 9000;
        for (Element c : s.all("comment")) id = Math.max(id, Integer.parseInt(a(c, "id")));
        Element c = s.add("comment", "id", String.valueOf(id + 1), "message", message, "user", user, "date", Store.d2(LocalDateTime.now()));
        c.setTextContent(content);
        X x = new X().open("Message");
        comment(x, c);
        return x.close("Message").toString();
    }

    /** DeleteComment: CommentId, UserId, MessageId; only its author deletes a comment (it is then sent in ALLdelete). */
    String deleteComment(Req r) {
        Element c = s.find("comment", "id", r.param("CommentId"));
        if (c == null || !a(c, "deleted").isEmpty() || !a(c, "message").equals(r.param("MessageId"))) return Store.error(5, "评论不存在或已删除");
        if (!a(c, "user").equals(r.param("UserId"))) return Store.error(6, "只能删除自己的评论");
        c.setAttribute("deleted", Store.d2(LocalDateTime.now()));
        return "<success/>";
    }

    /** Support: Param = <SupportMessage><UserId/><MessageId/><Type>1 like | 0 unlike</Type></SupportMessage>; one like a user. */
    String support(Req r) {
        Element p = Store.parse(r.param("Param"));
        String message = text(p, "MessageId"), user = text(p, "UserId");
        if (s.find("message", "id", message) == null || s.find("user", "id", user) == null) return Store.error(3, "通知或用户不存在");
        for (Element e : s.all("support")) {
            if (a(e, "message").equals(message) && a(e, "user").equals(user)) e.getParentNode().removeChild(e);
        }
        if (text(p, "Type").equals("1")) s.add("support", "message", message, "user", user);
        return new X().open("success").el("messageid", message).el("supportcount", supporters(message).size())
                .el("ismysupport", supporters(message).contains(user) ? 1 : 0).close("success").toString();
    }

    /** GetCourseLearningNotice: the user's renewal learning record; none: the record without a state. */
    String learningNotice(Req r) {
        Element e = s.find("learningRecord", "user", r.param("userId"));
        X x = new X().open("LearningRecord").el("UserId", r.param("userId"));
        if (e != null) {
            x.el("StudyState", a(e, "state")).el("StudyStateString", a(e, "text"))
                    .el("StartTime", Store.d3(date(a(e, "start")))).el("EndTime", Store.d3(date(a(e, "end"))));
        }
        return x.close("LearningRecord").toString();
    }

    /** The report page (category 3's LinkURL): the user's reading, comments and likes, computed now. */
    String report(Req r) {
        String user = r.param("userid");
        Element u = s.find("user", "id", user);
        if (u == null) return Store.error(2, "用户不存在");
        int messages = 0, read = 0, comments = 0, likes = 0;
        LocalDateTime now = LocalDateTime.now();
        for (Element m : s.all("message")) {
            String id = a(m, "id");
            LocalDateTime expire = date(a(m, "expire"));
            if (date(a(m, "published")).isAfter(now) || expire != null && !expire.isAfter(now)) continue;
            messages++;
            if (readTime(id, user) != null) read++;
            if (supporters(id).contains(user)) likes++;
        }
        for (Element c : s.all("comment")) if (a(c, "user").equals(user) && a(c, "deleted").isEmpty()) comments++;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.esc(a(u, "name")) + "的学习报告</title></head><body>"
                + "<p>已读通知 " + read + " / " + messages + "</p><p>发表评论 " + comments + "</p><p>点赞 " + likes + "</p></body></html>";
    }

    // ---- events: votes (showType 1), sign-ins (showType 2), applications (showType 3) ----

    /** The state row of one kind (vote, sign, apply) that a user has for a message, or null. */
    private Element row(String tag, String message, String user) {
        for (Element e : s.all(tag)) if (a(e, "message").equals(message) && a(e, "user").equals(user)) return e;
        return null;
    }

    private Element event(String id, String showType) {
        Element m = s.find("message", "id", id);
        LocalDateTime expire = m == null ? null : date(a(m, "expire"));
        return m != null && a(m, "showType", "0").equals(showType) && (expire == null || expire.isAfter(LocalDateTime.now())) ? m : null;
    }

    Set<String> voters(String message) {
        Set<String> users = new LinkedHashSet<>();
        for (Element e : s.all("vote")) if (a(e, "message").equals(message)) users.add(a(e, "user"));
        return users;
    }

    /** Vote: Param = <Vote><UserId/><NoticeId/><ResourceIds><ResourceId/>...</ResourceIds></Vote>; one vote a user (else 31),
     *  between MinSelCount and MaxSelCount of the message's resources; the ranking comes back. */
    String vote(Req r) {
        Element p = Store.parse(r.param("Param"));
        String message = text(p, "NoticeId"), user = text(p, "UserId");
        Element m = event(message, "1");
        if (m == null || s.find("user", "id", user) == null) return Store.error(3, "投票或用户不存在");
        if (voters(message).contains(user)) return Store.error(31, "您已经投过票了");
        Set<String> picked = new LinkedHashSet<>();
        for (Element e : Store.children(Store.child(p, "ResourceIds"), "ResourceId")) picked.add(e.getTextContent().trim());
        Set<String> own = new LinkedHashSet<>();
        for (Element res : Store.children(m, "resource")) own.add(a(res, "id"));
        int min = Integer.parseInt(a(m, "minSel", "1")), max = Integer.parseInt(a(m, "maxSel", "1"));
        if (picked.size() < min || picked.size() > max || !own.containsAll(picked)) return Store.error(33, "投票选项有误");
        for (String res : picked) s.add("vote", "message", message, "user", user, "resource", res);
        return ranking(message, user);
    }

    /** Vote / GetVoteResult: the message's resources by votes, most first, each with its placing (ties share one) and whether user chose it. */
    String ranking(String message, String user) {
        Element m = s.find("message", "id", message);
        if (m == null) return Store.error(3, "投票不存在");
        List<String[]> rows = new ArrayList<>();
        for (Element res : Store.children(m, "resource")) {
            int count = 0, mine = 0;
            for (Element v : s.all("vote")) {
                if (!a(v, "message").equals(message) || !a(v, "resource").equals(a(res, "id"))) continue;
                count++;
                if (a(v, "user").equals(user)) mine = 1;
            }
            rows.add(new String[] { a(res, "id"), String.valueOf(count), String.valueOf(mine) });
        }
        rows.sort(Comparator.comparingInt(e -> -Integer.parseInt(e[1])));
        X x = new X().open("Success");
        for (int i = 0, placing = 0; i < rows.size(); i++) {
            if (i == 0 || !rows.get(i)[1].equals(rows.get(i - 1)[1])) placing = i + 1;
            x.open("R").el("ResourceId", rows.get(i)[0]).el("Placing", placing).el("Select", rows.get(i)[2])
                    .el("VoteCount", rows.get(i)[1]).close("R");
        }
        return x.close("Success").toString();
    }

    /** A sign-in's UserList: its attendees (ParticipateType 0) and the others signed in (1), with SignState 1 signed, 0 not. */
    private void signList(X x, Element m) {
        String id = a(m, "id");
        Set<String> users = new LinkedHashSet<>();
        for (Element e : Store.children(m, "attendee")) users.add(a(e, "user"));
        Set<String> inPlan = new LinkedHashSet<>(users);
        for (Element e : s.all("sign")) if (a(e, "message").equals(id)) users.add(a(e, "user"));
        x.open("UserList");
        for (String user : users) {
            Element u = s.find("user", "id", user), sign = row("sign", id, user);
            x.open("User").el("ID", user).el("LoginId", a(u, "loginId")).el("Name", a(u, "name"))
                    .el("ParticipateType", inPlan.contains(user) ? 0 : 1).el("SignState", sign != null ? a(sign, "state") : "0").close("User");
        }
        x.close("UserList");
    }

    /** UploadSignRecord: Param = <SignRecord><MessageId/><SubmitUserId/><UserList><User><ID/><SignState/><SignTime/></User>...</UserList></SignRecord>;
     *  a trainer's sign-ins (and sign-outs) are stored; the whole list comes back. */
    String uploadSignRecord(Req r) {
        Element p = Store.parse(r.param("Param"));
        String message = text(p, "MessageId"), trainer = text(p, "SubmitUserId");
        Element m = event(message, "2");
        if (m == null) return Store.error(3, "签到活动不存在或已结束");
        m.setAttribute("updated", Store.d2(LocalDateTime.now()));
        for (Element u : Store.children(Store.child(p, "UserList"), "User")) {
            String user = text(u, "ID");
            if (s.find("user", "id", user) == null) continue;
            Element sign = row("sign", message, user);
            if (sign == null) sign = s.add("sign", "message", message, "user", user);
            LocalDateTime t = date(text(u, "SignTime"));
            sign.setAttribute("state", text(u, "SignState").equals("1") ? "1" : "0");
            sign.setAttribute("time", Store.d2(t != null ? t : LocalDateTime.now()));
            sign.setAttribute("by", trainer);
        }
        X x = new X().open("SignRecord").el("MessageId", message);
        signList(x, m);
        return x.close("SignRecord").toString();
    }

    /** UploadSignRecordByStudent: Param = <SignRecord><SubmitUserId/><Messages><MessageId/><SignTime/></Messages>...</SignRecord>; an attendee's own
     *  sign-ins: State 2 signed, 3 signed again, 1 with Locked 1 when a trainer has signed them in, 0 for no such sign-in. */
    String uploadSignRecordByStudent(Req r) {
        Element p = Store.parse(r.param("Param"));
        String user = text(p, "SubmitUserId");
        if (s.find("user", "id", user) == null) return Store.error(3, "用户不存在");
        X list = new X();
        int signed = 0, locked = 0;
        for (Element e : Store.children(p, "Messages")) {
            String message = text(e, "MessageId");
            Element m = event(message, "2"), sign = row("sign", message, user);
            int state;
            boolean byTrainer = sign != null && !a(sign, "by").equals(user) && a(sign, "state").equals("1");
            if (m == null) {
                state = 0;
            } else if (byTrainer) {
                state = 1;
                locked++;
            } else {
                state = sign != null && a(sign, "state").equals("1") ? 3 : 2;
                if (sign == null) sign = s.add("sign", "message", message, "user", user);
                LocalDateTime t = date(text(e, "SignTime"));
                sign.setAttribute("state", "1");
                sign.setAttribute("time", Store.d2(t != null ? t : LocalDateTime.now()));
                sign.setAttribute("by", user);
                m.setAttribute("updated", Store.d2(LocalDateTime.now()));
                signed++;
            }
            list.open("M").el("MessageId", message).el("Locked", byTrainer ? 1 : 0).el("State", state).close("M");
        }
        return new X().open("success").el("value", signed).el("MSG", signed > 0 ? "签到成功" : locked > 0 ? "培训师已为您签到" : "未找到可签到的活动")
                .wrap("Messages", list).close("success").toString();
    }

    /** SubmitApply: Param = <ApplyRecord><MessageId/><SubmitUserId/><RegistrationState>1 apply | 0 cancel</RegistrationState></ApplyRecord>. */
    String submitApply(Req r) {
        Element p = Store.parse(r.param("Param"));
        String message = text(p, "MessageId"), user = text(p, "SubmitUserId");
        if (event(message, "3") == null || s.find("user", "id", user) == null) return Store.error(3, "报名活动或用户不存在");
        Element apply = row("apply", message, user);
        if (apply == null) apply = s.add("apply", "message", message, "user", user);
        LocalDateTime now = LocalDateTime.now();
        apply.setAttribute("state", text(p, "RegistrationState").equals("1") ? "1" : "0");
        apply.setAttribute("time", Store.d2(now));
        return new X().open("success").el("value", 1).el("messageid", message).el("RegistrationState", a(apply, "state"))
                .el("RegistrationSubmitUpdatedate", Store.d2(now)).close("success").toString();
    }
}
