package com.valdavel.hedantou;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valdavel.hedantou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WANGO18183";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean IS_LOG_ENABLE = false;
  public static final int VERSIONTYPE = 2;
  public static final String APP_GAME_URL = "http://game.portal.example/19";
  public static final String APP_SECRET = "a";
  public static final boolean IS_GAME_CHANNEL = false;
  public static final int CHANNEL_TYPE = 14;
}
