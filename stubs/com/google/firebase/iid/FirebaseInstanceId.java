// Stand-in for Firebase's instance id (no registry serves Firebase for this build): it makes an
// id and a push token once per install and keeps them in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return read("id", UUID.randomUUID().toString().substring(0, 11));
    }

    public String getToken() {
        return read("token", getId() + ":" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String read(String key, String fresh) {
        SharedPreferences preferences = application().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        if (!preferences.contains(key)) {
            preferences.edit().putString(key, fresh).commit();
        }
        return preferences.getString(key, fresh);
    }

    //the running app, as the real library finds it without a context
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
