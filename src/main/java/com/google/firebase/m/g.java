/*
 * Records heartbeats (a timestamp plus the current user-agent string) into HeartbeatStorage, and
 * turns all stored entries into a single header value. Both work paths run on a one-thread
 * background executor. Both take the instance lock, so a drain and a store never interleave. a()
 * drains storage into JSON `{heartbeats:[{agent,dates}], version:"2"}`, gzips it and
 * base64-encodes it; j() schedules a store. Both return an already-completed task instead while
 * the device user is still locked. b() builds the dependency-injection component that constructs
 * the class from the app context and the FirebaseApp persistence key.
 */
package com.google.firebase.m;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class g implements j, k {
    /**
     * Names every worker thread so background heartbeat work can be identified in thread dumps.
     */
    private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private final Provider<HeartbeatStorage> storageProvider;
    private final Set<h> consumers;
    private final Executor backgroundExecutor;
    private final Provider<UserAgentPublisher> userAgentProvider;
    private final Context applicationContext;

    private g(final Context context, String persistenceKey, Set<h> providers, Provider<UserAgentPublisher> userAgentProvider) {
        // The lambda builds a new HeartbeatStorage on each get(). The pool has 0 core threads, at
        // most 1 thread and an unbounded queue, so queued tasks run one at a time in submission
        // order, and the thread exits after 30 idle seconds.
        this(() -> new HeartbeatStorage(context, persistenceKey), providers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY), userAgentProvider, context);
    }

    /**
     * Takes the storage provider and executor from the caller, unlike the private constructor,
     * which builds both itself.
     */
    g(Provider<HeartbeatStorage> storageProvider, Set<h> providers, Executor executor, Provider<UserAgentPublisher> userAgentProvider, Context context) {
        this.storageProvider = storageProvider;
        this.consumers = providers;
        this.backgroundExecutor = executor;
        this.userAgentProvider = userAgentProvider;
        this.applicationContext = context;
    }

    public static Component<g> b() {
        // Publishes one instance under g, j and k. The UserAgentPublisher is injected as a
        // provider, so it is resolved only when a heartbeat is actually stored.
        return Component.builder(g.class, j.class, k.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(h.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).factory(container -> new g(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(h.class), container.getProvider(UserAgentPublisher.class))).build();
    }

    @Override
    public Task<String> a() {
        // Before the user unlocks the device, storage is not read, and the task completes at once
        // with an empty string.
        if (!UserManagerCompat.isUserUnlocked(this.applicationContext)) {
            return Tasks.forResult("");
        }
        return Tasks.call(this.backgroundExecutor, () -> getHeartbeatsHeader());
    }

    public Task<Void> j() {
        // With an empty set of h, nothing is scheduled and the task completes with null.
        if (this.consumers.size() <= 0) {
            return Tasks.forResult(null);
        } else if (!UserManagerCompat.isUserUnlocked(this.applicationContext)) {
            return Tasks.forResult(null);
        } else {
            return Tasks.call(this.backgroundExecutor, new RecordHeartbeatTask(this));
        }
    }

    private String getHeartbeatsHeader() throws IOException, JSONException {
        // getHeartbeatsHeader and storeHeartbeat lock the same monitor, so reading the stored
        // entries and writing a new one never interleave.
        synchronized (this) {
            HeartbeatStorage storage = this.storageProvider.get();
            List<HeartbeatEntry> heartbeats = storage.getAllHeartbeats();
            // Reading and deleting inside the same lock means no concurrently stored entry can be
            // wiped without first being read; each entry appears in at most one header.
            storage.deleteAllHeartbeats();
            JSONArray heartbeatsArray = new JSONArray();
            for (int i = 0; i < heartbeats.size(); ++i) {
                HeartbeatEntry heartbeat = heartbeats.get(i);
                JSONObject hearbeatObject = new JSONObject();
                hearbeatObject.put("agent", heartbeat.getUserAgent());
                hearbeatObject.put("dates", new JSONArray(heartbeat.getDates()));
                heartbeatsArray.put(hearbeatObject);
            }
            JSONObject json = new JSONObject();
            json.put("heartbeats", heartbeatsArray);
            json.put("version", "2");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Uses the URL-safe alphabet with no '=' padding and no line breaks, so the result is
            // one header-safe token.
            try (Base64OutputStream out = new Base64OutputStream(baos, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)) {
                // The gzip stream is closed before the base64 stream, so its trailer is encoded
                // before base64 flushes its final bits.
                try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
                    gzipOutputStream.write(json.toString().getBytes("UTF-8"));
                }
            }

            // Base64 output is pure ASCII, so decoding it as UTF-8 is exact.
            return baos.toString("UTF-8");
        }
    }

    private Void storeHeartbeat() {
        synchronized (this) {
            long timestamp = System.currentTimeMillis();
            // Uses wall-clock milliseconds, so the timestamp follows device clock changes.
            this.storageProvider.get().storeHeartbeat(timestamp, this.userAgentProvider.get().getUserAgent());
            return null;
        }
    }

    /**
     * Runs the store synchronously on the caller's thread, under the same lock as the background
     * drain.
     */
    public Void h() {
        return this.storeHeartbeat();
    }
}
