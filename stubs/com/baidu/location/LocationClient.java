// Stand-in for the Baidu location SDK's LocationClient: a device stand-in that takes fixes from Android's
// LocationManager (GPS provider) while started, in once or continuous mode with the option's scan span.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Diagnostic sent on start while the GPS provider is off. */
    static final int LOC_TYPE_NO_FIX = 62, DIAGNOSTIC_GPS_OFF = 1;

    private final Context context;
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener gps = this::onFix;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** requestLocation asked for the next fix whatever the scan span. */
    private boolean requested;
    private long lastFixTime = -1;
    private int notificationId = -1;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option.copy();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        lastFixTime = -1;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onLocDiagnosticMessage(LOC_TYPE_NO_FIX, DIAGNOSTIC_GPS_OFF, "GPS is off: turn on the location switch");
            }
        }
    }

    /** A running client starts over with its current option: the next fix comes at once. Does nothing when stopped. */
    public void restart() {
        if (started) {
            lastFixTime = -1;
        }
    }

    /** The next fix is delivered whatever the scan span. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        requested = true;
        return 0;
    }

    public void stop() {
        started = false;
        requested = false;
        manager.removeUpdates(gps);
    }

    private void onFix(Location fix) {
        if (!started) {
            return;
        }
        long time = fix.getTime() != 0 ? fix.getTime() : System.currentTimeMillis();
        boolean once = option.once();
        if (!once && !requested && lastFixTime >= 0 && time - lastFixTime < option.scanSpan) {
            return;
        }
        requested = false;
        lastFixTime = time;
        if (once) {
            stop();
        }
        BDLocation location = new BDLocation(fix, time, option.needAddress, option.needLocationDescribe);
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(location);
        }
    }

    /** Posts the notification that a foreground location service would show. */
    public void enableLocInForeground(int id, Notification notification) {
        notificationManager().notify(id, notification);
        notificationId = id;
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && notificationId >= 0) {
            notificationManager().cancel(notificationId);
        }
        notificationId = -1;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
