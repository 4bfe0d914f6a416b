package ch.clientcard.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.clientcard.londonlashes";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "londonlashes";
  public static final int VERSION_CODE = 3001057;
  public static final String VERSION_NAME = "3.01.057";
}
