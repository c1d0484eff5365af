package com.brivevel.auntapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
