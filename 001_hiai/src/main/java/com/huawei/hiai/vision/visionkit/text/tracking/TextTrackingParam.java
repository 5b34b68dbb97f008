/*
 * Holds two int flags, both 0 by default, stored and returned as given with no range check.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

public class TextTrackingParam {
    private int mIsForceOcr = 0;
    private int mIsTrackingRelease = 0;

    public int getIsForceOcr() {
        return mIsForceOcr;
    }

    public void setIsForceOcr(int isForceOcr) {
        mIsForceOcr = isForceOcr;
    }

    public int getTrackingRelease() {
        return mIsTrackingRelease;
    }

    public void setTrackingRelease(int isRelease) {
        mIsTrackingRelease = isRelease;
    }
}
