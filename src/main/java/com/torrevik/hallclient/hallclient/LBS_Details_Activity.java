/*
 * Merchant details reuse the hall detail screen, swapping in the merchant layout and the merchant
 * API for the record URL.
 */
package com.torrevik.hallclient.hallclient;

import com.torrevik.hall_client.R;

/**
 * 商户详情：按theBuCode读取，点击地址在地图上显示
 */
public class LBS_Details_Activity extends Hall_Detail_Activity {

	@Override
	protected int getLayoutId() {
		return R.layout.lbssh_details_main;
	}

	@Override
	protected String getDetailUrl(String theBuCode) {
		return "http://203.0.113.146:8004/api/bu/" + theBuCode;
	}
}
