/*
 * Shared base for the hall and merchant map screens. A subclass passes in the API, a near range,
 * four parallel lists (latitude, longitude, name, code) and a detail activity, then calls initMap
 * from onCreate. onResume loads nearby businesses when the code list is empty, and otherwise
 * redraws the markers. loadBusinesses fetches on a worker thread, and setBusinesses refills the
 * lists on the main thread before showMarkers draws one marker per entry. Tapping a marker shows a
 * popup, and tapping the popup calls openDetails with that entry's code.
 */
package com.torrevik.baidumap.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torrevik.baidumap.single.SingleMapActivity;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hall_client.StartLogoActivity;
import com.torrevik.hallclient.hallclient.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 营业厅、商户地图页的共用部分：每个网点一个标注，点击标注显示泡泡，点击泡泡进入详情
 */
public abstract class BusinessMapActivity extends Activity {
	private final String api;
	private final String nearRange;
	/**
	 * These lists are the caller's own objects, shared with the list screen. Index i in each list
	 * describes the same business, and setBusinesses keeps all four the same length.
	 */
	private final ArrayList<Double> latitude;
	private final ArrayList<Double> longitude;
	private final ArrayList<String> buName;
	private final ArrayList<String> buCode;
	private final Class<?> detailsActivity;

	private BMapManager mBMapManager = null;
	protected MapController mMapController = null;
	private MapView mMapView = null;
	private PopupOverlay pop = null;
	/**
	 * Created on the main thread with the activity, so runnables posted from worker threads run on
	 * the UI thread.
	 */
	protected Handler handler = new Handler();

	/**
	 * @param api 接口地址（…/api/bh 或 …/api/bu）
	 * @param nearRange 附近的范围（米）
	 */
	protected BusinessMapActivity(String api, String nearRange, ArrayList<Double> latitude, ArrayList<Double> longitude,
			ArrayList<String> buName, ArrayList<String> buCode, Class<?> detailsActivity) {
		this.api = api;
		this.nearRange = nearRange;
		this.latitude = latitude;
		this.longitude = longitude;
		this.buName = buName;
		this.buCode = buCode;
		this.detailsActivity = detailsActivity;
	}

