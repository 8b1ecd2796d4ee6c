/*
 * Shows a paged list of business outlets fetched as JSON from a remote API, in five query modes:
 * nearby within a radius, all, region plus industry, region only and industry only. Each mode has
 * a loader and a setter. The loader clears the shared lists, fetches the page at offset 0 and
 * fills mData, JW_Data and the static coordinate and name lists. The setter installs a fresh
 * adapter over mData. Two filter views inside a Hall_ExpandTabView choose the mode from their
 * selected IDs. The footer's more button runs MyThread, which fetches the next page off the UI
 * thread and passes it to MyHandler to append, using the mode saved in mark and that mode's offset
 * counter.
 */
package com.torrevik.doubleModel.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.torrevik.ListMessageImage.tools.AsyncImageLoader;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hall_client.StartLogoActivity;
import com.torrevik.hallclient.hallclient.Common;
import com.torrevik.hallclient.hallclient.Hall_Detail_Activity;
import com.torrevik.hallclient.hallclient.LBSActivity;
import com.torrevik.hallclient.view.hall.Hall_ExpandTabView;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleModel_HallActivity_List extends ListActivity {

	/**
	 * Rows behind the list adapter. Each map holds buName, img, buNumber, adress, buCode, lon, lat
	 * and iNdustryName taken from one JSON record, and the same map object is also added to
	 * JW_Data, so the two lists grow in step.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private BaseAdapter _adapter;
	/**
	 * Longitude, Latitude, BuName and BuCode are rebuilt from JW_Data after every load or page,
	 * one entry per matching map key. They are public static, so their contents outlive this
	 * activity instance and any class can read them.
	 */
	public static ArrayList<Double> Longitude = new ArrayList<Double>();
	public static ArrayList<Double> Latitude = new ArrayList<Double>();
	public static ArrayList<String> BuName = new ArrayList<String>();
	public static ArrayList<String> BuCode = new ArrayList<String>();
	/**
	 * Same rows as mData but held statically. It is the source from which the four coordinate and
	 * name lists above are rebuilt.
	 */
	public static List<Map<String, Object>> JW_Data = new ArrayList<Map<String, Object>>();
	/**
	 * One loader is shared by all five adapters. Its cache therefore carries over when the mode
	 * changes.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	public ListView listView = null;

	/**
	 * Region or radius filter read from Hall_ViewRegions. Values ending in 1000, 3000, 5000 or
	 * 10000 select nearby mode and are sent as the radius, which the toasts show in metres. "0"
	 * means no region filter.
	 */
	private String childID_regions = "3000";
	/**
	 * Industry filter read from Hall_ViewMiddle. "0" means no industry filter. In nearby mode it
	 * is sent as the last segment of the location URL.
	 */
	private String childID = "0";
	/**
	 * Filter views in tab order: viewMiddle at index 0, viewRegions at index 1. getPosition maps a
	 * view to its tab title through this order.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public LinearLayout listFooter;
	public Button button;
	private Button btn_turnModel;
	public LinearLayout layloading;
	/**
	 * Next-page offsets, one per mode: a = all, b = region plus industry, c = region, d =
	 * industry. Each loader fetches offset 0 and resets its counter to 20, and each full page of
	 * 20 adds 20. For example, offset_a goes 20 to 40 after one full extra page.
	 */
	public int offset_a = 20;
	public int offset_b = 20;
	public int offset_c = 20;
	public int offset_d = 20;
	public int offset_near = 20;
	/**
	 * Current mode: "Near", "A", "B", "C" or "D". It is set by the last loader that ran, and both
	 * getMoreDates and MyHandler branch on it.
	 */
	public String mark = "";
	public static boolean isClickMore = true;
	/**
	 * Created during activity construction on the main thread, so runnables posted to it run on
	 * the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Blocking progress dialog shown during the first load. The back key also dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by the start-up background thread: 2 on success, -1 on any exception. It is then
	 * read by the runnable that thread posts back to the UI.
	 */
	public int result;
	private LocationClient locationClient = null;
	public String ref_mark = "";

	private Hall_ExpandTabView expandTabView;
	private Hall_ViewMiddle viewMiddle;
	private Hall_ViewRegions viewRegions;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// If a filter panel is expanded, onPressBack is called to close it before the activity
		// pauses.
		if(expandTabView !=null)
		{
			if (expandTabView.onPressBack()) {
				expandTabView.onPressBack();
			}
		}
		System.out.println(">>>>>>>onPause>>>>>>>");
		super.onPause();

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_list_main);

		System.out.println("onCreate");
		// Must exist before the more button can be pressed, because MyThread sends both of its
		// messages to this handler.
		myHandler = new MyHandler();
		listView = getListView();
		// The footer is added as non-selectable, so clicks land only on data rows and list
		// positions match mData indices.
		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hall_list_foot, null);
		listView.addFooterView(listFooter, null, false);
		// Found through the activity's view tree, so it resolves the more button inside the footer
		// only because the footer was added to the list on the line above.
		button = (Button) findViewById(R.id.more);
		layloading = (LinearLayout) findViewById(R.id.loading);

		// 默认显示按钮，隐藏loading
		button.setVisibility(View.VISIBLE);
		layloading.setVisibility(View.GONE);

		// Each press starts a new thread running MyThread. It shows the loading row, then fetches
		// and appends the next page for the current mark.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isClickMore = true;
				MyThread m = new MyThread();
				new Thread(m).start();
			}
		});

		// Toasts and the dialogs use getParent() as their context, so this activity must be hosted
		// inside a parent activity.
		if (StartLogoActivity.LocationFail) {
			Toast.makeText(DoubleModel_HallActivity_List.this.getParent(), "定位失败!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(DoubleModel_HallActivity_List.this.getParent(), "定位成功!", Toast.LENGTH_SHORT).show();
		}

		// The dialog can be cancelled by the user. Loading continues either way, and the posted
		// runnable dismisses the dialog only if it is still showing.
		dialog = ProgressDialog.show(DoubleModel_HallActivity_List.this.getParent(), null, "正在读取数据,请稍候...");
		dialog.setCancelable(true);
		// The network fetch and the filter-view construction run off the UI thread. The adapter
		// and the tab values are set afterwards on the UI thread through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset before the attempt, so a thrown exception leaves -1 and a full run leaves
				// 2.
				result = 0;
				try {
					near_Dates();
					initView();
					initListener();
					result = 2;
				} catch (Exception e) {
					result = -1;
				}
				// Posted to the main-thread handler, because setting the adapter and filling the
				// tab view must happen on the UI thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Only on success are the adapter built and the tab titles filled. On
						// failure the list stays empty and a network toast is shown.
						if (result == 2) {
							setNear_Dates();
							initValue();
						} else {
							Toast.makeText(DoubleModel_HallActivity_List.this, "请检查网络！", Toast.LENGTH_SHORT).show();
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Loads the first page of nearby outlets. It resets the shared lists, converts the stored
	 * position, requests offset 0 with the current radius and industry, fills the rows, sets the
	 * footer and rebuilds the coordinate lists.
	 */
	public void near_Dates() {

		// Clearing before the fetch means a new filter replaces the rows rather than appending to
		// them.
		if (mData.size() > 0) {
			mData.clear();
		}
		// The four static lists are cleared together with JW_Data, because they are rebuilt from
		// it below.
		if (JW_Data.size() > 0) {
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
		}
		ref_mark="ref_near";
		// 20个是增加上去的了
		
		JSONObject[] bu;
		// Page one is requested at offset 0, so the next page starts at 20.
		offset_near = 20;
		mark = "Near";
		// 转换百度到谷歌的坐标
		double n_x_pi = Math.PI * 3000.0 / 180.0;
		double n_x = StartLogoActivity.My_Lon - 0.0065;
		double n_y = StartLogoActivity.My_Lat - 0.006;
		double n_z = Math.sqrt(n_x * n_x + n_y * n_y) - 0.00002 * Math.sin(n_y * n_x_pi);
		double n_theta = Math.atan2(n_y, n_x) - 0.000003 * Math.cos(n_x * n_x_pi);
		double n_mLon = n_z * Math.cos(n_theta);
		double n_mLat = n_z * Math.sin(n_theta);
		System.out.println(n_mLat + "," + n_mLon);
		// Path segments are latitude, longitude, radius from childID_regions, offset 0 and
		// industry childID. Note that latitude comes first. Common.GetNearBuInfo returns the
		// records as a JSONObject array.
		bu = Common
				.GetNearBuInfo("http://203.0.113.10:8004/api/bh/location/"+ n_mLat + "," + n_mLon+","+childID_regions +","+ 0+","+childID);
		
		// One map per record. With org.json, get returns JSONObject.NULL for a JSON null, whose
		// toString is "null".
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// If a field lookup throws, the record keeps only the fields put before the failure
			// and is still added to both lists.
			try {
				map.put("buName", bu[i].getString("BuName"));
				map.put("img", bu[i].get("IconPhotoURL"));
				map.put("buNumber", bu[i].getString("TeleNumber"));
				map.put("adress", bu[i].get("Address"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("iNdustryName", bu[i].get("INdustryName"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}

		// -----当返回的list如果大于等于20时显示“查看更多”
		// -----当返回的list如果小于20时隐藏“查看更多”
		if (bu.length >= 20) {
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if (bu.length <20) {
			listFooter.setVisibility(View.GONE);
		}

		// Walks every row. For the keys these maps hold, each test matches exactly one key, so
		// each complete row adds one value to each of the four lists.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					// Empty text or "null" gives the fallback 10 for longitude, and 90 is used the
					// same way for latitude. Non-numeric text makes Double.valueOf throw
					// NumberFormatException, which propagates to the caller.
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Longitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Longitude.add(Double.valueOf(10));
					}
				} else if ("lat".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Latitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Latitude.add(Double.valueOf(90));
					}
				} else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				} else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}
			}
		}

	}

	/**
	 * Installs a new adapter over mData for nearby mode, together with the entry animation and the
	 * row click handler. It must run on the UI thread after near_Dates has filled mData.
	 */
	public void setNear_Dates() {

		// Reads mData live, so later appends from MyHandler only need notifyDataSetChanged, not a
		// new adapter.
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				// getItem and getItemId both return the position itself. Row data is read straight
				// from mData by index.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// A new row view is inflated only when none is recycled. Its child views are
				// cached in a ViewHolder tag so recycled rows skip findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.hall_list_item, null);

					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.buName = (TextView) convertView.findViewById(R.id.hall__buname);
					holder.buAdress = (TextView) convertView.findViewById(R.id.hall_Adress);
					holder.buIndustry = (TextView) convertView.findViewById(R.id.hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Text fields are cast to String. The img value is converted with toString, so a
				// JSON null image becomes the text "null".
				String getimage = mData.get(position).get("img").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buAdress.setText((String) mData.get(position).get("adress"));
				holder.buIndustry.setText((String) mData.get(position).get("iNdustryName"));

				// The loader returns a drawable it already holds, or null. The callback later sets
				// the drawable on the ImageView passed in.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getimage, holder.img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// The launcher icon is shown as a placeholder until the asynchronous image
				// arrives, which also clears any image left on a recycled row.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

		};
		// Replacing the adapter resets the list to the new rows and scroll position.
		setListAdapter(_adapter);

		// Each row fades from invisible to opaque while sliding down from one row height above its
		// place, both over 200 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// A delay of 0.5 starts each row half an animation duration, about 100 ms, after the
		// previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		listView.setLayoutAnimation(controller);
		
		// Opens the detail screen for the tapped outlet. It passes its buCode as "theBuCode" and
		// first sets the LBSActivity.isLbsFromList flag.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LBSActivity.isLbsFromList = true;
				// Position indexes mData directly, which holds because the footer is not
				// selectable.
				String strBuCode = mData.get(position).get("buCode").toString();
				Intent intent = new Intent(DoubleModel_HallActivity_List.this, Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("theBuCode", strBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Loads the first page with no filters (mode "A"). It follows the same steps as near_Dates but
	 * uses the plain get endpoint at offset 0.
	 */
	public void date__default_all() {

		if (mData.size() > 0) {
			mData.clear();
		}
		// The static lists are emptied here, because the loop at the end appends to them.
		if (JW_Data.size() > 0) {
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
		}

		// Next page for this mode starts at 20.
		offset_a = 20;
		JSONObject[] bu;
		mark = "A";

		ref_mark="ref_all";
		// Only the offset is sent. The region and industry selections are ignored in this mode.
		bu = Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + 0);

		// Field lookups that throw are swallowed silently here. The partly filled map is still
		// appended to both lists.
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("buName", bu[i].getString("BuName"));
				map.put("img", bu[i].get("IconPhotoURL"));
				map.put("buNumber", bu[i].getString("TeleNumber"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("adress", bu[i].get("Address"));
				map.put("iNdustryName", bu[i].get("INdustryName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
			} catch (Exception e) {
			}
			mData.add(map);
			JW_Data.add(map);
		}

		// -----当返回的list如果大于等于20时显示“查看更多”
		// -----当返回的list如果小于20时隐藏“查看更多”
		if (bu.length >= 20) {
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if (bu.length <20) {
			listFooter.setVisibility(View.GONE);
		}

		// Rebuilds the four static lists from all rows, using the same key matching and the same
		// 10 and 90 fallbacks as near_Dates.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Longitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Longitude.add(Double.valueOf(10));
					}
				} else if ("lat".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Latitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Latitude.add(Double.valueOf(90));
					}
				} else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				} else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}
			}
		}

	}

	/**
	 * Adapter setup for mode "A", identical to setNear_Dates. It must run on the UI thread after
	 * date__default_all.
	 */
	public void setDate__default_all() {

		// Reads mData by position on each call, so rows appended later appear after
		// notifyDataSetChanged.
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Inflates a row only when none is recycled, and caches its child views in the
				// tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.hall_list_item, null);

					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.buName = (TextView) convertView.findViewById(R.id.hall__buname);
					holder.buAdress = (TextView) convertView.findViewById(R.id.hall_Adress);
					holder.buIndustry = (TextView) convertView.findViewById(R.id.hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Label texts come straight from the row map. The image URL is passed to the
				// shared loader below.
				String getimage = mData.get(position).get("img").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buAdress.setText((String) mData.get(position).get("adress"));
				holder.buIndustry.setText((String) mData.get(position).get("iNdustryName"));

				// A cache hit is shown at once. Otherwise the placeholder below stays until the
				// callback sets the downloaded drawable.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getimage, holder.img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// The placeholder also replaces any stale image left on a recycled row.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

		};
		// Swaps in the new adapter, which resets the list to the first page of this mode.
		setListAdapter(_adapter);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Rows animate in one after another, each starting half an animation duration after the
		// previous row.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		listView.setLayoutAnimation(controller);		
		// Tapping a row opens the detail screen with that row's buCode. The tapped position
		// indexes mData.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LBSActivity.isLbsFromList = true;
				String strBuCode = mData.get(position).get("buCode").toString();
				Intent intent = new Intent(DoubleModel_HallActivity_List.this, Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("theBuCode", strBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Loads the first page filtered by both industry and region (mode "B"). It is chosen when the
	 * region is neither a radius value nor "0" and the industry is not "0".
	 */
	public void dates() {

		if (mData.size() > 0) {
			mData.clear();
		}
		// The static lists are cleared and then rebuilt at the end from the new rows.
		if (JW_Data.size() > 0) {
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
		}

		// Resets paging for this mode. MyHandler adds 20 per full page returned.
		offset_b = 20;
		JSONObject[] bu;
		mark = "B";

		ref_mark="ref_region";
		// Sends offset 0 with both the industry and region IDs as query parameters.
		bu = Common
				.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + 0 + "&industry=" + childID + "&region=" + childID_regions);

		// Each record becomes one map shared by mData and JW_Data.
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("buName", bu[i].getString("BuName"));
				map.put("img", bu[i].get("IconPhotoURL"));
				map.put("buNumber", bu[i].getString("TeleNumber"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("adress", bu[i].get("Address"));
				map.put("iNdustryName", bu[i].get("INdustryName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
			} catch (Exception e) {
			}
			mData.add(map);
			JW_Data.add(map);
		}
		// -----当返回的list如果大于等于20时显示“查看更多”
		// -----当返回的list如果小于20时隐藏“查看更多”
		if (bu.length >= 20) {
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if (bu.length < 20) {
			listFooter.setVisibility(View.GONE);
		}

		// Same rebuild of coordinates, names and codes from every row in JW_Data.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Longitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Longitude.add(Double.valueOf(10));
					}
				} else if ("lat".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Latitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Latitude.add(Double.valueOf(90));
					}
				} else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				} else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}
			}
		}

	}

	/**
	 * Adapter setup for mode "B". The body matches the other setters, so a change to row layout or
	 * click handling has to be made in all five.
	 */
	public void setDates() {

		// Count and rows come from mData on each call.
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Standard view recycling through the ViewHolder tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.hall_list_item, null);

					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.buName = (TextView) convertView.findViewById(R.id.hall__buname);
					holder.buAdress = (TextView) convertView.findViewById(R.id.hall_Adress);
					holder.buIndustry = (TextView) convertView.findViewById(R.id.hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Fills the name, address and industry texts for this position.
				String getimage = mData.get(position).get("img").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buAdress.setText((String) mData.get(position).get("adress"));
				holder.buIndustry.setText((String) mData.get(position).get("iNdustryName"));

				// Uses the shared asynchronous loader with a callback that sets the image later.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getimage, holder.img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// Shows the launcher icon until the image is cached or loaded.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

		};
		// New adapter for the new mode's rows.
		setListAdapter(_adapter);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Same fade-and-slide entry with a half-duration stagger between rows.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		listView.setLayoutAnimation(controller);

		// The click handler passes the row's buCode to Hall_Detail_Activity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LBSActivity.isLbsFromList = true;
				String strBuCode = mData.get(position).get("buCode").toString();
				Intent intent = new Intent(DoubleModel_HallActivity_List.this, Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("theBuCode", strBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Loads the first page filtered by industry only (mode "D"). It is chosen when the region is
	 * "0" and the industry is not.
	 */
	public void dates_industry() {

		if (mData.size() > 0) {
			mData.clear();
		}
		// Resets the static lists so the rebuild below matches only the new rows.
		if (JW_Data.size() > 0) {
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
		}

		// Page two of this mode will request offset 20.
		offset_d = 20;
		JSONObject[] bu;
		mark = "D";

		ref_mark="ref_region";
		// Only the industry ID is sent, with offset 0.
		bu = Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + 0 + "&industry=" + childID);

		// Builds one row map per record and appends it to both row lists.
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("buName", bu[i].getString("BuName"));
				map.put("img", bu[i].get("IconPhotoURL"));
				map.put("buNumber", bu[i].getString("TeleNumber"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("adress", bu[i].get("Address"));
				map.put("iNdustryName", bu[i].get("INdustryName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
			} catch (Exception e) {
			}
			mData.add(map);
			JW_Data.add(map);
		}
		// -----当返回的list如果大于等于20时显示“查看更多”
		// -----当返回的list如果小于20时隐藏“查看更多”
		if (bu.length >= 20) {
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if (bu.length <20) {
			listFooter.setVisibility(View.GONE);
		}

		// Recomputes the four static lists over every row.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Longitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Longitude.add(Double.valueOf(10));
					}
				} else if ("lat".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Latitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Latitude.add(Double.valueOf(90));
					}
				} else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				} else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}
			}
		}

	}

	/**
	 * Adapter setup for mode "D", with the same row layout, animation and click handling as the
	 * other setters.
	 */
	public void setDates_industry() {

		// getCount tracks mData, so appended pages show after notifyDataSetChanged.
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Row views are recycled through the ViewHolder tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.hall_list_item, null);

					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.buName = (TextView) convertView.findViewById(R.id.hall__buname);
					holder.buAdress = (TextView) convertView.findViewById(R.id.hall_Adress);
					holder.buIndustry = (TextView) convertView.findViewById(R.id.hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Sets the three labels from the row map.
				String getimage = mData.get(position).get("img").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buAdress.setText((String) mData.get(position).get("adress"));
				holder.buIndustry.setText((String) mData.get(position).get("iNdustryName"));

				// Requests the image through the shared loader's cache and callback.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getimage, holder.img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// Placeholder icon when no cached image is available yet.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

		};
		// Installs the adapter, replacing the previous mode's rows.
		setListAdapter(_adapter);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Stagger of 0.5 between row animations.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		listView.setLayoutAnimation(controller);
		
		// Opens the detail screen for the tapped row's buCode.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LBSActivity.isLbsFromList = true;
				String strBuCode = mData.get(position).get("buCode").toString();
				Intent intent = new Intent(DoubleModel_HallActivity_List.this, Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("theBuCode", strBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Loads the first page filtered by region only (mode "C"). It is chosen when the region is
	 * neither a radius value nor "0" and the industry is "0".
	 */
	public void dates_region() {

		if (mData.size() > 0) {
			mData.clear();
		}
		// The static lists are cleared alongside JW_Data.
		if (JW_Data.size() > 0) {
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
		}

		// Next-page counter for this mode, starting at 20.
		offset_c = 20;
		JSONObject[] bu;
		mark = "C";

		ref_mark="ref_region";
		// Only the region ID is sent, with offset 0.
		bu = Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + 0 + "&region=" + childID_regions);

		// Records are turned into row maps. A failing lookup leaves a partial map that is still
		// added.
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("buName", bu[i].getString("BuName"));
				map.put("img", bu[i].get("IconPhotoURL"));
				map.put("buNumber", bu[i].getString("TeleNumber"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("adress", bu[i].get("Address"));
				map.put("iNdustryName", bu[i].get("INdustryName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
			} catch (Exception e) {
			}
			mData.add(map);
			JW_Data.add(map);
		}
		// -----当返回的list如果大于等于20时显示“查看更多”
		// -----当返回的list如果小于20时隐藏“查看更多”
		if (bu.length >= 20) {
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if (bu.length < 20) {
			listFooter.setVisibility(View.GONE);
		}

		// Rebuilds longitude, latitude, name and code lists from all rows.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Longitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Longitude.add(Double.valueOf(10));
					}
				} else if ("lat".endsWith(k)) {
					if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
						Latitude.add(Double.valueOf(m.get(k).toString()));
					} else {
						Latitude.add(Double.valueOf(90));
					}
				} else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				} else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}
			}
		}

	}

	/**
	 * Adapter setup for mode "C", the same as the other four setters.
	 */
	public void setDates_region() {

		// Backed by mData, read on each call.
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Inflates only when no recycled view is passed in.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.hall_list_item, null);

					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.buName = (TextView) convertView.findViewById(R.id.hall__buname);
					holder.buAdress = (TextView) convertView.findViewById(R.id.hall_Adress);
					holder.buIndustry = (TextView) convertView.findViewById(R.id.hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Copies name, address and industry into the row's TextViews.
				String getimage = mData.get(position).get("img").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buAdress.setText((String) mData.get(position).get("adress"));
				holder.buIndustry.setText((String) mData.get(position).get("iNdustryName"));

				// Image comes from the shared loader, or later through its callback.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getimage, holder.img, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// Falls back to the launcher icon while the image is pending.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

		};
		// Sets the new adapter on the list.
		setListAdapter(_adapter);

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		// Entry animation staggered by half a duration per row.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);

		listView.setLayoutAnimation(controller);
		
		// Passes the tapped row's buCode to the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LBSActivity.isLbsFromList = true;
				String strBuCode = mData.get(position).get("buCode").toString();
				Intent intent = new Intent(DoubleModel_HallActivity_List.this, Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("theBuCode", strBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Looks up the tab container and builds both filter views. It runs on the start-up background
	 * thread, before initListener attaches their callbacks.
	 */
	private void initView() throws JSONException {
		expandTabView = (Hall_ExpandTabView) findViewById(R.id.expandtab_view);
		viewRegions = new Hall_ViewRegions(this);
		viewMiddle = new Hall_ViewMiddle(this);
	}

	/**
	 * Fills the tab view on the UI thread. The view at index 0 gets the first title and the view
	 * at index 1 the second, and this order is what getPosition later relies on.
	 */
	private void initValue() {
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRegions);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部网点");
		mTextArray.add("三千米");
		expandTabView.setValue(mTextArray, mViewArray);
	}

	/**
	 * Both filter views share one routing rule. On selection the current industry and region IDs
	 * are re-read from static fields of both views, so a change in either panel uses the latest
	 * value of the other.
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new Hall_ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				
				// Read from static fields rather than from showText, so both panels' last
				// selections apply together.
				childID = Hall_ViewMiddle.getchildID;
				childID_regions = Hall_ViewRegions.getchildID_regions;
				// Routing: a region ending in 1000, 3000, 5000 or 10000 goes to nearby mode;
				// region and industry both "0" go to all; a non-zero region with a non-zero
				// industry goes to B; a non-zero region alone goes to C; region "0" with an
				// industry goes to D. For example, region "0" and industry "7" loads mode D.
				if (childID_regions.endsWith("1000") || childID_regions.endsWith("3000") || childID_regions.endsWith("5000")
						|| childID_regions.endsWith("10000")) {
					Toast.makeText(DoubleModel_HallActivity_List.this, "范围：" + childID_regions + " 类型：" + childID, Toast.LENGTH_SHORT)
							.show();
					near_Dates();
					setNear_Dates();
				} else if ("0".equals(childID_regions) && "0".equals(childID)) {
					date__default_all();
					setDate__default_all();

				} else if (!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions)
						&& !"10000".endsWith(childID_regions) && !"0".endsWith(childID_regions) && !"0".endsWith(childID)) {
					dates();
					setDates();
				} else if (!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions)
						&& !"10000".endsWith(childID_regions) && !"0".endsWith(childID_regions) && "0".endsWith(childID)) {
					dates_region();
					setDates_region();
				} else if ("0".endsWith(childID_regions) && !"0".endsWith(childID)) {
					dates_industry();
					setDates_industry();
				}
				// The loaders run on the UI thread here, so the network fetch blocks it until the
				// page returns.
				onRefresh(viewMiddle, showText);
			}
		});
		// Same routing as for the industry panel, without the toast that shows the chosen range
		// and type.
		viewRegions.setOnSelectListener(new Hall_ViewRegions.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				childID = Hall_ViewMiddle.getchildID;
				childID_regions = Hall_ViewRegions.getchildID_regions;

				// A radius value wins over every other branch whatever the industry, and then the
				// industry is passed inside the nearby URL.
				if (childID_regions.endsWith("1000") || childID_regions.endsWith("3000") || childID_regions.endsWith("5000")
						|| childID_regions.endsWith("10000")) {
					near_Dates();
					setNear_Dates();

				} else if ("0".equals(childID_regions) && "0".equals(childID)) {
					date__default_all();
					setDate__default_all();

				} else if (!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions)
						&& !"10000".endsWith(childID_regions) && !"0".endsWith(childID_regions) && !"0".endsWith(childID)) {
					dates();
					setDates();
				} else if (!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions)
						&& !"10000".endsWith(childID_regions) && !"0".endsWith(childID_regions) && "0".endsWith(childID)) {
					dates_region();
					setDates_region();
				} else if ("0".endsWith(childID_regions) && !"0".endsWith(childID)) {
					dates_industry();
					setDates_industry();
				}
				// Closes the panel and updates the title of the tab this view belongs to.
				onRefresh(viewRegions, showText);
			}
		});
	}

	/**
	 * Collapses any open panel, then writes showText into the matching tab title. The title is
	 * rewritten only when the view is in mViewArray and the title actually changes.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			isClickMore = true;
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by identity against mViewArray. It returns -1 for a view that is not in the array,
	 * and onRefresh then leaves the titles alone.
	 */
	private int getPosition(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Back closes an open filter panel first. With no panel open it asks whether to exit. The
	 * progress dialog is closed in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed here, so the parent activity never receives it from this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (expandTabView != null && expandTabView.onPressBack()) {
				expandTabView.onPressBack();
			} else {
				exitDialog();
			}
			// dialog is created in onCreate, so it is non-null by the time a key can arrive.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirmation dialog shown in the parent activity. Confirming ends the whole process, and
	 * cancelling only closes the dialog.
	 */
	public void exitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(DoubleModel_HallActivity_List.this.getParent());
		builder.setMessage("确定退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// killProcess ends the app immediately without finishing activities in the usual
				// way.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Caches the four child views of one row so getView can refill a recycled row without looking
	 * them up again.
	 */
	public final class ViewHolder {
		public TextView buName;
		public ImageView img;
		public TextView buAdress;
		public TextView buIndustry;
	}

	/**
	 * Receives the two messages MyThread sends for each more press.
	 */
	public MyHandler myHandler;// 消息处理器
	private final static int UPDATE_TIME = 5000;

	/**
	 * Runs on the looper of the thread that creates it. With the no-argument constructor used in
	 * onCreate, that is the main thread, so UI updates here are allowed.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收消息，加载更多数据
		@Override
		public void handleMessage(Message msg) {
			// Messages carry their step in the "rmsg" bundle entry: "1" means show the loading
			// row, "2" means the page fetch has finished, with the records in obj.
			super.handleMessage(msg);
			// 此处可以更新UI
			Bundle b = msg.getData();
			String rmsg = b.getString("rmsg");

			// Step 1 hides the more button and shows the loading row while the fetch runs.
			if ("1".equals(rmsg)) {

				button.setVisibility(View.GONE);
				layloading.setVisibility(View.VISIBLE);

			} else if ("2".equals(rmsg)) {
				// A null obj is what getMoreDates returns on failure or when mark matches no mode.
				// The button is restored, so the user can try again.
				if (msg.obj == null) {
					// 读取失败：恢复“更多”按钮
					button.setVisibility(View.VISIBLE);
					layloading.setVisibility(View.GONE);
					Toast.makeText(DoubleModel_HallActivity_List.this, "请检查网络！", Toast.LENGTH_SHORT).show();
					return;
				}

				// The mode is read when the page arrives, not when the fetch began. Changing the
				// filter in between appends the page under the new mode.
				if ("Near".endsWith(mark)) {
					try {
						JSONObject[] bu = (JSONObject[]) msg.obj;
						
						// New records are appended after the existing rows. The same maps go into
						// JW_Data so the coordinate rebuild covers them.
						for (int i = 0; i < bu.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("buName", bu[i].getString("BuName"));
								map.put("img", bu[i].get("IconPhotoURL"));
								map.put("buNumber", bu[i].getString("TeleNumber"));
								map.put("buCode", bu[i].get("BuCode"));
								map.put("adress", bu[i].get("Address"));
								map.put("iNdustryName", bu[i].get("INdustryName"));
								map.put("lon", bu[i].get("Location_Lon"));
								map.put("lat", bu[i].get("Location_Lat"));
							} catch (Exception e) {
							}
							mData.add(map);
							JW_Data.add(map);
						}

						listFooter.setVisibility(View.VISIBLE);
						// A full page of 20 advances offset_near by 20 and keeps the button. The
						// else branch is reached only with fewer than 20, and it hides the footer.
						if (bu.length >= 20) {
							offset_near += 20;
							Toast.makeText(DoubleModel_HallActivity_List.this, "附近" + childID_regions + "米,还有更多", Toast.LENGTH_SHORT)
									.show();
							listFooter.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						} else if (bu.length <= 20) {
							
							// The toast shows the current radius from childID_regions, for example
							// "3000", with the "no more" message.
							Toast.makeText(DoubleModel_HallActivity_List.this, "附近" + childID_regions + "米,没有更多了", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						}
						// 清空原先的位置、网点名称
						// 重新获取位置、网点名称
						Longitude.clear();
						Latitude.clear();
						BuName.clear();
						BuCode.clear();
						// The four static lists were cleared just above, so this pass over all
						// rows rebuilds them without duplicates.
						for (Map<String, Object> m : JW_Data) {
							for (String k : m.keySet()) {
								if ("lon".endsWith(k)) {
									// Same fallbacks as the loaders: 10 for a missing longitude,
									// 90 for a missing latitude.
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Longitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Longitude.add(Double.valueOf(10));
									}
								} else if ("lat".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Latitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Latitude.add(Double.valueOf(90));
									}
								} else if ("buName".endsWith(k)) {
									BuName.add(m.get(k).toString());
								} else if ("buCode".endsWith(k)) {
									BuCode.add(m.get(k).toString());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even if the block above threw, so any rows appended before the failure
					// still appear.
					_adapter.notifyDataSetChanged();
				} else if ("A".endsWith(mark)) {
					// Appends the next unfiltered page. For example, with 20 rows shown, a reply
					// of 20 rows makes 40 and sets offset_a to 40.
					try {
						JSONObject[] bu = (JSONObject[]) msg.obj;

						for (int i = 0; i < bu.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("buName", bu[i].getString("BuName"));
								map.put("img", bu[i].get("IconPhotoURL"));
								map.put("buNumber", bu[i].getString("TeleNumber"));
								map.put("buCode", bu[i].get("BuCode"));
								map.put("adress", bu[i].get("Address"));
								map.put("iNdustryName", bu[i].get("INdustryName"));
								map.put("lon", bu[i].get("Location_Lon"));
								map.put("lat", bu[i].get("Location_Lat"));
							} catch (Exception e) {
							}
							mData.add(map);
							JW_Data.add(map);
						}

						listFooter.setVisibility(View.VISIBLE);
						// Fewer than 20 rows means the last page, so the footer is hidden, for
						// example 20 + 7 = 27 rows and no more button.
						if (bu.length >= 20) {
							offset_a += 20;
							Toast.makeText(DoubleModel_HallActivity_List.this, "还有更多", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						} else if (bu.length <= 20) {
							
							Toast.makeText(DoubleModel_HallActivity_List.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						}
						// 清空原先的位置、网点名称
						// 重新获取位置、网点名称
						Longitude.clear();
						Latitude.clear();
						BuName.clear();
						BuCode.clear();
						// Rebuilds the static lists over every row, old and new.
						for (Map<String, Object> m : JW_Data) {
							for (String k : m.keySet()) {
								if ("lon".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Longitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Longitude.add(Double.valueOf(10));
									}
								} else if ("lat".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Latitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Latitude.add(Double.valueOf(90));
									}
								} else if ("buName".endsWith(k)) {
									BuName.add(m.get(k).toString());
								} else if ("buCode".endsWith(k)) {
									BuCode.add(m.get(k).toString());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Refreshes the list from the enlarged mData.
					_adapter.notifyDataSetChanged();
				} else if ("B".endsWith(mark)) {
					// Appends the next page of the region plus industry mode.
					try {
						JSONObject[] bu = (JSONObject[]) msg.obj;

						for (int i = 0; i < bu.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("buName", bu[i].getString("BuName"));
								map.put("img", bu[i].get("IconPhotoURL"));
								map.put("buNumber", bu[i].getString("TeleNumber"));
								map.put("buCode", bu[i].get("BuCode"));
								map.put("adress", bu[i].get("Address"));
								map.put("iNdustryName", bu[i].get("INdustryName"));
								map.put("lon", bu[i].get("Location_Lon"));
								map.put("lat", bu[i].get("Location_Lat"));
							} catch (Exception e) {
							}
							mData.add(map);
							JW_Data.add(map);
						}

						listFooter.setVisibility(View.VISIBLE);
						// Advances offset_b only when a full page came back, so a short page
						// leaves the offset unchanged.
						if (bu.length >= 20) {
							offset_b += 20;
							Toast.makeText(DoubleModel_HallActivity_List.this, "还有更多", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						} else if (bu.length <= 20) {
							
							Toast.makeText(DoubleModel_HallActivity_List.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						}
						// 清空原先的位置、网点名称
						// 重新获取位置、网点名称
						Longitude.clear();
						Latitude.clear();
						BuName.clear();
						BuCode.clear();
						// Recomputes the four static lists from all of JW_Data.
						for (Map<String, Object> m : JW_Data) {
							for (String k : m.keySet()) {
								if ("lon".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Longitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Longitude.add(Double.valueOf(10));
									}
								} else if ("lat".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Latitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Latitude.add(Double.valueOf(90));
									}
								} else if ("buName".endsWith(k)) {
									BuName.add(m.get(k).toString());
								} else if ("buCode".endsWith(k)) {
									BuCode.add(m.get(k).toString());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Redraws the rows now in mData.
					_adapter.notifyDataSetChanged();
				} else if ("C".endsWith(mark)) {
					// Appends the next page of the region-only mode.
					try {
						JSONObject[] bu = (JSONObject[]) msg.obj;

						for (int i = 0; i < bu.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("buName", bu[i].getString("BuName"));
								map.put("img", bu[i].get("IconPhotoURL"));
								map.put("buNumber", bu[i].getString("TeleNumber"));
								map.put("buCode", bu[i].get("BuCode"));
								map.put("adress", bu[i].get("Address"));
								map.put("iNdustryName", bu[i].get("INdustryName"));
								map.put("lon", bu[i].get("Location_Lon"));
								map.put("lat", bu[i].get("Location_Lat"));
							} catch (Exception e) {
							}
							mData.add(map);
							JW_Data.add(map);
						}

						listFooter.setVisibility(View.VISIBLE);
						// offset_c grows by 20 per full page. A short page ends paging by hiding
						// the footer.
						if (bu.length >= 20) {
							offset_c += 20;
							Toast.makeText(DoubleModel_HallActivity_List.this, "还有更多", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						} else if (bu.length <= 20) {
							Toast.makeText(DoubleModel_HallActivity_List.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						}
						// 清空原先的位置、网点名称
						// 重新获取位置、网点名称
						Longitude.clear();
						Latitude.clear();
						BuName.clear();
						BuCode.clear();
						// Full rebuild of the coordinate, name and code lists.
						for (Map<String, Object> m : JW_Data) {
							for (String k : m.keySet()) {
								if ("lon".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Longitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Longitude.add(Double.valueOf(10));
									}
								} else if ("lat".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Latitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Latitude.add(Double.valueOf(90));
									}
								} else if ("buName".endsWith(k)) {
									BuName.add(m.get(k).toString());
								} else if ("buCode".endsWith(k)) {
									BuCode.add(m.get(k).toString());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Notifies the adapter of the appended rows.
					_adapter.notifyDataSetChanged();
				} else if ("D".endsWith(mark)) {
					// Appends the next page of the industry-only mode.
					try {
						JSONObject[] bu = (JSONObject[]) msg.obj;

						for (int i = 0; i < bu.length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("buName", bu[i].getString("BuName"));
								map.put("img", bu[i].get("IconPhotoURL"));
								map.put("buNumber", bu[i].getString("TeleNumber"));
								map.put("buCode", bu[i].get("BuCode"));
								map.put("adress", bu[i].get("Address"));
								map.put("iNdustryName", bu[i].get("INdustryName"));
								map.put("lon", bu[i].get("Location_Lon"));
								map.put("lat", bu[i].get("Location_Lat"));
							} catch (Exception e) {
							}
							mData.add(map);
							JW_Data.add(map);
						}

						listFooter.setVisibility(View.VISIBLE);
						// offset_d grows by 20 per full page. A short page ends paging by hiding
						// the footer.
						if (bu.length >= 20) {
							offset_d += 20;
							Toast.makeText(DoubleModel_HallActivity_List.this, "还有更多", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.VISIBLE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						} else if (bu.length <= 20) {
							Toast.makeText(DoubleModel_HallActivity_List.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
							listFooter.setVisibility(View.GONE);
							button.setVisibility(View.VISIBLE);
							layloading.setVisibility(View.GONE);
						}
						// 清空原先的位置、网点名称
						// 重新获取位置、网点名称
						Longitude.clear();
						Latitude.clear();
						BuName.clear();
						BuCode.clear();
						// Rebuilds the static lists from every row after the append.
						for (Map<String, Object> m : JW_Data) {
							for (String k : m.keySet()) {
								if ("lon".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Longitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Longitude.add(Double.valueOf(10));
									}
								} else if ("lat".endsWith(k)) {
									if (!"".endsWith(m.get(k).toString()) && !"null".endsWith(m.get(k).toString()) && m.get(k).toString() != null) {
										Latitude.add(Double.valueOf(m.get(k).toString()));
									} else {
										Latitude.add(Double.valueOf(90));
									}
								} else if ("buName".endsWith(k)) {
									BuName.add(m.get(k).toString());
								} else if ("buCode".endsWith(k)) {
									BuCode.add(m.get(k).toString());
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Shows the appended industry rows.
					_adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * 在子线程中读取下一页，读取失败时返回null
	 */
	private JSONObject[] getMoreDates() {
		// Any exception from the fetch is caught here and ends in the null return below, which
		// MyHandler turns into a retry state.
		try {
			// Mode strings are compared with endsWith against fixed literals, picking the endpoint
			// that matches the mode set by the last loader.
			if ("Near".endsWith(mark)) {
				// 转换百度到谷歌的坐标
				double n_x_pi = Math.PI * 3000.0 / 180.0;
				double n_x = StartLogoActivity.My_Lon - 0.0065;
				double n_y = StartLogoActivity.My_Lat - 0.006;
				double n_z = Math.sqrt(n_x * n_x + n_y * n_y) - 0.00002 * Math.sin(n_y * n_x_pi);
				double n_theta = Math.atan2(n_y, n_x) - 0.000003 * Math.cos(n_x * n_x_pi);
				double n_mLon = n_z * Math.cos(n_theta);
				double n_mLat = n_z * Math.sin(n_theta);
				// Same coordinate conversion and path as near_Dates, but with offset_near in place
				// of 0, for example 20 for the second page.
				return Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/location/" + n_mLat + "," + n_mLon + ","+ childID_regions+","+offset_near+","+childID);
			} else if ("A".endsWith(mark)) {
				// Unfiltered mode sends only offset_a.
				return Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + offset_a);
			} else if ("B".endsWith(mark)) {
				// Region plus industry mode sends offset_b with both IDs.
				return Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + offset_b + "&region=" + childID_regions + "&industry=" + childID);
			} else if ("C".endsWith(mark)) {
				// Region-only mode sends offset_c and the region ID.
				return Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + offset_c + "&region=" + childID_regions);
			} else if ("D".endsWith(mark)) {
				// Industry-only mode sends offset_d and the industry ID.
				return Common.GetNearBuInfo("http://203.0.113.10:8004/api/bh/get?offset=" + offset_d + "&industry=" + childID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception or when mark matches none of the five modes.
		return null;
	}

	// 先显示加载中，500毫秒后通知加载更多
	class MyThread implements Runnable {

		/**
		 * Runs on its own thread for each more press, so the sleep and the network call stay off
		 * the UI thread.
		 */
		@Override
		public void run() {
			String msglist = "1";
			// A fresh Message per send, because a sent message is owned by the handler's queue.
			Message msg = new Message();
			Bundle b = new Bundle();

			b.putString("rmsg", msglist);
			msg.setData(b);
			// Step "1" reaches the handler first, so the loading row appears before the fetch
			// starts.
			myHandler.sendMessage(msg);

			try {
				// An interrupt only skips the rest of the pause. The fetch still runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			msglist = "2";
			Message msg1 = new Message();
			Bundle b1 = new Bundle();
			b1.putString("rmsg", msglist);
			msg1.setData(b1);
			// The fetch runs on this worker thread. Its result, or null on failure, travels in obj
			// for the handler to append.
			msg1.obj = getMoreDates();
			// Step "2" goes to the same main-thread handler, which appends the rows and resets the
			// button and loading row.
			myHandler.sendMessage(msg1);
		}
	}
}
