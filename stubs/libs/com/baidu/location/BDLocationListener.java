/*
 * Stand-in in stubs/ for the Baidu location SDK (com.baidu.location), which no registry serves.
 * Receives the positions LocationClient delivers on the main looper.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
