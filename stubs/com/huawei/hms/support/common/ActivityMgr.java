// Stand-in for Huawei HMS ActivityMgr: keeps the application it is initialised with.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
