package com.google.firebase.m;

import java.util.List;

/** One stored entry: a user agent and the dates of its heartbeats. */
final class m {
    private final String a;
    private final List<String> b;

    m(String userAgent, List<String> dates) {
        this.a = userAgent;
        this.b = dates;
    }

    String c() {
        return this.a;
    }

    List<String> b() {
        return this.b;
    }
}
