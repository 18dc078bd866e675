package com.selladex.kehu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
