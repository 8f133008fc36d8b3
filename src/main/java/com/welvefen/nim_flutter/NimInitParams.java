package com.welvefen.nim_flutter;

/**
 * Init settings MainApplication fills before NimFlutterPlugin.initNim: the app key and the
 * vendor push settings.
 */
public class NimInitParams {

    public String appKey;

    // 小米
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;

    // 华为
    public String hwAppId;
    public String hwCertificateName;

    // 魅族
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;

    // vivo
    public String vivoCertificateName;

    // OPPO
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSecret;
    public String oppoCertificateName;

    public boolean disableAwake;

    public NimInitParams(String appKey) {
        this.appKey = appKey;
    }
}
