/*
 * An Application subclass that stores itself in a static field for getInstance and holds one
 * Volley queue, made on first use and shared by every screen. onCreate applies the stored language
 * to the app, then registers a lifecycle callback that applies it again to each new activity. A
 * language saved later therefore takes effect in activities created after the change.
 */
package com.lorrolia.footballization;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import utilities.MyMethods;
import utilities.SharedPreferencesClass;

/**
 * The Application: one Volley queue for every request, and the stored language applied to the
 * app and to each activity as it is created.
 */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns this object for any code running after the application
        // is created; before that it returns null.
        mInstance = this;
        MyMethods.setLocale(this, new SharedPreferencesClass(this).getLanguage());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyMethods.setLocale(activity, new SharedPreferencesClass(activity).getLanguage());
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is created on the first request and reused after that. The tag lets all requests
     * carrying it be cancelled together through the queue.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
