package com.galridor.stub;

import java.util.Map;
import java.util.UUID;

import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.ok;

/** Accounts: log in, the user's info. */
public class AccountApi {

    static final String[] USER_FIELDS = {"userNum", "token", "id", "mobile", "nickName", "userSign", "sex",
            "birthday", "homeAddress", "workAddress", "pic", "balance"};

    static void register(BackendServer server) {
        server.route("user/login", AccountApi::login);
        server.route("user/queryUserInfo", call -> withUser(call, user -> ok(Store.pick(user, USER_FIELDS))));
    }

    /** Runs the action for the logged-in user, or answers ret 100 when the login is not valid. */
    static Map<String, Object> withUser(Call call, java.util.function.Function<Map<String, Object>, Map<String, Object>> action) {
        Map<String, Object> user = call.user();
        return user == null ? fail(100, "登录信息已过期") : action.apply(user);
    }

    private static Map<String, Object> login(Call call) {
        if (!call.has("user")) {
            return fail(1, "用户账户不可为空");
        }
        if (!call.has("password")) {
            return fail(2, "用户密码不可为空");
        }
        Map<String, Object> user = call.store.first("user", "mobile", call.get("user"));
        if (user == null) {
            return fail(3, "用户不存在");
        }
        if (!call.get("password").equals(user.get("password"))) {
            return fail(4, "用户密码不对");
        }
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ok(Store.pick(user, USER_FIELDS));
    }
}
