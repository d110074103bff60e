/*
 * Stores itself in a static when created and asks GameApplication to show the app open ad, passing
 * a completion callback that does nothing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The splash: shows the app open ad, then opens the main screen. */
public class SplashActivity extends Activity {

    /** True once startMainActivity has opened the main screen from this splash. */
    public static boolean isOpenStartActivity = false;
    private static SplashActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        isOpenStartActivity = false;
        GameApplication.getInstance().showAdIfAvailable(this, () -> {
        });
    }

    public static void startMainActivity() {
        // Repeat calls do nothing, so each splash opens the main screen at most once; before any
        // splash exists there is nothing to start from.
        if (isOpenStartActivity || mInstance == null) {
            return;
        }
        isOpenStartActivity = true;
        // REORDER_TO_FRONT brings an AppActivity already in the task to the front instead of
        // creating a second one.
        mInstance.startActivity(new Intent(mInstance, AppActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        mInstance.finish();
    }
}
