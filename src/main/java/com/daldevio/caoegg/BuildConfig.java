package com.daldevio.caoegg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
