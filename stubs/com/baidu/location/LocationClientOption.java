// Stand-in for the Baidu location SDK's LocationClientOption: the settings the LocationClient stand-in honours.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean openGps;
    boolean ignoreKillProcess;
    boolean needAddress;
    boolean needLocationDescribe;
    boolean onceLocation;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /**
     * Only stored: fixes keep the device's WGS-84 coordinates, whereas the Baidu SDK converts them
     * to the chosen type, such as gcj02.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        this.ignoreKillProcess = ignore;
    }

    public void setIsNeedAddress(boolean need) {
        this.needAddress = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.needLocationDescribe = need;
    }

    public void setOnceLocation(boolean once) {
        this.onceLocation = once;
    }

    /** Milliseconds between fixes; below 1000 means a single fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    boolean once() {
        return onceLocation || scanSpan < 1000;
    }

    LocationClientOption copy() {
        LocationClientOption o = new LocationClientOption();
        o.mode = mode; o.coorType = coorType; o.openGps = openGps; o.ignoreKillProcess = ignoreKillProcess;
        o.needAddress = needAddress; o.needLocationDescribe = needLocationDescribe;
        o.onceLocation = onceLocation; o.scanSpan = scanSpan;
        return o;
    }
}
