/*
 * Stand-in in stubs/ for the Baidu location SDK (com.baidu.location), which no registry serves.
 * A position as LocationClient hands it on from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
