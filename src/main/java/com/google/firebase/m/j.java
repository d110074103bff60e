/*
 * The string arrives asynchronously, through a Play services Task.
 */
package com.google.firebase.m;

import com.google.android.gms.tasks.Task;

/** Gives the heartbeats header. */
public interface j {
    Task<String> a();
}
