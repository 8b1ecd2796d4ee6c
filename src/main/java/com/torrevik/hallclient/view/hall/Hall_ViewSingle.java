/*
 * Shows a single list of regions loaded on a background thread. init creates an adapter over
 * region_Name and starts a thread that calls Common.GetNearBuInfo and collects each result's
 * RegionName and Region into a map. It then posts to a Handler, which copies the values into
 * region_Name and region_Id and refreshes the adapter. Tapping an item stores its name and ID in
 * static fields and passes both to the listener.
 */
package com.torrevik.hallclient.view.hall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrevik.hall_client.R;
import com.torrevik.hallclient.adapter.SH_TextAdapter_Hall;
import com.torrevik.hallclient.hallclient.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Hall_ViewSingle extends RelativeLayout implements Hall_ViewBaseAction{

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	private OnSelectListener mOnSelectListener;
	private LayoutInflater inflater;
	private ListView mListView;
	private SH_TextAdapter_Hall adapter;
	/**
	 * Static, so every instance and every getShowText call sees the last tap made in any instance.
	 */
	public static String showText = "item1";
	/**
	 * Static like showText; holds the region ID of the last tap.
	 */
	public static String selectRange = "all";
	private ArrayList<Map<String, Object>> region_Data;
	private final ArrayList<String> region_Name = new ArrayList<String>();
	private final ArrayList<String> region_Id = new ArrayList<String>();
	private String mDistance;

	public Hall_ViewSingle(Context context) {
		super(context);
		init(context);
	}

	public Hall_ViewSingle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Hall_ViewSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public String getShowText() {
		return showText;
	}

	private void init(Context context) {
		 inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.view_distance_hall, this, true);  
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new SH_TextAdapter_Hall(context, region_Name,R.drawable.choose_item_right,R.drawable.choose_eara_item_selector);
		adapter.setTextSize(12);
		if(mDistance != null){
			for (int i = 0; i < region_Id.size(); i++) {
				if(region_Id.get(i).equals(mDistance)){
					adapter.setSelectedPositionNoNotify(i);
					showText = region_Name.get(i);
					break;
				}		
			}			 
		}
		
		region_Data = new ArrayList<Map<String, Object>>();
		// The Handler is created on the thread running init, so the posted runnable changes the
		// adapter's lists there, not on the worker thread.
		final Handler handler = new Handler();
		// 在子线程中读取地域，读完后在主线程中更新列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject[] bu;
				try {
					// Any exception from the fetch leaves both lists empty.
					bu = Common.GetNearBuInfo("http://203.0.113.10:8004/api/bu/get?offset=0");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				for(int i=0;i<bu.length;i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// If a read throws, the map keeps only what was put before it and is still
					// added.
					try {
						map.put("regionName", bu[i].get("RegionName"));
						map.put("regionId", bu[i].get("Region"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					region_Data.add(map);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Each map holding both keys adds one entry to each list, so names and IDs
						// share indexes whatever order the HashMap gives its keys.
						for(Map<String, Object> m : region_Data){
							for (String k : m.keySet()) {
								System.out.println(k+">>>>>>>>>>>"+m.get(k));
								if("regionName".endsWith(k)){
									region_Name.add(m.get(k).toString());
								}else{
									if("regionId".endsWith(k)){
										region_Id.add(m.get(k).toString());
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();

		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// A tap changes nothing when no listener is set.
				if (mOnSelectListener != null) {
					showText = region_Name.get(position);
					selectRange =region_Id.get(position);
					// Passes the region ID first and the name second.
					mOnSelectListener.getValue(region_Id.get(position), region_Name.get(position));
				}
			}
		});
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
