package net.selvovex.relax.connecter;

public final class BuildConfig {
    public static final String APPLICATION_ID = "net.selvovex.relax.connecter";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "3.1";
}
