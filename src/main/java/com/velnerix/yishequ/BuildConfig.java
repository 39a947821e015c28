package com.velnerix.yishequ;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