	/**
	 * Must run in the subclass's onCreate, because onResume, onPause and onDestroy use mMapView,
	 * mBMapManager and pop. The manager is initialised before setContentView inflates the map
	 * view.
	 */
	protected void initMap(int layoutId, int mapViewId, int locationButtonId) {
		mBMapManager = new BMapManager(getApplicationContext());
		mBMapManager.init(SingleMapActivity.Key, null);
		setContentView(layoutId);

		mMapView = (MapView) findViewById(mapViewId);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(14.0f);
		mMapController.enableClick(true);
		mMapController.setCenter(myPosition());
		findViewById(locationButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapController.setCenter(myPosition());
			}
		});
		pop = new PopupOverlay(mMapView, null);
	}

	private GeoPoint myPosition() {
		// StartLogoActivity's fix is already in Baidu coordinates, so it is only scaled to
		// microdegrees. Both values stay 0 until a fix arrives.
		return new GeoPoint((int) (StartLogoActivity.My_Lat * 1E6), (int) (StartLogoActivity.My_Lon * 1E6));
	}

	/** 附近网点的地址：定位的百度坐标转换成谷歌坐标，与列表相同 */
	private String nearUrl() {
		// Inverse of BMapUtil.toBaiduGeoPoint: removes the Baidu offsets and yields latitude then
		// longitude, followed by the range and two zeros, e.g.
		// …/api/bh/location/<lat>,<lon>,3000,0,0 for halls.
		double n_x_pi = Math.PI * 3000.0 / 180.0;
		double n_x = StartLogoActivity.My_Lon - 0.0065;
		double n_y = StartLogoActivity.My_Lat - 0.006;
		double n_z = Math.sqrt(n_x * n_x + n_y * n_y) - 0.00002 * Math.sin(n_y * n_x_pi);
		double n_theta = Math.atan2(n_y, n_x) - 0.000003 * Math.cos(n_x * n_x_pi);
		return api + "/location/" + n_z * Math.sin(n_theta) + "," + n_z * Math.cos(n_theta) + "," + nearRange + ",0,0";
	}

	/** 在子线程读取网点，回到主线程存入网点数据并刷新标注 */
	protected void loadBusinesses(final String url) {
		// Any exception from the fetch, including Common's RuntimeException, only shows the
		// network toast and leaves the current markers as they are.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject[] bu = Common.GetNearBuInfo(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							setBusinesses(bu);
						}
					});
				} catch (Exception e) {
					postNetworkError();
				}
			}
		}).start();
	}

	/** 从子线程提示网络出错 */
	protected void postNetworkError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BusinessMapActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setBusinesses(JSONObject[] bu) {
		// The shared lists are cleared in place rather than replaced, so the list screen sees the
		// new data too. An entry without either coordinate (optDouble gives NaN) is dropped whole,
		// which keeps the four lists aligned.
		latitude.clear();
		longitude.clear();
		buName.clear();
		buCode.clear();
		for (int i = 0; i < bu.length; i++) {
			double lat = bu[i].optDouble("Location_Lat");
			double lon = bu[i].optDouble("Location_Lon");
			if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
				latitude.add(lat);
				longitude.add(lon);
				buName.add(bu[i].optString("BuName"));
				buCode.add(bu[i].optString("BuCode"));
			}
		}
		showMarkers();
	}

	private void showMarkers() {
		// The open popup is hidden and old overlays removed, then one overlay is rebuilt with an
		// item per entry. Item order matches list order, and onTap's index relies on that.
		pop.hidePop();
		mMapView.getOverlays().clear();
		Drawable marker = getResources().getDrawable(R.drawable.open_mark_pic);
		MyOverlay overlay = new MyOverlay(marker, mMapView);
		for (int i = 0; i < buCode.size(); i++) {
			overlay.addItem(new OverlayItem(BMapUtil.toBaiduGeoPoint(latitude.get(i), longitude.get(i)), buName.get(i), ""));
		}
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
	}

	private void showPopupOverlay(final int index) {
		// A new PopupOverlay is made for each tap so its click listener captures this entry's
		// index.
		pop.hidePop();
		pop = new PopupOverlay(mMapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int i) {
				openDetails(buCode.get(index));
			}
		});
		View popLayout = getLayoutInflater().inflate(R.layout.single_map_poplayout, null).findViewById(R.id.pop_layout);
		((TextView) popLayout.findViewById(R.id.single_buName_tvt)).setText(buName.get(index));
		popLayout.findViewById(R.id.single_buAdress_tvt).setVisibility(View.GONE);
		pop.showPopup(new Bitmap[] { BMapUtil.getBitmapFromView(popLayout) },
				BMapUtil.toBaiduGeoPoint(latitude.get(index), longitude.get(index)), 35);
	}

	protected void openDetails(String theBuCode) {
		Intent intent = new Intent(this, detailsActivity);
		Bundle bundle = new Bundle();
		bundle.putString("theBuCode", theBuCode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * An inner class so onTap can reach showPopupOverlay. Returning true marks the tap as handled.
	 */
	class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int i) {
			showPopupOverlay(i);
			return true;
		}
	}

	@Override
	protected void onResume() {
		//umeng 统计分析
		MobclickAgent.onResume(this);
		//JPush推送数据
		JPushInterface.onResume(this);
		mMapView.onResume();
		mBMapManager.start();
		super.onResume();
		// 首页为地图时列表还没有数据，先读取附近的网点
		if (buCode.isEmpty()) {
			// Otherwise the markers are redrawn from the shared lists, which the list screen may
			// have refilled while this screen was paused.
			loadBusinesses(nearUrl());
		} else {
			showMarkers();
		}
	}

	@Override
	protected void onPause() {
		//umeng 统计分析
		MobclickAgent.onPause(this);
		//JPush推送数据
		JPushInterface.onPause(this);
		// The popup is hidden first, and the view and manager are paused in the reverse of
		// onResume's order.
		pop.hidePop();
		mMapView.onPause();
		mBMapManager.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		//释放地图
		mMapView.destroy();
		mBMapManager.destroy();
		super.onDestroy();
	}
}
