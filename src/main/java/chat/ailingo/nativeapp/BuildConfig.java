package chat.ailingo.nativeapp;

/** Automatic generated class. Do not modify. */
public final class BuildConfig {
  public static final String APPLICATION_ID = "ailingo.chat";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "1.0.58";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  /** Default Server URL */
  public static final String BASE_URL = "https://www.app.example/";
}
