package com.bradetro.zunyi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bradetro.zunyi";
}
