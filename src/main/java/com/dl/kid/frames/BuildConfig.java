package com.dl.kid.frames;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
