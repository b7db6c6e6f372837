package com.belvirio.swing.de90aed2199ab4344874ca12eb65c11f3;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.belvirio.swing.de90aed2199ab4344874ca12eb65c11f3";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 80000;
    public static final String VERSION_NAME = "0.8";
}
