// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.AccountApi.withUser;
import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/** Coupons on offer and the users' coupons. */
public class CouponApi {

    static final String[] OFFER_FIELDS = {"couponId", "couponName", "couponDec", "money", "type", "remain", "startTime", "endTime"};
    static final String[] USER_FIELDS = {"couponNum", "couponId", "couponName", "type", "money", "startTime", "endTime"};

    static void register(BackendServer server) {
        server.route("coupon/queryCoupons", call -> withUser(call, user -> ok(BackendServer.page(offers(call.store), call))));
        server.route("coupon/getCoupon", call -> withUser(call, user -> {
            String error = claim(call.store, user, call.get("couponId"));
            return error == null ? ok(null) : fail(error.charAt(0) - '0', error.substring(1));
        }));
        server.route("coupon/queryUserCoupons", call -> withUser(call, user -> ok(mine(call.store, user, USER_FIELDS))));
        server.route("member/getCoupon", call -> {
            List<Map<String, Object>> list = old(call.store, call.member());
            return list.isEmpty() ? failOld(400, "没有优惠券") : okOld(BackendServer.page(list, call));
        });
        server.route("member/getNumberCoupon", call -> {
            String error = claim(call.store, call.member(), call.get("code"));
            return error == null ? okOld(null) : failOld(400, error.substring(1));
        });
        server.route("member/getCouponCount", call -> okOld(mine(call.store, call.member()).size()));
    }

    private static List<Map<String, Object>> offers(Store store) {
        List<Map<String, Object>> offers = new ArrayList<>();
        for (Map<String, Object> offer : store.table("coupon")) {
            offers.add(Store.pick(offer, OFFER_FIELDS));
        }
        return offers;
    }

    /** The user's unused coupons. */
    public static List<Map<String, Object>> mine(Store store, Map<String, Object> user, String... fields) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> coupon : store.find("userCoupon", c -> c.get("userNum").equals(user.get("userNum")) && c.get("status").equals(0))) {
            mine.add(fields.length == 0 ? coupon : Store.pick(coupon, fields));
        }
        return mine;
    }

    /** Gives the user one coupon of the offer; null, or the failure as its ret digit then its msg. */
    static String claim(Store store, Map<String, Object> user, String couponId) {
        Map<String, Object> offer = store.first("coupon", "couponId", couponId);
        if (offer == null) {
            return "2优惠券不存在";
        }
        if ((Integer) offer.get("remain") <= 0) {
            return "3优惠券已经发完";
        }
        if (!store.find("userCoupon", c -> c.get("userNum").equals(user.get("userNum")) && c.get("couponId").equals(couponId)).isEmpty()) {
            return "4已经领取过该优惠券";
        }
        offer.put("remain", (Integer) offer.get("remain") - 1);
        Map<String, Object> coupon = new LinkedHashMap<>(Store.pick(offer, "couponId", "couponName", "type", "money", "startTime", "endTime"));
        coupon.put("userNum", user.get("userNum"));
        coupon.put("couponNum", "UC" + store.nextId());
        coupon.put("status", 0);
        store.table("userCoupon").add(coupon);
        Ledger.message(store, user, 4, "领取优惠券", "您已领取" + offer.get("couponName") + (Integer) offer.get("money") / 100.0 + "元");
        return null;
    }

    /** The older interfaces' coupons: id = couponNum, amount in yuan, endTime in ms. */
    private static List<Map<String, Object>> old(Store store, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> coupon : mine(store, user)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", coupon.get("couponNum"));
            item.put("amount", (Integer) coupon.get("money") / 100.0);
            item.put("couponimg", "");
            try {
                synchronized (BackendServer.TIME) {
                    item.put("endTime", BackendServer.TIME.parse((String) coupon.get("endTime")).getTime());
                }
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
            list.add(item);
        }
        return list;
    }
}
