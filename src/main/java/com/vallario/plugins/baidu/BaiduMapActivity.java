/*
 * Shows a map centred on the device's location and lets the user save a 200×200 pixel snapshot
 * around the screen centre as a PNG, returning its path to the caller as the activity result.
 * onCreate initialises the SDK and layout, then initMap enables map layers, wires the button and
 * map callbacks, and starts the location service. The first location fix moves the camera to zoom
 * 18. The map-loaded callback records the centre point in mCenterPoint, and the button will not
 * snapshot until that is set. The snapshot callback writes the file and finishes the activity
 * after a 500 ms delay.
 */
package com.vallario.plugins.baidu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallario.framework.R;
import com.vallario.framework.utils.BitmapUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.io.File;

public class BaiduMapActivity extends Activity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button btnSend;
    private LocationService mLocationService;
    /**
     * Cleared by the first location callback, so later fixes only update the location layer and
     * never move the camera again.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Screen pixel position of the map centre, set in onMapLoaded. It stays null until the map has
     * loaded, which the send button reports as still loading.
     */
    private Point mCenterPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the layout contains a MapView, and the SDK must be
        // initialised before that view is inflated.
        SDKInitializer.initialize(getApplicationContext());// 初始化百度地图
        setContentView(R.layout.activity_baidu_map);
        this.mMapView = (MapView) findViewById(R.id.baiduMap);
        this.mBaiduMap = mMapView.getMap();
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates so the listener no longer writes to a map that is being
        // destroyed.
        mLocationService.stop();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the activity's lifecycle calls; onResume, onPause and onDestroy
        // are each forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Drops empty fixes and any callback that arrives when no map view exists.
            if (location == null || BaiduMapActivity.this.mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            BaiduMapActivity.this.mBaiduMap.setMyLocationData(locData);
            // Only the first fix animates the camera to the user's position at zoom 18, so the
            // user can pan freely afterwards.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                BaiduMapActivity.this.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    };

    private void initMap() {
        //开启定位图层
        this.mBaiduMap.setMyLocationEnabled(true);
        //开启室内图
        this.mBaiduMap.setIndoorEnable(true);
        //普通地图
        this.mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启指南针图层
        this.mBaiduMap.getUiSettings().setCompassEnabled(true);
        //截图按钮
        this.btnSend = (Button) findViewById(R.id.btnSend);
        this.btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mCenterPoint is null until onMapLoaded runs, so clicks made before then only
                // show a toast.
                if (BaiduMapActivity.this.mCenterPoint == null) {
                    Toast.makeText(BaiduMapActivity.this, "正在加载地图,请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    //截图
                    Toast.makeText(BaiduMapActivity.this, "正在截取屏幕图片...", Toast.LENGTH_SHORT).show();
                    // The rectangle is a 200×200 square centred on the map centre. For example, a
                    // centre of (540, 960) gives Rect(440, 860, 640, 1060).
                    Rect rect = new Rect(
                            BaiduMapActivity.this.mCenterPoint.x - 100,
                            BaiduMapActivity.this.mCenterPoint.y - 100,
                            BaiduMapActivity.this.mCenterPoint.x + 100,
                            BaiduMapActivity.this.mCenterPoint.y + 100);
                    // The snapshot is asynchronous; saving the file and finishing the activity
                    // happen only inside onSnapshotReady.
                    BaiduMapActivity.this.mBaiduMap.snapshotScope(rect, new BaiduMap.SnapshotReadyCallback() {

                        @Override
                        public void onSnapshotReady(final Bitmap bitmap) {
                            String dir =
                                    Environment.getExternalStorageDirectory().toString()
                                            + File.separator + "Vallario"
                                            + File.separator + "map"
                                            + File.separator;
                            File dirFile = new File(dir);
                            // Creates Vallario/map under external storage on first use. mkdirs also
                            // creates any missing parent folders.
                            if (!dirFile.exists() && !dirFile.isDirectory()) {
                                dirFile.mkdirs();
                            }
                            // The current time in milliseconds names the file, so each snapshot
                            // gets a new PNG instead of overwriting the last one.
                            final File f = new File(dir, System.currentTimeMillis() + ".png");
                            BitmapUtils.compressBmpToFile(bitmap, f);
                            Toast toast = Toast.makeText(BaiduMapActivity.this,
                                    "截图成功，图片存在: " + f.toString(),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                            // Waits 500 ms before finishing so the success toast is seen while the
                            // activity is still open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // BaiduMapPlugin.onActivityResult reads the "filePath" key; a
                                    // missing or empty value there is reported as a failure.
                                    intent.putExtra("filePath", f.toString());
                                    BaiduMapActivity.this.setResult(RESULT_OK, intent);
                                    BaiduMapActivity.this.finish();
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        this.mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                MapStatus mapStatus = BaiduMapActivity.this.mBaiduMap.getMapStatus();
                // targetScreen is the centre in screen pixels. The pin is added only when both
                // coordinates are positive, which guards against a map that has not been laid out
                // yet.
                BaiduMapActivity.this.mCenterPoint = mapStatus.targetScreen;
                if (BaiduMapActivity.this.mCenterPoint != null
                        && BaiduMapActivity.this.mCenterPoint.x > 0
                        && BaiduMapActivity.this.mCenterPoint.y > 0) {
                    // 地图加载完成后，添加自定义图标
                    ImageView imageView = new ImageView(BaiduMapActivity.this);
                    imageView.setImageResource(R.mipmap.ic_location_point_red);
                    // absoluteMode fixes the ImageView to a screen point, so the pin stays at the
                    // screen centre while the map moves beneath it.
                    MapViewLayoutParams params = new MapViewLayoutParams
                            .Builder()
                            .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                            .point(BaiduMapActivity.this.mCenterPoint)
                            .build();
                    BaiduMapActivity.this.mMapView.addView(imageView, params);
                }
            }
        });
        // At the start of each pan or zoom, every overlay is cleared. When the move finishes, one
        // flat marker is placed at the new map centre, so markers never pile up.
        this.mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                BaiduMapActivity.this.mBaiduMap.clear();
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_location_point_red);
                MarkerOptions option = new MarkerOptions()
                        .position(mapStatus.target)
                        .icon(bitmap)
                        .flat(true);
                BaiduMapActivity.this.mBaiduMap.addOverlay(option);
            }
        });
        //定位
        this.mLocationService = new LocationService(BaiduMapActivity.this.getApplicationContext());
        this.mLocationService.registerListener(this.mListener);
        this.mLocationService.start();
    }
}
