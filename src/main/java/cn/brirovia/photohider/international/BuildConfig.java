package cn.brirovia.photohider.international;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
