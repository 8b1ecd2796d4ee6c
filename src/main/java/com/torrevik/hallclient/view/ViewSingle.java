/*
 * Shows a single list of regions, loaded on a worker thread from the business endpoint, and lets
 * the user pick one. The worker builds one map per result holding the region name and id. It then
 * posts to a Handler, so the parallel region_Name and region_Id lists that back the adapter are
 * appended to and refreshed on the thread that built the view. A click records the name and id in
 * the static showText and selectRange and passes both to the OnSelectListener.
 */
package com.torrevik.hallclient.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrevik.hall_client.R;
import com.torrevik.hallclient.adapter.SH_TextAdapter;
import com.torrevik.hallclient.hallclient.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 自定义view 距离选择
 * */

public class ViewSingle extends RelativeLayout implements ViewBaseAction{
	
	private ListView mListView;	
	private OnSelectListener mOnSelectListener;
	private String mDistance;
	
	private SH_TextAdapter adapter;
	private LayoutInflater inflater;
	
	private ArrayList<Map<String,Object>> region_Data;
	/**
	 * Handed to the adapter and only appended to afterwards; index i here and in region_Id
	 * describe the same region.
	 */
	private final ArrayList<String> region_Name=new ArrayList<String>();                       //用来集合地域的名称
	private final ArrayList<String> region_Id=new ArrayList<String>();                       //用来集合地域的id
	
	/**
	 * Static, so the last choice is shared across instances; both fields keep these defaults until
	 * a click made while a listener is set.
	 */
	public static String showText="item1";
	public static String selectRange ="all";

	public ViewSingle(Context context) {
		super(context);
		init(context);
	}

	public ViewSingle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ViewSingle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public String getShowText(){
		return showText;
	}
	
	private void init(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_right));
		
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new SH_TextAdapter(context,
				region_Name, R.drawable.choose_item_right, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(12);
		if (mDistance != null) {
			for (int i = 0; i < region_Id.size(); i++) {
				if (region_Id.get(i).equals(mDistance)) {
					adapter.setSelectedPositionNoNotify(i);
					showText=region_Name.get(i);
					break;
				}
			}
		}
		
		region_Data = new ArrayList<Map<String, Object>>(); //地域信息存储到这个数组中
		// Created on the constructing thread, so runnables posted to it run there; the list
		// changes below happen on that thread rather than on the worker.
		final Handler handler = new Handler();
		// 在子线程中读取地域，读完后在主线程中更新列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject[] bu;
				try {
					// On failure the worker ends without posting, and the list stays empty.
					bu = Common.GetNearBuInfo("http://203.0.113.10:8004/api/bu/get?offset=0");
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				for (int i = 0; i < bu.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// If reading a field throws, the map is still added with whatever was put
					// before the error.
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
						//遍历键值对
						for (Map<String, Object> m : region_Data) {
							for (String k : m.keySet()){
				
								System.out.println(k+">>>>>>>>>>>"+m.get(k));
				
								// "regionName".endsWith(k) would also match suffixes of the name,
								// but only the two keys put above ever occur, so this acts as an
								// equality test.
								if("regionName".endsWith(k)){
									region_Name.add(m.get(k).toString());
								}else if("regionId".endsWith(k)){
									region_Id.add(m.get(k).toString());
								}
							}
						}
						System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>"+region_Name+"<<<<<<<<<<<<<<<<<<<<<<<<<"+region_Id);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();

		// The adapter is attached while the lists are still empty; entries appear once the posted
		// update notifies it.
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new SH_TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Without a listener, a click changes neither showText nor selectRange.
				if (mOnSelectListener != null) {
					showText = region_Name.get(position);
					selectRange = region_Id.get(position);
					mOnSelectListener.getValue(region_Id.get(position),region_Name.get(position));
				}
			}
		});
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String distance,String showText);
	}

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
}
