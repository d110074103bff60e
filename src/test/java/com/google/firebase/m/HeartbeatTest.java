/*
 * Drives the heartbeat component through a real FirebaseApp under Robolectric: each test awaits
 * g.j(), then decodes the string from j.a() and checks the heartbeats it lists. registerConsumer
 * has to run before start, because the app reads its registrars from the discovery service's
 * metadata when it is initialized.
 */
package com.google.firebase.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.UserManager;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /** A product that consumes heartbeats, as a Firebase SDK would register one. */
    public static class ConsumerRegistrar implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            // Component.intoSet adds this empty h to the set of h, so that set has a member once
            // this registrar is discovered.
            return Collections.singletonList(Component.intoSet(new h() {
            }, h.class));
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /** Lists ConsumerRegistrar beside the manifest's registrars, as a merged manifest would. */
    private void registerConsumer() throws Exception {
        ComponentName discovery = new ComponentName(context, ComponentDiscoveryService.class);
        ServiceInfo service = context.getPackageManager().getServiceInfo(discovery, PackageManager.GET_META_DATA);
        // Discovery takes each metadata key of this form, the prefix then a registrar's class
        // name, with ComponentRegistrar's name as the value.
        service.metaData.putString("com.google.firebase.components:" + ConsumerRegistrar.class.getName(),
                ComponentRegistrar.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    private FirebaseApp start(String name) {
        return FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), name);
    }

    /** Tasks.await refuses the main thread, where Robolectric runs the test. */
    private static <T> T await(Task<T> task) throws Exception {
        // get rethrows a failed task's exception wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> Tasks.await(task)).get();
    }

    private static JSONArray heartbeats(String header) throws Exception {
        // The flags must match the header's encoding: URL-safe alphabet, no padding, no line
        // breaks; the decoded bytes are gzip over UTF-8 JSON.
        byte[] gzipped = Base64.decode(header, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("2", json.getString("version"));
            return json.getJSONArray("heartbeats");
        }
    }

    @Test
    public void recordedHeartbeatSurvivesRestartAndIsSentOnce() throws Exception {
        registerConsumer();
        FirebaseApp app = start("recorded");
        String agent = app.get(UserAgentPublisher.class).getUserAgent();
        // Awaited twice on one day, yet the test expects a single date below, so a repeat on the
        // same UTC day must add nothing.
        await(app.get(g.class).j());
        await(app.get(g.class).j());
        // delete frees the name, since initializeApp refuses a name a live app still holds; the
        // test expects the restarted app to read what this one stored.
        app.delete();

        FirebaseApp restarted = start("recorded");
        JSONArray sent = heartbeats(await(restarted.get(j.class).a()));
        // Formats today as HeartbeatStorage does, yyyy-MM-dd in UTC; e.g. 23:30 local time at
        // UTC-2 is 01:30 on the next day in UTC, so a local format would differ.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(1, sent.length());
        assertEquals(agent, sent.getJSONObject(0).getString("agent"));
        assertEquals(new JSONArray().put(format.format(new Date())).toString(),
                sent.getJSONObject(0).getJSONArray("dates").toString());
        // The second header lists nothing, so the test expects reading the header to also clear
        // what it returned.
        assertEquals(0, heartbeats(await(restarted.get(j.class).a())).length());
    }

    @Test
    public void nothingIsRecordedWithoutConsumer() throws Exception {
        // No ConsumerRegistrar here, and Robolectric's fresh package manager per test drops the
        // one other tests add; the test expects no heartbeats then.
        FirebaseApp app = start("unconsumed");
        await(app.get(g.class).j());
        assertEquals(0, heartbeats(await(app.get(j.class).a())).length());
    }

    @Test
    public void lockedUserGetsNoHeaderAndRecordsNothing() throws Exception {
        registerConsumer();
        FirebaseApp app = start("locked");
        // The user is locked after start; the test expects an empty string rather than an encoded
        // empty list, and after unlocking, no stored heartbeats.
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(false);
        await(app.get(g.class).j());
        assertEquals("", await(app.get(j.class).a()));
        shadowOf(context.getSystemService(UserManager.class)).setUserUnlocked(true);
        assertEquals(0, heartbeats(await(app.get(j.class).a())).length());
    }
}
