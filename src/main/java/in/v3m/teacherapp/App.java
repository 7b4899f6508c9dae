/*
 * Configures Firebase Remote Config as soon as the application process starts. Defaults are
 * registered first, so reads return them until fetched values are activated. Fetched values are
 * activated only when the fetch succeeds.
 */
package in.v3m.teacherapp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

    private Context context;

    private final static String TAG = App.class.getSimpleName();

    String version = "";

    @Override
    public void onCreate() {
        super.onCreate();
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The current version comes from a string resource. It is the default for
        // force_update_current_version, so before any fetch that value equals the installed
        // version and force_update_required is false.
        version = getResources().getString(R.string.version);

        Map<String, Object> remoteConfigDefaults = new HashMap<String, Object>();
        remoteConfigDefaults.put("force_update_required", false);
        remoteConfigDefaults.put("force_update_current_version", version);
        remoteConfigDefaults.put("force_update_store_url", "https://play.google.com/store/apps/details?id=in.v3m.teacherapp&hl=en");

        firebaseRemoteConfig.setDefaults(remoteConfigDefaults);
        // Uses a 60-second cache expiration, so a fetch within a minute of the last one can be
        // served from the cache. A failed fetch is ignored, leaving the defaults or earlier values
        // active.
        firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "remote config is fetched.");
                    firebaseRemoteConfig.activateFetched();
                }
            }
        });
    }
}
