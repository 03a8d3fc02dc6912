// Stand-in for the app's backend (not available): system set, login and ads.
package server;

import static server.Store.a;
import static server.Store.text;

import java.util.Comparator;
import java.util.List;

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
    }

    /** E6: every setting of the seed's systemSet. */
    String systemSet(Req r) {
        X x = new X().open("SystemSet");
        for (Element e : Store.children(s.one("systemSet"), null)) x.el(e.getTagName(), e.getTextContent().trim());
        return x.close("SystemSet").toString();
    }

    /** E1: LoginId and the plain Password; the reply carries the password's MD5. */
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
        return x.close("LoginInfo").toString();
    }

    /** E22: Version first, then the ads by display order. */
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
}
