package de.valradex.fourage;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
