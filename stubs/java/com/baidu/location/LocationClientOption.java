package com.baidu.location;

/**
 * Plain stand-in for the Baidu location SDK, which is not served: how the client locates.
 */
public class LocationClientOption {

    /** Battery_Saving locates from the network alone, without GPS. */
    public enum LocationMode {
        Battery_Saving
    }

    LocationMode locationMode;
    String coorType;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /**
     * @param coorType the coordinate system asked for, e.g. "gcj02"; the stand-in hands on the
     *                 platform's own coordinates unchanged
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * @param scanSpan milliseconds between two fixes; below 1000 the client locates once
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
