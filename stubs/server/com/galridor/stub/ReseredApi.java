// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.galridor.stub.AccountApi.withUser;
import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/**
 * Dedicated stalls. A paid contract marks the berth (reserved 1, reservedUser, reservedEnd) and keeps
 * the stall, resered {berthId, userNum, parkNum, parkName, address, garageName, space, license,
 * beginTime, endTime, rentFlag (1 sublet), rentBeginTime, rentEndTime, rentPeriod, zzTime (ms of the
 * last older-version sublet)}; contracts wait unpaid in reseredOrder. Sublet income is read from
 * subleaseIncome {spaceId (= berthId), carPlate, inTime, outTime (epoch ms), parkFee (fen)}.
 */
public class ReseredApi {

    static final String[] FIELDS = {"berthId", "parkName", "address", "garageName", "space", "license",
            "beginTime", "endTime", "rentFlag", "rentBeginTime", "rentEndTime", "rentPeriod"};
    static final DateTimeFormatter PARAM = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer server) {
        server.route("resered/queryReseredFeeRate", call -> withUser(call, user -> {
            Map<String, Object> park = call.store.first("park", "parkNum", call.get("parkNum"));
            return park == null ? fail(1, "停车场不存在") : ok(Store.pick(park, "parkNum", "reseredMonthFee"));
        }));
        server.route("resered/applyReseredBerth", call -> withUser(call, user -> apply(call, user)));
        server.route("resered/payReseredFee", call -> withUser(call, user -> pay(call, user)));
        server.route("resered/alipayNotify", ReseredApi::alipayNotify);
        server.route("resered/queryMyReseredBerth", call -> withUser(call, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> stall : mine(call.store, user)) {
                list.add(Store.pick(stall, FIELDS));
            }
            return ok(list);
        }));
        server.route("resered/rentReseredBerth", call -> withUser(call, user -> rent(call, user)));
        server.route("member/getParkSpace", ReseredApi::parkSpace);
        server.route("member/isZz", ReseredApi::isZz);
        server.route("member/getSubleaseIncome", ReseredApi::income);
        server.route("member/zzPrice", call -> {
            Map<String, Object> park = call.store.first("park", "parkNum", call.get("parkId"));
            return park == null ? failOld(400, "停车场不存在") : okOld((Integer) park.get("reseredMonthFee") / 100.0);
        });
        server.route("member/isZzInPark", call -> {
            for (Map<String, Object> stall : mine(call.store, call.member())) {
                if (stall.get("parkNum").equals(call.get("parkId")) && stall.get("license").equals(call.get("carPlate"))
                        && current(stall.get("endTime"))) {
                    return failOld(400, "该车辆在本停车场已整租车位");
                }
            }
            return okOld(null);
        });
        server.route("member/payZz", ReseredApi::payZz);
    }

    /** The user's stalls; a sublet that has ended is over. */
    static List<Map<String, Object>> mine(Store store, Map<String, Object> user) {
        List<Map<String, Object>> mine = store.find("resered", s -> user != null && s.get("userNum").equals(user.get("userNum")));
        for (Map<String, Object> stall : mine) {
            if (stall.get("rentFlag").equals(1) && !current(stall.get("rentEndTime"))) {
                stall.put("rentFlag", 0);
            }
        }
        return mine;
    }

    static boolean current(Object end) {
        return end != null && BackendServer.now().compareTo((String) end) <= 0;
    }

    static LocalDateTime time(String text, DateTimeFormatter format) {
        try {
            return LocalDateTime.parse(text, format);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static Map<String, Object> parkOf(Store store, Map<String, Object> berth) {
        return store.first("park", "parkNum", store.first("garage", "garageNum", berth.get("garageNum")).get("parkNo"));
    }

    /** The user's stall on the berth, or null. */
    static Map<String, Object> stall(Store store, Map<String, Object> user, Object berthId) {
        Map<String, Object> stall = store.first("resered", "berthId", berthId);
        return stall != null && stall.get("userNum").equals(user.get("userNum")) ? stall : null;
    }

    static boolean taken(Map<String, Object> berth) {
        return berth.get("reserved").equals(1) && current(berth.get("reservedEnd"));
    }

    /** Makes the berth the user's stall from begin to end; a null begin moves the end of his stall. */
    static void contract(Store store, Map<String, Object> user, Map<String, Object> berth, String license, String begin, String end) {
        Map<String, Object> stall = store.first("resered", "berthId", berth.get("berthId"));
        if (begin != null) {
            store.table("resered").remove(stall);
            Map<String, Object> park = parkOf(store, berth);
            stall = new LinkedHashMap<>(Store.pick(berth, "berthId", "garageName", "space"));
            stall.put("userNum", user.get("userNum"));
            stall.put("parkNum", park.get("parkNum"));
            stall.put("parkName", park.get("parkName"));
            stall.put("address", park.get("address"));
            stall.put("beginTime", begin);
            stall.put("rentFlag", 0);
            store.table("resered").add(stall);
        }
        stall.put("license", license);
        stall.put("endTime", end);
        berth.put("reserved", 1);
        berth.put("reservedUser", user.get("userNum"));
        berth.put("reservedEnd", end);
    }

    /** A contract (signType 1) or its renewal (2) waits for payment: the whole months begun, at the park's monthly fee. */
    private static Map<String, Object> apply(Call call, Map<String, Object> user) {
        LocalDateTime begin = time(call.get("beginTime"), PARAM), end = time(call.get("endTime"), PARAM);
        if (begin == null || end == null || !end.isAfter(begin)) {
            return fail(1, "起始时间参数输入有误");
        }
        if (!call.has("license")) {
            return fail(2, "车牌号码不可为空");
        }
        if (!call.has("berthId")) {
            return fail(3, "车位Id不可为空");
        }
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("berthId"));
        if (berth == null) {
            return fail(4, "车位不存在");
        }
        int signType = call.integer("signType", 0);
        Map<String, Object> stall = stall(call.store, user, berth.get("berthId"));
        if (signType != 1 && (signType != 2 || stall == null)) {
            return fail(5, "签约类型有误");
        }
        Map<String, Object> park = parkOf(call.store, berth);
        if (!park.get("enableResered").equals(1)) {
            return fail(7, "停车场不支持签约专用车位");
        }
        if (end.isAfter(begin.plusYears(70))) {
            return fail(8, "时间最多只能签约70年");
        }
        if (signType == 1 && taken(berth)) {
            return fail(9, "车位已被签约");
        }
        LocalDateTime from = signType == 2 ? LocalDateTime.parse((String) stall.get("endTime"), TIME).plusSeconds(1) : begin;
        if (!end.isAfter(from)) {
            return fail(1, "起始时间参数输入有误");
        }
        int months = 1;
        while (from.plusMonths(months).isBefore(end.plusSeconds(1))) {
            months++;
        }
        Map<String, Object> order = new LinkedHashMap<>(Store.pick(berth, "berthId", "garageName", "space"));
        order.put("orderSn", "R" + call.store.nextId());
        order.put("fee", months * (Integer) park.get("reseredMonthFee"));
        order.put("license", call.get("license"));
        order.put("parkName", park.get("parkName"));
        order.put("signType", signType);
        order.put("userNum", user.get("userNum"));
        order.put("beginTime", TIME.format(begin));
        order.put("endTime", TIME.format(end));
        order.put("payFlag", 0);
        call.store.table("reseredOrder").add(order);
        return ok(Store.pick(order, "orderSn", "berthId", "fee", "garageName", "license", "parkName", "space", "signType"));
    }

    /**
     * payType 0 pays from the wallet (less the coupon) and the contract holds; 1 and 2 answer the
     * payers' orders (Alipay's notice settles it).
     */
    private static Map<String, Object> pay(Call call, Map<String, Object> user) {
        Map<String, Object> order = call.store.first("reseredOrder", "orderSn", call.get("orderNum"));
        if (order == null || !order.get("userNum").equals(user.get("userNum")) || order.get("payFlag").equals(1)) {
            return fail(1, "订单不存在");
        }
        Map<String, Object> berth = call.store.first("berth", "berthId", order.get("berthId"));
        if (order.get("signType").equals(1) && taken(berth)) {
            return fail(1, "订单不存在");
        }
        Map<String, Object> coupon = Ledger.coupon(call.store, user, call.get("couponNum"));
        int fee = (Integer) order.get("fee") - (coupon == null ? 0 : (Integer) coupon.get("money"));
        if (call.has("couponNum") && coupon == null || call.integer("payFee", -1) != fee) {
            return fail(2, "需要支付的费用不对");
        }
        int payType = call.integer("payType", -1);
        boolean sign = order.get("signType").equals(1);
        if (payType == 1) {
            order.put("couponNum", call.get("couponNum"));
            return ok(Ledger.alipayOrder(call, order.get("orderSn"), sign ? "专用车位签约" : "专用车位续约", fee, "resered/alipayNotify"));
        }
        if (payType == 2) {
            return ok(Ledger.wechatPrepay(call, order.get("orderSn")));
        }
        if (payType != 0) {
            return fail(3, "支付方式不对");
        }
        if (!Ledger.spend(call.store, user, fee, sign ? "专用车位签约" : "专用车位续约")) {
            return fail(4, "帐户余额不足");
        }
        settle(call.store, user, order, coupon);
        return ok(null);
    }

    /** Alipay's notice that a contract is paid: it holds, once. */
    private static Map<String, Object> alipayNotify(Call call) {
        Map<String, Object> order = call.store.first("reseredOrder", "orderSn", call.get("out_trade_no"));
        if (order == null || !call.get("trade_status").equals("TRADE_SUCCESS") || !order.get("payFlag").equals(0)) {
            return failOld(400, "fail");
        }
        Map<String, Object> user = call.store.first("user", "userNum", order.get("userNum"));
        settle(call.store, user, order, Ledger.coupon(call.store, user, (String) order.get("couponNum")));
        return okOld(null);
    }

    /** The paid order's coupon is used and its contract signed (signType 1) or renewed. */
    private static void settle(Store store, Map<String, Object> user, Map<String, Object> order, Map<String, Object> coupon) {
        if (coupon != null) {
            coupon.put("status", 1);
        }
        order.put("payFlag", 1);
        contract(store, user, store.first("berth", "berthId", order.get("berthId")), (String) order.get("license"),
                order.get("signType").equals(1) ? (String) order.get("beginTime") : null, (String) order.get("endTime"));
    }

    /** Sublets the user's stall for days within his contract, in the hours of rentPeriod. */
    private static Map<String, Object> rent(Call call, Map<String, Object> user) {
        if (!call.has("berthId")) {
            return fail(1, "车位ID不可为空");
        }
        if (call.store.first("berth", "berthId", call.get("berthId")) == null) {
            return fail(2, "车位不存在");
        }
        LocalDateTime begin = time(call.get("beginTime"), PARAM), end = time(call.get("endTime"), PARAM);
        if (begin == null || end == null || end.isBefore(begin)) {
            return fail(3, "转租的开始或截止时间为空或格式有误");
        }
        if (!call.get("rentPeriod").matches("\\d\\d:\\d\\d:\\d\\d~\\d\\d:\\d\\d:\\d\\d")) {
            return fail(4, "转租时段为空或格式有误");
        }
        if (mine(call.store, user).isEmpty()) {
            return fail(5, "当前用户没有任何专用车位");
        }
        Map<String, Object> stall = stall(call.store, user, call.get("berthId"));
        if (stall == null) {
            return fail(6, "车位不是当前用户的专用车位");
        }
        if (TIME.format(begin).compareTo((String) stall.get("beginTime")) < 0 || TIME.format(end).compareTo((String) stall.get("endTime")) > 0) {
            return fail(7, "转租时间超出专用车位的时间段内");
        }
        stall.put("rentFlag", 1);
        stall.put("rentBeginTime", TIME.format(begin));
        stall.put("rentEndTime", TIME.format(end));
        stall.put("rentPeriod", call.get("rentPeriod"));
        return ok(null);
    }

    /** Older interfaces: the member's stalls (spaceId = berthId, parkArea = garage, parkNo = space, condition = rentFlag). */
    private static Map<String, Object> parkSpace(Call call) {
        if (call.member() == null) {
            return failOld(400, "用户不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> stall : mine(call.store, call.member())) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("spaceId", stall.get("berthId"));
            item.put("parkArea", stall.get("garageName"));
            item.put("parkNo", stall.get("space"));
            item.put("address", stall.get("address"));
            item.put("rentPlate", stall.get("license"));
            item.put("condition", stall.get("rentFlag"));
            list.add(item);
        }
        return okOld(list);
    }

    /** Older interfaces: con 1 sublets the stall whole days to its end, 0 takes it back; a sublet once in 24 hours. */
    private static Map<String, Object> isZz(Call call) {
        Map<String, Object> stall = call.store.first("resered", "berthId", call.get("id"));
        if (stall == null) {
            return failOld(400, "车位不存在");
        }
        long now = System.currentTimeMillis();
        if (call.integer("con", 0) == 1) {
            if (stall.get("zzTime") != null && now - (Long) stall.get("zzTime") < 24 * 3600 * 1000L) {
                return failOld(400, "24小时之内只能转租一次");
            }
            stall.put("zzTime", now);
            stall.put("rentBeginTime", BackendServer.now());
            stall.put("rentEndTime", stall.get("endTime"));
            stall.put("rentPeriod", "00:00:00~23:59:59");
        }
        stall.put("rentFlag", call.integer("con", 0));
        return okOld(null);
    }

    /** Older interfaces: the sublets of one month (of the last twelve) of the member's stall, by day, newest first; yuan. */
    private static Map<String, Object> income(Call call) {
        Map<String, Object> member = call.member();
        Map<String, Object> stall = call.store.first("resered", "berthId", call.get("spaceId"));
        if (member == null || stall == null || !stall.get("userNum").equals(member.get("userNum"))) {
            return failOld(400, "车位不存在");
        }
        int month = call.integer("rentMonth", 0);
        LocalDate today = LocalDate.now();
        int year = month > today.getMonthValue() ? today.getYear() - 1 : today.getYear();
        Map<Integer, List<Map<String, Object>>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Map<String, Object> sublet : call.store.find("subleaseIncome", r -> r.get("spaceId").equals(stall.get("berthId")))) {
            LocalDate day = Instant.ofEpochMilli(((Number) sublet.get("inTime")).longValue()).atZone(ZoneId.systemDefault()).toLocalDate();
            if (day.getYear() == year && day.getMonthValue() == month) {
                days.computeIfAbsent(day.getDayOfMonth(), d -> new ArrayList<>()).add(sublet);
            }
        }
        if (days.isEmpty()) {
            return failOld(400, "暂无收益");
        }
        List<Map<String, Object>> totalList = new ArrayList<>();
        int count = 0, total = 0;
        for (Map.Entry<Integer, List<Map<String, Object>>> day : days.entrySet()) {
            List<Map<String, Object>> rentList = new ArrayList<>();
            int money = 0;
            for (Map<String, Object> sublet : day.getValue()) {
                Map<String, Object> item = Store.pick(sublet, "carPlate", "inTime", "outTime");
                item.put("parkFee", (Integer) sublet.get("parkFee") / 100.0);
                rentList.add(item);
                money += (Integer) sublet.get("parkFee");
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("rentMonth", String.valueOf(month));
            item.put("rentDay", String.valueOf(day.getKey()));
            item.put("rentCount", rentList.size());
            item.put("money", money / 100.0);
            item.put("rentList", rentList);
            totalList.add(item);
            count += rentList.size();
            total += money;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalCount", count);
        data.put("totalBalance", total / 100.0);
        data.put("totalList", totalList);
        return okOld(data);
    }

    /** Older interfaces: rents the berth whole for rentTime months from today, paid from the wallet (type 0) or by Alipay (1). */
    private static Map<String, Object> payZz(Call call) {
        Map<String, Object> member = call.member();
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("parkSpaceId"));
        if (member == null || berth == null) {
            return failOld(400, "车位不存在");
        }
        if (taken(berth)) {
            return failOld(400, "车位已整租");
        }
        int months = call.integer("rentTime", 0), type = call.integer("type", -1);
        if (months < 1 || type != 0 && type != 1) {
            return failOld(400, "整租参数有误");
        }
        int fee = months * (Integer) parkOf(call.store, berth).get("reseredMonthFee");
        if (type == 0 && !Ledger.spend(call.store, member, fee, "车位整租")) {
            return failOld(400, "余额不足");
        }
        LocalDateTime begin = LocalDate.now().atStartOfDay();
        contract(call.store, member, berth, call.get("carPlate"), TIME.format(begin), TIME.format(begin.plusMonths(months).minusSeconds(1)));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("memberId", member.get("id"));
        order.put("orderId", "Z" + call.store.nextId());
        order.put("parkId", parkOf(call.store, berth).get("parkNum"));
        order.put("phone", member.get("mobile"));
        order.put("rentMoney", fee / 100.0);
        order.put("orderTime", System.currentTimeMillis());
        call.store.table("wholeRent").add(order);
        return okOld(null);
    }
}
