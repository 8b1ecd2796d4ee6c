/*
 * Hall map screen built on BusinessMapActivity. The constructor passes the hall API, a range of
 * 3000 and the hall list screen's static coordinate, name and code lists, so the map and the list
 * read and write the same data. onCreate builds the two filter panels on a worker thread.
 * initValue then runs on the main thread, puts the panels into the filter bar and wires their
 * selections to onSelect, which reloads the markers for the chosen region and type.
 */
package com.torrevik.baidumap.hall;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torrevik.baidumap.tools.BMapUtil;
import com.torrevik.baidumap.tools.BusinessMapActivity;
import com.torrevik.doubleModel.list.DoubleModel_HallActivity_List;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hallclient.Hall_Detail_Activity;
import com.torrevik.hallclient.view.hall.Hall_ExpandTabView;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle_Map;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions_Map;

import java.util.ArrayList;

/**
 * 营业厅地图：显示营业厅列表的数据，可按类型、区域筛选
 */
public class HallMapActivity extends BusinessMapActivity {
	private Hall_ExpandTabView expandTabView;
	private Hall_ViewMiddle_Map viewMiddle;
	private Hall_ViewRegions_Map viewRegions;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	public HallMapActivity() {
		super("http://203.0.113.10:8004/api/bh", "3000", DoubleModel_HallActivity_List.Latitude,
				DoubleModel_HallActivity_List.Longitude, DoubleModel_HallActivity_List.BuName,
				DoubleModel_HallActivity_List.BuCode, Hall_Detail_Activity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before any content view is set, and initMap sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initMap(R.layout.baidu_map_hall, R.id.Hall_mapView, R.id.Hall_btn_Location);
		expandTabView = (Hall_ExpandTabView) findViewById(R.id.expandtab_view);
		// The filter panels are built off the main thread. If either constructor throws, only the
		// network toast appears, initValue never runs and the bar gets no panels.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					viewMiddle = new Hall_ViewMiddle_Map(HallMapActivity.this);
					viewRegions = new Hall_ViewRegions_Map(HallMapActivity.this);
					handler.post(new Runnable() {
						@Override
						public void run() {
							initValue();
						}
					});
				} catch (Exception e) {
					postNetworkError();
				}
			}
		}).start();
	}

	private void initValue() {
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRegions);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部网点");
		mTextArray.add("全部区域");
		expandTabView.setValue(mTextArray, mViewArray);
		viewMiddle.setOnSelectListener(new Hall_ViewMiddle_Map.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onSelect(viewMiddle, showText);
			}
		});
		viewRegions.setOnSelectListener(new Hall_ViewRegions_Map.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onSelect(viewRegions, showText);
			}
		});
	}

	/** 按选择的类型、区域重新读取营业厅；区域有经纬度时移到该区域 */
	private void onSelect(View view, String showText) {
		expandTabView.onPressBack();
		expandTabView.setTitle(showText, mViewArray.indexOf(view));
		String region = Hall_ViewRegions_Map.getchildID_regions;
		String industry = Hall_ViewMiddle_Map.getchildID;
		// When either static region coordinate is 0, the map center stays where it is.
		if (Hall_ViewRegions_Map.mLat != 0 && Hall_ViewRegions_Map.mLon != 0) {
			mMapController.setCenter(BMapUtil.toBaiduGeoPoint(Hall_ViewRegions_Map.mLat, Hall_ViewRegions_Map.mLon));
		}
		// A code of "0" drops its parameter. For example, region "0" with industry "5" gives
		// …/get?offset=0&industry=5.
		loadBusinesses("http://203.0.113.10:8004/api/bh/get?offset=0" + ("0".equals(region) ? "" : "&region=" + region)
				+ ("0".equals(industry) ? "" : "&industry=" + industry));
	}
}
