/*
 * Lets an executor run controller.h() as a Callable, passing back its Void result.
 */
package com.google.firebase.m;

import java.util.concurrent.Callable;

/** Records one heartbeat through g, on g's executor. */
final class RecordHeartbeatTask implements Callable<Void> {
    private final g controller;

    RecordHeartbeatTask(g controller) {
        this.controller = controller;
    }

    @Override
    public Void call() {
        return this.controller.h();
    }
}
