/*
 * Stand-in in stubs/ for the Baidu location SDK (com.baidu.location), which no registry serves.
 * Takes the options the app sets; the stand-in LocationClient reads Android's last known
 * location and does not use them.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
