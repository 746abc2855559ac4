package com.bellavo.imagenes.palabra;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
