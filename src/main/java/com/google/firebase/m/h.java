package com.google.firebase.m;

/** A heartbeat consumer: g records heartbeats only while at least one is registered. */
public interface h {
}
