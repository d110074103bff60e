package com.google.firebase.m;

import java.util.concurrent.Callable;

/** Records one heartbeat through g, on g's executor. */
final class e implements Callable<Void> {
    private final g a;

    e(g controller) {
        this.a = controller;
    }

    @Override
    public Void call() {
        return this.a.h();
    }
}
