package com.obreDex.Game;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
