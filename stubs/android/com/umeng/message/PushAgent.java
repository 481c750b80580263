/*
 * Stand-in for the push service client (the push service can't be had here), with only the
 * member the app calls: hands out this device's token, made once and kept in the app's
 * preferences.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getSharedPreferences("push_agent", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public String getRegistrationId() {
        String token = preferences.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_token", token).apply();
        }
        return token;
    }
}
