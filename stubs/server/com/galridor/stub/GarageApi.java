// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.ArrayList;
import java.util.Collections;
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
 * Garages and their berths: the machines the server commands, stores and picks up cars. A garage
 * moves at once: a lowered berth (positionStatus 2) is the one a car drives onto or off; confirming
 * a stored car raises it again (positionStatus 1). Parking records: table "stop".
 */
public class GarageApi {

    static final String[] BERTH_FIELDS = {"berthId", "berthNo", "space", "floot", "site", "charger", "garageName",
            "isBook", "isPlace", "occupancyStatus", "reserved"};

    static void register(BackendServer server) {
        server.route("berth/queryBerthByGarage", GarageApi::berths);
        server.route("garage/getGarageResource", GarageApi::resource);
        server.route("garage/queryOperatorDistance", call -> {
            Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garage"));
            return garage == null ? fail(1, "车库不存在，或车库参数有误")
                    : ok(Store.pick(garage, "operatordistance", "latitude", "longitude"));
        });
        server.route("garage/queryGarageById", call -> {
            Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garageNum"));
            return garage == null ? fail(1, "车库不存在") : ok(garage);
        });
        server.route("garage/putDownGarage", call -> withUser(call, user -> putDown(call, user)));
        server.route("garage/queryGarageStatus", call -> withUser(call, user -> {
            Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garageNum"));
            return garage == null ? failWithData(1, "车库不存在")
                    : ok(Map.of("garageNum", garage.get("garageNum"), "status", garage.get("errCode").equals(0) ? 2 : 3));
        }));
        server.route("berth/queryBerthStatus", call -> {
            Map<String, Object> berth = call.store.first("berth", "berthId", call.get("berthId"));
            return berth == null ? failWithData(1, "车位不存在")
                    : ok(Map.of("berthId", berth.get("berthId"), "positionStatus", position(berth)));
        });
        server.route("garage/queryLiftingStatus", GarageApi::lifting);
        server.route("stop/stopConfirm", call -> withUser(call, user -> confirm(call, user)));
        server.route("stop/queryCurrentStopInfo", call -> withUser(call, user -> ok(BackendServer.page(parked(call.store, user), call))));
        server.route("stop/queryHistoryStopInfo", call -> withUser(call, user -> {
            List<Map<String, Object>> records = call.store.find("stop", r -> r.get("userNum").equals(user.get("userNum")));
            Collections.reverse(records);
            return ok(BackendServer.page(records, call));
        }));
        server.route("member/getStopCarMessage", GarageApi::stopCarMessage);
        server.route("member/getParkStall", GarageApi::parkStall);
        server.route("member/getPayMoney", call -> {
            Map<String, Object> berth = call.store.first("berth", "berthId", call.get("id"));
            return berth == null || !berth.get("isPlace").equals(1) ? failOld(400, "停车记录不存在")
                    : okOld(fee(call.store, berth) / 100.0);
        });
        server.route("member/paySend", GarageApi::paySend);
    }

    /** A failure whose message is also under data, where the garage pollers read it. */
    private static Map<String, Object> failWithData(int ret, String msg) {
        Map<String, Object> reply = fail(ret, msg);
        reply.put("data", Map.of("msg", msg));
        return reply;
    }

    private static int position(Map<String, Object> berth) {
        return berth.get("positionStatus") == null ? 1 : (Integer) berth.get("positionStatus");
    }

    private static Map<String, Object> garageOf(Store store, Map<String, Object> berth) {
        return store.first("garage", "garageNum", berth.get("garageNum"));
    }

    private static Map<String, Object> parkOf(Store store, Map<String, Object> berth) {
        return store.first("park", "parkNum", garageOf(store, berth).get("parkNo"));
    }

    private static List<Map<String, Object>> berthsOf(Store store, Object garageNum) {
        return store.find("berth", b -> b.get("garageNum").equals(garageNum));
    }

