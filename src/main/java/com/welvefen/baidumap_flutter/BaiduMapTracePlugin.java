/*
 * Bridges Flutter's trace method and event channels to the Baidu trace SDK client, so Dart can
 * start and stop a trace, upload points, and query the latest point, distance, history and stay
 * points. Each query stores its Flutter result in the shared callback field. The matching listener
 * wraps the SDK response in a holder class, serializes it with Gson, completes that result once
 * and clears it. Trace lifecycle callbacks go out through the event sink as JSON maps with a
 * numeric type. Every call reads the service id from BaidumapFlutterPlugin, so its "register" call
 * has to run first.
 */
package com.welvefen.baidumap_flutter;

import android.util.Log;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.analysis.DrivingBehaviorResponse;
import com.baidu.trace.api.analysis.OnAnalysisListener;
import com.baidu.trace.api.analysis.StayPoint;
import com.baidu.trace.api.analysis.StayPointRequest;
import com.baidu.trace.api.analysis.StayPointResponse;
import com.baidu.trace.api.track.AddPointRequest;
import com.baidu.trace.api.track.AddPointResponse;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.Point;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.google.gson.Gson;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as both the method handler and the stream handler, so query results and
 * lifecycle events share the same listener objects and state.
 */
public class BaiduMapTracePlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String METHOD_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_trace_method";
    private static final String EVENT_CHANNEL = "com.welvefen.baidumap_flutter/baidumap_trace_event";


    /**
     * Singleton set by registerWith and returned by getInstance; it stays null until registration
     * runs.
     */
    private static BaiduMapTracePlugin mbaiduMapTracePlugin;
    private static final String TAG = BaiduMapTracePlugin.class.getSimpleName();
    private PluginRegistry.Registrar registrar;

    private LBSTraceClient lbsTraceClient;
    private OnAnalysisListener analysisListener;
    private OnTraceListener traceListener;
    private OnTrackListener trackListener;


    /**
     * Non-null between a startService call and the next stopService; isStart and addCustomPoint
     * both depend on it.
     */
    private Trace trace;

    /**
     * Holds one pending Flutter result at a time for all four query kinds; each listener completes
     * it and then sets it to null, so a later response with nothing pending is dropped.
     */
    private MethodChannel.Result callback;
    /**
     * Null until Dart listens on the event channel; every lifecycle callback checks it and sends
     * nothing while it is null.
     */
    private EventChannel.EventSink eventSink;
    private String entityName;


    private BaiduMapTracePlugin(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;

        // Uses the application context, so the client is not tied to the registering activity's
        // lifetime.
        lbsTraceClient = new LBSTraceClient(registrar.activity().getApplicationContext());

        lbsTraceClient.setInterval(5, 15);

        lbsTraceClient.setCacheSize(100);

        // Listeners are built in the constructor, so they exist before registerWith attaches this
        // instance to the channels.
        initListeners();
    }

    /**
     * Creates both channels on the same messenger and attaches the one shared instance;
     * BaidumapFlutterPlugin.registerWith calls this.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL);
        EventChannel eventChannel = new EventChannel(registrar.messenger(), EVENT_CHANNEL);
        mbaiduMapTracePlugin = new BaiduMapTracePlugin(registrar);
        channel.setMethodCallHandler(mbaiduMapTracePlugin);
        eventChannel.setStreamHandler(mbaiduMapTracePlugin);
    }

    public static BaiduMapTracePlugin getInstance() {
        return mbaiduMapTracePlugin;
    }

    public boolean isStart() {
        return trace != null;
    }

    /**
     * 轨迹管理接口
     */
    @Override
    public void onMethodCall(MethodCall methodCall, final MethodChannel.Result result) {
        switch (methodCall.method) {
            //开始轨迹服务
            case "startService":
                // A service id of 0 is the field default before "register" runs, so startService
                // reports false and creates no Trace.
                long serviceId = BaidumapFlutterPlugin.getInstance().serviceId;
                if (serviceId != 0) {
                    String entityName = methodCall.argument("entityName");
                    trace = new Trace(serviceId, entityName, true);
                    lbsTraceClient.startTrace(trace, traceListener);
                    // Reports true as soon as the start is requested; the SDK's real outcome
                    // arrives later as a type 0 event on the event channel.
                    result.success(true);
                } else {
                    result.success(false);
                }

                break;
            //结束轨迹服务
            case "stopService":
                //before stop trace service, record last point
                int lostType = methodCall.argument("lostType");
                if (trace != null) {
                    // Records a final point before stopping. With lostType 0 the location passed
                    // is null, so addCustomPoint returns without uploading. With any other value
                    // it falls back to the location plugin's recentValidTrackLocation.
                    addCustomPoint(null, lostType);
                }
                // With no trace in memory, builds one from the call's entityName so stopTrace
                // still has a service and entity to stop.
                if (trace == null) {
                    long stopServiceId = BaidumapFlutterPlugin.getInstance().serviceId;
                    String entityName = methodCall.argument("entityName");
                    trace = new Trace(stopServiceId, entityName, true);
                }
                lbsTraceClient.stopTrace(trace, traceListener);
                result.success(true);
                // Cleared after stopping, so isStart reports false and addCustomPoint stops
                // uploading.
                trace=null;
                break;
            //查询最新定位点
            case "queryTrackLastestPoint":
                callback = result;
                String latestPointEntityName = methodCall.argument("entityName");
                long latestPointServiceId = BaidumapFlutterPlugin.getInstance().serviceId;
                // The first argument is the request tag. The SDK copies it into the response's
                // tag, which LatestPointInfo passes back to Dart.
                LatestPointRequest latestPointRequest = new LatestPointRequest(11, latestPointServiceId, latestPointEntityName);
                // GCJ02 output matches the coordinate type set for the map SDK in
                // BaidumapFlutterPlugin.
                latestPointRequest.setCoordTypeOutput(CoordType.gcj02);
                ProcessOption latestPointProcessOption = new ProcessOption();
                // Denoising and map matching make the server return a processed point instead of
                // the raw upload.
                latestPointProcessOption.setNeedDenoise(true);
                latestPointProcessOption.setNeedMapMatch(true);
                latestPointRequest.setProcessOption(latestPointProcessOption);
                lbsTraceClient.queryLatestPoint(latestPointRequest, trackListener);
                break;
            //查询轨迹里程
            case "queryTrackDistance":
                callback = result;
                String distanceEntityName = methodCall.argument("entityName");
                // Times arrive from Dart as int. A missing argument, or a value too large for an
                // int, fails on this unboxing.
                int distanceStartTime = methodCall.argument("startTime");
                int distanceEndTime = methodCall.argument("endTime");
                long distanceServiceId = BaidumapFlutterPlugin.getInstance().serviceId;
                DistanceRequest distanceRequest = new DistanceRequest(12, distanceServiceId, distanceEntityName);
                distanceRequest.setStartTime(distanceStartTime);
                distanceRequest.setEndTime(distanceEndTime);
                // setProcessed(true) applies the ProcessOption below to the distance calculation.
                distanceRequest.setProcessed(true);
                ProcessOption processOption = new ProcessOption();
                processOption.setNeedDenoise(true);
                processOption.setNeedMapMatch(true);
                distanceRequest.setProcessOption(processOption);
                lbsTraceClient.queryDistance(distanceRequest, trackListener);
                break;
            //查询历史轨迹
            case "queryHistoryTrack":
                callback = result;
                String historyEntityName = methodCall.argument("entityName");
                int startTime = methodCall.argument("startTime");
                int endTime = methodCall.argument("endTime");
                int pageSize=methodCall.argument("pageSize");
                int pageNumber=methodCall.argument("pageNumber");
                long historyServiceId = BaidumapFlutterPlugin.getInstance().serviceId;
                HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(13, historyServiceId, historyEntityName);
                historyTrackRequest.setCoordTypeOutput(CoordType.gcj02);
                historyTrackRequest.setStartTime(startTime);
                historyTrackRequest.setEndTime(endTime);
                // The Dart pageNumber goes into the SDK's page index, so both sides must agree on
                // whether pages start at 0 or 1.
                historyTrackRequest.setPageIndex(pageNumber);
                historyTrackRequest.setPageSize(pageSize);
                historyTrackRequest.setProcessed(true);
                ProcessOption historyProcessOption = new ProcessOption();
                historyProcessOption.setNeedDenoise(true);
                historyProcessOption.setNeedMapMatch(true);
                // With vacuating off, the server returns every point in the page rather than a
                // thinned subset.
                historyProcessOption.setNeedVacuate(false);
                historyTrackRequest.setProcessOption(historyProcessOption);
                lbsTraceClient.queryHistoryTrack(historyTrackRequest, trackListener);
                break;
            //停留点分析
            case "analyzeStayPoints":
                callback = result;
                String stayPointEntityName = methodCall.argument("entityName");
                int stayPointStartTime = methodCall.argument("startTime");
                int stayPointEndTime = methodCall.argument("endTime");
                long stayPointServiceId = BaidumapFlutterPlugin.getInstance().serviceId;
                StayPointRequest stayPointRequest = new StayPointRequest(222, stayPointServiceId, stayPointEntityName);
                stayPointRequest.setStartTime(stayPointStartTime);
                stayPointRequest.setEndTime(stayPointEndTime);
                stayPointRequest.setCoordTypeOutput(CoordType.gcj02);

                // These two values are the thresholds the server uses to decide that the entity
                // stayed in one place.
                stayPointRequest.setStayRadius(20);
                stayPointRequest.setStayTime(3000);
                ProcessOption stayPointProcessOption = new ProcessOption();
                stayPointProcessOption.setNeedDenoise(true);
                stayPointProcessOption.setNeedMapMatch(true);
                stayPointProcessOption.setNeedVacuate(false);
                stayPointRequest.setProcessOption(stayPointProcessOption);
                // Stay point analysis reports to analysisListener, not trackListener, but it still
                // completes the shared callback.
                lbsTraceClient.queryStayPoint(stayPointRequest, analysisListener);
                break;
            default:
                result.notImplemented();
                break;
        }

    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Each new listen replaces the stored sink. onCancel does not clear it.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e(TAG, "onCancel() called with: o = [" + o + "]");
    }

    /**
     * Gson serializes these holder classes by field name, so renaming a field changes the JSON
     * keys Dart reads.
     */
    class CustomStayPoint {
        //纬度
        double latitude;
        //经度
        double longitude;
        //坐标类型
        String coordType;

        CustomStayPoint(double latitude, double longitude, String coordType) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.coordType = coordType;
        }
    }

    class StayPointInfo {
        //停留点中心点
        CustomStayPoint stayPoint;
        //开始时间（Unix时间戳）
        long startTime;
        //结束时间（Unix时间戳）
        long endTime;
        //停留时长
        int duration;

        StayPointInfo(StayPoint stayPoint) {
            this.stayPoint = new CustomStayPoint(stayPoint.getLocation().getLatitude(),
                    stayPoint.getLocation().getLongitude(), stayPoint.getCoordType().name());
            startTime = stayPoint.getStartTime();
            endTime = stayPoint.getEndTime();
            duration = stayPoint.getDuration();
        }

    }

    class StayPointsInfo {
        //返回的状态码
        int status;
        //返回的信息
        String message;
        //唯一标识符
        int tag;
        //返回停留点数量
        int stayPointNum;

        StayPointsInfo(StayPointResponse response) {
            status = response.status;
            message = response.message;
            tag = response.tag;
            stayPointNum = response.getStayPointNum();
            List<StayPoint> stayPoints = response.getStayPoints();
            // The stayPoints list below is already initialized here, because Java runs field
            // initializers before the constructor body whatever their position. The loop requires
            // getStayPoints to be non-null.
            for (StayPoint stayPoint : stayPoints) {
                StayPointInfo stayPointInfo = new StayPointInfo(stayPoint);
                this.stayPoints.add(stayPointInfo);
            }

        }

        List<StayPointInfo> stayPoints = new ArrayList<>();
    }

    class LatestPointInfo {
        //返回的状态码
        int status;
        //返回的信息
        String message;
        //唯一标识符
        int tag;
        //返回的最新位置点
        TrackPointInfo lastestPoint;

        LatestPointInfo(LatestPointResponse response) {
            status = response.status;
            message = response.message;
            tag = response.tag;
            // Uses the LatestPoint constructor, which also reads the custom rgc_data and lost_type
            // columns.
            lastestPoint = new TrackPointInfo(response.getLatestPoint());
        }

    }

    class TrackDistance {
        //返回的状态码
        int status;
        //返回的信息
        String message;
        //唯一标识符
        int tag;
        //里程
        double distance;

        TrackDistance(DistanceResponse response) {
            status = response.status;
            message = response.message;
            tag = response.tag;
            distance = response.getDistance();
        }

    }

    /**
     * Three constructors fill overlapping fields. The Point version leaves locateMode, rgcData and
     * createTime null and lostType at 0.
     */
    class TrackPointInfo {
        //纬度
        double latitude;
        //经度
        double longitude;
        //高度
        double height;
        //坐标精度
        double radius;
        //速度
        double speed;
        //航向
        int direction;
        //定位模式
        String locateMode;
        //地址转化数据
        String rgcData;
        //创建时间
        String createTime;
        //时间
        long locTime;
        /**
         * Parsed from the lost_type column that addCustomPoint writes; 0 when the column is
         * absent.
         */
        int lostType;

        //轨迹普通点
        TrackPointInfo(TrackPoint trackPoint) {
            latitude = trackPoint.getLocation().getLatitude();
            longitude = trackPoint.getLocation().getLongitude();
            height = trackPoint.getHeight();
            radius = trackPoint.getRadius();
            speed = trackPoint.getSpeed();
            direction = trackPoint.getDirection();
            locateMode = trackPoint.getLocateMode();
            createTime = trackPoint.getCreateTime();
            locTime = trackPoint.getLocTime();
            // rgc_data holds the Gson JSON of the Location that addCustomPoint uploaded, returned
            // to Dart as a string.
            rgcData = trackPoint.getColumns().get("rgc_data");
            if (trackPoint.getColumns().get("lost_type") != null) {
                // The column stores a decimal string, for example "1" becomes 1. A non-numeric
                // value would throw NumberFormatException.
                lostType = Integer.parseInt(trackPoint.getColumns().get("lost_type"));
            } else {
                lostType = 0;
            }

        }

        //最新位置点
        TrackPointInfo(LatestPoint latestPoint) {
            latitude = latestPoint.getLocation().getLatitude();
            longitude = latestPoint.getLocation().getLongitude();
            height = latestPoint.getHeight();
            radius = latestPoint.getRadius();
            speed = latestPoint.getSpeed();
            direction = latestPoint.getDirection();
            locateMode = latestPoint.getLocateMode();
            locTime = latestPoint.getLocTime();
            rgcData = latestPoint.getColumns().get("rgc_data");
            if (latestPoint.getColumns().get("lost_type") != null) {
                lostType = Integer.parseInt(latestPoint.getColumns().get("lost_type"));
            } else {
                lostType = 0;
            }
        }


        //历史轨迹起点、终点
        TrackPointInfo(Point point) {
            latitude = point.getLocation().getLatitude();
            longitude = point.getLocation().getLongitude();
            height = point.getHeight();
            radius = point.getRadius();
            speed = point.getSpeed();
            direction = point.getDirection();
            locTime = point.getLocTime();
        }

    }

    class HistoryTrack {
        //返回的状态码
        int status;
        //返回的信息
        String message;
        //里程
        double distance;
        //总纪录数
        int total;
        //返回记录数
        int size;
        //唯一标识符
        int tag;
        //返回的轨迹起点
        TrackPointInfo startPoint;
        //返回的轨迹终点
        TrackPointInfo endPoint;
        //返回的轨迹点
        List<TrackPointInfo> points = new ArrayList<>();

        HistoryTrack(HistoryTrackResponse response) {
            this.status = response.getStatus();
            this.message = response.getMessage();
            this.distance = response.getDistance();
            this.total = response.getTotal();
            this.size = response.getSize();
            this.tag = response.getTag();
            // A missing start or end point leaves the field null, and Gson omits null fields by
            // default.
            if (response.getStartPoint() != null) {
                startPoint = new TrackPointInfo(response.getStartPoint());
            }
            if (response.getEndPoint() != null) {
                endPoint = new TrackPointInfo(response.getEndPoint());
            }
            // Reads the public trackPoints field; when it is null the points list stays empty
            // rather than null.
            if (response.trackPoints != null) {
                for (TrackPoint trackPoint : response.trackPoints) {
                    TrackPointInfo trackPointInfo = new TrackPointInfo(trackPoint);
                    points.add(trackPointInfo);
                }
            }

        }


    }

    private void initListeners() {

        // Lifecycle events are JSON strings with "type" 0 for start trace, 1 for stop trace, 2 for
        // start gather and 3 for stop gather, and "data" holding the SDK status code.
        traceListener = new OnTraceListener() {
            /**
             * 绑定服务回调接口
             */
            @Override
            public void onBindServiceCallback(int i, String s) {
                Log.i(TAG, s);
            }

            /**
             * 开启轨迹服务回调接口
             */
            @Override
            public void onStartTraceCallback(int i, String message) {
                Log.i(TAG, "onStartTraceCallback:" + message);
                // Also writes the message to the location plugin's trace log alongside logcat.
                BaiduMapLocationPlugin.getInstance().recordTraceLog("onStartTraceCallback:" + message);
                if (eventSink != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", 0);
                    eventMap.put("data", i);
                    Gson gson = new Gson();
                    eventSink.success(gson.toJson(eventMap));
                }
            }

            /**
             * 停止轨迹服务回调接口
             */
            @Override
            public void onStopTraceCallback(int i, String message) {
                Log.i(TAG, "onStopTraceCallback:" + message);
                BaiduMapLocationPlugin.getInstance().recordTraceLog("onStopTraceCallback:" + message);
                if (eventSink != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", 1);
                    eventMap.put("data", i);
                    Gson gson = new Gson();
                    eventSink.success(gson.toJson(eventMap));
                }
            }

            /**
             * 开启采集回调接口
             */
            @Override
            public void onStartGatherCallback(int i, String message) {
                // Gather callbacks send events but write nothing to either log.
                if (eventSink != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", 2);
                    eventMap.put("data", i);
                    Gson gson = new Gson();
                    eventSink.success(gson.toJson(eventMap));
                }
            }

            /**
             * 停止采集回调接口
             */
            @Override
            public void onStopGatherCallback(int i, String s) {
                if (eventSink != null) {
                    Map<String, Object> eventMap = new HashMap<>();
                    eventMap.put("type", 3);
                    eventMap.put("data", i);
                    Gson gson = new Gson();
                    eventSink.success(gson.toJson(eventMap));
                }
            }

            /**
             * 推送消息回调接口
             */
            @Override
            public void onPushCallback(byte i, PushMessage pushMessage) {

            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }

        };

        // Point uploads only log the response. The three query callbacks each answer the shared
        // callback.
        trackListener = new OnTrackListener() {
            /**
             * 轨迹点上传回调
             * @param addPointResponse
             */
            @Override
            public void onAddPointCallback(AddPointResponse addPointResponse) {
                Gson gson = new Gson();
                Log.i(TAG, "成功上传轨迹点：" + gson.toJson(addPointResponse));
                BaiduMapLocationPlugin.getInstance().recordTraceLog("成功上传轨迹点：" + gson.toJson(addPointResponse));
            }

            /**
             * 历史轨迹回调
             * @param historyTrackResponse
             */
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                // With no pending result, for example when the result was already answered, the
                // response is ignored.
                if (callback != null) {
                    Gson gson = new Gson();
                    HistoryTrack historyTrack = new HistoryTrack(historyTrackResponse);
                    callback.success(gson.toJson(historyTrack));
                    // Cleared so that a second delivery cannot call success twice on the same
                    // Flutter result.
                    callback = null;
                }
            }

            /**
             * 轨迹里程回调
             * @param distanceResponse
             */
            @Override
            public void onDistanceCallback(DistanceResponse distanceResponse) {
                if (callback != null) {
                    Gson gson = new Gson();
                    TrackDistance trackDistance = new TrackDistance(distanceResponse);
                    callback.success(gson.toJson(trackDistance));
                    callback = null;
                }
            }

            /**
             * 最新位置点回调
             * @param latestPointResponse
             */
            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {
                if (callback != null) {
                    Gson gson = new Gson();
                    LatestPointInfo latestPointInfo = new LatestPointInfo(latestPointResponse);
                    callback.success(gson.toJson(latestPointInfo));
                    callback = null;
                }
            }


        };

        analysisListener = new OnAnalysisListener() {
            /**
             * 停留点分析查询回调
             * @param stayPointResponse
             */
            @Override
            public void onStayPointCallback(StayPointResponse stayPointResponse) {
                // Same complete-once rule as the track queries, applied to the stay point
                // response.
                if (callback != null) {
                    Gson gson = new Gson();
                    StayPointsInfo stayPointsInfo = new StayPointsInfo(stayPointResponse);
                    callback.success(gson.toJson(stayPointsInfo));
                    callback = null;
                }
            }

            @Override
            public void onDrivingBehaviorCallback(DrivingBehaviorResponse drivingBehaviorResponse) {

            }
        };
    }

    /**
     * Uploads one point for the current trace with custom columns. With lostType 0 it uses the
     * given location; otherwise it uses the location plugin's recentValidTrackLocation.
     */
    public void addCustomPoint(BaiduMapLocationPlugin.Location location, int lostType) {

        final BaiduMapLocationPlugin.Location locationNow = lostType == 0 ? location :
                BaiduMapLocationPlugin.getInstance().recentValidTrackLocation;
        // Returns silently when there is no location, no active trace or entity name, or the
        // location's country is null.
        if (locationNow == null || trace == null || trace.getEntityName() == null
                || locationNow.country == null) {
            return;
        }

        //添加自定义参数
        final AddPointRequest addPointRequest = new AddPointRequest();

        addPointRequest.serviceId = BaidumapFlutterPlugin.getInstance().serviceId;
        // The tag is echoed in the AddPointResponse that onAddPointCallback logs.
        addPointRequest.tag = 444;
        addPointRequest.setEntityName(trace.getEntityName());
        //定位点需要封装成com.baidu.trace.model.Point里
        Point point = new Point();
        //上传的轨迹点的坐标类型
        point.setCoordType(CoordType.gcj02);
        point.setLocation(new LatLng(locationNow.latitude, locationNow.longitude));
        //高度
        point.setHeight(locationNow.altitude);
        //单位：秒
        point.setLocTime(locationNow.timestamp / 1000);
        //速度
        point.setSpeed(locationNow.speed);
        //精度  半径
        point.setRadius(lostType != 0 ? 25.0 : locationNow.accuracy);
        //方向
        point.setDirection(0);
        //设置轨迹点
        addPointRequest.setPoint(point);

        //自定义字段
        Map<String, String> columns = new HashMap<>();
        //地址转换数据
        Gson gson = new Gson();
        // The whole location object is stored as JSON so TrackPointInfo can return it as rgcData
        // later.
        String rgc = gson.toJson(locationNow);
        columns.put("rgc_data", rgc);
        columns.put("lost_type", String.valueOf(lostType));
        addPointRequest.setColumns(columns);
        Log.e(TAG, "上传轨迹点：entityName:" + trace.getEntityName() + "," + gson.toJson(point));
        BaiduMapLocationPlugin.getInstance().recordTraceLog("上传轨迹点：entityName:" + trace.getEntityName() + "," + gson.toJson(point));
        // The result arrives asynchronously in trackListener.onAddPointCallback.
        lbsTraceClient.addPoint(addPointRequest, trackListener);

    }

}
