/*
 * Holds one user agent with its heartbeat dates, as HeartbeatStorage.getAllHeartbeats reads them;
 * the given list is kept as it is, not copied.
 */
package com.google.firebase.m;

import java.util.List;

/** One stored entry: a user agent and the dates of its heartbeats. */
final class HeartbeatEntry {
    private final String userAgent;
    private final List<String> dates;

    HeartbeatEntry(String userAgent, List<String> dates) {
        this.userAgent = userAgent;
        this.dates = dates;
    }

    String getUserAgent() {
        return this.userAgent;
    }

    List<String> getDates() {
        return this.dates;
    }
}
