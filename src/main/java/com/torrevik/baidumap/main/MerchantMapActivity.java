/*
 * Merchant map screen: passes the base map the merchant API, a range of 1000, LBSActivity's static
 * lists and the merchant detail screen, then lays out its own map view.
 */
package com.torrevik.baidumap.main;

import android.os.Bundle;
import android.view.Window;

import com.torrevik.baidumap.tools.BusinessMapActivity;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hallclient.LBSActivity;
import com.torrevik.hallclient.hallclient.LBS_Details_Activity;

/**
 * 商户地图：显示商户列表的数据
 */
public class MerchantMapActivity extends BusinessMapActivity {

	public MerchantMapActivity() {
		super("http://203.0.113.146:8004/api/bu", "1000", LBSActivity.Latitude, LBSActivity.Longitude, LBSActivity.BuName,
				LBSActivity.BuCode, LBS_Details_Activity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initMap(R.layout.baidu_map_merchant, R.id.Merchant_mapView, R.id.Merchant_btn_Location);
	}

	/**
	 * Clears LBSActivity.isLbsFromList before the base class starts the details screen.
	 */
	@Override
	protected void openDetails(String theBuCode) {
		// 从地图进入详情
		LBSActivity.isLbsFromList = false;
		super.openDetails(theBuCode);
	}
}
