/*
 * Walks start-up as a chain of intents: from the launcher intent it builds each named activity
 * through resume, runs the main looper so posted callbacks fire, and takes the next started intent
 * until none is left, then prints each activity's state and whether the banner shows.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its users do, under Robolectric as its Android host: the application from the
 * manifest, then the launcher activity and each activity that is started after it, until the main
 * looper is idle. Run it with: mvn -q test -Dtest=Launch [-DtestMode=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @LazyApplication(LazyLoad.ON)
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        // getBoolean reads the JVM system property testMode, false when unset; it is set before
        // getApplication creates the lazily loaded application.
        GameApplication.isTestMode = Boolean.getBoolean("testMode");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getSimpleName() + ", test mode " + GameApplication.isTestMode);
        Map<String, Activity> running = new HashMap<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            // An activity still running and not finishing is reused, e.g. the AppActivity that the
            // splash starts again with reorder-to-front.
            if (!running.containsKey(name) || running.get(name).isFinishing()) {
                running.put(name, Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get());
            }
            System.out.println("In front: " + name);
            shadowOf(getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        running.forEach((name, activity) -> System.out.println(name + (activity.isFinishing() ? " finished" : " running")));
        // getInstance is only set in AppActivity's onCreate, so this needs the chain to have built
        // one.
        System.out.println("Main screen banner shown: " + AppActivity.getInstance().findViewById(R.id.banner).isShown());
    }
}
