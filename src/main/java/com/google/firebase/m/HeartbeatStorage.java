/*
 * Keeps one SharedPreferences file per persistence key, in which each user agent is a key holding
 * a set of UTC days written as yyyy-MM-dd. storeHeartbeat adds the day of a timestamp to that
 * agent's set, getAllHeartbeats turns every key into an entry with its days sorted, and
 * deleteAllHeartbeats empties the file.
 */
package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/** Heartbeat storage: the dates of the heartbeats per user agent, kept per persistence key. */
class HeartbeatStorage {
    private final SharedPreferences preferences;

    HeartbeatStorage(Context context, String persistenceKey) {
        this.preferences = context.getSharedPreferences("heartbeats." + persistenceKey, Context.MODE_PRIVATE);
    }

    void storeHeartbeat(long timestamp, String userAgent) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Set<String> dates = new TreeSet<>(this.preferences.getStringSet(userAgent, Collections.emptySet()));
        // add is false for a day already in the set, so a second heartbeat on the same UTC day
        // writes nothing.
        if (dates.add(format.format(new Date(timestamp)))) {
            this.preferences.edit().putStringSet(userAgent, dates).commit();
        }
    }

    List<HeartbeatEntry> getAllHeartbeats() {
        List<HeartbeatEntry> heartbeats = new ArrayList<>();
        for (Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            heartbeats.add(new HeartbeatEntry(entry.getKey(), new ArrayList<>(new TreeSet<>((Set<String>) entry.getValue()))));
        }
        return heartbeats;
    }

    void deleteAllHeartbeats() {
        this.preferences.edit().clear().commit();
    }
}
