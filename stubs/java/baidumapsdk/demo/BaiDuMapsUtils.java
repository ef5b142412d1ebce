// Stand-in for baidumapsdk.demo.BaiDuMapsUtils, the location helper shipped with the Baidu map SDK
// demo (a library no registry serves). One helper per process wrapping a stand-in LocationClient:
// start() starts it, stop() stops it, and each fix that client delivers goes to the callback.
// Fixes come only from com.baidu.location.LocationClient.deliverLocation (e.g. in a test).
package baidumapsdk.demo;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiDuMapsUtils {

    /** Receives the fixes of the helper's client. */
    public interface LocationCallback {
        void onReceiveLocation(BDLocation location);
    }

    private static BaiDuMapsUtils instance;

    private final Context appContext;
    private final LocationClient client;
    private volatile LocationCallback callback;
    private int intervalSeconds;

    private BaiDuMapsUtils(Context context) {
        appContext = context;
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                LocationCallback cb = callback;
                if (cb != null && location != null) {
                    cb.onReceiveLocation(location);
                }
            }
        });
    }

    public static synchronized BaiDuMapsUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // A new application (a new process, or a new test's application) gets a new helper; the
        // old one's client is stopped so it no longer receives fixes.
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.client.stop();
            }
            instance = new BaiDuMapsUtils(app);
        }
        return instance;
    }

    /** Replaces the callback that receives fixes (null: fixes are dropped). */
    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /** Starts locating; the interval (seconds between fixes) is kept but no fix is produced here. */
    public void start(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
