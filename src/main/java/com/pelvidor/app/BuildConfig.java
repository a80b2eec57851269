package com.pelvidor.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
