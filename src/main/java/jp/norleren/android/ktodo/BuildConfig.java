package jp.norleren.android.ktodo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
