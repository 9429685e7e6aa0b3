package com.example.is.activities.tool.kaoqin;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Test support: finds the AMap SDK's own listeners inside the app's clients, to hand them a position. */
final class AmapDriver {

    private AmapDriver() {
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A fix as the location engine gives it. */
    static AMapLocation fix(double latitude, double longitude, String address) {
        AMapLocation l = new AMapLocation(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        l.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        l.setAddress(address);
        return l;
    }

    /** Hands the fix to every listener registered on this client, as the SDK's location engine does. */
    static void deliver(AMapLocationClient client, AMapLocation location) throws Exception {
        for (Object l : new ArrayList<>((List<?>) field(field(client, "b"), "e"))) {
            ((AMapLocationListener) l).onLocationChanged(location);
        }
    }

    /** The app's location client and the geofence client's own one both get the fix; then the main looper runs. */
    static void moveTo(Object activity, AMapLocation location) throws Exception {
        deliver((AMapLocationClient) field(activity, "mLocationClient"), location);
        deliver((AMapLocationClient) field(field(field(activity, "mGeoFenceClient"), "b"), "r"), location);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
