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
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;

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

    static void dump(Object root) {
        dump(root, "", 0, new IdentityHashMap<>());
    }

    private static void dump(Object o, String path, int depth, IdentityHashMap<Object, Boolean> seen) {
        if (o == null || depth > 3 || seen.containsKey(o)) {
            return;
        }
        seen.put(o, true);
        Class<?> c = o.getClass();
        if (!c.getName().startsWith("com.amap") && !c.getName().startsWith("com.loc") && !c.getName().startsWith("com.example.is.activities.tool")) {
            return;
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(o);
                    String name = path + "." + f.getName();
                    if (v != null && (f.getType().getName().contains("Listener") || v instanceof Collection
                            || f.getType().getName().startsWith("com.amap") || f.getType().getName().startsWith("com.loc"))) {
                        System.out.println("[amap] " + name + " : " + f.getType().getName() + " = " + v.getClass().getName()
                                + (v instanceof Collection ? " size " + ((Collection<?>) v).size() : ""));
                    }
                    dump(v, name, depth + 1, seen);
                } catch (Exception | LinkageError e) {
                    // skip
                }
            }
        }
    }
}
