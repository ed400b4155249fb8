package com.evrotia.bookv4;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
