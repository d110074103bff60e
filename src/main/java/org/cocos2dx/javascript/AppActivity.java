/*
 * Publishes each created instance through a static getter, finds the banner once in onCreate and
 * starts the splash right after showing its own layout.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The main screen. At its start it brings up the splash, which asks for the app open ad. */
public class AppActivity extends Activity {

    private static AppActivity mInstance;
    private View banner;

    public static AppActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_app);
        banner = findViewById(R.id.banner);
        startActivity(new Intent(this, SplashActivity.class));
    }

    public void hideBanner() {
        // Needs onCreate to have run first, since banner is only set there.
        banner.setVisibility(View.GONE);
    }
}
