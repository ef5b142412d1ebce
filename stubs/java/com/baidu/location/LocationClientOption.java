// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (a library no registry serves).
// Holds the options a caller sets; the stand-in LocationClient keeps them but has no positioning engine.
package com.baidu.location;

public class LocationClientOption {

    /** Positioning mode. */
    public enum LocationMode {
        /**
         * Only Hight_Accuracy is defined in this stub, while the Baidu SDK's LocationMode also has
         * Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String addrType;
    private String coorType;
    private boolean isNeedAddress;
    private boolean needDeviceDirect;
    private boolean openGps;
    private boolean autoNotify;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setOpenAutoNotifyMode() {
        this.autoNotify = true;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    @Override
    public String toString() {
        return "LocationClientOption[mode=" + locationMode + " addrType=" + addrType + " coorType=" + coorType
                + " needAddress=" + isNeedAddress + " deviceDirect=" + needDeviceDirect + " gps=" + openGps
                + " autoNotify=" + autoNotify + "]";
    }
}
