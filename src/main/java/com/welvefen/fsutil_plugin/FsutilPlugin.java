/*
 * Bridges a Flutter method channel to Android services: onMethodCall sends each call name to one
 * case, which saves an image, opens a navigation app, a settings screen, a share sheet or a print
 * dialog, reports install or GPS state, or drives a phone-number login SDK. registerWith must run
 * first, because it builds the handler kept in _instance and binds it to the channel. Each case
 * reaches Android only through the stored registrar. The two login cases share the authHelper
 * field, which cancelLogin reads later. Most replies are booleans, but saveImage answers with a
 * JSON string and the login-token case with a map.
 */
package com.welvefen.fsutil_plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles every call on the "com.welvefen.fsutil_plugin/method" channel. All work goes through the
 * registrar's context or activity, so calls that use registrar.activity() need an attached
 * activity.
 */
public class FsutilPlugin implements MethodChannel.MethodCallHandler {
  private static final String TAG = FsutilPlugin.class.getSimpleName();
  /**
   * Stays null until checkEnvAvailableWithComplete or getLoginTokenWithTimeout runs, and each of
   * those calls replaces it with a helper bound to its own listener.
   */
  private PhoneNumberAuthHelper authHelper;
  private static final String METHOD_CHANNEL = "com.welvefen.fsutil_plugin/method";
  private PluginRegistry.Registrar registrar;
  /**
   * Each call to registerWith replaces it, so it points at the handler bound most recently.
   */
  public static FsutilPlugin _instance;

