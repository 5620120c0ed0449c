/*
 * Shows a Baidu map that runs in one of two modes, chosen by intent extras read in dealIntent.
 * With isSDQ set, it posts a content-list request and, through the DataCallback methods, adds one
 * marker per returned MapSmartMeterBean whose title is one of three fees. Otherwise, if
 * coordinates were passed, it adds a single marker at them. In both modes, initLocation starts
 * periodic Baidu location updates, and MyLocationListener writes each valid fix into mLatitude and
 * myLongitude, which the locate button then reuses. Marker clicks open an InfoWindow whose content
 * and click action depend on which kind of marker was tapped.
 */
package com.alvenia.wenjiang.ui.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.Arith;
import com.bramezo.sdk.util.CustomToast;
import com.bramezo.sdk.util.LogUtil;
import com.bramezo.ui.base.BaseActivity;
import com.alvenia.wenjiang.R;
import com.alvenia.wenjiang.constants.NetURL;
import com.alvenia.wenjiang.net.bean.MapSmartMeterBean;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <地图，查看，三大缴费点>
 */
public class MapSmartMeterActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener,
		DialogInterface.OnCancelListener, DataCallback {
	private MapView mMapView;
	private ImageView location;
	private BaiduMap mBaiduMap;
	/**
	 * Holds the intent latitude, or -1 when absent, until the first valid location fix overwrites
	 * it.
	 */
	private double mLatitude;
	private double myLongitude;
	/**
	 * Only set in the single-point mode; it stays null in isSDQ mode, so onMarkerClick treats
	 * every marker there as a fee point.
	 */
	private Marker mMarker;
	/**
	 * Each map holds exactly one marker-to-bean entry, so a lookup has to scan the whole list.
	 */
	private List<HashMap<Marker, MapSmartMeterBean>> mMarkers = new ArrayList<HashMap<Marker, MapSmartMeterBean>>();
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.dianfei32);
	private BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.shuifei32);
	private BitmapDescriptor bdC = BitmapDescriptorFactory.fromResource(R.drawable.qifeii32);
	private InfoWindow mInfoWindow;
	private LocationClient mLocClient;
	private MyLocationListener myListener = new MyLocationListener();
	private boolean isSDQ;
	/**
	 * Stays true until the first usable fix arrives; it both limits auto-centering to that fix and
	 * keeps the locate button inactive before it.
	 */
	private boolean isFirstLoc = true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_smart_meter_map);
		initViews();
		initParams();
		initListeners();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		//地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		location = (ImageView) findViewById(R.id.location);
	}
	
	
	@Override
	protected void initParams() {
		super.initParams();
		
		// Must run before the checks below, because they read the fields it fills.
		dealIntent();
		
		//设置普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// -1 is the sentinel dealIntent uses for a missing extra; with both coordinates present,
		// the map centers on them at zoom 16, otherwise on a fixed point at zoom 12.
		if(mLatitude != -1 && myLongitude != -1){
			LatLng cenpt = new LatLng(mLatitude, myLongitude);
			setStatus(cenpt, 16);	//设置地图状态
		}else{
			LatLng cenpt = new LatLng(30.68927001953125, 103.86360931396484);
			setStatus(cenpt, 12);
		}
		
		if(isSDQ){
			loadData(true);
			tv_center_title.setText("智能表用户缴费点");
		}else if(mLatitude != -1 && myLongitude != -1){
			tv_center_title.setText("查看地图");
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
			LatLng ll = new LatLng(mLatitude, myLongitude);
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd).zIndex(9);
			mMarker = (Marker)(mBaiduMap.addOverlay(oo));
		}
		
		initLocation();
	}
	
	@Override
	protected void dealIntent() {
		super.dealIntent();
		try {
			// Extras are read as floats and widened to double, so the passed precision is float
			// precision.
			mLatitude = getIntent().getFloatExtra("LATITUDE", -1);
			myLongitude = getIntent().getFloatExtra("LONGITUDE", -1);
			isSDQ = getIntent().getBooleanExtra("isSDQ", false);
		} catch (Exception e) {}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		mBaiduMap.setOnMarkerClickListener(this);
		//返回键
		tv_left_title_layout.setOnClickListener(this);
		//定位键
		location.setOnClickListener(this);
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null){
				return;
			}
			int errorCode = location.getLocType();
			LogUtil.i(TAG, "loc type:" + location.getLocType() + " lat:" + location.getLatitude() + "lon:" + location.getLongitude());
			// Only these result types update the position; any other type, such as a failure code,
			// is ignored, and isFirstLoc stays true.
			if (errorCode == BDLocation.TypeGpsLocation // GPS定位结果
					|| errorCode == 65 // 缓存定位结果
					|| errorCode == BDLocation.TypeOffLineLocation // 离线定位结果
					|| errorCode == 68 // 网络连接失败时的离线定位结果
					|| errorCode == BDLocation.TypeNetWorkLocation) { // 网络定位结果
				// Both values go through Arith.round with a scale of 10 before being stored and
				// shown.
				mLatitude = Arith.round(location.getLatitude(), 10);
				myLongitude = Arith.round(location.getLongitude(), 10);
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(mLatitude).longitude(myLongitude).build();
				mBaiduMap.setMyLocationData(locData);
				
				//设置定位配置信息，并使用默认图标
				MyLocationConfigeration config = new MyLocationConfigeration(
						MyLocationConfigeration.LocationMode.NORMAL, true, null);
				mBaiduMap.setMyLocationConfigeration(config);
				
				// Only the first accepted fix recenters the map; the later fixes from the
				// 30-second scan only move the location dot.
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {}
	}
		
	private void initLocation() {
		// The null check makes repeated calls start only one client.
		if (mLocClient == null) {
			mBaiduMap.setMyLocationEnabled(true);
			//定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);				//打开gps
			option.setCoorType("bd09ll");			//设置坐标类型
			// A scan span of 30000 ms asks for a fresh fix every 30 seconds instead of a single
			// fix.
			option.setScanSpan(30*1000);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setIsNeedAddress(false);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//返回
		case R.id.tv_left_title_layout:
			finish();
			break;
		//定位到自己位置
		case R.id.location:
			// Before the first fix, mLatitude and myLongitude still hold the intent values or -1,
			// so the tap is ignored.
			if(!isFirstLoc){
				LatLng ll = new LatLng(mLatitude, myLongitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <设置地图中心点，缩放因子，更新地图状态>
	 */
	public void setStatus(LatLng cenpt, int zoom){
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom).build();	//缩放
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	
	/**
	 * <添加覆盖物>
	 */
	public void initOverlay(List<MapSmartMeterBean> list) {
		// Beans whose title matches none of the three fee strings get no marker and are never
		// clickable.
		for(MapSmartMeterBean temp : list){
			if("电费".equals(temp.title)){
				LatLng ll = new LatLng(temp.latitude, temp.longitude);
				OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA).zIndex(9);	
				HashMap<Marker, MapSmartMeterBean> h = new HashMap<Marker, MapSmartMeterBean>();
				// The Marker returned by addOverlay becomes the key that onMarkerClick later looks
				// up.
				h.put((Marker)(mBaiduMap.addOverlay(ooA)), temp);
				mMarkers.add(h);
			}else if("水费".equals(temp.title)){
				LatLng ll = new LatLng(temp.latitude, temp.longitude);
				OverlayOptions ooB = new MarkerOptions().position(ll).icon(bdB).zIndex(9);
				HashMap<Marker, MapSmartMeterBean> h = new HashMap<Marker, MapSmartMeterBean>();
				h.put((Marker)(mBaiduMap.addOverlay(ooB)), temp);
				mMarkers.add(h);
			}else if("气费".equals(temp.title)){
				LatLng ll = new LatLng(temp.latitude, temp.longitude);
				OverlayOptions ooC = new MarkerOptions().position(ll).icon(bdC).zIndex(9);
				HashMap<Marker, MapSmartMeterBean> h = new HashMap<Marker, MapSmartMeterBean>();
				h.put((Marker)(mBaiduMap.addOverlay(ooC)), temp);
				mMarkers.add(h);
			}
		}
	}
	
	/**
	 * <清除所有Overlay>
	 */
	public void clearOverlay(View view) {
		// This also removes the markers referenced in mMarkers and mMarker, but neither field is
		// changed here.
		mBaiduMap.clear();
	}
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null){
			mLocClient.stop();
		}
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes MyLocationListener drop any location that arrives after
		// destruction.
		mMapView = null;
		super.onDestroy();
		// The descriptors are recycled only after the map view is destroyed, so no live marker
		// still uses them.
		bdA.recycle();
		bdB.recycle();
		bdC.recycle();
	}
			
	@Override
	public boolean onMarkerClick(final Marker marker) {
		Button button = new Button(this);
		button.setTextColor(Color.WHITE);
		button.setTextSize(18);
		LatLng ll = marker.getPosition();
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		// Moves the anchor 47 pixels up on screen so the window sits above the icon; a marker
		// drawn at y=500 gets its window anchored at y=453, then converted back to map
		// coordinates.
		p.y -= 47;
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
		InfoWindow.OnInfoWindowClickListener listener = null;
		
		// Any marker other than the single intent marker goes here, including every marker when
		// mMarker is null.
		if(mMarker != marker){
			//点击已有点，显示小提示语窗
			button.setTextSize(16);
			StringBuilder sb = new StringBuilder();
			MapSmartMeterBean temp;
			for(HashMap<Marker, MapSmartMeterBean> temps : mMarkers){
				if(temps.containsKey(marker)){
					temp = temps.get(marker);
					if("电费".equals(temp.title)){
						button.setBackgroundResource(R.drawable.red);
					}else if("水费".equals(temp.title)){
						button.setBackgroundResource(R.drawable.blue);
					}else if("气费".equals(temp.title)){
						button.setBackgroundResource(R.drawable.green);
					}
					// The text is summary, a newline, then detail, with a null or empty part
					// replaced by an empty string. A marker missing from mMarkers leaves the text
					// empty and the default background.
					sb.append(temp.summary != null && temp.summary.length() > 0 ? temp.summary : "").append("\n").append(
							temp.detail != null && temp.detail.length() > 0 ? temp.detail : "");
				}
			}
			button.setText(sb);
			listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};
		}else{
			button.setBackgroundResource(R.drawable.red);
			button.setText("查看详情");
			listener = new InfoWindow.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick() {
					// In single-point mode, tapping the window closes the activity and returns to
					// the caller.
					finish();
					mBaiduMap.hideInfoWindow();
				}
			};
		}
		
		mInfoWindow = new InfoWindow(button, llInfo, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// Returning true marks the click as handled by this listener.
		return true;
	}
	
	/**
	 * <加载智能表地图三大缴费点>
	 */
	private void loadData(boolean showProgress){
		// Skips the request if the one recorded in requestID is still pending, so repeated calls
		// don't stack duplicate requests or dialogs.
		if(!DataLoader.getInstance().isHasTask(requestID)){
			JSONObject mJson = new JSONObject();
			// An Integer.MAX_VALUE count from index 0 asks for the whole list in one page.
			mJson.put("count", Integer.MAX_VALUE);
			mJson.put("startIndex", "0");
			mJson.put("category", "17");
			mJson.put("subcategory", "1701");
			mJson.put("isBanner", "0");
			
			ResponseData request = new ResponseData();
			request.flag = 1;
			request.path = NetURL.CONTENT_LIST;
			request.type = InfoType.POST_REQUEST.toString();
			request.data = mJson;
			// The returned id is kept so a later call, and onCancel, can refer to this request.
			requestID = DataLoader.getInstance().loadData(this, request);
			if(showProgress){
				showProgressDialog(this);
			}
		}
	}
	
	@Override
	public void preExecute(ResponseData request) {
		
	}

	@Override
	public void notifyMessage(ResponseData request, ResponseData response) throws Exception {
		// The dialog is removed first, so it closes even if parsing below throws.
		removeProgressDialog();
		List<MapSmartMeterBean> mBean = JSON.parseArray(
				response.data.toString(), MapSmartMeterBean.class);
		// An empty list only shows a toast; it adds no markers and leaves the map as it is.
		if(!mBean.isEmpty()){
			initOverlay(mBean);
		}else{
			CustomToast.show("暂无数据", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void notifyError(ResponseData request, ResponseData response, Exception e) {
		removeProgressDialog();
		String attention = "";
		// A connection failure gets the network-error string; otherwise the server's data text is
		// shown if present, and the generic error string if not.
		if(e instanceof ConnectException){
			attention = getString(R.string.dialog_tip_net_error);
		}else if(response != null && response.data != null){
			attention = response.data.toString();
		}else{
			attention = getString(R.string.dialog_tip_null_error);
		}
		CustomToast.show(attention, Toast.LENGTH_LONG);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog clears the pending request through DataLoader, using the id saved
		// in loadData.
		DataLoader.getInstance().clearRequest(requestID);
		removeProgressDialog();
	}

}
