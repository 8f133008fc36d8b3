/*
 * Connects a Baidu location client to Flutter. Method-channel calls ask for one fix, start or stop
 * 15-second continuous updates, or measure the distance between two points. The listener turns
 * each non-null fix into a Location and sends it as JSON to any pending one-shot result and to the
 * event stream. It may also pass the fix to BaiduMapTracePlugin as a track point. The single
 * static instance, the continuous flag, the pending result and the track anchor are shared by all
 * calls, so registerWith must run before getInstance returns anything but null.
 */
package com.welvefen.baidumap_flutter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class BaiduMapLocationPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

  private PluginRegistry.Registrar registrar;
  private static final String METHOD_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_location_method";
  private static final String EVENT_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_location_event";

  private static final String TAG = BaiduMapLocationPlugin.class.getSimpleName();

  /**
   * Set by registerWith and null until then; a later registration replaces it.
   */
  private static BaiduMapLocationPlugin mbaiduMapLocationPlugin;
  /**
   * Latest fix from the listener; requestLocationWithReGeocode answers from it directly while
   * continuous updates run.
   */
  public Location currentLocation;
  /**
   * Last fix accepted as a track point; distance and stay-time checks compare new fixes against
   * it, and it is cleared only when the client has to be started from scratch.
   */
  public Location recentValidTrackLocation;

  public static BaiduMapLocationPlugin getInstance() {
    return mbaiduMapLocationPlugin;
  }

  private LocationClient mLocationClient;
  /**
   * One option object is mutated by optionSetting (continuous), the listener and
   * stopUpdateLocation (single-shot); each change takes effect only after setLocOption is called
   * again.
   */
  private LocationClientOption option = new LocationClientOption();

  private EventChannel.EventSink eventSink; //事件通道对象
  private BDAbstractLocationListener locationListener;
  /**
   * True between startUpdatingLocation and stopUpdatingLocation; while false, the listener stops
   * the client after every fix.
   */
  private boolean isStartUpdate = false;
  /**
   * Holds at most one pending single-request result; the next fix answers it and clears it, and a
   * newer request replaces it.
   */
  private MethodChannel.Result callback;
  /**
   * Becomes false once the battery-optimisation settings screen has opened, so the prompt is shown
   * at most once per instance.
   */
  private boolean needRemind = true;

  private BaiduMapLocationPlugin(PluginRegistry.Registrar r) {
    registrar = r;
    mLocationClient = new LocationClient(registrar.context());
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    option.setCoorType("gcj02");//设置坐标系
    option.setOpenGps(true); // 打开gps

    option.setIgnoreKillProcess(true);//杀死进程后住继续定位
    option.setIsNeedAddress(true);//设置需要地址信息
    option.setIsNeedLocationDescribe(true);//设置需要位置描述
    // 15 * 1000 ms, one fix request every 15 seconds.
    option.setScanSpan(15 * 1000);
    mLocationClient.setLocOption(option);

    initListeners();
  }

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
    final EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
    // The instance must exist before both handlers are set, because each handler receives the same
    // object.
    mbaiduMapLocationPlugin = new BaiduMapLocationPlugin(registrar);
    channel.setMethodCallHandler(mbaiduMapLocationPlugin);
    eventChannel.setStreamHandler(mbaiduMapLocationPlugin);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {

    switch (call.method) {
      case "requestLocationWithReGeocode": {
        // A cached fix is used only when continuous updates are running and the last fix carries a
        // country, meaning it was reverse-geocoded; otherwise a fresh fix is requested.
        if (isStartUpdate && currentLocation != null && currentLocation.country != null) {
          result.success(new Gson().toJson(currentLocation)); // 定位信息传给flutter
        } else {
          // The listener answers this result on the next fix; if continuous updates are off, it
          // also switches the client back to single-shot and stops it.
          callback = result;
          optionSetting();
          mLocationClient.setLocOption(option);//设置定位参数
          mLocationClient.start(); //定位SDK

          mLocationClient.requestLocation();
        }
        break;
      }
      case "startUpdatingLocation": {
        // Restart is tried first, with continuous options, as a stop leaves the client running in
        // single-shot mode until its last fix. Only if the client is still not running is the track
        // anchor reset and the client started from scratch.
        optionSetting();
        mLocationClient.setLocOption(option);//设置定位参数
        mLocationClient.restart();
        // A false isStarted here means restart had nothing running, so the client is started fresh
        // and the first fix is always taken as a track point.
        if (!mLocationClient.isStarted()) {
          recentValidTrackLocation = null;

          optionSetting();
          mLocationClient.setLocOption(option);//设置定位参数
          mLocationClient.start(); //定位SDK

          mLocationClient.requestLocation();
        }
        // 设置白名单，保证后台不会被杀死
        if (needRemind) {
          ignoreBatteryOptimizations();
        }
        // 前台服务
        startLocInForeground();
        result.success(true);

        // Set after replying; the listener reads it on each fix to decide whether to keep the
        // client running.
        isStartUpdate = true;
        Log.e(TAG, "开启持续定位");
        break;
      }
      case "stopUpdatingLocation": {
        stopUpdateLocation();
        result.success(true);

        Log.e(TAG, "关闭持续定位");
        break;
      }
      case "distanceBetweenMapPoint": {
        // Each point arrives as a string and is turned into a map, from which latitude and
        // longitude are read.
        String mapPoint1 = call.argument("point1");
        String mapPoint2 = call.argument("point2");
        Map<?, ?> map1 = Convert.toMap(mapPoint1);
        Map<?, ?> map2 = Convert.toMap(mapPoint2);
        LatLng latLng1 = new LatLng(Convert.toDouble(map1.get("latitude")), Convert.toDouble(map1.get("longitude")));
        LatLng latLng2 = new LatLng(Convert.toDouble(map2.get("latitude")), Convert.toDouble(map2.get("longitude")));
        // The result is in metres, rounded to 0.1 m by getDistance.
        result.success(getDistance(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude));
        break;
      }
      default:
        result.notImplemented();
    }
  }


  @Override
  public void onListen(Object o, EventChannel.EventSink eventSink) {
    // Fixes are pushed to Flutter only after a listener has subscribed.
    this.eventSink = eventSink;
  }

  @Override
  public void onCancel(Object o) {
    // Only logs; the stored sink is kept, so later fixes still go to it.
    Log.e(TAG, "onCancel() called with: o = [" + o + "]");
  }

  // 定位回调
  private void initListeners() {
    locationListener = new BDAbstractLocationListener() {
      @Override
      public void onLocDiagnosticMessage(final int locType, final int diagnosticType, final String diagnosticMessage) {
        // Diagnostics go to logcat and to the trace log file, then to the base listener.
        String tipInfo = String.format("locType: %d, diagnosticType: %d, diagnosticMessage: %s", locType, diagnosticType, diagnosticMessage);
        Log.e(TAG, tipInfo);
        recordTraceLog(tipInfo);
        super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
      }

      @Override
      public void onReceiveLocation(final BDLocation bdLocation) {
        Log.e(TAG, "得到定位, bdLocation: " + (bdLocation == null ? "null" : bdLocation));
        recordTraceLog("得到定位, bdLocation: " + (bdLocation == null ? "null" : bdLocation));
        //定位失败
        if (bdLocation == null) {
          // A null fix produces no reply; any pending one-shot result keeps waiting.
          return;
        }

        Gson gson = new Gson();
        Location location = new Location(bdLocation);
        Log.e(TAG, gson.toJson(location));
        recordTraceLog(gson.toJson(location));

        // Stays 0 when there is no anchor, so the anchor-null test below decides alone.
        double distance = 0;
        if (recentValidTrackLocation != null) { // 计算当前位置和上次上传的距离差
          distance = BaiduMapLocationPlugin.getDistance(location.latitude, location.longitude,
                  recentValidTrackLocation.latitude, recentValidTrackLocation.longitude);
          Log.e(TAG, "计算得到distance: " + distance);
          recordTraceLog("计算得到distance: " + distance);
        }
        // Updated before replies are sent, so the cached path in requestLocationWithReGeocode sees
        // this fix.
        currentLocation = location;
        // 回传单次定位请求的结果
        if (callback != null) {
          callback.success(gson.toJson(location));// 定位信息传给flutter
          callback = null;
        }
        // 传定位信息
        if (eventSink != null) {
          eventSink.success(gson.toJson(location)); // 定位信息传给flutter
        }
        // 距离超过15米、速度大于0或停留过久时才添加轨迹点
        if ((recentValidTrackLocation == null || distance > 15 || location.speed > 0) || isStopToLong(location)) {
          // The anchor moves only when tracing is active, so while tracing is off, distances keep
          // being measured from the older point.
          if (BaiduMapTracePlugin.getInstance().isStart()){
            BaiduMapTracePlugin.getInstance().addCustomPoint(location, 0);
            recentValidTrackLocation = location;
          }
        }
        // 不是持续定位的话，停止
        if (!isStartUpdate) {
          // Single-shot mode with scan span 0 is stored before stop, so a later start without
          // optionSetting takes just one fix.
          option.setOnceLocation(true);//设置只定位一次
          option.setScanSpan(0);
          mLocationClient.setLocOption(option);
          mLocationClient.stop();
        }

      }
    };
    mLocationClient.registerLocationListener(locationListener);
  }

  //初始化定位参数配置
  private void optionSetting() {
    // Restores the continuous settings that the listener and stopUpdateLocation switch off;
    // callers must follow it with setLocOption.
    option.setOnceLocation(false);//设置持续定位
    option.setScanSpan(15 * 1000); //设置发起定位请求的间隔, ms
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
    option.setIgnoreKillProcess(true);//杀死进程后住继续定位
    option.setCoorType("gcj02");//设置坐标系
    option.setOpenGps(true); // 打开gps
    option.setIsNeedAddress(true);//设置需要地址信息
    option.setIsNeedLocationDescribe(true);//设置需要位置描述
  }

  // 停留时间超过了一个小时，返回true
  private boolean isStopToLong(Location location) {
    // With no anchor, duration stays 0 and the result is false.
    int duration = 0;
    if (recentValidTrackLocation != null) {
      Date lastTime = new Date(recentValidTrackLocation.timestamp);
      TimeZone zone = TimeZone.getDefault();
      // Epoch milliseconds plus the local zone offset, divided by 3600000, gives the number of
      // local clock hours since the epoch.
      long lastHour = (recentValidTrackLocation.timestamp + zone.getOffset(recentValidTrackLocation.timestamp)) / 3600000;
      Date time = new Date(location.timestamp);
      // Timestamps are compared as local clock hours counted from the epoch, i.e. by clock-hour
      // bucket rather than elapsed time, across days too. For example, 10:59 then 12:00 gives 2 and
      // counts as a long stay, while 10:00 then 11:59 (or 23:30 then 00:10) gives 1 and does not.
      duration = (int) ((location.timestamp + zone.getOffset(location.timestamp)) / 3600000 - lastHour);
      Log.e(TAG, String.format("与上次有效点时间: %s, 本次定位点时间：%s, 有效点相隔时间 duration：%d", lastTime, time, duration));
      recordTraceLog(String.format("与上次有效点时间: %s, 本次定位点时间：%s, 有效点相隔时间 duration：%d", lastTime, time, duration));
      if (duration > 1) {
        Log.e(TAG, String.format("停留在 %s, 超过了%d小时，上传轨迹点", location, duration));
        recordTraceLog(String.format("停留在 %s, 超过了%d小时，上传轨迹点", location, duration));
      }
    }
    // True only when the two fixes are two or more clock-hour buckets apart.
    return duration > 1;
  }

  // 结束定位
  public void stopUpdateLocation() {

    // Nothing happens, including the flag reset, when the client is not running. Otherwise it is
    // put into single-shot mode and asked for one last fix; the listener then sees isStartUpdate
    // false and stops it.
    if (mLocationClient.isStarted()) {
      option.setOnceLocation(true);//设置只定位一次
      option.setScanSpan(0);
      mLocationClient.setLocOption(option);
      mLocationClient.start(); //定位SDK
      mLocationClient.requestLocation();

      isStartUpdate = false;
      // Leaves foreground mode and removes the notification set up by startLocInForeground.
      mLocationClient.disableLocInForeground(true);
    }
  }

  // 跳转到设置白名单页面
  private void ignoreBatteryOptimizations() {
    // The battery-optimisation whitelist and its settings action exist only from API 23.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      String packageName = registrar.activity().getPackageName();
      PowerManager powerManager = (PowerManager) registrar.activity().getSystemService(Context.POWER_SERVICE);
      // The prompt is skipped when the app is already exempt; needRemind then stays true, so the
      // check runs again on the next start.
      if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        //如果没有找到能接受该Intent的组件，则抛出异常 。
        try {
          registrar.activity().startActivity(intent);
          // Cleared only after the activity starts successfully; if it throws, the prompt is tried
          // again on the next start.
          needRemind = false;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void startLocInForeground() {
    // The channel id depends on the bundleName of the BaidumapFlutterPlugin instance, so that
    // plugin must be set up first.
    String CHANNEL_ID = BaidumapFlutterPlugin.getInstance().bundleName + ".notification.location";
    // Notification channels exist only from API 26; earlier versions use the id only in the
    // builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "定位服务", importance);
      NotificationManager notificationManager = (NotificationManager) registrar.context().getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    Intent notificationIntent = new Intent(registrar.activity().getApplicationContext(), registrar.activity().getClass());
    // FLAG_IMMUTABLE is used from API 23, where it exists; earlier versions pass 0.
    PendingIntent pendingIntent = PendingIntent.getActivity(registrar.context(), 0, notificationIntent,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    Notification notification = new NotificationCompat.Builder(registrar.context(), CHANNEL_ID)
            .setContentTitle("正在进行后台定位")
            .setContentText("定位服务")
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .build();

    // The notification is posted with id 1 while the client runs in foreground mode.
    mLocationClient.enableLocInForeground(1, notification);// 调起前台定位
  }

  //文件方式记录,文件路径为应用专属存储目录 /interprenter/locations.log
  public void recordTraceLog(String logContent) {
    // Each call opens the file in append mode, writes one timestamped line, and closes it, so
    // concurrent callers can interleave lines.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//设置日期格式
    String date = df.format(new Date());// 获取当前时间
    // Uses app-specific external storage when it is available and falls back to internal files
    // otherwise.
    File baseDir = registrar.context().getExternalFilesDir(null);
    if (baseDir == null) {
      baseDir = registrar.context().getFilesDir();
    }
    String interpreterPath = baseDir.getAbsolutePath() + File.separator + "interprenter";
    File interpreter = new File(interpreterPath);
    if (!interpreter.exists()) {
      interpreter.mkdirs();//创建父路径
    }
    String locationsPath = interpreterPath + File.separator + "locations.log";
    try {
      File file = new File(locationsPath);
      if (!file.exists()) {
        file.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(file, true);
      StringBuilder sb = new StringBuilder();
      sb.append(date + ": ");
      sb.append(logContent + "\n");
      try {
        // getBytes uses the platform default charset, which also applies to the Chinese log text.
        fos.write(sb.toString().getBytes());
        fos.flush();
      } finally {
        fos.close();
      }
    } catch (IOException e) {
      Log.d(TAG, "files err: " + e.getMessage());
    }
  }

  /**
   * Parses the SDK time string in the default time zone; a null or unparsable string yields the
   * current time instead of failing.
   */
  private long dateToStamp(String stime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long timeStampDate;
    try {
      timeStampDate = sdf.parse(stime).getTime();
    } catch (Exception e) {
      timeStampDate = System.currentTimeMillis();
    }
    return timeStampDate;
  }

  // 计算点之间的距离的方法
  private static double EARTH_RADIUS = 6378.137;

  private static double rad(double d) {
    return d * Math.PI / 180.0;
  }

  /**
   * 通过经纬度获取距离(单位：米)
   *
   * @return 距离
   */
  public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
    double radLat1 = rad(lat1);
    double radLat2 = rad(lat2);
    double a = radLat1 - radLat2;
    double b = rad(lng1) - rad(lng2);
    // Haversine formula: s is the central angle in radians between the two points.
    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
    // Rounds the kilometre distance to 4 decimals before converting. For example, 0.0153467 km
    // becomes 0.0153 km and is returned as 15.3 m.
    s = (Math.round(s * EARTH_RADIUS * 10000) / 10000.0);
    return s * 1000;
  }

  // 创建地理信息类
  public class Location {
    String locationDestribe;
    String country;
    String countryCode;
    String province;
    String city;
    String cityCode;
    String district;
    String adCode;
    String street;
    String streetNumber;
    String town;
    double latitude;
    double longitude;
    double altitude; //没有获取到的情况下，高度为0
    double accuracy;
    double speed;
    long timestamp;
    boolean isAbroad;

    public Location(BDLocation bdLocation) {
      locationDestribe = bdLocation.getLocationDescribe();
      country = bdLocation.getCountry();
      countryCode = bdLocation.getCountryCode();
      province = bdLocation.getProvince();
      city = bdLocation.getCity();
      cityCode = bdLocation.getCityCode();
      district = bdLocation.getDistrict();
      adCode = bdLocation.getAdCode();
      street = bdLocation.getStreet();
      streetNumber = bdLocation.getStreetNumber();
      town = bdLocation.getTown();
      latitude = bdLocation.getLatitude();
      longitude = bdLocation.getLongitude();
      // Any altitude under 0.1, including negative values, is reported as 0.
      altitude = bdLocation.getAltitude() < 0.1 ? 0 : bdLocation.getAltitude();
      accuracy = bdLocation.getRadius();
      speed = bdLocation.getSpeed();
      timestamp = dateToStamp(bdLocation.getTime());
      // 不在国内(含未知)即视为境外
      isAbroad = bdLocation.getLocationWhere() != 1;
    }
  }
}