    private static Map<String, Object> berths(Call call) {
        if (!call.has("garageNum")) {
            return fail(1, "立体车库编号不可为空");
        }
        if (call.store.first("garage", "garageNum", call.get("garageNum")) == null) {
            return fail(2, "立体车库不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> berth : berthsOf(call.store, call.get("garageNum"))) {
            list.add(Store.pick(berth, BERTH_FIELDS));
        }
        return ok(list);
    }

    /** The garage picture (URL, size) and where each berth sits on it (spacePoints' berthNo holds the berthId). */
    private static Map<String, Object> resource(Call call) {
        if (!call.has("garageNum")) {
            return fail(1, "立体车库编号不可为空");
        }
        Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garageNum"));
        if (garage == null) {
            return fail(2, "立体车库不存在");
        }
        List<Map<String, Object>> points = new ArrayList<>();
        for (Map<String, Object> berth : berthsOf(call.store, garage.get("garageNum"))) {
            points.add(Map.of("berthNo", berth.get("berthId"), "pointX", berth.get("pointX"), "pointY", berth.get("pointY")));
        }
        Map<String, Object> data = Store.pick(garage, "garageNum", "garagebg", "garageBgWidth", "garageBgHeight");
        data.put("garagebg", call.base + "images/" + garage.get("garagebg"));
        data.put("spacePoints", points);
        return ok(data);
    }

    /** operate 1 lowers an empty berth to store a car, 2 lowers a berth with a car for it to leave. */
    private static Map<String, Object> putDown(Call call, Map<String, Object> user) {
        int operate = call.integer("operate", 0);
        if (operate != 1 && operate != 2) {
            return fail(1, "非法的操作类型");
        }
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("berthId"));
        if (berth == null) {
            return fail(2, "要操作的车位不存在");
        }
        if (!garageOf(call.store, berth).get("errCode").equals(0)) {
            return fail(4, "车库故障中");
        }
        if (berth.get("reserved").equals(1) && !user.get("userNum").equals(berth.get("reservedUser"))) {
            return fail(6, "专用车位");
        }
        if (operate == 1 && berth.get("isBook").equals(1) && !user.get("userNum").equals(berth.get("userNum"))) {
            return fail(7, "车位被预约");
        }
        if (operate == 1 && berth.get("isPlace").equals(1)) {
            return fail(11, "车位上有车，不能存车");
        }
        if (operate == 2 && !berth.get("isPlace").equals(1)) {
            return fail(10, "车位无车，不能取车");
        }
        for (Map<String, Object> other : berthsOf(call.store, berth.get("garageNum"))) {
            other.put("positionStatus", 1);
        }
        berth.put("positionStatus", 2);
        if (operate == 2) {
            leave(call.store, berth);
        }
        return ok(null);
    }

    /** The car drove off: the berth is free again and the stay goes into the owner's parking records and messages. */
    private static void leave(Store store, Map<String, Object> berth) {
        Map<String, Object> park = parkOf(store, berth);
        Map<String, Object> record = Store.pick(berth, "userNum", "license", "garageName", "space");
        record.put("createTime", berth.get("arriveTime"));
        record.put("parkName", park.get("parkName"));
        record.put("parkAddress", park.get("address"));
        store.table("stop").add(record);
        Ledger.message(store, store.first("user", "userNum", berth.get("userNum")), 1, "取车成功",
                "您的车辆" + berth.get("license") + "已从" + park.get("parkName") + berth.get("garageName") + berth.get("space") + "车位取出");
        berth.put("isPlace", 0);
        berth.put("occupancyStatus", 0);
        berth.remove("userNum");
        berth.remove("license");
        berth.remove("arriveTime");
    }

    /** The lift of a space: it works unless the garage is faulty, and the car is on it while the space holds none yet. */
    private static Map<String, Object> lifting(Call call) {
        Map<String, Object> garage = call.store.first("garage", "garageNum", call.get("garageNum"));
        if (garage == null) {
            return fail(2, "立体车库不存在");
        }
        Map<String, Object> berth = null;
        for (Map<String, Object> b : berthsOf(call.store, garage.get("garageNum"))) {
            berth = String.valueOf(b.get("space")).equals(call.get("space")) ? b : berth;
        }
        if (berth == null) {
            return fail(1, "查询不到升降平台信息");
        }
        return ok(Map.of("workStatus", garage.get("errCode").equals(0) ? 1 : 0, "positionStatus", 1,
                "occuryStatus", berth.get("isPlace").equals(1) ? 0 : 1));
    }

