package com.sohu.gamecenter;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
