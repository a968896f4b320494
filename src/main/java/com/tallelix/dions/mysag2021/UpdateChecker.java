/*
 * Decides from Firebase Remote Config whether to ask for an update. with(context) returns a
 * Builder, and setListener stores the callback. check reads the flag under KEY_UPDATE_REQUIRED and
 * compares the configured version with the installed versionName. Only when the flag is true, the
 * two differ and a listener is set does it call showUpdateDialog with the configured store URL.
 */
package com.tallelix.dions.mysag2021;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";

    public interface UpdateListener {
        void showUpdateDialog(String url);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private UpdateListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Reads values the Remote Config instance already holds and starts no fetch.
         */
        public void check() {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
                String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
                String appVersion = getAppVersion();

                // The comparison is exact text, so a configured "1.1" against an installed "1.10"
                // differs and triggers the dialog. So does an installed version newer than the
                // configured one.
                if (!TextUtils.equals(currentVersion, appVersion) && listener != null) {
                    listener.showUpdateDialog(remoteConfig.getString(KEY_UPDATE_URL));
                }
            }
        }

        /**
         * Lookup failure is logged and yields "", which is then compared like any other version.
         */
        private String getAppVersion() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
                return "";
            }
        }
    }
}
