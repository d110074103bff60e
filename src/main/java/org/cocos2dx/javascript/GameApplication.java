/*
 * Application entry point. It holds the ad unit IDs as mutable statics, initializes Mobile Ads and
 * tracks the most recently started activity. It drives the app-open ad through AppOpenAdManager: a
 * show request either shows a loaded ad that is under four hours old, or starts a load whose
 * success callback shows the ad on the tracked activity. Dismissal, show failure and load failure
 * all end in SplashActivity.startMainActivity(). The manager must be created in onCreate, after
 * any test-ID swap, and before any activity starts.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

public class GameApplication extends Application
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public static String PROCESS_NAME_XXXX = "process_name_xxxx";

    public static String bannerId = "YOUR_BANNER_AD_UNIT_ID";
    public static String bannerIdTest = "ca-app-pub-3940256099942544/6300978111";

    public static String interId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String interIdTest = "ca-app-pub-3940256099942544/1033173712";

    public static String rewardAdId = "YOUR_REWARDED_AD_UNIT_ID";
    public static String rewardAdIdTest = "YOUR_REWARDED_TEST_AD_UNIT_ID";

    public static String splashAdId = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static String splashAdIdTest = "ca-app-pub-3940256099942544/3419835294";

    /**
     * Read only once, in onCreate; setting it later does not swap any IDs.
     */
    public static boolean isTestMode = false;

    /**
     * Assigned in onCreate, so getInstance() returns null before the application is created.
     */
    public static GameApplication mInstance;
    /**
     * Dereferenced in onActivityStarted without a null check; this relies on onCreate creating it
     * before the first activity starts.
     */
    private static AppOpenAdManager appOpenAdManager;
    public static GameApplication getInstance() {
        return mInstance;
    }

    private AppOpenAd appOpenAd = null;
    /**
     * The activity that an ad is shown on when a load completes in onAdLoaded.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(this);
        // Initialization runs asynchronously; ad loads do not wait for this empty completion
        // callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // ON_START events for the whole process reach onMoveToForeground through
        // GameApplication_LifecycleAdapter.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Must run before the manager is constructed below, because the manager copies splashAdId
        // only in its constructor.
        if (isTestMode) {
            bannerId = bannerIdTest;
            interId = interIdTest;
            rewardAdId = rewardAdIdTest;
            splashAdId = splashAdIdTest;
        }
        appOpenAdManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Skip updates while an ad is showing.
        if (!appOpenAdManager.isShowing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public void showAdIfAvailable(
            final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable2(activity, onShowAdCompleteListener);
    }
    /** Inner class that loads and shows app open ads. */
    private class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        /**
         * Prevents a second load request while one is in flight.
         */
        private boolean isLoading = false;
        /**
         * True from just before show() until the dismiss or show-failure callback runs.
         */
        private boolean isShowing = false;
        private final String adUnitId;
        /**
         * Epoch milliseconds of the last successful load; 0 until then.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
            // adUnitId is read once, here, so onCreate creates the manager after the test IDs
            // are swapped in.
            this.adUnitId = splashAdId;
        }

        private boolean isAdAvailable() {
            // Freshness window of 4 hours. For example, an ad loaded at T is usable at T+3h59m,
            // but not at T+4h, because the comparison is strict.
            return appOpenAd != null && isLoadTimeValid(4);
        }

        private void loadAd(Context context) {
            Log.d("AppOpenAdManager", "loadAd.......");
            // Repeated calls during a load, or while a fresh ad is held, are ignored. A stale ad
            // (4 hours or older) lets a new load replace it.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context,
                    adUnitId,
                    request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "AppOpenAd onAdLoaded.");
                            // loadTime was just set, so this show proceeds unless an ad is already
                            // showing. A load started by showAdIfAvailable2 therefore ends in the
                            // ad being shown here.
                            showAd(currentActivity);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoading = false;
                            Log.d("AppOpenAdManager", "AppOpenAd onAdFailedToLoad: " + loadAdError.getMessage());
                            // A load failure still advances past the splash screen, so the app
                            // never waits on an ad that failed to load.
                            SplashActivity.startMainActivity();
                        }
                    });
        }

        private void showAd(Activity activity) {
            // Passes a no-op listener.
            showAdIfAvailable2(activity, () -> {
            });
        }
        private void showAdIfAvailable2(
                final Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
            Log.d("AppOpenAdManager", "showAdIfAvailable.");

            // If the app open ad is already showing, do not show the ad again.
            if (isShowing) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }
            // If the app open ad is not available yet, load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // Returns without showing; the show happens later, from onAdLoaded.
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");

            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing the flag lets the next show request proceed.
                            isShowing = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.SplashActivity.isOpenStartActivity1:" );
                            SplashActivity.startMainActivity();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                            SplashActivity.startMainActivity();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager",  "onAdShowedFullScreenContent.0" );
                            Log.d("AppOpenAdManager",  "onShowAdComplete............111" );

                        }
                    });
            // Set before show(), so any re-entrant request (for example from onAdLoaded) returns
            // early until a dismiss or failure callback resets it.
            isShowing = true;

            SplashActivity.isOpenStartActivity = false;
            // Hides the banner before the full-screen ad covers the activity.
            AppActivity.getInstance().hideBanner();
            appOpenAd.show(activity);
        }

        private boolean isLoadTimeValid(long numHours) {
            // If no ad was ever loaded, loadTime is 0, so the difference is the whole epoch and
            // the check fails.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            // With numHours 4, the limit is 4 × 3,600,000 = 14,400,000 ms.
            return (dateDifference < (DateUtils.HOUR_IN_MILLIS * numHours));
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Only connections whose toString() starts with that prefix have exceptions from unbinding
        // caught and printed. Any other connection unbinds normally, and its exceptions propagate.
        if(conn != null && conn.toString()!=null && conn.toString().startsWith("com.google.android.gms.cloudmessaging.zzf")){
            try{
                super.unbindService(conn);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            super.unbindService(conn);
        }
    }
}
