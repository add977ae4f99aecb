// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.AccountApi.withUser;
import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/**
 * Berth bookings: a booking holds a free berth of the garage (isBook 1) and makes an order whose fee
 * is the park's bookFee plus its hourFee for the hold time. The older version's reservations are
 * reservation records (see MessageApi).
 */
public class OrderApi {

    static void register(BackendServer server) {
        server.route("order/queryOrderFeeRate", OrderApi::feeRate);
        server.route("order/bookBerth", call -> withUser(call, user -> bookBerth(call, user)));
        server.route("order/payOrderFee", call -> withUser(call, user -> pay(call, user)));
        server.route("order/alipayNotify", OrderApi::alipayNotify);
        server.route("order/cancelBerthOrder", call -> withUser(call, user -> cancel(call, user)));
        server.route("order/queryCurrentOrders", call -> withUser(call, user -> ok(BackendServer.page(
                orders(call.store, user, "0", null, null), call))));
        server.route("order/queryHistoryOrders", call -> withUser(call, user -> history(call, user)));
        server.route("member/isChecked", call -> call.store.find("reservation", r -> r.get("parkId").equals(call.get("parkId"))
                && r.get("appointCarPlate").equals(call.get("carPlate")) && r.get("type").equals(1)).isEmpty()
                ? okOld(null) : failOld(400, "此车在停车场中已预约"));
        server.route("member/parkingReservation", OrderApi::reserve);
    }

    private static Map<String, Object> feeRate(Call call) {
        Map<String, Object> park = call.store.first("park", "parkNum", call.get("parkNum"));
        return park == null ? fail(1, "停车场不存在") : ok(Store.pick(park, "parkNum", "bookFee", "hourFee", "feeDec", "maxBookTime"));
    }

