package com.tallelix.dions.mysag2021;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.h;

import e.a.a.m;
import e.a.a.n;
import e.a.a.w.o;
import e.b.a.b.h.d_2;
import e.b.a.b.h.i;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {
  public static final String TAG = App.class.getSimpleName();
  private static App instance;
  private n requestQueue;

  public static synchronized App getInstance() {
    return instance;
  }

  public n getRequestQueue() {
    if (requestQueue == null) {
      requestQueue = o.a(getApplicationContext());
    }

    return requestQueue;
  }

  public <T> void addToRequestQueue(m<T> req, String tag) {
    // set the default tag if tag is empty
    req.b(!TextUtils.isEmpty(tag) ? tag : TAG);
    getRequestQueue().a(req);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    final h remoteConfig = h.c();
    Map<String, Object> defaultsMap = new HashMap<>();
    defaultsMap.put("force_update_required", Boolean.valueOf(false));
    defaultsMap.put("force_update_current_version", "2.7");
    defaultsMap.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.tallelix.dions.mysag2021");

    remoteConfig.a(defaultsMap);

    remoteConfig.a(60L).a(new d_2<Void>() {
      @Override
      public void a(i<Void> task) {
        if (task.e()) {
          Log.d(TAG, "remote config is fetched.");
          remoteConfig.a();
        }
      }

    });

  }
}
