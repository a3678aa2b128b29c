package com.velnovex.nguyen.tnt;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
