package com.eldefen.zyexperts;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