    private static Map<String, Object> bookBerth(Call call, Map<String, Object> user) {
        Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garage"));
        if (garage == null) {
            return fail(2, "车库不存在");
        }
        Map<String, Object> park = call.store.first("park", "parkNum", garage.get("parkNo"));
        int minutes = call.integer("holdTime", 0);
        if (minutes <= 0 || minutes > (Integer) park.get("maxBookTime")) {
            return fail(3, "预约时长有误");
        }
        String license = call.get("license");
        if (call.store.find("vehicle", v -> v.get("userNum").equals(user.get("userNum")) && v.get("license").equals(license)).isEmpty()) {
            return fail(4, "车牌号码有误");
        }
        if (!garage.get("enableBook").equals(1)) {
            return fail(6, "车库不支持预约");
        }
        int charger = call.integer("charger", 0);
        Map<String, Object> berth = null;
        for (Map<String, Object> b : call.store.find("berth", b -> b.get("garageNum").equals(garage.get("garageNum")))) {
            if (berth == null && b.get("isBook").equals(0) && b.get("isPlace").equals(0) && b.get("reserved").equals(0)
                    && (charger == 0 || b.get("charger").equals(1))) {
                berth = b;
            }
        }
        if (berth == null) {
            return fail(7, "无车位可预约");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderSn", "YY" + call.store.nextId());
        order.put("userNum", user.get("userNum"));
        order.put("berthId", berth.get("berthId"));
        order.put("garageNum", garage.get("garageNum"));
        order.put("parkNum", park.get("parkNum"));
        order.put("license", license);
        order.put("createTime", BackendServer.now());
        synchronized (BackendServer.TIME) {
            order.put("willArriveTime", BackendServer.TIME.format(new Date(System.currentTimeMillis() + minutes * 60000L)));
        }
        order.put("fee", (Integer) park.get("bookFee") + (Integer) park.get("hourFee") * minutes / 60);
        order.put("payFlag", 0);
        order.put("status", 0);
        order.put("useElec", charger);
        call.store.table("order").add(order);
        berth.put("isBook", 1);
        berth.put("userNum", user.get("userNum"));
        berth.put("license", license);
        berth.put("orderSn", order.get("orderSn"));
        return ok(view(call.store, order));
    }

    /** The order with the names the screens show: parkName, parkAddress, garageName, space. */
    private static Map<String, Object> view(Store store, Map<String, Object> order) {
        Map<String, Object> park = store.first("park", "parkNum", order.get("parkNum"));
        Map<String, Object> row = new LinkedHashMap<>(order);
        row.put("parkName", park.get("parkName"));
        row.put("parkAddress", park.get("address"));
        row.put("garageName", store.first("garage", "garageNum", order.get("garageNum")).get("garageName"));
        row.put("space", store.first("berth", "berthId", order.get("berthId")).get("space"));
        row.put("finishType", order.getOrDefault("finishType", 1));
        return row;
    }

    /** The user's current order whose orderSn is the parameter, or null. */
    private static Map<String, Object> order(Call call, Map<String, Object> user, String key) {
        List<Map<String, Object>> found = call.store.find("order", o -> o.get("userNum").equals(user.get("userNum"))
                && o.get("orderSn").equals(call.get(key)) && o.get("status").equals(0));
        return found.isEmpty() ? null : found.get(0);
    }

    private static Map<String, Object> pay(Call call, Map<String, Object> user) {
        Map<String, Object> order = order(call, user, "orderNum");
        if (order == null || order.get("payFlag").equals(1)) {
            return fail(1, "订单不存在");
        }
        int fee = (Integer) order.get("fee");
        int couponFee = call.integer("couponFee", 0);
        if (call.integer("fee", -1) != fee) {
            return fail(2, "总费用不对");
        }
        if (call.integer("payFee", -1) != fee - couponFee) {
            return fail(3, "需要支付的费用不对");
        }
        int mode = call.integer("payMode", -1);
        if (mode < 0 || mode > 2) {
            return fail(4, "支付方式不对");
        }
        Map<String, Object> coupon = call.has("couponNum") ? Ledger.coupon(call.store, user, call.get("couponNum")) : null;
        if (call.has("couponNum") && coupon == null) {
            return fail(5, "优惠券不存在");
        }
        if (coupon != null && (!coupon.get("money").equals(couponFee) || couponFee > fee)) {
            return fail(6, "从优惠券中支付的金额不对");
        }
        if (mode == 1) {
            order.put("couponNum", call.get("couponNum"));
            return ok(Ledger.alipayOrder(call, order.get("orderSn"), "预约停车", fee - couponFee, "order/alipayNotify"));
        }
        if (mode == 2) {
            return ok(Ledger.wechatPrepay(call, order.get("orderSn")));
        }
        if (!Ledger.spend(call.store, user, fee - couponFee, "预约停车")) {
            return fail(7, "帐户余额不足");
        }
        if (coupon != null) {
            coupon.put("status", 1);
        }
        order.put("payFlag", 1);
        return ok(null);
    }

    /** Alipay's notice that a booking is paid: the order is paid and its coupon used, once. */
    private static Map<String, Object> alipayNotify(Call call) {
        Map<String, Object> order = call.store.first("order", "orderSn", call.get("out_trade_no"));
        if (order == null || !call.get("trade_status").equals("TRADE_SUCCESS") || !order.get("payFlag").equals(0)) {
            return failOld(400, "fail");
        }
        Map<String, Object> coupon = Ledger.coupon(call.store, call.store.first("user", "userNum", order.get("userNum")), (String) order.get("couponNum"));
        if (coupon != null) {
            coupon.put("status", 1);
        }
        order.put("payFlag", 1);
        return okOld(null);
    }

    private static Map<String, Object> cancel(Call call, Map<String, Object> user) {
        Map<String, Object> order = order(call, user, "orderSn");
        if (order == null) {
            return fail(1, "订单不存在");
        }
        order.put("status", 2);
        order.put("finishType", 3);
        Map<String, Object> berth = call.store.first("berth", "berthId", order.get("berthId"));
        berth.put("isBook", 0);
        berth.remove("userNum");
        berth.remove("license");
        berth.remove("orderSn");
        return ok(null);
    }

    /** The user's orders with that status ("0" current; null: any other), created between from and to. */
    private static List<Map<String, Object>> orders(Store store, Map<String, Object> user, String status, String from, String to) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : store.find("order", o -> o.get("userNum").equals(user.get("userNum")))) {
            String time = (String) order.get("createTime");
            if ((status != null ? status.equals(String.valueOf(order.get("status"))) : !order.get("status").equals(0))
                    && (from == null || time.compareTo(from) >= 0 && time.compareTo(to) <= 0)) {
                list.add(view(store, order));
            }
        }
        return list;
    }

    /** Finished and cancelled orders created between beginTime and endTime (yyMMddHHmmss). */
    private static Map<String, Object> history(Call call, Map<String, Object> user) {
        SimpleDateFormat in = new SimpleDateFormat("yyMMddHHmmss");
        in.setLenient(false);
        String from, to;
        try {
            synchronized (BackendServer.TIME) {
                from = BackendServer.TIME.format(in.parse(call.get("beginTime")));
                to = BackendServer.TIME.format(in.parse(call.get("endTime")));
            }
        } catch (ParseException e) {
            return fail(1, "时间参数输入有误");
        }
        return ok(BackendServer.page(orders(call.store, user, null, from, to), call));
    }

    /** Older version: a paid reservation of the park for the car (result 0: the wallet pays appointMoney yuan). */
    private static Map<String, Object> reserve(Call call) {
        Map<String, Object> member = call.member();
        if (member == null || call.store.first("park", "parkNum", call.get("parkId")) == null) {
            return failOld(400, member == null ? "用户不存在" : "停车场不存在");
        }
        int fen = (int) Math.round(call.number("appointMoney") * 100);
        if (call.integer("result", -1) == 0 && !Ledger.spend(call.store, member, fen, "预约停车")) {
            return failOld(400, "余额不足");
        }
        Map<String, Object> coupon = Ledger.coupon(call.store, member, call.get("couponId"));
        if (coupon != null) {
            coupon.put("status", 1);
        }
        Map<String, Object> reservation = new LinkedHashMap<>();
        reservation.put("memberId", member.get("id"));
        reservation.put("orderId", String.valueOf(call.store.nextId()));
        reservation.put("parkId", call.get("parkId"));
        reservation.put("appointCarPlate", call.get("appointCarplate"));
        reservation.put("appointMoney", fen / 100.0);
        reservation.put("appointTime", System.currentTimeMillis());
        reservation.put("validDate", call.integer("validDate", 0));
        reservation.put("type", 1);
        call.store.table("reservation").add(reservation);
        return okOld(null);
    }
}
