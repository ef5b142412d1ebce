// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a library no registry serves).
// No positioning engine and no network: the device's position comes from a setting, the system property
// "baidu.location" = "latitude,longitude[,address]", delivered once when a client starts; a fix can also be
// handed in through the static deliverLocation(BDLocation) (e.g. by a test). Otherwise listeners never fire.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** Clients between start() and stop(), in start order. */
    private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        synchronized (STARTED) {
            if (!started) {
                started = true;
                STARTED.add(this);
            }
        }
        final BDLocation set = fromSetting();
        if (set != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(set);
                }
            });
        }
    }

    /** The position the "baidu.location" setting gives, or null. */
    private static BDLocation fromSetting() {
        String value = System.getProperty("baidu.location", "");
        String[] parts = value.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        BDLocation location = new BDLocation();
        // A malformed number in the setting makes start() throw NumberFormatException; the SDK's
        // start reads no such setting.
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAddrStr(parts.length > 2 ? parts[2].trim() : "");
        return location;
    }

    public void stop() {
        synchronized (STARTED) {
            started = false;
            STARTED.remove(this);
        }
    }

    /**
     * Hands one fix to the listeners of every started client, on the main thread (directly when
     * called on it, otherwise posted). Returns how many clients were started. This is how a test
     * plays the device's positioning; nothing else produces a fix.
     */
    public static int deliverLocation(final BDLocation location) {
        final List<LocationClient> targets;
        synchronized (STARTED) {
            targets = new ArrayList<LocationClient>(STARTED);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (LocationClient c : targets) {
                    c.dispatch(location);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
        return targets.size();
    }

    private void dispatch(BDLocation location) {
        if (!started) {
            return;
        }
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<BDLocationListener>(listeners);
        }
        for (BDLocationListener l : copy) {
            l.onReceiveLocation(location);
        }
    }
}
