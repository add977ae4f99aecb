// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.AccountApi.withUser;
import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.ok;

/**
 * Chargers: a charge runs from its start until it is stopped. Every charger gives 7 kW (220 V,
 * 32 A) and a kWh costs 2 yuan: energy is the whole kWh since the start, as far as the balance
 * pays; stopping spends its cost from the wallet.
 */
public class ChargeApi {

    static final int POWER = 7, VOLTAGE = 220, CURRENT = 32, FEN_PER_KWH = 200;

    static void register(BackendServer server) {
        server.route("charger/startCharger", call -> withUser(call, user -> start(call, user)));
        server.route("charger/stopCharger", call -> withUser(call, user -> stop(call, user)));
        server.route("charger/queryChargeStatus", call -> withUser(call, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> charge : call.store.find("charge", c -> c.get("status").equals(0) && c.get("userNum").equals(user.get("userNum")))) {
                list.add(status(call.store, charge, user));
            }
            return ok(BackendServer.page(list, call));
        }));
    }

    private static Map<String, Object> running(Store store, Object berthId) {
        List<Map<String, Object>> found = store.find("charge", c -> c.get("berthId").equals(berthId) && c.get("status").equals(0));
        return found.isEmpty() ? null : found.get(0);
    }

    /** A charger starts on the user's car parked in a berth that has one. */
    private static Map<String, Object> start(Call call, Map<String, Object> user) {
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("berthId"));
        if (berth == null) {
            return fail(1, "车位Id不可为空");
        }
        if (!berth.get("charger").equals(1)) {
            return fail(6, "电桩连接失败");
        }
        if (!berth.get("isPlace").equals(1) || !user.get("userNum").equals(berth.get("userNum"))) {
            return fail(3, "车位无车，控制充电桩失败");
        }
        if (running(call.store, berth.get("berthId")) != null) {
            return fail(7, "电桩充电中");
        }
        if ((Integer) user.get("balance") < FEN_PER_KWH) {
            return fail(5, "帐户余额不足");
        }
        Map<String, Object> charge = Store.pick(berth, "userNum", "berthId", "license");
        charge.put("startTime", BackendServer.now());
        charge.put("endTime", "");
        charge.put("status", 0);
        call.store.table("charge").add(charge);
        return ok(null);
    }

    private static Map<String, Object> stop(Call call, Map<String, Object> user) {
        if (!call.has("berthId")) {
            return fail(1, "车位Id不可为空");
        }
        Map<String, Object> charge = running(call.store, call.get("berthId"));
        if (charge == null || !charge.get("userNum").equals(user.get("userNum"))) {
            return fail(2, "电桩当前没在充电中");
        }
        int energy = energy(charge, user);
        charge.put("status", 1);
        charge.put("endTime", BackendServer.now());
        charge.put("chargeEnergy", energy);
        charge.put("chargeCost", energy * FEN_PER_KWH);
        Ledger.spend(call.store, user, energy * FEN_PER_KWH, "充电费");
        Ledger.message(call.store, user, 2, "充电结束", "车位" + charge.get("berthId") + "的充电已停止，充电" + energy + "度，费用"
                + energy * FEN_PER_KWH / 100.0 + "元");
        return ok(null);
    }

    /** Whole kWh given since the start; the charger gives no more than the balance pays. */
    private static int energy(Map<String, Object> charge, Map<String, Object> user) {
        long seconds;
        try {
            synchronized (BackendServer.TIME) {
                seconds = (System.currentTimeMillis() - BackendServer.TIME.parse((String) charge.get("startTime")).getTime()) / 1000;
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return (int) Math.min(seconds * POWER / 3600, (Integer) user.get("balance") / FEN_PER_KWH);
    }

    /** A running charge as StopChargeModel.DataBean reads it (chargeCost in yuan). */
    private static Map<String, Object> status(Store store, Map<String, Object> charge, Map<String, Object> user) {
        Map<String, Object> berth = store.first("berth", "berthId", charge.get("berthId"));
        Map<String, Object> garage = store.first("garage", "garageNum", berth.get("garageNum"));
        Map<String, Object> park = store.first("park", "parkNum", garage.get("parkNo"));
        int energy = energy(charge, user);
        Map<String, Object> row = Store.pick(charge, "berthId", "startTime");
        row.put("parkName", park.get("parkName"));
        row.put("address", park.get("address"));
        row.put("garageName", berth.get("garageName"));
        row.put("berthNum", berth.get("berthNo"));
        row.put("chargerNum", "C" + berth.get("berthId"));
        row.put("user", charge.get("userNum"));
        row.put("vehicle", charge.get("license"));
        row.put("power", POWER);
        row.put("voltage", VOLTAGE);
        row.put("current", CURRENT);
        row.put("chargeEnergy", energy);
        row.put("chargeCost", energy * FEN_PER_KWH / 100);
        return row;
    }
}
