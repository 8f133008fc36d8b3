// Stand-in for the Baidu trace SDK's LBSTraceClient: a small trace service in the process. Traces start and stop per
// entity; added points are stored per entity; the track queries and the stay point analysis are answered from them.
// Callbacks come on the main looper, as answers of a service would.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.OnTraceListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LBSTraceClient {
    static final int OK = 0, BAD_REQUEST = 1, NOT_STARTED = 2, NO_POINT = 3;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Started traces and stored points live only in this client object, so a new client knows none
     * of them, unlike the SDK, whose service keeps tracks on its server.
     */
    private final Set<String> started = new HashSet<>();
    /** Each entity's points, ordered by their time. */
    private final Map<String, List<TrackPoint>> points = new HashMap<>();
    private int gatherInterval, packInterval, cacheSize;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /**
     * Only stored, as is the cache size: this stub gathers no locations, unlike the SDK, which
     * gathers and packs points at these intervals while gathering runs.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    private static String key(long serviceId, String entityName) {
        return serviceId + "/" + entityName;
    }

    /** Starts the trace and its gathering. */
    public void startTrace(Trace trace, OnTraceListener listener) {
        started.add(key(trace.getServiceId(), trace.getEntityName()));
        main.post(() -> {
            listener.onStartTraceCallback(OK, "成功");
            listener.onStartGatherCallback(OK, "成功");
        });
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        boolean was = started.remove(key(trace.getServiceId(), trace.getEntityName()));
        main.post(() -> listener.onStopTraceCallback(was ? OK : NOT_STARTED, was ? "成功" : "轨迹服务未开启"));
    }

    public void addPoint(AddPointRequest request, OnTrackListener listener) {
        int status = OK;
        String message = "成功";
        if (request.getEntityName() == null || request.getPoint() == null || request.getPoint().getLocation() == null) {
            status = BAD_REQUEST;
            message = "参数错误";
        } else {
            List<TrackPoint> list = entityPoints(request);
            TrackPoint p = new TrackPoint(request.getPoint(), request.getColumns(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            int i = list.size();
            while (i > 0 && list.get(i - 1).getLocTime() > p.getLocTime()) {
                i--;
            }
            list.add(i, p);
        }
        AddPointResponse response = new AddPointResponse(request.tag, status, message);
        main.post(() -> listener.onAddPointCallback(response));
    }

    public void queryLatestPoint(LatestPointRequest request, OnTrackListener listener) {
        List<TrackPoint> list = entityPoints(request);
        LatestPointResponse response = list.isEmpty()
                ? new LatestPointResponse(request.tag, NO_POINT, "没有轨迹点", new LatestPoint())
                : new LatestPointResponse(request.tag, OK, "成功", new LatestPoint(list.get(list.size() - 1)));
        main.post(() -> listener.onLatestPointCallback(response));
    }

    public void queryDistance(DistanceRequest request, OnTrackListener listener) {
        DistanceResponse response = new DistanceResponse(request.tag, OK, "成功", distance(window(request)));
        main.post(() -> listener.onDistanceCallback(response));
    }

    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        List<TrackPoint> all = window(request);
        int size = Math.max(1, request.getPageSize());
        int from = Math.min(all.size(), (Math.max(1, request.getPageIndex()) - 1) * size);
        List<TrackPoint> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        HistoryTrackResponse response = new HistoryTrackResponse(request.tag, OK, "成功", all.size(), distance(all),
                all.isEmpty() ? null : all.get(0), all.isEmpty() ? null : all.get(all.size() - 1), page);
        main.post(() -> listener.onHistoryTrackCallback(response));
    }

    /**
     * A stay: a run of consecutive points all within the stay radius of the run's first point, lasting at least the
     * stay time; that first point is the stay's centre. The search goes on after the run.
     */
    public void queryStayPoint(StayPointRequest request, OnAnalysisListener listener) {
        List<TrackPoint> list = window(request);
        List<StayPoint> stays = new ArrayList<>();
        int i = 0;
        while (i < list.size()) {
            TrackPoint first = list.get(i);
            int j = i;
            while (j + 1 < list.size() && meters(first, list.get(j + 1)) <= request.getStayRadius()) {
                j++;
            }
            long start = first.getLocTime(), end = list.get(j).getLocTime();
            if (j > i && end - start >= request.getStayTime()) {
                stays.add(new StayPoint(first, start, end));
                i = j + 1;
            } else {
                i++;
            }
        }
        StayPointResponse response = new StayPointResponse(request.tag, OK, "成功", stays);
        main.post(() -> listener.onStayPointCallback(response));
    }

    private List<TrackPoint> entityPoints(BaseRequest request) {
        String key = key(request.serviceId, request.getEntityName());
        List<TrackPoint> list = points.get(key);
        if (list == null) {
            list = new ArrayList<>();
            points.put(key, list);
        }
        return list;
    }

    /** The entity's points whose time (seconds) lies within the request's start and end. */
    private List<TrackPoint> window(BaseRequest request) {
        List<TrackPoint> in = new ArrayList<>();
        for (TrackPoint p : entityPoints(request)) {
            if (p.getLocTime() >= request.getStartTime() && p.getLocTime() <= request.getEndTime()) {
                in.add(p);
            }
        }
        return in;
    }

    private static double distance(List<TrackPoint> list) {
        double sum = 0;
        for (int i = 1; i < list.size(); i++) {
            sum += meters(list.get(i - 1), list.get(i));
        }
        return sum;
    }

    /** Great-circle distance in metres (haversine, earth radius 6378137 m). */
    private static double meters(TrackPoint a, TrackPoint b) {
        double p1 = Math.toRadians(a.getLocation().getLatitude()), p2 = Math.toRadians(b.getLocation().getLatitude());
        double dl = Math.toRadians(b.getLocation().getLongitude() - a.getLocation().getLongitude());
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
