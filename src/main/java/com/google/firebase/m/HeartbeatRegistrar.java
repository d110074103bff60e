/*
 * Gives Firebase's component discovery an unmodifiable one-element list holding what g.b()
 * returns, built anew on each getComponents call.
 */
package com.google.firebase.m;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

/** Registers the heartbeat component g; the manifest lists it for Firebase's component discovery. */
public class HeartbeatRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(g.b());
    }
}
