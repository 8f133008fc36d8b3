/*
 * Sets up the Android side of a Flutter bridge to the NIM SDK. registerWith opens a "register"
 * method channel and then has each feature plugin open its own channels on the same registrar, so
 * one call wires up auth, messages, system messages, friends, teams and utilities. initNim is
 * separate: it configures and initializes NIMClient with push settings and with any credentials
 * that NimAuthPlugin.setLoginInfo left in the "loginInfo" preferences file, which getLoginInfo
 * reads back.
 */
package com.welvefen.nim_flutter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.welvefen.nim_flutter.auth.NimAuthPlugin;
import com.welvefen.nim_flutter.friend.NimFriendPlugin;
import com.welvefen.nim_flutter.message.CustomAttachParser;
import com.welvefen.nim_flutter.message.NimMessagePlugin;
import com.welvefen.nim_flutter.message.NimSystemMessagePlugin;
import com.welvefen.nim_flutter.team.NimTeamPlugin;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.util.NIMUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class NimFlutterPlugin implements MethodChannel.MethodCallHandler {

    private static final String TAG = NimFlutterPlugin.class.getSimpleName();

    private static final String METHOD_CHANNEL = "com.welvefen.nim_flutter/register";
    private PluginRegistry.Registrar registrar;

    private NimFlutterPlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
    }

    /**
     * Every sub-plugin is registered on the same registrar before the custom attachment parser is
     * installed on MsgService; initNim installs a parser of the same type again after
     * NIMClient.init.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        channel.setMethodCallHandler(new NimFlutterPlugin(registrar));
        NimAuthPlugin.registerWith(registrar);
        NimMessagePlugin.registerWith(registrar);
        NimSystemMessagePlugin.registerWith(registrar);
        NimFriendPlugin.registerWith(registrar);
        NimTeamPlugin.registerWith(registrar);
        NimUtilPlugin.registerWith(registrar);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        Log.i(TAG, "NIM plugin register complete");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only "register" is answered, always with true, so the Dart side can confirm the channel
        // exists; any other method name gets notImplemented.
        switch (call.method) {
            case "register":
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Builds SDKOptions from nimInitParams and initializes the SDK, returning true on success. Any
     * exception thrown on the way is swallowed and reported only as false, with nothing logged.
     * For example, a null external cache directory makes the getPath call throw, so the method
     * returns false before NIMClient.init runs.
     */
    public static boolean initNim(NimInitParams nimInitParams, Context context) {
        try {
            SDKOptions options = new SDKOptions();
            options.sdkStorageRootPath = context.getExternalCacheDir().getPath();
            options.appKey = nimInitParams.appKey;
            // Vendor push credentials are copied field by field; oppoAppSercet keeps the SDK
            // field's spelling, while the params field is oppoAppSecret.
            MixPushConfig config = new MixPushConfig();

            config.xmAppId = nimInitParams.xmAppId;
            config.xmAppKey = nimInitParams.xmAppKey;
            config.xmCertificateName = nimInitParams.xmCertificateName;

            config.hwAppId = nimInitParams.hwAppId;
            config.hwCertificateName = nimInitParams.hwCertificateName;

            config.mzAppId = nimInitParams.mzAppId;
            config.mzAppKey = nimInitParams.mzAppKey;
            config.mzCertificateName = nimInitParams.mzCertificateName;

            config.vivoCertificateName = nimInitParams.vivoCertificateName;

            config.oppoAppId = nimInitParams.oppoAppId;
            config.oppoAppKey = nimInitParams.oppoAppKey;
            config.oppoAppSercet = nimInitParams.oppoAppSecret;
            config.oppoCertificateName = nimInitParams.oppoCertificateName;

            options.mixPushConfig = config;
            options.preloadAttach = true;
            options.disableAwake = nimInitParams.disableAwake;
            // 判断主进程和activity管理
            if (NIMUtil.isMainProcess(context)) {
                // The cast requires context to be the Application object; any other Context type
                // throws ClassCastException, which the catch below turns into a false result.
                ActivityMgr.INST.init((Application) context);
            }
            // The credentials from getLoginInfo are passed in, or null when none are stored.
            NIMClient.init(context, getLoginInfo(context), options);
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
            Log.i(TAG, "NIM init complete");
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns a LoginInfo only when both account and token are non-empty. A missing key reads as
     * null, and TextUtils.isEmpty treats null and "" alike, so after a logout clears the keys this
     * returns null.
     */
    public static LoginInfo getLoginInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);

        String account = preferences.getString("account", null);

        String token = preferences.getString("token", null);

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }

}
