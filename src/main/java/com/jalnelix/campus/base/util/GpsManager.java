/*
 * Gets a single location fix from the Tencent location SDK and caches it in a preference store.
 * startLocating marks the manager busy and registers the listener; the listener unregisters on its
 * first callback, clears the busy flag and, on success, writes the fix as JSON under "gps_info"
 * and the save time under "gps_last_time" before calling onLocated. loadLastLocation reads that
 * JSON back without the SDK. Whether a fix counts as a significant move depends on the thresholds
 * passed to startLocating and on the time of the previous save.
 */
package com.jalnelix.campus.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.koudai.lib.storage.PreferenceStore;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsManager {
    /**
     * 定位结果回调
     */
    public interface LocationCallback {
        /**
         * isSignificantMove is false only when the previous save is younger than the interval and
         * the new fix lies closer than the minimum distance to the SDK's last known location.
         */
        public void onLocated(TencentLocation location, boolean isSignificantMove);

        public void onFailed(String msg);
    }

    /**
     * 上一次定位的信息
     */
    public static class LastKnownLocation implements Serializable {
        public double longitude;
        public double latitude;
        public double altitude;
        public double accuracy;
        public String nation;
        public String province;
        public String city;
        public String cityCode;
        public String district;
        public String town;
        public String village;
        public String street;
        public String streetNo;
        public String address;

        @Override
        public String toString() {
            return "LastKnownLocation{" +
                    "longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", altitude=" + altitude +
                    ", accuracy=" + accuracy +
                    ", nation='" + nation + '\'' +
                    ", province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", cityCode='" + cityCode + '\'' +
                    ", district='" + district + '\'' +
                    ", town='" + town + '\'' +
                    ", village='" + village + '\'' +
                    ", street='" + street + '\'' +
                    ", streetNo='" + streetNo + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }

    private Context appContext;
    private LocationCallback callback;
    private LocationListener listener;
    /**
     * The SDK's last known location, taken when locating starts and used as the reference point
     * for the distance check.
     */
    private TencentLocation lastLocation;

    /**
     * volatile so that a read from any thread sees the latest write made by the listener or by
     * startLocating.
     */
    private volatile boolean locating;

    private long minIntervalMillis;
    private int minDistance;

    /**
     * 设置定位模式
     */
    public static void setLocateMode(int model, Context context) {
        // The coordinate type is set only when it differs from the current one; any error from the
        // SDK is printed and ignored.
        try {
            TencentLocationManager instance = TencentLocationManager.getInstance(context);
            if (instance.getCoordinateType() != model) {
                instance.setCoordinateType(model);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载上次定位的结果缓存
     */
    public static LastKnownLocation loadLastLocation(Context context) {
        LastKnownLocation loc = null;
        try {
            PreferenceStore.Preference preference = PreferenceStore.getPreference(context, "wdcampus_gps");
            String locStr = preference.getString("gps_info");
            // Returns null when nothing has been stored yet. If the stored text fails to parse,
            // the exception is caught while loc is still null, so null comes back as well.
            if (TextUtils.isEmpty(locStr)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(locStr);
            loc = new LastKnownLocation();
            loc.longitude = jsonObject.optDouble("longitude", 0);
            loc.latitude = jsonObject.optDouble("latitude", 0);
            loc.altitude = jsonObject.optDouble("altitude", 0);
            loc.accuracy = jsonObject.optDouble("accuracy", 0);

            // A string that was null when saved was never written, since org.json's put removes a
            // key whose value is null, so it comes back here as an empty string.
            loc.nation = jsonObject.optString("nation", "");
            loc.province = jsonObject.optString("province", "");
            loc.city = jsonObject.optString("city", "");
            loc.cityCode = jsonObject.optString("cityCode", "");
            loc.district = jsonObject.optString("district", "");
            loc.town = jsonObject.optString("town", "");
            loc.village = jsonObject.optString("village", "");
            loc.street = jsonObject.optString("street", "");
            loc.streetNo = jsonObject.optString("streetNo", "");
            loc.address = jsonObject.optString("address", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loc;
    }

    public GpsManager(Context context, LocationCallback callback) {
        appContext = context.getApplicationContext();
        this.callback = callback;
        listener = new LocationListener();
        // Coordinate type 1 is applied once per manager, through the application context.
        setLocateMode(1, appContext);
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * 开始定位
     */
    public void startLocating(long minTimeInterval, int minDistance) {
        // A call while a request is pending is ignored, including its new thresholds.
        if (isLocating()) {
            return;
        }
        locating = true;

        this.minIntervalMillis = minTimeInterval;
        this.minDistance = minDistance;
        try {
            TencentLocationManager instance = TencentLocationManager.getInstance(appContext);
            // Captured before the request so the distance check compares the new fix with where
            // the device was last known to be.
            lastLocation = instance.getLastKnownLocation();

            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(3);
            instance.requestLocationUpdates(request, listener);
        } catch (Throwable e) {
            e.printStackTrace();
            // Clearing the flag lets a later call try again; the message passed to onFailed may be
            // null.
            locating = false;
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    private class LocationListener implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation location, int errorCode, String errorMessage) {
            try {
                // Unregistering on the first callback turns the continuous request into a one-shot
                // fix; errors here are printed and the result is still handled.
                TencentLocationManager.getInstance(appContext).removeUpdates(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Cleared before the checks, so a null location or an error code still allows a new
            // start.
            locating = false;

            // A null location is reported as a failure before the error code is looked at.
            if (location == null) {
                if (callback != null) {
                    callback.onFailed("location == null");
                }
                return;
            }

            if (errorCode == 0) {
                boolean isSignificantMove = true;
                PreferenceStore.Preference preference = PreferenceStore.getPreference(appContext, "wdcampus_gps");
                long lastTime = preference.getLong("gps_last_time");
                // Both conditions must hold for a move to be dismissed. With 60000 ms and 100 m as
                // thresholds, a fix 40 m away 30 s after the last save is not significant, one 150
                // m away is, and when the last save is 90 s old any distance counts as
                // significant.
                if (lastLocation != null && System.currentTimeMillis() - lastTime < minIntervalMillis) {
                    if (TencentLocationUtils.distanceBetween(lastLocation, location) < minDistance) {
                        isSignificantMove = false;
                    }
                }

                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                double altitude = location.getAltitude();
                double accuracy = location.getAccuracy();

                String nation = location.getNation();
                String province = location.getProvince();
                String city = location.getCity();
                String cityCode = location.getCityCode();
                String district = location.getDistrict();
                String town = location.getTown();
                String village = location.getVillage();
                String street = location.getStreet();
                String streetNo = location.getStreetNo();
                String address = location.getAddress();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("altitude", altitude);
                    jsonObject.put("accuracy", accuracy);

                    jsonObject.put("nation", nation);
                    jsonObject.put("province", province);
                    jsonObject.put("city", city);
                    jsonObject.put("cityCode", cityCode);
                    jsonObject.put("district", district);
                    jsonObject.put("town", town);
                    jsonObject.put("village", village);
                    jsonObject.put("street", street);
                    jsonObject.put("streetNo", streetNo);
                    jsonObject.put("address", address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cache is written before the callback, so onLocated can already read this fix
                // through loadLastLocation.
                preference.putString("gps_info", jsonObject.toString());
                preference.putLong("gps_last_time", System.currentTimeMillis());

                Log.d("GpsManager", "Location OK! longitute:" + longitude + ", latitude:" + latitude +
                        ", altitude\uff1a" + altitude);

                if (callback != null) {
                    callback.onLocated(location, isSignificantMove);
                }
            } else {
                Log.d("GpsManager", "Location FAILED!");
                if (callback != null) {
                    callback.onFailed(errorMessage);
                }
            }
        }

        @Override
        public void onStatusUpdate(String provider, int status, String msg) {

        }
    }
}
