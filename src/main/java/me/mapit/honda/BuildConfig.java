// Written by hand in place of the build's generated BuildConfig: only the fields the code reads.
package me.mapit.honda;

public final class BuildConfig {
  public static final String FLAVOR = "connect";
  public static final String VERSION_NAME = "4.11.0-connect";
}
