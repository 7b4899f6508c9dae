/*
 * Shows the banner layout, then waits three seconds on a background thread. If a connection is
 * present it opens LoginActivity with a custom slide animation and finishes itself. If not, it
 * stays on the banner and shows an alert.
 */
package in.v3m.teacherapp;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

public class BannerActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner);

        Thread logoTimer = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                    if (cd.isConnectingToInternet()) {
                        Intent intent = new Intent(BannerActivity.this,LoginActivity.class);
                        startActivity(intent, ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.to_left, R.anim.from_right).toBundle());
                        finish();
                    }
                    else{
                        // The alert must be built on the UI thread, not on the timer thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Validation.showAlertDialog(BannerActivity.this, "Internet Connection", "You don't have internet connection", false);
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        logoTimer.start();
    }

}
