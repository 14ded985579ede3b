package com.zalratec.to.magnet;

public final class BuildConfig {

    public static final boolean DEBUG = true;

}
