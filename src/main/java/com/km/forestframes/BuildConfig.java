package com.km.forestframes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
