// Stand-in-internal part of the Baidu search SDK stand-in: results reach listeners on the main
// looper after the search call returns, as the SDK's network searches do.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public final class SearchDelivery {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }
}
