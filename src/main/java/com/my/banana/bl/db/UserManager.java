/*
 * Holds the signed-in user's id and flags in SpUtils preferences. The static userId is refreshed
 * on every getInstance and on login. isLogin reads the stored value itself, so it stays right even
 * when userId was not refreshed.
 */
package com.my.banana.bl.db;

import com.my.banana.MyApplication;

import utilkit.storage.prefs.SpUtils;

/**
 * The signed-in user, kept in preferences. getInstance loads userId, so callers read the static
 * field after it.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    public static String userId = "";

    public static UserManager getInstance() {
        // Reloaded on every call, so a value set elsewhere since the last call is picked up here.
        userId = (String) SpUtils.get(MyApplication.getContext(), "user_id", "");
        return INSTANCE;
    }

    public boolean isLogin() {
        return !((String) SpUtils.get(MyApplication.getContext(), "user_id", "")).isEmpty();
    }

    public void login(String id) {
        SpUtils.put(MyApplication.getContext(), "user_id", id);
        userId = id;
    }

    public boolean isVip() {
        return (boolean) SpUtils.get(MyApplication.getContext(), "is_vip", false);
    }

    public boolean isNewcomer() {
        // The stored flag defaults to false, so on a fresh install the user counts as a newcomer
        // until setNewcomerShown(true) is called.
        return !(boolean) SpUtils.get(MyApplication.getContext(), "newcomer_shown", false);
    }

    public void setNewcomerShown(boolean shown) {
        SpUtils.put(MyApplication.getContext(), "newcomer_shown", shown);
    }
}
