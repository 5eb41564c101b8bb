package com.symenex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
