// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/** Car parks near a point, with their stall counts taken from the garages' berths; a park's garages and picture. */
public class ParkApi {

    static void register(BackendServer server) {
        server.route("park/queryNearParks", ParkApi::queryNearParks);
        server.route("garage/queryGarageByPark", ParkApi::queryGarageByPark);
        server.route("park/getParkResource", ParkApi::getParkResource);
        server.route("member/getParkList", ParkApi::getParkList);
    }

    /** Parks within radius km of (latitude, longitude), nearest first, one page. */
    private static Map<String, Object> queryNearParks(Call call) {
        double lat = call.number("latitude");
        double lng = call.number("longitude");
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> park : call.store.table("park")) {
            if (distance(lat, lng, park) <= call.number("radius") * 1000) {
                near.add(withCounts(call.store, park));
            }
        }
        near.sort(Comparator.comparingDouble(park -> distance(lat, lng, park)));
        Map<String, Object> reply = ok(BackendServer.page(near, call));
        reply.put("total", near.size());
        reply.put("pageCount", (near.size() + call.integer("pageSize", 10) - 1) / call.integer("pageSize", 10));
        return reply;
    }

    /** The park's garages, each with its berth counts. */
    private static Map<String, Object> queryGarageByPark(Call call) {
        if (call.store.first("park", "parkNum", call.get("parkNum")) == null) {
            return fail(1, "停车场不存在");
        }
        List<Map<String, Object>> garages = new ArrayList<>();
        for (Map<String, Object> garage : call.store.find("garage", g -> g.get("parkNo").equals(call.get("parkNum")))) {
            garages.add(garageWithCounts(call.store, garage));
        }
        return ok(garages);
    }

    /** The park's picture (URL, size), its resource version and where each garage sits on it. */
    private static Map<String, Object> getParkResource(Call call) {
        Map<String, Object> park = call.store.first("park", "parkNum", call.get("parkNum"));
        if (park == null) {
            return fail(1, "停车场不存在");
        }
        if (park.get("parkBg") == null) {
            return fail(2, "找不到对应的仿真图资源");
        }
        List<Map<String, Object>> points = new ArrayList<>();
        for (Map<String, Object> garage : call.store.find("garage", g -> g.get("parkNo").equals(park.get("parkNum")))) {
            points.add(Store.pick(garageWithCounts(call.store, garage), "garageNum", "garageName", "empty", "total", "pointX", "pointY"));
        }
        Map<String, Object> data = Store.pick(park, "parkNum", "parkBgWidth", "parkBgHeight");
        data.put("version", park.get("resourceVer"));
        data.put("parkBg", call.base + "images/" + park.get("parkBg"));
        data.put("garagePoints", points);
        return ok(data);
    }

    /** Older interface: parks nearest to (positionX = latitude, positionY = longitude) first, one page; distance in km, price in yuan an hour. */
    private static Map<String, Object> getParkList(Call call) {
        double lat = call.number("positionX");
        double lng = call.number("positionY");
        List<Map<String, Object>> parks = new ArrayList<>();
        for (Map<String, Object> park : call.store.table("park")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", park.get("parkNum"));
            item.put("parkName", park.get("parkName"));
            item.put("address", park.get("address"));
            item.put("comParkImg", park.get("parkPic"));
            item.put("freeSpace", withCounts(call.store, park).get("garagefreeSpace"));
            item.put("price", ((Number) park.get("hourFee")).intValue() / 100.0);
            item.put("distance", Math.round(distance(lat, lng, park) / 10) / 100.0);
            item.put("parkLat", park.get("latitude"));
            item.put("parkLon", park.get("longitude"));
            item.put("validDate", park.get("maxBookTime"));
            parks.add(item);
        }
        parks.sort(Comparator.comparingDouble(park -> (Double) park.get("distance")));
        return okOld(BackendServer.page(parks, call));
    }

    /** The park's record with garageCount, garageTotalSpace, garagefreeSpace, eleCount, bookCount, totalSeat, status (1 enough, 2 few, 3 full). */
    public static Map<String, Object> withCounts(Store store, Map<String, Object> park) {
        Map<String, Object> copy = new LinkedHashMap<>(park);
        int garages = 0, total = 0, free = 0, elec = 0, booked = 0;
        for (Map<String, Object> garage : store.find("garage", g -> g.get("parkNo").equals(park.get("parkNum")))) {
            Map<String, Object> counts = garageWithCounts(store, garage);
            garages++;
            total += (Integer) counts.get("total");
            free += (Integer) counts.get("empty");
            elec += (Integer) counts.get("charger");
            booked += (Integer) counts.get("bookCount");
        }
        copy.put("garageCount", garages);
        copy.put("garageTotalSpace", total);
        copy.put("garagefreeSpace", free);
        copy.put("eleCount", elec);
        copy.put("bookCount", booked);
        copy.put("totalSeat", total);
        copy.put("status", free == 0 ? 3 : free * 5 <= total ? 2 : 1);
        return copy;
    }

    /** The garage's record with its berths' counts: empty (free), total, bookCount, charger (free with a charger). */
    public static Map<String, Object> garageWithCounts(Store store, Map<String, Object> garage) {
        Map<String, Object> copy = new LinkedHashMap<>(garage);
        int total = 0, free = 0, elec = 0, booked = 0;
        for (Map<String, Object> berth : store.find("berth", b -> b.get("garageNum").equals(garage.get("garageNum")))) {
            total++;
            boolean isFree = berth.get("isBook").equals(0) && berth.get("isPlace").equals(0) && berth.get("reserved").equals(0);
            free += isFree ? 1 : 0;
            elec += isFree && berth.get("charger").equals(1) ? 1 : 0;
            booked += berth.get("isBook").equals(1) ? 1 : 0;
        }
        copy.put("empty", free);
        copy.put("total", total);
        copy.put("bookCount", booked);
        copy.put("charger", elec);
        return copy;
    }

    /** Metres between a point and a record's latitude/longitude. */
    public static double distance(double lat, double lng, Map<String, Object> record) {
        double lat2 = ((Number) record.get("latitude")).doubleValue();
        double lng2 = ((Number) record.get("longitude")).doubleValue();
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }
}