  private FsutilPlugin(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The Dart side must open a channel with exactly this name, or its calls never reach
    // onMethodCall.
    final MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
    _instance = new FsutilPlugin(registrar);
    channel.setMethodCallHandler(_instance);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Call names not listed below fall through to notImplemented, so the Dart side gets a
    // missing-method error rather than a silent null.
    switch ( call.method ) {
      case "saveImage":
        Map map = new HashMap<>();
        byte[] imageData = call.argument("imageData");
        // decodeByteArray gives null for bytes that are not an image, and the compress call inside
        // the try then throws into the status -1 path.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        FileOutputStream fos = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name is a 14-digit timestamp with one-second resolution, so two saves in the same
        // second get the same name and the second overwrites the first.
        String imageName = sdf.format(new Date());

        // The camera folder is not created here; if it is missing, opening the stream fails and
        // the reply is status -1.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = null;
        try {
          file = new File(imagePath, imageName + ".jpg");
          fos = new FileOutputStream(file.toString());
          // 将ARGB_8888格式的图片转化为JPEG压缩格式
          bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
          // Opening or compressing failed (no camera folder, bytes that are no image): the reply
          // says so with status -1, and nothing is broadcast.
          e.getStackTrace();
          map.put("status", -1);
          result.success(new Gson().toJson(map));
          return;
        } finally {
          if (fos != null) {
            try {
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        /* 保存后将文件广播出去，通知媒体库扫描 */
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast comes after the finally block has closed the stream, so the media scanner
        // reads the complete JPEG.
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        registrar.context().sendBroadcast(mediaScanIntent);

        // Gson turns the map into a string such as {"status":0,"data":"<path>"}, which the Dart
        // side must decode itself.
        map.put("status", 0);
        map.put("data", file.getPath());
        result.success(new Gson().toJson(map));

        break;
      case "gotoMap":
        // Casting these Objects needs a non-null Integer and Doubles, so a coordinate sent from
        // Dart as a whole number (30 rather than 30.0) arrives as an Integer and throws
        // ClassCastException.
        int mapType = (Integer) call.argument("mapType");
        double flatitude = (double) call.argument("flatitude");
        double flongitude = (double) call.argument("flongitude");
        double tlatitude = (double) call.argument("tlatitude");
        double tlongitude = (double) call.argument("tlongitude");
        String address = call.argument("address");
        // Type 1 and type 2 each build a route URI from the start (f) and target (t) coordinates;
        // in both, the address is percent-encoded, so "A B" becomes "A%20B".
        if ( mapType == 1 ) {

          String amapPkg = "com.autonavi.minimap";
          /* 检查是否安装了高德地图 */
          boolean isInstallAmap = isInstalled(amapPkg);
          if ( !isInstallAmap ) {
            result.success(false);
            return;
          }
          /* 调用高德地图 */
          StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan?sourceApplication=")
              .append("com.welvefen.laser")
              .append("&sid=BGVIS1&slat=").append(flatitude)
              .append("&slon=").append(flongitude)
              .append("&sname=").append("当前位置")
              .append("&did=BGVIS2&dlat=").append(tlatitude)
              .append("&dlon=").append(tlongitude)
              .append("&dname=").append(Uri.encode(address))
              .append("&dev=").append(0)
              .append("&t=").append(0);

          // With flatitude 30.5 and flongitude 120.1, the URI holds "&slat=30.5&slon=120.1", and
          // setPackage below makes sure only the checked app handles it.
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
          intent.setPackage(amapPkg);
          intent.addCategory("android.intent.category.DEFAULT");
          // This needs an attached activity; with no activity attached, activity() gives nothing
          // to start from.
          registrar.activity().startActivity(intent);
          result.success(true);
        } else if ( mapType == 2 ) {
          String bpkg = "com.baidu.BaiduMap";
          boolean isInstallBaiduMap = isInstalled(bpkg);
          if ( !isInstallBaiduMap ) {
            result.success(false);
            return;
          }
          StringBuffer stringBuffer = new StringBuffer("baidumap://map/direction?origin=latlng:").append(flatitude)
              .append(",")
              .append(flongitude)
              .append("|name:")
              .append("当前位置")
              .append("&destination=latlng:")
              .append(tlatitude)
              .append(",")
              .append(tlongitude)
              .append("|name:")
              .append(Uri.encode(address))
              .append("&mode=driving&coord_type=gcj02&src=com.welvefen.laser");

          // No package or action is set, so Android resolves the activity from the URI scheme
          // alone.
          Intent intent = new Intent();
          intent.setData(Uri.parse(stringBuffer.toString()));
          registrar.activity().startActivity(intent);
          result.success(true);
        }
        break;
      case "canOpenApp":
        // isInstalled matches installed package names, so the "scheme" argument has to hold a
        // package name for this to return true.
        result.success(isInstalled(call.argument("scheme")));
        break;
      case "jumpToSystemSetting":
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:<own name>" URI opens the details page of this app.
        localIntent.setData(Uri.fromParts("package", registrar.context().getPackageName(), null));
        // The registrar context may not be an activity, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registrar.context().startActivity(localIntent);
        result.success(true);
        break;
      case "finishApp":
        // Only the current activity is closed; the process itself is not ended here.
        registrar.activity().finish();
        result.success(0);
        break;
      case "checkGpsOpen":
        result.success(isGpsEnabled());
        break;
      case "jumpToGpsSetting":
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registrar.context().startActivity(gpsIntent);
        result.success(true);
        break;
      case "getExternalStoragePath":
        result.success(Environment.getExternalStorageDirectory().getPath());
        break;
      case "systemShare":
        String title = call.argument("title");
        String url = call.argument("url");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Title and URL are shared as one text on two lines; if title is absent, string
        // concatenation puts "null" on the first line.
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        shareIntent = Intent.createChooser(shareIntent, "系统分享");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        registrar.context().startActivity(shareIntent);
        result.success(true);
        break;
      case "print":
        String fileName = call.argument("fileName");
        String pdfFileUrl = call.argument("pdfUrl");
        // Without a URL there is nothing to download, so the call answers false right away and
        // starts no thread.
        if (pdfFileUrl == null) {
          result.success(false);
          return;
        }
        // The download runs on its own thread because Android forbids network I/O on the main
        // thread, where method calls arrive.
        new Thread(new Runnable() {
          @Override
          public void run() {
            HttpURLConnection connection = null;
            try {
              PrintManager printManager = (PrintManager) registrar.activity().getSystemService(Context.PRINT_SERVICE);
              URL url = new URL(pdfFileUrl);
              connection = (HttpURLConnection) url.openConnection();
              connection.setRequestMethod("GET");
              // Connecting and reading each give up after 5000 ms, and the exception is then
              // handled by the catch below.
              connection.setReadTimeout(5000);
              connection.setConnectTimeout(5000);
              connection.connect();

              // Any status other than 200 skips printing without an error reply, since the reply
              // was already sent.
              if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                byte[] data = ByteUtil.read(inputStream);
                String name = "document.pdf";
                if (fileName != null && !fileName.isEmpty()) {
                  name = fileName;
                }
                // The file goes into the app's external files directory, so printing the same file
                // name twice overwrites the earlier download.
                String path = registrar.context().getExternalFilesDir(null).getPath() + File.separator + name;
                ByteUtil.byte2File(data, path);
                // The print dialog gets the saved path through FsPrintPdfAdapter, and the job is
                // named after the file.
                printManager.print(name, new FsPrintPdfAdapter(path), null);
              }
              connection.disconnect();
            } catch (Exception e) {
              e.printStackTrace();
              // Disconnecting also closes the response stream left open by the failure.
              if (connection != null) {
                connection.disconnect();
              }
            }

          }
        }).start();
        // This is sent before the download finishes, so true only means the print job was started,
        // not that it succeeded.
        result.success(true);
        break;
      case "checkEnvAvailableWithComplete":
        String secret = call.argument("secret");
        /* 初始化sdk */
        authHelper = PhoneNumberAuthHelper.getInstance(registrar.context(), new TokenResultListener() {
          @Override
          public void onTokenSuccess(String s) {
            System.out.println("on token success: " + s);
            TokenRet tokenRet = TokenRet.fromJson(s);
            // Only the exact result code "600024" counts as available; every other success code
            // answers false.
            result.success("600024".equals(tokenRet.getCode()));
          }

          @Override
          public void onTokenFailed(String s) {
            System.out.println("on token failed: " + s);
            result.success(false);
          }
        });
        authHelper.setAuthSDKInfo(secret);
        authHelper.getReporter().setLoggerEnable(true);
        // Both the SDK secret and logging must be set on the helper before this check is started.
        authHelper.checkEnvAvailable(2);
        break;

      case "cancelLogin":
        // Before any login call there is no helper and no login page to close.
        if (authHelper != null) {
          authHelper.hideLoginLoading();
          authHelper.quitLoginPage();
        }
        result.success(true);
        break;
      case "getLoginTokenWithTimeout":
        // The result must reach the Dart side from inside these callbacks, because getLoginToken
        // below returns before the token exists.
        authHelper = PhoneNumberAuthHelper.getInstance(registrar.context(), new TokenResultListener() {
          @Override
          public void onTokenSuccess(String s) {
            System.out.println("on token success: " + s);
            TokenRet tokenRet = TokenRet.fromJson(s);
            // A success callback with any code other than "600000" sends no reply.
            if ("600000".equals(tokenRet.getCode())) {
              Log.i("TAG", "获取token成功：" + s);
              Map<String, Object> data = new HashMap<>();
              data.put("status", 0);
              data.put("token", tokenRet.getToken());
              result.success(data);
            }
          }

          @Override
          public void onTokenFailed(String s) {
            System.out.println("on token failed: " + s);
            Map<String, Object> data = new HashMap<>();
            TokenRet tokenRet = TokenRet.fromJson(s);
            // Two codes map to statuses 1 and 2; any other code gives status -1 and carries the
            // raw code so the Dart side can tell failures apart.
            if ("700001".equals(tokenRet.getCode())) {
              data.put("status", 1);
            } else if ("700000".equals(tokenRet.getCode())) {
              data.put("status", 2);
            } else {
              data.put("code", tokenRet.getCode());
              data.put("status", -1);
            }
            result.success(data);
          }
        });
        authHelper.getReporter().setLoggerEnable(true);
        // activeContext is used here and not context(), so this picks the activity when one is
        // attached.
        Context context = registrar.activeContext();
        Resources resources = context.getResources();

        AuthUIConfig authUIConfig = new AuthUIConfig.Builder()
            .setPrivacyBefore("我已阅读")
            .setPrivacyState(false)
            .setAppPrivacyOne("服务协议", "https://app.example/api/agreement.html")
            .setAppPrivacyTwo("隐私政策", "https://app.example/api/agreement.html")
            .setNavColor(0xffffffff)
            .setNavText("")
            .setNavHidden(true)
            .setNavReturnHidden(true)
            .setLogoImgPath("phone")
            .setSloganOffsetY(190)
            .setNumFieldOffsetY(140)
            .setNumberSizeDp(32)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextSizeDp(20)
            .setWebNavColor(0xffffffff)
            .setWebNavTextColor(0xff000000)
            .setWebNavReturnImgPath("nav_back")
            .create();
        // The UI config must be set before getLoginToken, because that call shows the login page
        // built from it.
        authHelper.setAuthUIConfig(authUIConfig);
        // 3000 is passed as the timeout, and the outcome arrives through the listener above.
        authHelper.getLoginToken(registrar.context(), 3000);
        break;

      default:
        result.notImplemented();
        break;
    }
  }

  /***
   * 判断app是否已安装
   */
  private boolean isInstalled(String pkg) {
    // getInstalledPackages(0) lists every installed package, and the loop stops at the first
    // exact, case-sensitive match; a null list counts as not installed.
    PackageManager manager = registrar.context().getPackageManager();
    List<PackageInfo> infos = manager.getInstalledPackages(0);
    if ( infos != null ) {
      for (PackageInfo info : infos) {
        if ( info.packageName.equals(pkg) ) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isGpsEnabled() {
    LocationManager manager = (LocationManager) registrar.context().getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider is checked, so location that comes from the network alone still
    // reports false.
    return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
