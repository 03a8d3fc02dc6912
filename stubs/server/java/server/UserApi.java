// Stand-in for the app's backend (not available): system set, login, ads, registration, SMS codes, password reset, feedback and identity verification.
package server;

import static server.Store.a;
import static server.Store.text;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import server.Server.Req;
import server.Store.X;

final class UserApi {
    private static final String[] MOBILE_CONFIG = {"NoticeLockTime", "MobileOnlineMaxVersion", "MobileOnlineForcedUpdate",
            "MobileOnlineAndroidUpdateUrl", "MobileOnlineAndroidDescription"};

    private final Store s;

    UserApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/MicrClassRoom/GetSystemSet", this::systemSet);
        srv.route("/MicrClassRoom/logIn", this::logIn);
        srv.route("/MicrClassRoom/GetADs", this::ads);
        srv.route("/MicrClassRoom/UserRegister", r -> register(r.param("LoginId"), r.param("Name"), r.param("Password"), r));
        srv.route("/MicrClassRoom/MusicUserRegister", this::musicRegister);
        srv.route("/MicrClassRoom/GetSMSCode", this::smsCode);
        srv.route("/MicrClassRoom/UserForgotPassWord", this::forgotPassword);
        srv.route("/MicrClassRoom/SubmitFeedback", this::feedback);
        srv.route("/api/v1/User/UploadUserAuthInfo", this::uploadAuth);
    }

    /** GetSystemSet: every setting of the seed's systemSet. */
    String systemSet(Req r) {
        X x = new X().open("SystemSet");
        for (Element e : Store.children(s.one("systemSet"), null)) x.el(e.getTagName(), e.getTextContent().trim());
        return x.close("SystemSet").toString();
    }

    /** logIn: LoginId and the plain Password; the reply carries the password's MD5. */
    String logIn(Req r) {
        Element u = s.find("user", "loginId", r.param("LoginId"));
        if (u == null) return Store.error(2, "用户不存在，请检查登录名");
        String password = r.params().getOrDefault("Password", "");
        if (!a(u, "password").equals(password)) return Store.error(1, "密码错误，请重新输入");
        Element set = s.one("systemSet");
        X x = new X().open("LoginInfo").open("User")
                .el("Id", a(u, "id")).el("LoginId", a(u, "loginId")).el("Name", a(u, "name"))
                .el("Password", Store.md5(password)).el("IsTrainer", a(u, "trainer", "0"))
                .close("User").open("MobileConfig");
        for (String name : MOBILE_CONFIG) x.el(name, text(set, name));
        x.close("MobileConfig");
        String refresh = text(set, "ServiceRefreshIntervalTime");
        if (!refresh.isEmpty()) x.open("GlobalConfig").el("ServiceRefreshIntervalTime", refresh).close("GlobalConfig");
        long cards = s.all("giftCardRecord").stream().filter(g -> a(g, "user").equals(a(u, "id"))).count();
        if (cards > 0) {
            x.open("GiftCard").el("GiftCardTip", "您有" + cards + "张礼品卡，点击查看课程")
                    .el("GiftCardLink", a(s.one("giftCardPage"), "link")).close("GiftCard");
        }
        Element auth = s.find("auth", "user", a(u, "id"));
        if (auth != null) {
            x.open("UserAuthInfo").el("AuditState", a(auth, "state")).el("CredentialsNum", a(auth, "number"))
                    .el("CredentialsType", a(auth, "type")).el("FullName", a(auth, "name")).el("Reason", a(auth, "reason"))
                    .el("UserPhotoFilePath", a(auth, "photo")).el("FilePath", a(auth, "front"));
            if (!a(auth, "back").isEmpty()) x.el("FilePath", a(auth, "back"));
            x.close("UserAuthInfo");
        }
        return x.close("LoginInfo").toString();
    }

    /** GetADs: Version first, then the ads by display order. */
    String ads(Req r) {
        X x = new X().open("ADs").el("Version", a(s.one("ads"), "version"));
        List<Element> ads = s.all("ad");
        ads.sort(Comparator.comparingInt(e -> Integer.parseInt(a(e, "order", "0"))));
        for (Element ad : ads) {
            x.open("AD").el("DisplayOrder", a(ad, "order", "0")).el("VersionName", a(s.one("ads"), "version"))
                    .el("Title", a(ad, "title")).el("ImageUrl", a(ad, "image")).el("Link", a(ad, "link"))
                    .el("LinkType", a(ad, "linkType", "0")).close("AD");
        }
        return x.close("ADs").toString();
    }

    /** UserRegister and MusicUserRegister: a new user under a login id (or phone) that nobody has yet; it can sign in with its password. */
    private String register(String loginId, String name, String password, Req r) {
        if (loginId.isEmpty() || name.isEmpty()) return Store.error(1, "注册信息不完整");
        if (s.find("user", "loginId", loginId) != null) return Store.error(3, "该用户名已被注册：" + loginId);
        int id = 0;
        for (Element u : s.all("user")) id = Math.max(id, Integer.parseInt(a(u, "id")));
        s.add("user", "id", String.valueOf(id + 1), "loginId", loginId, "name", name, "password", password,
                "email", r.param("Email"), "cardId", r.param("CardId"), "trainer", "0");
        return "<success/>";
    }

    /** MusicUserRegister: the kindergarten sign-up with a phone, password and the SMS code sent to it (TelePhone), or the enrolment form (Tel, CardId; no password yet). */
    String musicRegister(Req r) {
        if (r.param("TelePhone").isEmpty()) return register(r.param("Tel"), r.param("Name"), "", r);
        if (sentCode(r.param("TelePhone"), "2") == null) return Store.error(4, "请先获取短信验证码");
        return register(r.param("TelePhone"), r.param("Name"), r.param("PassWord"), r);
    }

    /** GetSMSCode: ServiceType 2 (register) needs a new phone, 1 (forgot password) a user's; the code is kept for 3 minutes. */
    String smsCode(Req r) {
        String phone = r.param("TelePhone"), type = r.param("ServiceType");
        boolean known = s.find("user", "loginId", phone) != null;
        X x = new X().open("result");
        if (!phone.matches("[0-9]{11}")) return x.el("statusCode", 2).el("checkCode", "手机号格式不正确").close("result").toString();
        if (type.equals("2") && known) return x.el("statusCode", 2).el("checkCode", "该手机号已注册").close("result").toString();
        if (type.equals("1") && !known) return x.el("statusCode", 2).el("checkCode", "该手机号未注册").close("result").toString();
        String code = String.format("%06d", new Random().nextInt(1000000));
        s.add("sms", "phone", phone, "type", type, "code", code, "time", Store.d3(LocalDateTime.now()));
        return x.el("statusCode", 1).el("checkCode", code).close("result").toString();
    }

    /** The code last sent to a phone for a service type within 3 minutes, or null. */
    String sentCode(String phone, String type) {
        String code = null;
        for (Element m : s.all("sms")) {
            if (a(m, "phone").equals(phone) && a(m, "type").equals(type)
                    && Store.date(a(m, "time")).isAfter(LocalDateTime.now().minusMinutes(3))) code = a(m, "code");
        }
        return code;
    }

    /** UserForgotPassWord: the new password of the user with this phone, once a code was sent to it. */
    String forgotPassword(Req r) {
        Element u = s.find("user", "loginId", r.param("userloginid"));
        if (u == null) return Store.error(2, "用户不存在");
        if (sentCode(a(u, "loginId"), "1") == null) return Store.error(4, "请先获取短信验证码");
        if (r.param("password").isEmpty()) return Store.error(1, "新密码不能为空");
        u.setAttribute("password", r.param("password"));
        return "<success/>";
    }

    /** SubmitFeedback: the Feedback of Param is stored. */
    String feedback(Req r) {
        Element f = Store.parse(r.param("Param"));
        if (f == null || text(f, "Description").isEmpty()) return Store.error(1, "反馈内容不能为空");
        s.add("feedback", "user", text(f, "UserId"), "contact", text(f, "ContactInfo"), "appVersion", text(f, "AppVersion"),
                "appType", text(f, "AppType"), "time", Store.d3(LocalDateTime.now())).setTextContent(text(f, "Description"));
        return "<success/>";
    }

    /** UploadUserAuthInfo: the user's (header userid) name, ID number and type in uploadAuthInfoJson, with the photos file (front), file1 (back of an ID card) and file2 (portrait); kept under review (state 0) until audited. */
    String uploadAuth(Req r) {
        Element u = s.find("user", "id", r.headers().getOrDefault("userid", ""));
        if (u == null) return status(4001, "用户不存在");
        Map<String, String> info = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(r.param("uploadAuthInfoJson"));
        while (m.find()) info.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        String name = info.getOrDefault("UserRealName", "").trim(), number = info.getOrDefault("IDNum", "").trim(), type = info.getOrDefault("IDType", "");
        if (name.isEmpty() || number.isEmpty() || r.param("file").isEmpty() || r.param("file2").isEmpty()
                || type.equals("1") && r.param("file1").isEmpty()) return status(4002, "认证信息不完整，请填写姓名、证件号码并上传照片");
        for (Element other : s.all("auth")) {
            if (!a(other, "user").equals(a(u, "id")) && a(other, "number").equalsIgnoreCase(number) && !a(other, "state").equals("2"))
                return status(4003, "该证件号码已被其他用户认证");
        }
        Element auth = s.find("auth", "user", a(u, "id"));
        if (auth == null) auth = s.add("auth", "user", a(u, "id"));
        String[] values = {"state", "0", "type", type, "name", name, "number", number, "reason", "", "photo", r.param("file2"),
                "front", r.param("file"), "back", r.param("file1"), "time", Store.d3(LocalDateTime.now())};
        for (int i = 0; i < values.length; i += 2) auth.setAttribute(values[i], values[i + 1]);
        return status(2000, "提交成功，请等待审核");
    }

    private static String status(int code, String info) {
        return "{\"StatusCode\":" + code + ",\"Info\":\"" + info + "\"}";
    }
}
