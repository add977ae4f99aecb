// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/**
 * Messages, orders of the older version, feedback. The older orders are read from the records of
 * the older booking, reservation {memberId, orderId, parkId (= parkNum), appointCarPlate,
 * appointMoney (yuan), appointTime (epoch ms), type (1 已预约, 2 使用中, 3 已过期, 4 已完成)}, and of the
 * whole rent, wholeRent {memberId, orderId, parkId, phone, rentMoney (yuan), orderTime (epoch ms)}.
 */
public class MessageApi {

    static void register(BackendServer server) {
        server.route("member/bookingOrderList", call -> orders(call, "reservation", "appointTime",
                "orderId", "type", "appointTime", "appointMoney", "appointCarPlate"));
        server.route("member/wholeOrderList", call -> orders(call, "wholeRent", "orderTime",
                "orderId", "orderTime", "rentMoney", "phone"));
        server.route("member/pushDetail", MessageApi::pushDetail);
        server.route("app/feedback", call -> AccountApi.withUser(call, user -> feedback(call, user)));
    }

    /** One page of the member's orders, newest first, each with its park's parkImg and parkAddress. */
    private static Map<String, Object> orders(Call call, String table, String time, String... keys) {
        Map<String, Object> member = call.member();
        if (member == null) {
            return failOld(400, "用户不存在");
        }
        List<Map<String, Object>> mine = call.store.find(table, r -> String.valueOf(r.get("memberId")).equals(String.valueOf(member.get("id"))));
        mine.sort((a, b) -> Long.compare(((Number) b.get(time)).longValue(), ((Number) a.get(time)).longValue()));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> order : BackendServer.page(mine, call)) {
            Map<String, Object> row = Store.pick(order, keys);
            Map<String, Object> park = call.store.first("park", "parkNum", order.get("parkId"));
            row.put("parkImg", park == null ? "" : park.get("parkPic"));
            row.put("parkAddress", park == null ? "" : park.get("address"));
            page.add(row);
        }
        return okOld(page);
    }

    private static Map<String, Object> pushDetail(Call call) {
        Map<String, Object> message = call.store.first("message", "id", call.get("infoId"));
        if (message == null) {
            return failOld(400, "消息不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", message.get("title"));
        data.put("infonotify", message.get("infoNotify"));
        data.put("createTime", message.get("time"));
        return okOld(data);
    }

    /** Keeps the feedback: its tags, note and picture (file name and size). */
    private static Map<String, Object> feedback(Call call, Map<String, Object> user) {
        Map<String, Object> feedback = Store.pick(new LinkedHashMap<String, Object>(call.params), "tags", "note", "pic1");
        feedback.put("userNum", user.get("userNum"));
        feedback.put("time", BackendServer.now());
        call.store.table("feedback").add(feedback);
        return ok(null);
    }
}
