package com.baidu.location;

/**
 * Plain stand-in for the Baidu location SDK, which is not served: hears each position found.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
