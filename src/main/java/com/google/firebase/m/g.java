package com.google.firebase.m;

import android.content.Context;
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
    private static final ThreadFactory a = runnable -> new Thread(runnable, "heartbeat-information-executor");
    private final Provider<l> b_4;
    private final Set<h> e;
    private final Executor f;
    private final Provider<UserAgentPublisher> d;
    private final Context c_4;

    private g(final Context context, String persistenceKey, Set<h> providers, Provider<UserAgentPublisher> userAgentProvider) {
        // At most one worker thread runs here, since the queue is unbounded and never fills. Tasks
        // therefore run one at a time in submission order, and the thread ends after 30 seconds
        // idle.
        this(() -> new l(context, persistenceKey), providers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), a), userAgentProvider, context);
    }

    g(Provider<l> storageProvider, Set<h> providers, Executor executor, Provider<UserAgentPublisher> userAgentProvider, Context context) {
        this.b_4 = storageProvider;
        this.e = providers;
        this.f = executor;
        this.d = userAgentProvider;
        this.c_4 = context;
    }

    public static Component<g> b() {
        // The component is registered under g, j and k. FirebaseApp is required only for its
        // persistence key, which is passed to the storage.
        return Component.builder(g.class, j.class, k.class).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(h.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).factory(container -> new g(container.get(Context.class), container.get(FirebaseApp.class).getPersistenceKey(), container.setOf(h.class), container.getProvider(UserAgentPublisher.class))).build();
    }

    @Override
    public Task<String> a() {
        // Before the user unlocks the device, this returns an empty string at once and never
        // touches storage.
        if (!UserManagerCompat.isUserUnlocked(this.c_4)) {
            return Tasks.forResult("");
        }
        return Tasks.call(this.f, () -> d());
    }

    public Task<Void> j() {
        // With no h providers registered, nothing is recorded and the task completes with null.
        if (this.e.size() <= 0) {
            return Tasks.forResult(null);
        } else if (!UserManagerCompat.isUserUnlocked(this.c_4)) {
            return Tasks.forResult(null);
        } else {
            return Tasks.call(this.f, new e(this));
        }
    }

    private String d() throws IOException, JSONException {
        // d and g lock the same monitor, so reading the stored entries and writing a new one never
        // interleave.
        synchronized (this) {
            l storage = this.b_4.get();
            List<m> heartbeats = storage.c();
            storage.b();
            JSONArray heartbeatsArray = new JSONArray();
            for (int i = 0; i < heartbeats.size(); ++i) {
                m heartbeat = heartbeats.get(i);
                JSONObject hearbeatObject = new JSONObject();
                hearbeatObject.put("agent", heartbeat.c());
                hearbeatObject.put("dates", new JSONArray(heartbeat.b()));
                heartbeatsArray.put(hearbeatObject);
            }
            JSONObject json = new JSONObject();
            json.put("heartbeats", heartbeatsArray);
            json.put("version", "2");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 11 = URL-safe, no padding, no line wraps
            try (Base64OutputStream out = new Base64OutputStream(baos, 11)) {
                // Gzip writes into the Base64 stream. Closing gzip first flushes its trailer into
                // the encoder, and closing the Base64 stream then emits the final characters.
                try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out)) {
                    gzipOutputStream.write(json.toString().getBytes("UTF-8"));
                }
            }

            // This reads the buffer only after both streams are closed, so the encoded output is
            // complete.
            return baos.toString("UTF-8");
        }
    }

    private Void g() {
        synchronized (this) {
            // The timestamp is taken inside the lock, so stored entries are written in timestamp
            // order.
            long timestamp = System.currentTimeMillis();
            this.b_4.get().e(timestamp, this.d.get().getUserAgent());
            return null;
        }
    }

    public Void h() {
        return this.g();
    }
}
