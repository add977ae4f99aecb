// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;
import static com.galridor.stub.BackendServer.page;

/**
 * The wallet: recharges, bills, withdrawals. A recharge order (table recharge: orderSn, userNum, fee,
 * payType, payFlag) reaches the wallet when Alipay notifies its payment; the older interfaces
 * (memberId, money in yuan) record a recharge on the app's own call after Alipay answered paid.
 */
public class WalletApi {

    /** How long a withdrawal to Alipay takes to arrive. */
    static final long TRANSFER_MS = 2 * 3600 * 1000L;

    static void register(BackendServer server) {
        server.route("wallet/rechargePay", call -> AccountApi.withUser(call, user -> rechargePay(call, user)));
        server.route("wallet/alipayNotify", WalletApi::alipayNotify);
        server.route("member/getMyMoney", call -> withMember(call, user -> okOld(yuan(user.get("balance")))));
        server.route("member/rechergeMoney", call -> withMember(call, user -> rechergeMoney(call, user)));
        server.route("member/balanceConsumption", call -> withMember(call, user -> consumption(call, user)));
        server.route("member/rechergeRecored", call -> withMember(call, user -> recharges(call, user)));
        server.route("member/getTransferType", call -> withMember(call, user -> transfer(call, user)));
        server.route("member/withdraw", call -> withMember(call, user -> withdraw(call, user)));
    }

    static Map<String, Object> withMember(Call call, Function<Map<String, Object>, Map<String, Object>> action) {
        Map<String, Object> member = call.member();
        return member == null ? failOld(201, "用户不存在") : action.apply(member);
    }

    static double yuan(Object fen) {
        return (Integer) fen / 100.0;
    }

    private static Map<String, Object> rechargePay(Call call, Map<String, Object> user) {
        int fee = call.integer("fee", 0);
        int payType = call.integer("payType", 0);
        if (fee <= 0) {
            return fail(1, "充值金额有误");
        }
        if (payType != 1 && payType != 2) {
            return fail(2, "支付类型有误");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderSn", "R" + call.store.nextId());
        order.put("userNum", user.get("userNum"));
        order.put("fee", fee);
        order.put("payType", payType);
        order.put("payFlag", 0);
        order.put("createTime", BackendServer.now());
        call.store.table("recharge").add(order);
        return ok(payType == 1 ? Ledger.alipayOrder(call, order.get("orderSn"), "余额充值", fee, "wallet/alipayNotify")
                : Ledger.wechatPrepay(call, order.get("orderSn")));
    }

    /** Alipay's notice that an order is paid: the recharge reaches the wallet once. */
    private static Map<String, Object> alipayNotify(Call call) {
        Map<String, Object> order = call.store.first("recharge", "orderSn", call.get("out_trade_no"));
        if (order == null || !call.get("trade_status").equals("TRADE_SUCCESS") || !order.get("payFlag").equals(0)) {
            return failOld(400, "fail");
        }
        order.put("payFlag", 1);
        Ledger.credit(call.store, call.store.first("user", "userNum", order.get("userNum")), (Integer) order.get("fee"), "支付宝充值");
        return okOld(null);
    }

    private static Map<String, Object> rechergeMoney(Call call, Map<String, Object> user) {
        int fen = (int) Math.round(call.number("orderMoney") * 100);
        if (fen <= 0) {
            return failOld(201, "充值金额有误");
        }
        Ledger.credit(call.store, user, fen, call.integer("type", 0) == 1 ? "微信充值" : "支付宝充值");
        return okOld(yuan(user.get("balance")));
    }

    /** The user's bills, newest first. */
    private static List<Map<String, Object>> bills(Call call, Map<String, Object> user) {
        List<Map<String, Object>> bills = call.store.find("bill", bill -> bill.get("userNum").equals(user.get("userNum")));
        Collections.reverse(bills);
        return bills;
    }

    /** Spending (bill type 2) as BalanceModel.BalanceList: times of a stay the bill does not carry are its own time. */
    private static Map<String, Object> consumption(Call call, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : bills(call, user)) {
            if (bill.get("type").equals(2)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("appointTime", bill.get("time"));
                row.put("parkName", bill.get("title"));
                for (String key : new String[]{"inTime", "parkFeeTime", "inSpaceTime", "outSpaceTime", "outTime"}) {
                    row.put(key, bill.getOrDefault(key, bill.get("time")));
                }
                row.put("parkFee", yuan(bill.get("money")));
                rows.add(row);
            }
        }
        return okOld(page(rows, call));
    }

    /** Recharges (type 1) and withdrawals (bill type 3, row type 2) as RechageRecoredModel.RechargeRecoredList; a withdrawal still on its way is under review (status 0). */
    private static Map<String, Object> recharges(Call call, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : bills(call, user)) {
            if (!bill.get("type").equals(2)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", bill.get("type").equals(1) ? 1 : 2);
                row.put("order_money", yuan(bill.get("money")));
                row.put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bill.get("time")));
                row.put("status", bill.containsKey("toBanlance") && (Long) bill.get("toBanlance") > System.currentTimeMillis() ? 0 : 1);
                rows.add(row);
            }
        }
        return okOld(page(rows, call));
    }

    /** The withdrawal still on its way to Alipay, if any. */
    private static Map<String, Object> transfer(Call call, Map<String, Object> user) {
        for (Map<String, Object> bill : bills(call, user)) {
            if (bill.containsKey("toBanlance") && (Long) bill.get("toBanlance") > System.currentTimeMillis()) {
                return okOld(Store.pick(bill, "transferTime", "toBanlance"));
            }
        }
        return failOld(201, "没有在途的提现");
    }

    private static Map<String, Object> withdraw(Call call, Map<String, Object> user) {
        int fen = (int) Math.round(call.number("alipayMoney") * 100);
        int balance = (Integer) user.get("balance");
        if (fen <= 0) {
            return failOld(201, "提现金额有误");
        }
        if (fen > balance) {
            return failOld(202, "余额不足");
        }
        user.put("balance", balance - fen);
        Ledger.bill(call.store, user, 3, fen, "提现到支付宝");
        List<Map<String, Object>> bills = call.store.table("bill");
        Map<String, Object> bill = bills.get(bills.size() - 1);
        bill.put("alipayAccount", call.get("alipayAccount"));
        bill.put("alipayName", call.get("alipayName"));
        bill.put("transferTime", bill.get("time"));
        bill.put("toBanlance", (Long) bill.get("time") + TRANSFER_MS);
        return okOld(Store.pick(bill, "transferTime", "toBanlance"));
    }
}
