/*
 * Maps a platform key to the fully qualified names of its SdkApi and SdkApplication classes and
 * builds instances of them reflectively through ObjectFactory. Both tables are private and filled
 * only in the static initializer, so they are fixed once the class is first used. A create call
 * looks up the class name and asks ObjectFactory for an object. A null result becomes a
 * RuntimeException, so callers get either an instance or an exception.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.SdkApi;
import com.lanrato.riversdk.core.SdkApplication;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.ObjectFactory;

public class SdkFactory {
  private static final DataBundle SDK_APIS = new DataBundle();
  private static final DataBundle SDK_APPLICATIONS = new DataBundle();

  static {
    registerSdkApis();
    registerApplications();
  }

  /**
   * 注册sdkapi
   */
  private static void registerSdkApis() {
    SDK_APIS.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
    SDK_APIS.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
    SDK_APIS.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
    SDK_APIS.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
    SDK_APIS.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
    SDK_APIS.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
    SDK_APIS.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
    SDK_APIS.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
  }

  /**
   * 注册application
   */
  private static void registerApplications() {
    SDK_APPLICATIONS.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
    SDK_APPLICATIONS.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
    SDK_APPLICATIONS.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
    SDK_APPLICATIONS.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
    SDK_APPLICATIONS.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
    SDK_APPLICATIONS.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
    SDK_APPLICATIONS.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
    SDK_APPLICATIONS.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
  }

  /**
   * 创建API
   */
  public static SdkApi createSdkApi(String platform) {
    // For an unregistered platform key, the name is whatever DataBundle returns for a missing
    // entry; if ObjectFactory then yields null, the exception below is thrown.
    String apiClassName = SDK_APIS.getStringData(platform);
    Object object = ObjectFactory.create(apiClassName);
    if (object == null){
      throw new RuntimeException(apiClassName + " RiverSDK:Create " + platform + " RiverSDKBaseApi Object Failed");
    }
    // The cast throws ClassCastException if the registered class is not an SdkApi.
    return (SdkApi) object;
  }

  /**
   * 创建Application
   */
  public static SdkApplication createSdkApplication(String platform) {
    String applicationClassName = SDK_APPLICATIONS.getStringData(platform);
    Object object = ObjectFactory.create(applicationClassName);
    if (object == null) {
      throw new RuntimeException(applicationClassName + " RiverSDK:Create " + platform + " Application Object Failed");
    }
    return (SdkApplication) object;
  }
}
