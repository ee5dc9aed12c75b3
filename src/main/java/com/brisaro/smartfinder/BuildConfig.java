package com.brisaro.smartfinder;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
