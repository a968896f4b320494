/*
 * Application subclass that exposes itself through a static getInstance and owns one lazily
 * created Volley request queue shared by the app's screens. On start it sets Remote Config
 * defaults for three force-update keys, then fetches and activates new values only when the fetch
 * succeeds.
 */
package com.tallelix.dions.mysag2021;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
  public static final String TAG = App.class.getSimpleName();
  private static App instance;
  private RequestQueue requestQueue;

  /**
   * Returns null until onCreate has run.
   */
  public static synchronized App getInstance() {
    return instance;
  }

  public RequestQueue getRequestQueue() {
    // Created on first use with the application context, then reused for every request.
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    return requestQueue;
  }

  public <T> void addToRequestQueue(Request<T> req, String tag) {
    // set the default tag if tag is empty
    req.setTag(!TextUtils.isEmpty(tag) ? tag : TAG);
    getRequestQueue().add(req);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    Map<String, Object> defaultsMap = new HashMap<>();
    defaultsMap.put("force_update_required", Boolean.valueOf(false));
    defaultsMap.put("force_update_current_version", "2.7");
    defaultsMap.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.tallelix.dions.mysag2021");

    remoteConfig.setDefaultsAsync(defaultsMap);

    // The argument is the cache expiration in seconds. A failed fetch leaves the defaults or the
    // previously activated values in effect.
    remoteConfig.fetch(60L).addOnCompleteListener(new OnCompleteListener<Void>() {
      @Override
      public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
          Log.d(TAG, "remote config is fetched.");
          remoteConfig.activate();
        }
      }

    });

  }
}