    /** The car in the lowered berth is parked there; a booking of the berth is thereby used (status 1). */
    private static Map<String, Object> confirm(Call call, Map<String, Object> user) {
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("berthId"));
        if (berth == null) {
            return fail(1, "车位不存在");
        }
        if (!call.has("license")) {
            return fail(2, "车牌参数有误");
        }
        if (position(berth) != 2 || berth.get("isPlace").equals(1)) {
            return fail(3, "车位无车");
        }
        if (berth.get("isBook").equals(1)) {
            Map<String, Object> order = call.store.first("order", "orderSn", berth.get("orderSn"));
            if (order != null) {
                order.put("status", 1);
            }
            berth.put("isBook", 0);
            berth.remove("orderSn");
        }
        berth.put("isPlace", 1);
        berth.put("occupancyStatus", 1);
        berth.put("positionStatus", 1);
        berth.put("userNum", user.get("userNum"));
        berth.put("license", call.get("license"));
        berth.put("arriveTime", BackendServer.now());
        Ledger.message(call.store, user, 1, "存车成功", "您的车辆" + berth.get("license") + "已存放在"
                + parkOf(call.store, berth).get("parkName") + berth.get("garageName") + berth.get("space") + "车位");
        return ok(Store.pick(berth, BERTH_FIELDS));
    }

    /** The user's cars now parked, as GetCarModel reads them. */
    public static List<Map<String, Object>> parked(Store store, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> berth : store.find("berth", b -> b.get("isPlace").equals(1) && user.get("userNum").equals(b.get("userNum")))) {
            Map<String, Object> park = parkOf(store, berth);
            Map<String, Object> car = Store.pick(berth, "garageNum", "berthId", "berthNo", "license", "arriveTime");
            car.put("park", park.get("parkName"));
            car.put("address", park.get("address"));
            car.put("garage", berth.get("garageName"));
            car.put("enableCharge", berth.get("charger").equals(1) && store.find("charge",
                    c -> berth.get("berthId").equals(c.get("berthId")) && c.get("status").equals(0)).isEmpty() ? 1 : 0);
            list.add(car);
        }
        return list;
    }

    /** Older interfaces: the member's parked cars (parkId = parkNum, parkArea = the garage's letter, parkNo = space). */
    private static Map<String, Object> stopCarMessage(Call call) {
        Map<String, Object> member = call.member();
        if (member == null) {
            return failOld(400, "用户不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> car : parked(call.store, member)) {
            Map<String, Object> berth = call.store.first("berth", "berthId", car.get("berthId"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", berth.get("berthId"));
            item.put("parkId", parkOf(call.store, berth).get("parkNum"));
            item.put("parkArea", String.valueOf(berth.get("garageName")).substring(0, 1));
            item.put("parkNo", String.valueOf(berth.get("space")));
            item.put("address", car.get("address"));
            item.put("inCarPlate", car.get("license"));
            item.put("inTime", arrival(berth));
            item.put("parkInOutId", berth.get("berthId"));
            list.add(item);
        }
        return okOld(list);
    }

    private static long arrival(Map<String, Object> berth) {
        try {
            synchronized (BackendServer.TIME) {
                return BackendServer.TIME.parse((String) berth.get("arriveTime")).getTime();
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The park's hourly fee for every hour begun since the car arrived, in fen. */
    private static int fee(Store store, Map<String, Object> berth) {
        long hours = Math.max(1, (System.currentTimeMillis() - arrival(berth) + 3599999) / 3600000);
        return (int) hours * (Integer) parkOf(store, berth).get("hourFee");
    }

    /** Older interfaces: the stalls of one area (garage) of a park by floor, lowest first; type 1 = rented whole. */
    private static Map<String, Object> parkStall(Call call) {
        List<Map<String, Object>> garages = call.store.find("garage", g -> g.get("parkNo").equals(call.get("parkId")));
        if (garages.isEmpty()) {
            return failOld(400, "停车场不存在");
        }
        List<String> areas = new ArrayList<>();
        Map<Integer, List<Map<String, Object>>> floors = new TreeMap<>();
        for (Map<String, Object> garage : garages) {
            String area = String.valueOf(garage.get("garageName")).substring(0, 1);
            areas.add(area);
            for (Map<String, Object> berth : area.equals(call.get("parkArea")) ? berthsOf(call.store, garage.get("garageNum")) : List.<Map<String, Object>>of()) {
                floors.computeIfAbsent((Integer) berth.get("floot"), k -> new ArrayList<>()).add(Map.of("parkSpaceId",
                        berth.get("berthId"), "parkNo", String.valueOf(berth.get("space")), "type", berth.get("reserved")));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (List<Map<String, Object>> info : floors.values()) {
            list.add(Map.of("info", info));
        }
        return okOld(List.of(Map.of("set", areas, "list", list)));
    }

    /** Older interfaces: the parking fee is paid (payType 0 from the wallet, 1 by Alipay) and the car leaves. */
    private static Map<String, Object> paySend(Call call) {
        Map<String, Object> member = call.member();
        Map<String, Object> berth = call.store.first("berth", "berthId", call.get("parkInOutId"));
        if (member == null || berth == null || !berth.get("isPlace").equals(1)) {
            return failOld(400, "停车记录不存在");
        }
        int fen = (int) Math.round(call.number("parkMoney") * 100);
        if (call.integer("payType", 0) == 0 && !Ledger.spend(call.store, member, fen, "停车费")) {
            return failOld(401, "余额不足");
        }
        Map<String, Object> coupon = Ledger.coupon(call.store, member, call.get("couponId"));
        if (coupon != null) {
            coupon.put("status", 1);
        }
        leave(call.store, berth);
        return okOld(null);
    }
}
