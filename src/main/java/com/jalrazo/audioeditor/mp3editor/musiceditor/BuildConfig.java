package com.jalrazo.audioeditor.mp3editor.musiceditor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrazo.audioeditor.mp3editor.musiceditor.pro";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 196;
  public static final String VERSION_NAME = "1.9.6";
}
