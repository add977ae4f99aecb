// Part of the stand-in for the app's own backend server (see BackendServer).
package com.galridor.stub;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.galridor.stub.BackendServer.fail;
import static com.galridor.stub.BackendServer.failOld;
import static com.galridor.stub.BackendServer.ok;
import static com.galridor.stub.BackendServer.okOld;

/**
 * Accounts: SMS codes, register, log in and out, passwords, the user's info, avatar and wallet.
 * The SMS gateway is outside: the last code issued per phone is kept in table smsCode {mobile, code}.
 */
public class AccountApi {

    static final String[] USER_FIELDS = {"userNum", "token", "id", "mobile", "nickName", "userSign", "sex",
            "birthday", "homeAddress", "workAddress", "pic", "balance"};
    static final String[] INFO_KEYS = {"nickName", "sex", "birthday", "userSign", "homeAddress", "workAddress"};
    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        server.route("user/smsCode", AccountApi::smsCode);
        server.route("user/register", AccountApi::signUp);
        server.route("user/login", AccountApi::login);
        server.route("user/logout", AccountApi::logout);
        server.route("user/forgetPassword", AccountApi::forgetPassword);
        server.route("user/modifyPassword", call -> withUser(call, user -> modifyPassword(call, user)));
        server.route("user/queryUserInfo", call -> withUser(call, user -> ok(Store.pick(user, USER_FIELDS))));
        server.route("user/modifyUserInfo", call -> withUser(call, user -> modifyUserInfo(call, user)));
        server.route("user/uploadUserPic", call -> withUser(call, user -> uploadUserPic(server, call, user)));
        server.route("user/queryUserWallet", call -> withUser(call, user -> {
            Map<String, Object> wallet = new LinkedHashMap<>();
            wallet.put("balance", user.get("balance"));
            wallet.put("userCoupons", CouponApi.mine(call.store, user, CouponApi.USER_FIELDS));
            return ok(wallet);
        }));
        server.route("member/editData", AccountApi::editData);
    }

    /** Runs the action for the logged-in user, or answers ret 100 when the login is not valid. */
    static Map<String, Object> withUser(Call call, java.util.function.Function<Map<String, Object>, Map<String, Object>> action) {
        Map<String, Object> user = call.user();
        return user == null ? fail(100, "登录信息已过期") : action.apply(user);
    }

    /** type 0 register, 1 forgotten password; a new random code replaces the phone's last one. */
    private static Map<String, Object> smsCode(Call call) {
        if (!call.has("mobile")) {
            return fail(1, "手机号码不可为空");
        }
        if (!call.get("type").matches("[01]")) {
            return fail(2, "短信验证码类型不存在");
        }
        Map<String, Object> sms = call.store.first("smsCode", "mobile", call.get("mobile"));
        if (sms == null) {
            sms = new LinkedHashMap<>();
            sms.put("mobile", call.get("mobile"));
            call.store.table("smsCode").add(sms);
        }
        sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msgCode", "0");
        data.put("msg", "发送成功");
        return ok(data);
    }

    /** Whether the code is the last one issued to the phone; a right code is used up. */
    private static boolean useCode(Call call) {
        Map<String, Object> sms = call.store.first("smsCode", "mobile", call.get("mobile"));
        if (sms == null || !sms.get("code").equals(call.get("smsCode"))) {
            return false;
        }
        call.store.table("smsCode").remove(sms);
        return true;
    }

    private static Map<String, Object> signUp(Call call) {
        if (!call.has("mobile")) {
            return fail(1, "手机号码不可为空");
        }
        if (!call.has("password")) {
            return fail(2, "用户密码不可为空");
        }
        if (call.store.first("user", "mobile", call.get("mobile")) != null) {
            return fail(4, "手机号码已被注册");
        }
        if (!useCode(call)) {
            return fail(3, "短信验证码不对");
        }
        int id = call.store.nextId();
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userNum", "U" + id);
        user.put("id", String.valueOf(id));
        user.put("mobile", call.get("mobile"));
        user.put("password", call.get("password"));
        user.put("nickName", call.get("mobile"));
        for (String key : new String[]{"userSign", "birthday", "homeAddress", "workAddress", "pic"}) {
            user.put(key, "");
        }
        user.put("sex", 0);
        user.put("balance", 0);
        call.store.table("user").add(user);
        return ok(null);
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

    private static Map<String, Object> logout(Call call) {
        Map<String, Object> user = call.has("token") ? call.store.first("user", "token", call.get("token")) : null;
        if (user != null) {
            user.remove("token");
        }
        return ok(null);
    }

    private static Map<String, Object> forgetPassword(Call call) {
        if (!call.has("mobile")) {
            return fail(1, "手机号码不可为空");
        }
        if (!call.has("newPassword")) {
            return fail(2, "用户密码不可为空");
        }
        Map<String, Object> user = call.store.first("user", "mobile", call.get("mobile"));
        if (user == null) {
            return fail(102, "用户不存在");
        }
        if (!useCode(call)) {
            return fail(3, "短信验证码不对");
        }
        user.put("password", call.get("newPassword"));
        return ok(null);
    }

    private static Map<String, Object> modifyPassword(Call call, Map<String, Object> user) {
        if (!call.has("newPassword")) {
            return fail(1, "新密码不可为空");
        }
        if (!call.has("oldPassword")) {
            return fail(2, "旧密码不可为空");
        }
        if (!call.get("oldPassword").equals(user.get("password"))) {
            return fail(3, "旧密码错误");
        }
        user.put("password", call.get("newPassword"));
        return ok(null);
    }

    /** Changes the fields sent; birthday comes as yyMMdd (a year of the past hundred) and is kept as yyyy-MM-dd. */
    private static Map<String, Object> modifyUserInfo(Call call, Map<String, Object> user) {
        for (String key : INFO_KEYS) {
            if (!call.params.containsKey(key)) {
                continue;
            }
            Object value = call.get(key);
            if (key.equals("sex")) {
                value = call.integer(key, 0);
            } else if (key.equals("birthday")) {
                SimpleDateFormat in = new SimpleDateFormat("yyMMdd");
                in.setLenient(false);
                Calendar start = Calendar.getInstance();
                start.add(Calendar.YEAR, -100);
                in.set2DigitYearStart(start.getTime());
                try {
                    value = new SimpleDateFormat("yyyy-MM-dd").format(in.parse(call.get(key)));
                } catch (ParseException e) {
                    return fail(2, "生日格式不对");
                }
            }
            user.put(key, value);
        }
        return ok(Store.pick(user, USER_FIELDS));
    }

    /** The picture is served from images/ under the host the app reached. */
    private static Map<String, Object> uploadUserPic(BackendServer server, Call call, Map<String, Object> user) {
        String pic = call.get("pic");
        if (!pic.matches("(?i).+\\.(png|jpe?g):[1-9]\\d*")) {
            return fail(2, "相片的大小或格式不对");
        }
        String name = "images/" + user.get("userNum") + "_" + pic.substring(0, pic.lastIndexOf(':'));
        byte[] data = call.get("pic.data").getBytes(StandardCharsets.ISO_8859_1);
        server.file(name, c -> data);
        user.put("pic", call.base + name);
        return ok(Store.pick(user, USER_FIELDS));
    }

    /** The older interface: nickname, sex (0 男, 1 女) and resume of the member. */
    private static Map<String, Object> editData(Call call) {
        Map<String, Object> user = call.member();
        if (user == null) {
            return failOld(400, "用户不存在");
        }
        user.put("nickName", call.get("nickname"));
        user.put("sex", call.integer("sex", 0) + 1);
        user.put("userSign", call.get("resume"));
        return okOld(Store.pick(user, USER_FIELDS));
    }
}
