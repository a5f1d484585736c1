package com.example.miningcircle;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
