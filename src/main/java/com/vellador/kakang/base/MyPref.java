package com.vellador.kakang.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vellador.kakang.bean.ModelUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The login state and the user, kept in SharedPreferences so that they last across restarts.
 */
public class MyPref {
    /**
     * The terms of service HTML that RegisterActivity shows, from assets/rule.html.
     */
    public String ruleContents = "";
    private final SharedPreferences preferences;

    public MyPref(Context context) {
        preferences = context.getSharedPreferences("escyPref", Context.MODE_PRIVATE);
        try (InputStream is = context.getAssets().open("rule.html")) {
            ruleContents = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isLogin() {
        return preferences.getBoolean("isLogin", false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean("isLogin", login).apply();
    }

    public void setUser(ModelUser user) {
        preferences.edit().putString("user", new Gson().toJson(user)).apply();
    }

    public String getClienId() {
        return MyAppConst.getuiClientIdByAndroid;
    }
}
