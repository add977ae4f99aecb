// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.util.Map;

/** One request to the stand-in: its parameters and who sent it. */
public class Call {

    public final Store store;
    public final Map<String, String> params;
    /** The server's address as the caller reached it, e.g. "http://127.0.0.1:8080/". */
    public final String base;

    Call(Store store, Map<String, String> params, String base) {
        this.store = store;
        this.params = params;
        this.base = base;
    }

    public String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return !get(name).isEmpty();
    }

    public int integer(String name, int absent) {
        return has(name) ? (int) Double.parseDouble(get(name)) : absent;
    }

    public double number(String name) {
        return has(name) ? Double.parseDouble(get(name)) : 0;
    }

    /** The user of the current interfaces (userNum + token), or null when the login is not valid. */
    public Map<String, Object> user() {
        Map<String, Object> user = store.first("user", "userNum", get("userNum"));
        return user != null && has("token") && get("token").equals(user.get("token")) ? user : null;
    }

    /** The user of the older interfaces (memberId). */
    public Map<String, Object> member() {
        return store.first("user", "id", get("memberId"));
    }
}
