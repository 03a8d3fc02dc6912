// Stand-in for the app's backend (not available): gift cards, the courses (activities) a card gives to the users who redeemed it.
package server;

import static server.Store.a;
import static server.Store.date;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import server.Server.Req;

final class GiftApi {
    private final Store s;

    GiftApi(Store s) {
        this.s = s;
    }

    void register(Server srv) {
        srv.route("/ULTask/GetTaskCategoryByGiftCardId", this::categories);
    }

    /** GetTaskCategoryByGiftCardId: each task category holding (at any depth) a course of the card that the user has, with the card's courses there, the valid ones and the user's records of them. */
    String categories(Req r) {
        String user = r.param("userId");
        Element card = s.find("giftCard", "id", r.param("giftCardId"));
        if (card == null || s.all("giftCardRecord").stream().noneMatch(g -> a(g, "card").equals(a(card, "id")) && a(g, "user").equals(user))) {
            return "{\"StatusCode\":4004,\"Info\":\"礼品卡不存在\"}";
        }
        List<String> courses = List.of(a(card, "activities").split(" "));
        TaskApi tasks = new TaskApi(s);
        StringBuilder b = new StringBuilder();
        for (Element c : s.all("taskCategory")) {
            List<String> records = new ArrayList<>();
            int valid = 0;
            for (Element rec : s.all("record")) {
                Element activity = s.find("activity", "id", a(rec, "activity"));
                if (!a(rec, "user").equals(user) || !courses.contains(a(activity, "id")) || !tasks.under(a(activity, "category"), a(c, "id"))) continue;
                records.add(a(rec, "id"));
                LocalDateTime until = date(a(rec, "validDate", a(activity, "end")));
                if (until == null || until.isAfter(LocalDateTime.now())) valid++;
            }
            if (records.isEmpty()) continue;
            b.append(b.length() == 0 ? "" : ",").append("{\"Id\":").append(a(c, "id")).append(",\"TaskCount\":").append(records.size())
                    .append(",\"ValidTaskCount\":").append(valid).append(",\"TaskActivityRecordIdList\":[").append(String.join(",", records)).append("]}");
        }
        return "[" + b + "]";
    }
}
