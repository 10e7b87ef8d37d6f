package com.elvador.app.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
