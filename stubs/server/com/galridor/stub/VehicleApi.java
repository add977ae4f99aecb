// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.AccountApi.withUser;
import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/** The users' cars. */
public class VehicleApi {

    static final String[] FIELDS = {"license", "carPlate", "vehicleType", "vehiclePic", "newEnergy", "auditStatus"};
    /** vehicleType codes as the app sends them, stored as the labels it shows. */
    static final Map<String, String> TYPES = Map.of("1", "普通", "2", "SUV", "3", "MPV", "20", "其他");
    static final List<String> CERTIFICATES = List.of("0", "1", "3", "4", "20");
    static final String[] PICS = {"vehiclePic", "registrationPic", "certificatePic", "ownerPic"};

    static void register(BackendServer server) {
        server.route("vehicle/queryVehicles", call -> withUser(call, user -> ok(cars(call.store, user))));
        server.route("vehicle/applyVehicleVerify", call -> withUser(call, user -> apply(call, user)));
        server.route("member/myCar", call -> okOld(BackendServer.page(cars(call.store, call.member()), call)));
    }

    static List<Map<String, Object>> cars(Store store, Map<String, Object> user) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> car : store.find("vehicle", v -> v.get("userNum").equals(user.get("userNum")))) {
            cars.add(Store.pick(car, FIELDS));
        }
        return cars;
    }

    /** A plate the user does not have yet is added (0 未审核); the details of one he has go to audit (2 审核中). */
    private static Map<String, Object> apply(Call call, Map<String, Object> user) {
        if (call.has("newEnergy") && !call.get("newEnergy").matches("[01]")) {
            return fail(2, "是否新能源车辆参数有误");
        }
        if (call.has("vehicleType") && !TYPES.containsKey(call.get("vehicleType"))) {
            return fail(3, "车辆类型参数有误");
        }
        if (call.has("certificateType") && !CERTIFICATES.contains(call.get("certificateType"))) {
            return fail(4, "证件类型参数有误");
        }
        for (int i = 0; i < PICS.length; i++) {
            if (call.has(PICS[i]) && !call.get(PICS[i]).matches("(?i).+\\.(png|jpe?g):[1-9]\\d*")) {
                return fail(5 + i, "相片格式或大小不对");
            }
        }
        Map<String, Object> car = null;
        for (Map<String, Object> mine : call.store.find("vehicle", v -> v.get("userNum").equals(user.get("userNum")))) {
            car = mine.get("license").equals(call.get("license")) ? mine : car;
        }
        if (car == null) {
            car = new LinkedHashMap<>();
            car.put("userNum", user.get("userNum"));
            car.put("license", call.get("license"));
            car.put("carPlate", call.get("license"));
            car.put("vehicleType", "");
            car.put("vehiclePic", "");
            car.put("newEnergy", 0);
            car.put("auditStatus", 0);
            call.store.table("vehicle").add(car);
            return ok(Store.pick(car, FIELDS));
        }
        int newEnergy = call.integer("newEnergy", (Integer) car.get("newEnergy"));
        String type = TYPES.getOrDefault(call.get("vehicleType"), (String) car.get("vehicleType"));
        for (String key : call.params.keySet()) {
            if (!key.equals("userNum") && !key.equals("token")) {
                car.put(key, call.get(key));
            }
        }
        car.put("newEnergy", newEnergy);
        car.put("vehicleType", type);
        car.put("auditStatus", 2);
        return ok(Store.pick(car, FIELDS));
    }
}
