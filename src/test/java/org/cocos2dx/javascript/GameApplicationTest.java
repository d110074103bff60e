/*
 * Drives GameApplication, AppActivity and SplashActivity under Robolectric against the ad stubs:
 * each test runs the main looper, where the stub AppOpenAd posts its callbacks, then checks log
 * lines, the banner and the screen started next. GameApplication's IDs and test-mode flag are
 * statics, so tests that want test mode set the flag under a lazily created application before
 * first fetching it.
 */
package org.cocos2dx.javascript;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MethodCallsLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @After
    public void leaveTestMode() {
        // The statics outlive one test: the next app start must see the placeholder IDs again.
        GameApplication.isTestMode = false;
        GameApplication.splashAdId = "YOUR_APP_OPEN_AD_UNIT_ID";
    }

    /**
     * Launches as the launcher does: the main screen, then the splash that it brings up, started
     * with the ad's load still pending on the main looper.
     */
    private static SplashActivity launch() {
        // setup runs AppActivity through resume, so its onCreate has already asked for the splash,
        // whose intent the shadow application recorded.
        Robolectric.buildActivity(AppActivity.class).setup();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Robolectric's paused main looper holds what onCreate posted until a test calls idle or
        // runOneTask.
        return Robolectric.buildActivity(SplashActivity.class, splash).create().start().get();
    }

    private static void assertMainScreenOpened(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so this sees the start after the
        // splash one, which launch already took.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(SplashActivity.isOpenStartActivity);
    }

    private static long logged(String message) {
        // Counts exact matches, so a test can require a line to appear once and not merely appear.
        return ShadowLog.getLogsForTag("AppOpenAdManager").stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void startInTestModeSwapsInTestIds() {
        // Set before getApplication, which under lazy loading creates the application, so its
        // start sees test mode.
        GameApplication.isTestMode = true;
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, GameApplication.getInstance());
        assertEquals(GameApplication.bannerIdTest, GameApplication.bannerId);
        assertEquals(GameApplication.interIdTest, GameApplication.interId);
        assertEquals(GameApplication.rewardAdIdTest, GameApplication.rewardAdId);
        assertEquals(GameApplication.splashAdIdTest, GameApplication.splashAdId);
    }

    @Test
    public void launchWithPlaceholderIdEndsOnMainScreen() {
        SplashActivity splash = launch();
        // Without test mode the placeholder ID fails the stub's ca-app-pub pattern, so its load
        // fails; the test expects the main screen to open anyway.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, logged("AppOpenAd onAdFailedToLoad: Invalid ad unit ID: YOUR_APP_OPEN_AD_UNIT_ID"));
        assertMainScreenOpened(splash);
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void launchInTestModeShowsAdOnSplashThenMainScreen() {
        GameApplication.isTestMode = true;
        SplashActivity splash = launch();
        // The test ID has to pass the stub's pattern; idle then runs the load, the show on the
        // splash and the posted dismissal.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, logged("onAdShowedFullScreenContent.0"));
        assertEquals(View.GONE, AppActivity.getInstance().findViewById(R.id.banner).getVisibility());
        assertMainScreenOpened(splash);
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void noSecondLoadOrShowWhileOneIsUnderway() {
        GameApplication.isTestMode = true;
        SplashActivity splash = launch();
        GameApplication.getInstance().showAdIfAvailable(splash, () -> {
        });
        // runOneTask runs only the oldest posted task, leaving the rest queued, so the next
        // request lands midway and the main screen must not be open yet.
        shadowOf(getMainLooper()).runOneTask();
        assertFalse(SplashActivity.isOpenStartActivity);
        GameApplication.getInstance().showAdIfAvailable(splash, () -> {
        });
        shadowOf(getMainLooper()).idle();
        // Three requests, yet exactly one load and one show are expected.
        assertEquals(1, logged("AppOpenAd onAdLoaded."));
        assertEquals(1, logged("onAdShowedFullScreenContent.0"));
        assertMainScreenOpened(splash);
    }

    /**
     * Counts onMoveToForeground calls; built with new, it gets no Application onCreate.
     */
    static class CountingApplication extends GameApplication {
        int foregroundCalls;

        @Override
        protected void onMoveToForeground() {
            foregroundCalls++;
        }
    }

    @Test
    public void onStartReachesOnMoveToForegroundOnceThroughAdapter() {
        CountingApplication app = new CountingApplication();
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // A new registry is INITIALIZED, so addObserver delivers nothing; the ON_START after it
        // gives the first call.
        owner.getLifecycle().addObserver(app);
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertEquals(1, app.foregroundCalls);

        GameApplication_LifecycleAdapter adapter = new GameApplication_LifecycleAdapter(app);
        MethodCallsLogger logger = new MethodCallsLogger();
        // The test expects one more call, 1 to 2: the shared MethodCallsLogger approves a method
        // name only the first time, and the call with true and no logger adds none.
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, logger);
        adapter.callMethods(owner, Lifecycle.Event.ON_START, false, logger);
        adapter.callMethods(owner, Lifecycle.Event.ON_START, true, null);
        assertEquals(2, app.foregroundCalls);
    }

    private static ServiceConnection connection(String name) {
        // A connection that does nothing but report the given name from toString; the test expects
        // the application to tell failures apart by that string.
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName component) {
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void unbindServiceSwallowsOnlyCloudMessagingFailures() {
        Application app = RuntimeEnvironment.getApplication();
        // Every unbindService now throws IllegalArgumentException, as unbinding an unregistered
        // connection does on a device.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // A cloud messaging connection name: the call must return normally, while any other name
        // must still throw.
        app.unbindService(connection("com.google.android.gms.cloudmessaging.zzf@1"));
        assertThrows(IllegalArgumentException.class, () -> app.unbindService(connection("other")));
    }
}
