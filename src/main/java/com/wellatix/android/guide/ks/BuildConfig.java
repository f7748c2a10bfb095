package com.wellatix.android.guide.ks;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
