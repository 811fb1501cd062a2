package com.welrimex.diceroller;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
