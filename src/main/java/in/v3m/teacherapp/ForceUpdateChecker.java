/*
 * Decides from Firebase Remote Config whether the installed app version differs from the one the
 * config names, and if so passes the config's store URL to a listener. Callers use
 * with(context).onUpdateNeeded(listener).check(), or build() and then check() later. check() only
 * reads the values Remote Config currently holds and fetches nothing itself.
 */
package in.v3m.teacherapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
  private static final String TAG = ForceUpdateChecker.class.getSimpleName();

  public static final String KEY_UPDATE_REQUIRED = "force_update_required";
  public static final String KEY_CURRENT_VERSION = "force_update_current_version";
  public static final String KEY_UPDATE_URL = "force_update_store_url";

  private OnUpdateNeededListener onUpdateNeededListener;
  private Context context;

  public static Builder with(Context context) {
    return new Builder(context);
  }

  public static class Builder {
    private Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
      this.onUpdateNeededListener = onUpdateNeededListener;
      return this;
    }

    public ForceUpdateChecker build() {
      return new ForceUpdateChecker(context, onUpdateNeededListener);
    }

    public ForceUpdateChecker check() {
      ForceUpdateChecker forceUpdateChecker = build();
      forceUpdateChecker.check();

      return forceUpdateChecker;
    }
  }

  public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
    this.context = context;
    this.onUpdateNeededListener = onUpdateNeededListener;
  }

  public void check() {
    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
    // Nothing happens unless force_update_required is true. The versions are compared as exact
    // text, not as ordered numbers, so a remote value older than the installed one still triggers
    // the listener.
    if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
      String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
      String appVersion = getAppVersion(context);
      String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

      if (!TextUtils.equals(currentVersion, appVersion) && onUpdateNeededListener != null) {
        onUpdateNeededListener.onUpdateNeeded(updateUrl);
      }

    }
  }

  private String getAppVersion(Context context) {
    String result = "";

    try {
      // Letters and hyphens are stripped, so "2.1.0-beta" becomes "2.1.0". If the package cannot
      // be found the result stays "", which differs from any non-empty remote version.
      result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      result = result.replaceAll("[a-zA-Z]|-", "");
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, e.getMessage());
    }

    return result;
  }

  public interface OnUpdateNeededListener {
    /**
     * Fires when update dialog needs to be shown.
     *
     * @param updateUrl url from firebase remote config to use as app update location
     */
    void onUpdateNeeded(String updateUrl);
  }
}
