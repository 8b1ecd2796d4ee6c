/*
 * Launch screen that asks the location client for a fix and stores the result in static fields
 * that the map and list screens read. It then opens the hall or merchant main screen and finishes.
 * The choice depends on whether the running component name is this class itself.
 */
package com.torrevik.hallclient.hall_client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.torrevik.doubleModel.main.DoubleModelHallMainActivity;
import com.torrevik.doubleModel.main.DoubleModelMerchantMainActivity;
import com.torrevik.hall_client.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页：定位一次，记录位置后进入营业厅首页；从"商户"入口启动时进入商户首页
 */
public class StartLogoActivity extends Activity {
	// 定位是否失败
	public static boolean LocationFail = false;
	// 定位得到的百度坐标
	public static double My_Lat = 0.0;
	public static double My_Lon = 0.0;

	private LocationClient locationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startlogo);

		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				int locType = location.getLocType();
				// Only GPS and network results count. Any other type sets LocationFail and keeps
				// the earlier coordinates, which start at 0.
				LocationFail = locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation;
				if (!LocationFail) {
					My_Lat = location.getLatitude();
					My_Lon = location.getLongitude();
				}
				// Stopping after the first callback means the main screen is opened once.
				locationClient.stop();

				// A component name other than this class, such as an activity-alias gives, selects
				// the merchant main screen.
				Class<?> main = StartLogoActivity.class.getName().equals(getComponentName().getClassName())
						? DoubleModelHallMainActivity.class : DoubleModelMerchantMainActivity.class;
				startActivity(new Intent(StartLogoActivity.this, main));
				finish();
			}
		});
		locationClient.start();
	}

	@Override
	protected void onDestroy() {
		// 未定位完就离开启动页：停止定位，不再进入首页
		locationClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//umeng 统计分析
		MobclickAgent.onResume(this);
		//JPush推送数据
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//umeng 统计分析
		MobclickAgent.onPause(this);
		//JPush推送数据
		JPushInterface.onPause(this);
	}
}
