package com.bravanor.thumb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
