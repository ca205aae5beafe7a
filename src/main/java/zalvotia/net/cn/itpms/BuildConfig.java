package zalvotia.net.cn.itpms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "zalvotia.net.cn.itpms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tpms";
  public static final int VERSION_CODE = 90;
  public static final String VERSION_NAME = "1.24.3";
}
