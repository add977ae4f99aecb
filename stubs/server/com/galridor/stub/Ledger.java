// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.Map;

/**
 * What several parts of the stand-in change: the wallet (balance in fen and its bills), the user's
 * messages and coupons. Records: bill {userNum, id, type (1 充值, 2 消费, 3 提现), money, title, time},
 * message {userNum, id, type (the message tabs: 1 停车, 2 充电, 3 账户, 4 优惠券), title, infoNotify,
 * time}, userCoupon {userNum, couponNum, couponId, couponName, type, money, startTime, endTime, status
 * (0 unused, 1 used)}; times in epoch ms.
 */
public class Ledger {

    /** Takes money from the wallet; false (and nothing changes) when the balance is too low. */
    public static boolean spend(Store store, Map<String, Object> user, int fen, String title) {
        int balance = (Integer) user.get("balance");
        if (balance < fen) {
            return false;
        }
        user.put("balance", balance - fen);
        bill(store, user, 2, fen, title);
        return true;
    }

    public static void credit(Store store, Map<String, Object> user, int fen, String title) {
        user.put("balance", (Integer) user.get("balance") + fen);
        bill(store, user, 1, fen, title);
        message(store, user, 3, "充值成功", title + fen / 100.0 + "元已到账");
    }

    public static void bill(Store store, Map<String, Object> user, int type, int fen, String title) {
        Map<String, Object> bill = record(store, user);
        bill.put("type", type);
        bill.put("money", fen);
        bill.put("title", title);
        store.table("bill").add(bill);
    }

    public static void message(Store store, Map<String, Object> user, int type, String title, String text) {
        Map<String, Object> message = record(store, user);
        message.put("type", type);
        message.put("title", title);
        message.put("infoNotify", text);
        store.table("message").add(message);
    }

    /** The user's unused coupon with that number, or null. */
    public static Map<String, Object> coupon(Store store, Map<String, Object> user, String couponNum) {
        for (Map<String, Object> coupon : store.table("userCoupon")) {
            if (coupon.get("userNum").equals(user.get("userNum")) && coupon.get("couponNum").equals(couponNum)
                    && coupon.get("status").equals(0)) {
                return coupon;
            }
        }
        return null;
    }

    /** The order string the app hands to Alipay; once paid, Alipay notifies notifyPath on this server. */
    public static String alipayOrder(Call call, Object orderSn, String subject, int fen, String notifyPath) {
        return "out_trade_no=\"" + orderSn + "\"&subject=\"" + subject + "\"&total_fee=\"" + fen / 100.0
                + "\"&notify_url=\"" + call.base + notifyPath + "\"";
    }

    /** The prepay fields the app hands to WeChat for an order. */
    public static Map<String, Object> wechatPrepay(Call call, Object orderSn) {
        Map<String, Object> req = new java.util.LinkedHashMap<>();
        req.put("appid", "WX_APP_ID_PLACEHOLDER");
        req.put("partnerid", "1000000001");
        req.put("prepayid", "wx" + orderSn);
        req.put("noncestr", Integer.toHexString(call.store.nextId()));
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.put("package", "Sign=WXPay");
        req.put("sign", "");
        return req;
    }

    private static Map<String, Object> record(Store store, Map<String, Object> user) {
        Map<String, Object> record = new java.util.LinkedHashMap<>();
        record.put("userNum", user.get("userNum"));
        record.put("id", String.valueOf(store.nextId()));
        record.put("time", System.currentTimeMillis());
        return record;
    }
}
