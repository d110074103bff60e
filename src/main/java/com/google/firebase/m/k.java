package com.google.firebase.m;

/** The second type that the heartbeat component g is registered under. */
public interface k {
}
