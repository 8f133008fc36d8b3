/*
 * Sets up the NIM messaging plugin with its app key and per-vendor push channel settings before
 * the Flutter application starts. It also holds the pending launch link, which MainActivity writes
 * and UtilPlugin hands to Flutter and then clears.
 */
package com.welvefen.menyoufactory;

import com.welvefen.nim_flutter.NimFlutterPlugin;
import com.welvefen.nim_flutter.NimInitParams;

import io.flutter.app.FlutterApplication;

public class MainApplication extends FlutterApplication {
    /**
     * Null means no link is pending; checkUrlScheme and clearUrlScheme reset it.
     */
    public String urlscheme;

    @Override
    public void onCreate() {
        NimInitParams params = new NimInitParams("YOUR_NIM_APP_KEY");
        // 小米配置
        params.xmAppId = "YOUR_XIAOMI_APP_ID";
        params.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        params.xmCertificateName = "menyoufactorypushxiaomi";
        // 华为配置
        params.hwAppId = "YOUR_HUAWEI_APP_ID";
        params.hwCertificateName = "menyoufactorypushhuawei";
        // 魅族配置
        params.mzAppId = "YOUR_MEIZU_APP_ID";
        params.mzAppKey = "YOUR_MEIZU_APP_KEY";
        params.mzCertificateName = "menyoufactorypushmeizu";
        // vivo配置
        params.vivoCertificateName = "menyoufactorypushvivo";
        // OPPO
        params.oppoAppId = "YOUR_OPPO_APP_ID";
        params.oppoAppKey = "YOUR_OPPO_APP_KEY";
        params.oppoAppSecret = "YOUR_OPPO_APP_SECRET";
        params.oppoCertificateName = "menyoufactorypushoppo";
        params.disableAwake = true;
        // Called before super.onCreate(), so NIM is initialized before the Flutter application
        // setup runs.
        NimFlutterPlugin.initNim(params, this);
        super.onCreate();
    }
}
