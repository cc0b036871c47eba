package com.evreria.miaopin;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
