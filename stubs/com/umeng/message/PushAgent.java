// Stand-in for the Umeng push client (the push service is a server): keeps this device's token
// and the aliases bound to it on the device; only what this app calls.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        if (!prefs.contains("device_token"))
            prefs.edit().putString("device_token", UUID.randomUUID().toString().replace("-", "")).apply();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public String getRegistrationId() {
        return prefs.getString("device_token", null);
    }

    public void addAlias(String alias, String type) {
        prefs.edit().putString("alias_" + type, alias).apply();
    }
}
