// Stand-in for the Baidu map SDK's SDKInitializer: records the application context and coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }

    /** The context given to initialize (the map stand-in resolves resource names through it). */
    public static Context getContext() {
        return context;
    }
}
