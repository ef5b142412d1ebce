/*
 * Shows a map of retailers around the device, or around wherever the user moves the map. On start
 * the map is zoomed in, the location layer is turned on and a location client is started. The
 * first fix centers the map, stores the center in mapLat and mapLng and, while flag is still true,
 * sends the retailer request through the LssMap task. A successful reply replaces every map
 * overlay with one marker per retailer, and each marker carries its RetailerInfo in a bundle.
 * Tapping a marker opens an info window that can start navigation or open the dialer, and after
 * the first touch on the map every finished pan or zoom re-queries around the new center.
 */
package com.ixvoro.lvyeyuan;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ixvoro.lvyeyuan.dialog.ShowDialog;
import com.ixvoro.lvyeyuan.message.MessageRequest;
import com.ixvoro.lvyeyuan.message.MessageResponse;
import com.ixvoro.lvyeyuan.message.RetailerInfo;
import com.ixvoro.lvyeyuan.util.CommonClass;
import com.ixvoro.lvyeyuan.util.CommonMethod_Share;
import com.ixvoro.lvyeyuan.util.GsonUtil;
import com.ixvoro.lvyeyuan.util.MapJzDialog;
import com.ixvoro.lvyeyuan.zhttp.MyHttpReq;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LssMapActivity extends ActivityBase {
    private Button btn_left, btn_right;
    private TextView title;

    Gson gson;

    private BitmapDescriptor myMarks;
    private MapView mMapView = null;
    private BaiduMap bdMap;

    private LocationClient locClient;

    /**
     * mapLat and mapLng hold the center used by the next retailer request, as strings because the
     * request takes string values; the location fix and each finished map movement set them.
     */
    private String startAddress, startCity, mapLat, mapLng;
    private double maplatitude, maplongitude;

    /**
     * Retailers from the latest successful reply; it is cleared before each request, filled in
     * onPostExecute and then read by addMarker.
     */
    private List<RetailerInfo> lssInfoList = new ArrayList<RetailerInfo>();

    private MapJzDialog progressDialog;

    /**
     * Holds the most recent request task, so the progress dialog's cancel listener cancels
     * whichever request is current.
     */
    LssMap lssMap;

    /**
     * Stays true until the first successful retailer reply; while it is true, a location fix
     * triggers a request.
     */
    private boolean flag = true;

    private int MY_ACCESS_COARSE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_lss_map);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        title = (TextView) findViewById(R.id.tv_title_show);
        btn_left = (Button) findViewById(R.id.btn_title_back);
        btn_right = (Button) findViewById(R.id.btn_title_exit);
        mMapView = (MapView) findViewById(R.id.bmapview);
        bdMap = mMapView.getMap();


        title.setText("零售商地图");
        btn_right.setText("");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initVariable must run before init because it creates the progress dialog, and
        // onPreExecute dismisses that dialog once the location fix starts a request.
        initVariable();
        init();
        inintMarkerClickEvent();
    }

    private void initVariable() {


        gson = new Gson();
        progressDialog = new MapJzDialog(LssMapActivity.this);
    }

    private void init() {
        // Initial zoom level 11; the location fix later moves the center but keeps this zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.0f);
        bdMap.setMapStatus(msu);
        // 开启定位图层
        bdMap.setMyLocationEnabled(true);
        bdMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                null));
        //地图触摸事件监听
        bdMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Each touch installs the status listener again, replacing the previous one.
                // Camera moves made before the first touch, such as the animation to the location
                // fix, therefore never trigger a re-query.
                initListener();
            }
        });
        // 定位初始化
        locClient = new LocationClient(myActivity);
        locClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setOpenAutoNotifyMode();// 设置自动定位
        option.setIsNeedAddress(true);//设置是否需要地址 bdloaction.getaddrstr()
        option.setNeedDeviceDirect(false);
        // bd09ll coordinates match what the map expects, so fix values can go straight into LatLng
        // and the request.
        option.setCoorType("bd09ll"); // 设置坐标类型
        locClient.setLocOption(option);
        // Fixes arrive on MyLocationListener.onReceiveLocation, which stops the client after the
        // first usable one.
        locClient.start();

    }

    private void initListener() {
        bdMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Called once per pan or zoom after the gesture or animation ends; this is where a
                // refresh around the new center starts.
                updateMapStatus(mapStatus);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }
        });
    }

    //地图更改之后的状态
    private void updateMapStatus(MapStatus status) {
        //获取拖动后的地图的中心点坐标
        LatLng cenPt = status.target;
        double cenLat = cenPt.latitude;
        double cenLong = cenPt.longitude;
        mapLat = String.valueOf(cenLat);
        mapLng = String.valueOf(cenLong);
        // The list is cleared before the request, so a successful reply holds only the new area's
        // retailers; the old markers stay until onPostExecute clears the map.
        lssInfoList.clear();
        initGetLssLocation();
    }

    //获取零售商数据
    private void initGetLssLocation() {
        // The request sends the current center as LNG and LAT and a JuLi value of 50, all as
        // strings.
        MessageRequest req = new MessageRequest("WLGZ/WLGZ.asmx/GetRetailerMap");
        req.add("AppType", "OA");
        req.add("UserId", CommonMethod_Share.getUserId(LssMapActivity.this));
        req.add("LNG", mapLng);
        req.add("LAT", mapLat);
        req.add("JuLi", String.valueOf(50));
        // A new task is created each time because an AsyncTask instance can be executed only once.
        lssMap = new LssMap();
        lssMap.execute(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复
        mMapView.onResume();
    }

    /**
     * Location 地址坐标 = 经度,纬度; ShopName 店铺名; LocationInfo 地址信息;
     * Name 姓名; TheMainProduct 主营产品; Tel 联系电话
     */
    public void addMarker() {

        // Location is stored as "longitude,latitude", so index 1 is the latitude: "116.40,39.90"
        // becomes LatLng(39.90, 116.40). A malformed value throws here, and the catch in
        // onPostExecute then stops the remaining markers.
        for (RetailerInfo lssInfo : lssInfoList) {

            BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.lyy_location);

            LatLng llA = new LatLng(Double.parseDouble(lssInfo.Location.split(",")[1]),
                    Double.parseDouble(lssInfo.Location.split(",")[0]));

            MarkerOptions ooA = new MarkerOptions().position(llA)
                    .icon(bdA).zIndex(12).draggable(true);
            Marker mMarkerA = (Marker) bdMap.addOverlay(ooA);

            Bundle bundle = new Bundle();
            bundle.putSerializable("lssInfo", lssInfo);
            // The bundle lets the click handler get the retailer straight from the marker without
            // searching the list.
            mMarkerA.setExtraInfo(bundle);

        }
    }


    private void inintMarkerClickEvent() {
        bdMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                // Recovers the RetailerInfo that addMarker stored under "lssInfo" and rebuilds the
                // same lat/lng from its Location string.
                final RetailerInfo info = (RetailerInfo) marker.getExtraInfo().get("lssInfo");
                LatLng latLng = new LatLng(Double.parseDouble(info.Location.split(",")[1]),
                        Double.parseDouble(info.Location.split(",")[0]));
                View view1 = View.inflate(LssMapActivity.this, R.layout.lssmap_zdy_toast, null);
                TextView shopp = (TextView) view1.findViewById(R.id.tv_lssmap_toast_dp);
                TextView infoLss = (TextView) view1.findViewById(R.id.tv_lssmap_toast_lssinfo);
                TextView phone = (TextView) view1.findViewById(R.id.tv_lssmap_toast_phone);
                LinearLayout ll_dh = (LinearLayout) view1.findViewById(R.id.ll_lssmap_toast_dh);
                LinearLayout rl_call = (LinearLayout) view1.findViewById(R.id.rl_lssmap_toast_phone);
                shopp.setText(info.ShopName);
                phone.setText(info.Tel);
                infoLss.setText(info.Name + "\t\t主营产品：" + info.TheMainProduct);
                BitmapDescriptorFactory.fromView(view1);
                // The window is anchored at the retailer's position with a y offset of -50.
                InfoWindow mInfoWindow = new InfoWindow(view1, latLng, -50);

                ll_dh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(info.Location)) {
                            ShowDialog.showToast(LssMapActivity.this, "该零售商没有位置信息！");
                        } else {
                            // 判断是否有百度/高德地图应用
                            if (CommonClass.isAvilible(LssMapActivity.this, "com.baidu.BaiduMap"))
                                openBaiduNavi(info.Location.split(",")[1], info.Location.split(",")[0]);
                            else if (CommonClass.isAvilible(LssMapActivity.this, "com.autonavi.minimap"))
                                openGaoDe(info.Location.split(",")[1], info.Location.split(",")[0]);
                                // 跳转至浏览器
                            else {
                                try {
                                    // The browser fallback uses the text address in LocationInfo
                                    // rather than the coordinates. It is URL-encoded so spaces and
                                    // non-ASCII characters survive in the query.
                                    String location = "address=" + Uri.encode(info.LocationInfo);
                                    Uri uri = Uri.parse("http://api.map.baidu.com/geocoder?" + location
                                            + "&output=html&src=yhc");

                                    Intent i1 = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                rl_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//					弹出拨号界面让用户自己选择是否拨打电话
                        Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.Tel));
                        callPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callPhone);
                    }
                });
                // Showing a new info window replaces any window already open, so only one retailer
                // popup is visible at a time.
                bdMap.showInfoWindow(mInfoWindow);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        bdMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // 地图被点击
            @Override
            public void onMapClick(LatLng latLng) {
                // 隐藏弹出层
                bdMap.hideInfoWindow();
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
    }


    // 跳转百度地图
    private void openBaiduNavi(String lat, String lon) {

        try {
            StringBuffer bMapUri = new StringBuffer("baidumap://map/navi?");

            // The URI carries latitude then longitude, matching the argument order that the marker
            // handler passes in.
            bMapUri.append("location=").append(lat).append(",").append(lon);
            bMapUri.append("&").append("type=TIME");

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bMapUri.toString()));
            // setPackage limits the intent to that app; if it cannot be started, the exception is
            // printed and nothing else happens.
            intent.setPackage("com.baidu.BaiduMap");
            startActivity(intent); //启动调用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转高德地图
    private void openGaoDe(String lat, String lon) {
        try {
            StringBuffer aMapUri = new StringBuffer("androidamap://navi?");

            String appName = "yitu8_driver";
            aMapUri.append("sourceApplication=").append(appName);
            // Coordinates are passed as separate lat and lon parameters, with the fixed dev and
            // style values appended after them.
            aMapUri.append("&lat=").append(lat).append("&lon=").append(lon);
            aMapUri.append("&dev=").append(1);
            aMapUri.append("&style=").append(0);

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(aMapUri.toString()));
            intent.addCategory("android.intent.category.DEFAULT");
            // As with the other app, the intent is limited to this package, and any failure to
            // start it is only printed.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent); //启动调用高德地图
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class LssMap extends AsyncTask<MessageRequest, Integer, MessageResponse> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected MessageResponse doInBackground(MessageRequest... params) {
            try {
                // Any exception, including a timeout, becomes null, and onPostExecute reports null
                // as a timeout.
                return MyHttpReq.GetReturnMsg(params[0], LssMapActivity.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(MessageResponse result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed first, so it closes whatever the outcome of the request.
                progressDialog.dismiss();
                if (result == null) {
                    ShowDialog.showAlert(LssMapActivity.this, "访问超时，请重试！");
                } else {
                    // success is compared as the string "true"; any other value shows the server's
                    // message as a toast.
                    if (result.success.equals("true")) {
                        flag = false;
                        progressDialog.dismiss();
                        // The message field holds the retailer list as JSON, which is parsed into
                        // RetailerInfo objects.
                        lssInfoList.addAll(GsonUtil.GsonToList(result.message, RetailerInfo.class));
                        // clear removes every overlay, including the previous markers, before
                        // addMarker draws the current list.
                        bdMap.clear();
                        addMarker();
                    } else {
                        ShowDialog.showToast(LssMapActivity.this, result.message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The old dialog is dismissed before it is replaced, so a request started while
                // another runs does not leave the earlier dialog on screen.
                progressDialog.dismiss();
                progressDialog = new MapJzDialog(LssMapActivity.this);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog cancels the task held in lssMap and interrupts it
                        // if it is running. A cancelled task does not run onPostExecute, so it
                        // adds no markers.
                        lssMap.cancel(true);
                    }
                });
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不再处理新接收的位置
            if (location == null || bdMap == null) {
                return;
            }

            MapStatusUpdate msu = null;
            msu = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            // Moves the map center to the fix and keeps the zoom set in init.
            bdMap.animateMapStatus(msu);

            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            bdMap.setMyLocationData(locData);
            maplatitude = location.getLatitude();
            maplongitude = location.getLongitude();
            startAddress = location.getAddrStr();
            startCity = location.getCity();

            // 获取中心点坐标
            mapLat = String.valueOf(location.getLatitude());
            mapLng = String.valueOf(location.getLongitude());

            // 停止定位
            locClient.stop();
            // After a successful reply flag is false, so a later fix does not replace retailers
            // already loaded for a moved map.
            if (flag) {
                lssInfoList.clear();
                initGetLssLocation();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity 销毁时释放地图控件引用
        locClient.stop();
        bdMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }


}
