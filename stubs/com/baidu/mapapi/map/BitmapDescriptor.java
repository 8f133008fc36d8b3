// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon, known by its drawable resource.
package com.baidu.mapapi.map;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        Context context = SDKInitializer.getContext();
        try {
            return context.getResources().getResourceEntryName(resourceId);
        } catch (Exception e) {
            return "0x" + Integer.toHexString(resourceId);
        }
    }
}
