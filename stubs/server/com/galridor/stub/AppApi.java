// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.Map;

import static com.galridor.stub.BackendServer.ok;

/** The app itself: the newest version on offer (the "app" record) and its package file. */
public class AppApi {

    static void register(BackendServer server) {
        server.route("app/updateCheck", AppApi::updateCheck);
        server.file("app/download", call -> new byte[(Integer) call.store.table("app").get(0).get("apkSize")]);
    }

    private static Map<String, Object> updateCheck(Call call) {
        Map<String, Object> data = Store.pick(call.store.table("app").get(0), "verCode", "verName", "force", "modifyDec");
        data.put("size", call.store.table("app").get(0).get("apkSize"));
        data.put("downloadUrl", call.base + "app/download");
        return ok(data);
    }
}
