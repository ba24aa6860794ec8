package com.dravizo.shouniuelectrombile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
