package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK (a device service not here): one location fix.
 */
public class TencentLocation {
    public double latitude;
    public double longitude;
    public String city;

    public TencentLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public String getCity() { return city; }
    public double getLongitude() { return longitude; }
    public double getLatitude() { return latitude; }
    public double getAltitude() { return 0; }
    public float getAccuracy() { return 0; }
    public String getNation() { return ""; }
    public String getProvince() { return ""; }
    public String getCityCode() { return ""; }
    public String getDistrict() { return ""; }
    public String getTown() { return ""; }
    public String getVillage() { return ""; }
    public String getStreet() { return ""; }
    public String getStreetNo() { return ""; }
    public String getAddress() { return city; }
}
