package com.bradano.keluoli;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
