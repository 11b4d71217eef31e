/*
 * Holds one Volley RequestQueue for the whole process, created lazily on the first getInstance
 * call. Later calls ignore their context argument and return the same queue.
 */
package com.android.wave_market.fragments.notificationfragments.message_in_fcm_services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class MySingleton {

    private static MySingleton instance;

    private final RequestQueue requestQueue;

    private MySingleton(Context context) {
        // The application context is used so the queue does not keep the passed Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads making the first call at the same moment cannot create two
     * queues.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
