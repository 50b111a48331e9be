package cz.bralador.hak;

/**
 * Automaticky generovaná konfigurační třída cz.bralador.hak.BuildConfig.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.bralador.hak";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "web";
  public static final String VERSION_NAME = "0.6.1";
  public static final int VERSION_CODE = 7;
  public static final String APP_URL = "https://app.example";
  public static final String STAGING_USER = "";
  public static final String STAGING_PASS = "";
  public static final String UPDATE_URL = "https://app.example/stahnout/version.json";
}
