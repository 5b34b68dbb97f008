package com.huawei.hiai.vision;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.huawei.hiai.vision";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chinaFull";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from product flavor: china
  public static final String FLAVOR_region = "china";
  // Field from product flavor: full
  public static final String FLAVOR_product = "full";
}
