/*
 * Copies the logged-in user's fields from the model into Tools preferences, and blanks the login
 * keys when the login lapses.
 */
package com.galridor.utils;

import android.content.Context;

import com.galridor.model.UserInfoModel;

/**
 * 保存用户信息
 */
public class UserSaveUtil {

    public static void saveMyInfo(Context context, UserInfoModel.DataBean data) {
        Tools.saveString(context, "userNum", data.getUserNum());
        Tools.saveString(context, "token", data.getToken());
        Tools.saveString(context, "id", data.getId());
        // The mobile number goes under both phone and mobile, and the nickname under both nickName
        // and nickname, so readers of either key see it.
        Tools.saveString(context, "phone", data.getMobile());
        Tools.saveString(context, "mobile", data.getMobile());
        Tools.saveString(context, "nickName", data.getNickName());
        Tools.saveString(context, "nickname", data.getNickName());
        Tools.saveString(context, "userSign", data.getUserSign());
        Tools.saveInt(context, "sex", data.getSex());
        Tools.saveString(context, "birthday", data.getBirthday());
        Tools.saveString(context, "homeAddress", data.getHomeAddress());
        Tools.saveString(context, "workAddress", data.getWorkAddress());
        Tools.saveString(context, "headImg", data.getPic());
        Tools.saveInt(context, "money", data.getBalance());
    }

    /**
     * 登录失效：清除登录信息
     */
    public static void saveInfo(Context context) {
        // Only these four keys are emptied; profile fields such as nickName stay until Tools.clear
        // wipes the file.
        Tools.saveString(context, "userNum", "");
        Tools.saveString(context, "token", "");
        Tools.saveString(context, "id", "");
        Tools.saveString(context, "phone", "");
    }
}
