package ru.mibevex.ft.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "ru.mibevex.ft.android.alpha";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "0.18-alpha";
  public static final String FT_SERVER = "game.example:7100";
  public static final String FT_UPDATE_MANIFEST_URL = "https://game.example/downloads/android-alpha.json";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
