// Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (a library no registry serves).
// Callback that a LocationClient calls with each fix it delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
