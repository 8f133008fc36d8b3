// Stand-in for the Baidu trace SDK's ProcessOption: recorded; the stand-in answers from the points as stored.
package com.baidu.trace.model;

public class ProcessOption {
    boolean denoise, mapMatch, vacuate;

    public void setNeedDenoise(boolean need) {
        denoise = need;
    }

    public void setNeedMapMatch(boolean need) {
        mapMatch = need;
    }

    public void setNeedVacuate(boolean need) {
        vacuate = need;
    }
}
