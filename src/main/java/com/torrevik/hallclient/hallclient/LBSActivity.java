/*
 * Shows a scrollable list of businesses and lets the user narrow it with two drop-down tabs: a
 * category tab and a region-or-radius tab. onCreate shows a progress dialog, loads the first page
 * of businesses near the device on a worker thread, then builds the list adapter and the tabs back
 * on the UI thread. Each tab choice calls one of five loaders, always followed by its matching
 * set* method that installs the adapter. Every loader clears and refills the shared static lists,
 * and each one sets mark and resets its own offset. The "more" button runs MyThread, which posts
 * two messages to MyHandler; the handler appends the next page and advances the offset that mark
 * selects.
 */
package com.torrevik.hallclient.hallclient;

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
import android.view.Window;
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
import com.torrevik.hallclient.view.ExpandTabView;
import com.torrevik.hallclient.view.ViewMiddle;
import com.torrevik.hallclient.view.ViewRegions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen whose rows come from the static mData list. The five query modes ("Near", "A" to
 * "D") share that list, the footer and the "more" button, and mark records which mode is active.
 */
public class LBSActivity extends ListActivity {
	
	private static final int UPDATE_TIME = 5000;
	
	/**
	 * Set to true just before opening the detail screen from a row tap. It is static, so it stays
	 * reachable after this instance is gone.
	 */
	public static boolean isLbsFromList=false;
	/**
	 * Set to true only by setDate__default_all, so it records that the list has shown the
	 * unfiltered query at least once.
	 */
	public static boolean isLbsCreated=false;
	/**
	 * Longitude, Latitude, BuName, BuCode and Industry are parallel lists rebuilt from JW_Data
	 * after every load. Entry i of each list comes from record i, as long as every record has all
	 * five keys and none of their values is null.
	 */
	public static ArrayList<Double> Longitude=new ArrayList<Double>();
	public static ArrayList<Double> Latitude=new ArrayList<Double>();
	public static ArrayList<String> BuName=new ArrayList<String>();
	public static ArrayList<String> BuCode=new ArrayList<String>();
	public static ArrayList<String> Industry=new ArrayList<String>();
	
	public MyHandler myHandler;
	/**
	 * Holds the same map objects as mData, and the coordinate and name lists are derived only from
	 * this list. Both lists are cleared together at the start of every new query.
	 */
	public static List<Map<String, Object>> JW_Data = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();//ListView显示的数据源
	/**
	 * Set to true when "more" is tapped or when a tab title changes; nothing shown here reads it
	 * back.
	 */
	public static boolean isClickMore = true;
	
	public boolean isOnRestartEd = false;
	public String getVrSelectRange = "";
	/**
	 * Current region or radius id, read from ViewRegions on each tab choice. An id ending in 1000,
	 * 3000, 5000 or 10000 switches to the radius search, and "0" means no region filter.
	 */
	public String childID_regions = "1000";
	/**
	 * Current category id, read from ViewMiddle on each tab choice; "0" means no category filter.
	 */
	public String childID = "0";
	public String sendDetailPhotoURLLIstStr = "";
	public String sendBuName = "";
	public String sendBusinessTime = "";
	public String sendTeleNumber = "";
	public String sendAddress = "";
	public String sendBuDescription = "";
	
	/**
	 * One loader is shared by every adapter this screen creates, so an icon it returns once can be
	 * reused when the same URL is bound again.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private ExpandTabView expandTabView;
	private ViewMiddle viewMiddle;
	private ViewRegions viewRegions;
	/**
	 * Drop-down panels in tab order: index 0 is the category view and index 1 is the region view.
	 * getPosition relies on this order to find a panel's tab.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Footer row holding the "more" button and the loading indicator. It is hidden when a page
	 * comes back with fewer than 20 records.
	 */
	public LinearLayout listFooter;
	private ListView _list = null;
	public BaseAdapter _adapter;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it from
	 * the startup worker run on the UI thread.
	 */
	private Handler handlers = new Handler();
	/**
	 * Next-page offsets, one per mode. Each loader resets its own offset to 20 after fetching
	 * offset 0. A "more" request that returns a full page of 20 records adds 20, so the third page
	 * is requested at 40.
	 */
	public int offset_a = 20;
	public int offset_b = 20;
	public int offset_c = 20;
	public int offset_d = 20;
	public int offset_near = 20;
	/**
	 * Active query mode: "Near", "A" (all), "B" (region and category), "C" (region) or "D"
	 * (category). getMoreDates and MyHandler use it to pick the URL and the offset to advance.
	 */
	public String mark = "A";//全部标识
	public String type;
	public String ifone;
	private Button btn_ref;
	boolean isAutoPlay;
	
	public boolean exit = true;
	/**
	 * Progress dialog shown during the first load; the runnable posted at the end of that load
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by the startup worker thread and read by the runnable it posts: 0 while running, 2
	 * on success, -1 on any exception.
	 */
	public int result;
	private LocationClient locationClient = null;
	
	@Override
	protected void onPause() {
		// A true return from the first onPressBack call triggers a second onPressBack call before
		// the pause goes on.
		if(expandTabView != null){
			if(expandTabView.onPressBack()) {
				expandTabView.onPressBack();
			}
		}
		System.out.println(">>>>>>>onPause>>>>>>>");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		System.out.println(".....................................................onRestart.....................................................");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		System.out.println(">>>>>>>onResume>>>>>>>");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		System.out.println("............................onStop............................");
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lbs);
		
		System.out.println(">>>>>>>onCreate>>>>>>>");
		myHandler = new MyHandler();
		// The footer is added as non-selectable. A tap on it therefore never reaches the item
		// listener, and list positions match mData indices.
		_list = this.getListView();
		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lbs_list_foot, null);
		_list.addFooterView(listFooter, null, false);
		button = (Button) findViewById(R.id.more);
		layloading = (LinearLayout)findViewById(R.id.loading);
		// Each tap starts a new MyThread on a new thread. The first message it sends hides the
		// button, which keeps further taps from queuing more loads.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickMore = true;
				MyThread m = new MyThread();
				new Thread(m).start();
			}
		});
		// Toasts and the progress dialog use getParent() as their context, which is non-null only
		// while this activity is embedded in a parent activity.
		if(StartLogoActivity.LocationFail)
			Toast.makeText(getParent(), "定位失败!", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getParent(), "定位成功!", Toast.LENGTH_SHORT).show();
		
		dialog = ProgressDialog.show(getParent(), null,"正在读取商户列表数据,请稍候...");
		// The network fetch runs off the UI thread. The adapter and the tab titles are set only
		// after the result is posted back through handlers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// result is reset first, so the posted runnable sees 2 only when near_Dates,
				// initView and initListener have all returned without throwing.
				result = 0;
				try {
					near_Dates();
					initView();
					initListener();
					result = 2;
				} catch (Exception e) {
					result = -1;
				}
				// Posting to handlers runs the UI work on the main thread. The dialog is dismissed
				// whether the load succeeded or failed.
				handlers.post(new Runnable() {
					@Override
					public void run() {
						// Only on success are the adapter installed and the tab titles filled. On
						// failure the list keeps no adapter and a failure toast is shown instead.
						if(result == 2) {
							setNear_Dates();
							initValue();
						} else {
							Toast.makeText(LBSActivity.this, "读取商户列表数据失败！", Toast.LENGTH_SHORT).show();
						}
						if(dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}).start();
	}
	
	/*
	 * 参数一：经度数据
	 * 参数二：纬度数据
	 * 参数三：范围选择（有1000、3000、5000、10000）;
	 * 参数四：偏移量（0、20、40依次递增20）；
	 * 参数五：商户类型选择；
	 */
	public void near_Dates() {
		// Loads the first page of businesses within the chosen radius of the device. It shifts the
		// device position by a fixed offset and a small trigonometric correction, fetches offset
		// 0, and fills mData and JW_Data. It then shows or hides the footer by page size and
		// rebuilds the parallel lists. It also switches mark to "Near", so later "more" taps page
		// this query.
		if (mData.size() > 0) 
			mData.clear();
		if (JW_Data.size() > 0){
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
			Industry.clear();
		}
		// The first page here is fetched at offset 0, so the next "more" request must start at 20.
		offset_near = 20;
		mark = "Near";
		ref_mark="ref_near";
		// The position is turned into polar form and back, with tiny corrections on the radius and
		// the angle. For example, a device at lon 116.4065 and lat 39.906 gives n_x 116.4 and n_y
		// 39.9. The radius is about 123.05 and the angle about 0.330 rad, and the result stays
		// within a few ten-thousandths of 116.4 and 39.9.
		double n_x_pi = Math.PI * 3000.0 / 180.0;
		double n_x = StartLogoActivity.My_Lon - 0.0065;
		double n_y = StartLogoActivity.My_Lat - 0.006;
		double n_z = Math.sqrt(n_x * n_x + n_y * n_y) - 0.00002 * Math.sin(n_y * n_x_pi);
		double n_theta = Math.atan2(n_y, n_x) - 0.000003 * Math.cos(n_x * n_x_pi);
		double n_mLon = n_z * Math.cos(n_theta);
		double n_mLat = n_z * Math.sin(n_theta);
		JSONObject bu[] = null; 
		// The path sends latitude first, then longitude, radius id, offset 0 and category id,
		// separated by commas.
		bu = Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/location/" +n_mLat + "," +n_mLon+ "," + childID_regions + "," + 0 + "," + childID);
		// Each JSON record becomes a map with seven keys. If a field is missing, the put that
		// reads it throws, so the map keeps only the keys added before it and is still appended.
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("description", bu[i].getString("Description"));
				map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("buName", bu[i].getString("BuName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("industry", bu[i].get("Industry"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}
		// A full page of 20 or more records means more may exist, so the footer and the "more"
		// button are shown. A shorter page hides the footer entirely.
		if(bu.length>=20){
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		}else if(bu.length<20){
			System.out.println(">>>"+bu.length+"<<<<<"+mData.size());
			listFooter.setVisibility(View.GONE);
		}
		// The key loop works as a lookup: "lon".endsWith(k) is true here only for the key "lon". A
		// missing or "null" longitude becomes 10.0 and a missing or "null" latitude becomes 90.0,
		// so those lists gain a number for each record.
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Longitude.add(Double.valueOf(10.000000));
					else
						Longitude.add(Double.valueOf(m.get(k).toString()));
				} else if ("lat".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Latitude.add(Double.valueOf(90.000000));
					else
						Latitude.add(Double.valueOf(m.get(k).toString()));
				}else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				}else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}else if ("industry".endsWith(k)) {
					Industry.add(m.get(k).toString());
				}
			}
		}
		
	}
	
	/**
	 * Installs a new adapter over mData, adds the row fade-and-slide animation, and sets a row tap
	 * to open the detail screen. Call it after near_Dates so the list and footer state are already
	 * filled.
	 */
	public void setNear_Dates() {
		_adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mData.size();
			}
			@Override
			public Object getItem(int position) {
				// getItem returns the position itself, so callers have to read the record from
				// mData rather than from the adapter.
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A recycled row keeps its ViewHolder in the tag, so the child lookups run only
				// when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.lbs_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.lbs_list_image);
					holder.buName = (TextView) convertView.findViewById(R.id.lbs_list_buname);
					holder.buContent = (TextView) convertView.findViewById(R.id.lbs_list_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The casts below expect buName and description to hold Strings. A record whose
				// map lost those keys on a JSON error yields null, and the text is then set to
				// null.
				String getBuImage = mData.get(position).get("iconPhotoURL").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buContent.setText((String) mData.get(position).get("description"));
				// A non-null return is used at once. On null the launcher icon is shown, and the
				// callback passed here later sets whatever drawable it is given on the ImageView
				// it is given.
				Drawable cachedImage = asyncImageLoader.loadDrawable(getBuImage, holder.img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				if(cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
				return convertView;
			}
		};
		// Replacing the adapter, rather than notifying the old one, also lets the layout animation
		// below run on the new rows.
		setListAdapter(_adapter);
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// Each row fades from transparent to opaque while sliding down from one row height above,
		// both over 200 ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		// A delay of 0.5 of the 200 ms animation starts each row 100 ms after the one above it.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		_list.setLayoutAnimation(controller);
		// The listener is replaced on each call, so only the adapter installed last decides which
		// record a tap opens.
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isLbsFromList = true;
				//按下后转入商户详情页面
				Intent intent = new Intent(LBSActivity.this, LBS_Details_Activity.class);
				Bundle bundle = new Bundle();
				// The tapped record's buCode is the only data passed on; the detail screen gets it
				// under the key "theBuCode".
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				// The transition override must follow startActivity to apply to this launch.
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	/*
	 * 显示全部类型且是全部区域的数据；
	 * 参数一：偏移量（依次递增20）；
	 * */
	public void date__default_all() {
		// Loads the first page of every business with no filter, at offset 0, and sets mark to
		// "A". It resets offset_a to 20 and applies the same footer rule and parallel-list rebuild
		// as near_Dates.
		if (mData.size() > 0)
			mData.clear();
		if (JW_Data.size() > 0){
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
			Industry.clear();
		}
		mark = "A";
		offset_a = 20;
		ref_mark="ref_all";
		JSONObject bu[] = null; 
		// Only the offset is sent, with no region or category parameter.
		bu = Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + 0);
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("description", bu[i].getString("Description"));
				map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("buName", bu[i].getString("BuName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("industry", bu[i].get("Industry"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}
		if(bu.length>=20){
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if(bu.length<20) {
			listFooter.setVisibility(View.GONE);
		}
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Longitude.add(Double.valueOf(10.000000));
					else
						Longitude.add(Double.valueOf(m.get(k).toString()));
				} else if ("lat".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Latitude.add(Double.valueOf(90.000000));
					else
						Latitude.add(Double.valueOf(m.get(k).toString()));
				}else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				}else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}else if ("industry".endsWith(k)) {
					Industry.add(m.get(k).toString());
				}
			}
		}
		
	}
	
	/**
	 * Same adapter, animation and row-tap setup as setNear_Dates, plus marking that the unfiltered
	 * list has been shown. Call it after date__default_all.
	 */
	public void setDate__default_all() {
		// This is the only method that sets this flag.
		isLbsCreated=true;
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
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.lbs_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.lbs_list_image);
					holder.buName = (TextView) convertView.findViewById(R.id.lbs_list_buname);
					holder.buContent = (TextView) convertView.findViewById(R.id.lbs_list_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String getBuImage = mData.get(position).get("iconPhotoURL").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buContent.setText((String) mData.get(position).get("description"));
				Drawable cachedImage = asyncImageLoader.loadDrawable(getBuImage, holder.img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				if(cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
				return convertView;
			}
		};
		setListAdapter(_adapter);
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		_list.setLayoutAnimation(controller);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				isLbsFromList = true;
				//按下后转入商户详情页面
				Intent intent = new Intent(LBSActivity.this, LBS_Details_Activity.class);
				Bundle bundle = new Bundle();
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	/*
	 * 参数一：偏移量（依次递增20）；
	 * 参数二：区域选择;
	 * 参数三：商户类型选择；
	 */
	public void dates() {
		// Loads the first page filtered by both region and category and sets mark to "B". It
		// resets offset_b to 20, and a short first page shows a toast as well as hiding the
		// footer.
		if (mData.size() > 0)
			mData.clear();
		if (JW_Data.size() > 0){
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
			Industry.clear();
		}
		offset_b = 20;
		mark = "B";
		ref_mark="ref_dates";
		JSONObject bu[] = null; 
		// Both filters come from the current tab choices, childID_regions and childID.
		bu = Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + 0 + "&region="+ childID_regions + "&industry=" + childID);
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("description", bu[i].getString("Description"));
				map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("buName", bu[i].getString("BuName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("industry", bu[i].get("Industry"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}
		if(bu.length>=20){
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if(bu.length<20) {
			// Unlike the near and unfiltered loads, this mode tells the user when the first page
			// has fewer than 20 records.
			Toast.makeText(LBSActivity.this, "返回数据不足20条", Toast.LENGTH_SHORT).show();
			listFooter.setVisibility(View.GONE);
		}
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Longitude.add(Double.valueOf(10.000000));
					else
						Longitude.add(Double.valueOf(m.get(k).toString()));
				} else if ("lat".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Latitude.add(Double.valueOf(90.000000));
					else
						Latitude.add(Double.valueOf(m.get(k).toString()));
				}else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				}else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}else if ("industry".endsWith(k)) {
					Industry.add(m.get(k).toString());
				}
			}
		}
		
	}
	
	/**
	 * Installs the adapter and row-tap handling for the region-and-category query; call it after
	 * dates. The only difference from setNear_Dates is the extra console print of the cached icon.
	 */
	public void setDates() {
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
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.lbs_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.lbs_list_image);
					holder.buName = (TextView) convertView.findViewById(R.id.lbs_list_buname);
					holder.buContent = (TextView) convertView.findViewById(R.id.lbs_list_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String getBuImage = mData.get(position).get("iconPhotoURL").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buContent.setText((String) mData.get(position).get("description"));
				Drawable cachedImage = asyncImageLoader.loadDrawable(getBuImage, holder.img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				// Prints the drawable returned for this row, or null when the icon is not cached
				// yet.
				System.out.println(cachedImage);
				if(cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
				return convertView;
			}
		};
		setListAdapter(_adapter);
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		_list.setLayoutAnimation(controller);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				isLbsFromList = true;
				//按下后转入商户详情页面
				Intent intent = new Intent(LBSActivity.this, LBS_Details_Activity.class);
				Bundle bundle = new Bundle();
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	/*
	 * 参数一：偏移量（依次递增20）；
	 * 参数二：区域选择;
	 */
	public void dates_region() {
		// Loads the first page filtered by region only and sets mark to "C". It resets offset_c to
		// 20 and hides the footer with a toast when fewer than 20 records come back.
		if (mData.size() > 0)
			mData.clear();
		if (JW_Data.size() > 0){
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
			Industry.clear();
		}
		offset_c = 20;
		mark = "C";
		ref_mark="ref_region";
		JSONObject bu[] = null; 
		// Only the region id is sent, so the category choice is ignored in this mode.
		bu = Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + 0 + "&region=" + childID_regions);
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("description", bu[i].getString("Description"));
				map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("buName", bu[i].getString("BuName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("industry", bu[i].get("Industry"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}
		if(bu.length>=20){
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if(bu.length<20) {
			Toast.makeText(LBSActivity.this, "返回数据不足20条", Toast.LENGTH_SHORT).show();
			listFooter.setVisibility(View.GONE);
		}
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Longitude.add(Double.valueOf(10.000000));
					else
						Longitude.add(Double.valueOf(m.get(k).toString()));
				} else if ("lat".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Latitude.add(Double.valueOf(90.000000));
					else
						Latitude.add(Double.valueOf(m.get(k).toString()));
				}else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				}else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}else if ("industry".endsWith(k)) {
					Industry.add(m.get(k).toString());
				}
			}
		}
		
	}
	
	/**
	 * Installs the adapter and row-tap handling for the region-only query; call it after
	 * dates_region.
	 */
	public void setDates_region() {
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
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.lbs_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.lbs_list_image);
					holder.buName = (TextView) convertView.findViewById(R.id.lbs_list_buname);
					holder.buContent = (TextView) convertView.findViewById(R.id.lbs_list_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String getBuImage = mData.get(position).get("iconPhotoURL").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buContent.setText((String) mData.get(position).get("description"));
				Drawable cachedImage = asyncImageLoader.loadDrawable(getBuImage, holder.img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				System.out.println(cachedImage);
				if(cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
				return convertView;
			}
		};
		setListAdapter(_adapter);
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		_list.setLayoutAnimation(controller);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				isLbsFromList = true;
				//按下后转入商户详情页面
				Intent intent = new Intent(LBSActivity.this, LBS_Details_Activity.class);
				Bundle bundle = new Bundle();
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}

	/*
	 * 参数一：偏移量（依次递增20）；
	 * 参数二：商户类型选择；
	 */
	public void dates_industry() {
		// Loads the first page filtered by category only and sets mark to "D". It resets offset_d
		// to 20 and hides the footer with a toast when fewer than 20 records come back.
		if (mData.size() > 0)
			mData.clear();
		if (JW_Data.size() > 0){
			JW_Data.clear();
			Longitude.clear();
			Latitude.clear();
			BuName.clear();
			BuCode.clear();
			Industry.clear();
		}
		offset_d = 20;
		mark = "D";
		ref_mark="ref_industry";
		JSONObject bu[] = null; 
		// Only the category id is sent, so any region choice is ignored in this mode.
		bu = Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + 0 + "&industry=" + childID);
		for (int i = 0; i < bu.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				map.put("description", bu[i].getString("Description"));
				map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
				map.put("buCode", bu[i].get("BuCode"));
				map.put("buName", bu[i].getString("BuName"));
				map.put("lon", bu[i].get("Location_Lon"));
				map.put("lat", bu[i].get("Location_Lat"));
				map.put("industry", bu[i].get("Industry"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mData.add(map);
			JW_Data.add(map);
		}
		if(bu.length>=20){
			listFooter.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		} else if(bu.length<20) {
			Toast.makeText(LBSActivity.this, "返回数据不足20条", Toast.LENGTH_SHORT).show();
			listFooter.setVisibility(View.GONE);
		}
		for (Map<String, Object> m : JW_Data) {
			for (String k : m.keySet()) {
				if ("lon".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Longitude.add(Double.valueOf(10.000000));
					else
						Longitude.add(Double.valueOf(m.get(k).toString()));
				} else if ("lat".endsWith(k)) {
					if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
						Latitude.add(Double.valueOf(90.000000));
					else
						Latitude.add(Double.valueOf(m.get(k).toString()));
				}else if ("buName".endsWith(k)) {
					BuName.add(m.get(k).toString());
				}else if ("buCode".endsWith(k)) {
					BuCode.add(m.get(k).toString());
				}else if ("industry".endsWith(k)) {
					Industry.add(m.get(k).toString());
				}
			}
		}
		
	}
	
	/**
	 * Installs the adapter and row-tap handling for the category-only query; call it after
	 * dates_industry.
	 */
	public void setDates_industry() {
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
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.lbs_item, null);
					holder.img = (ImageView) convertView.findViewById(R.id.lbs_list_image);
					holder.buName = (TextView) convertView.findViewById(R.id.lbs_list_buname);
					holder.buContent = (TextView) convertView.findViewById(R.id.lbs_list_content);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String getBuImage = mData.get(position).get("iconPhotoURL").toString();
				holder.buName.setText((String) mData.get(position).get("buName"));
				holder.buContent.setText((String) mData.get(position).get("description"));
				Drawable cachedImage = asyncImageLoader.loadDrawable(getBuImage, holder.img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
				System.out.println(cachedImage);
				if(cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
				return convertView;
			}
		};
		setListAdapter(_adapter);
		
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		_list.setLayoutAnimation(controller);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				isLbsFromList = true;
				//按下后转入商户详情页面
				Intent intent = new Intent(LBSActivity.this, LBS_Details_Activity.class);
				Bundle bundle = new Bundle();
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Receives the two messages MyThread sends for each "more" tap. Message "1" swaps the button
	 * for the loading indicator. Message "2" carries the fetched page in obj: the handler appends
	 * it to mData and JW_Data for the current mark, advances that mode's offset on a full page,
	 * rebuilds the parallel lists and refreshes the adapter.
	 */
	class MyHandler extends Handler {
	    /**
	     * Built in onCreate on the UI thread, so the no-argument constructor ties this handler to
	     * the main looper and handleMessage runs on the UI thread.
	     */
	    public MyHandler() {}
	    public MyHandler(Looper L) { super(L);}
	    // 子类必须重写此函数，接收数据
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // 获取数据
	        Bundle b = msg.getData();
	        String rmsg=b.getString("rmsg");
	        // Step one of a "more" load: hiding the button stops repeat taps while the fetch is in
	        // flight.
	        if("1".equals(rmsg)){
	        	button.setVisibility(View.GONE);
	        	layloading.setVisibility(View.VISIBLE);
	        }else if("2".equals(rmsg)){
	        	// A null page means getMoreDates threw or no mode matched. The button comes back
	        	// so the user can retry, and the offset is left unchanged.
	        	if(msg.obj == null){
	        		// 读取失败：恢复“更多”按钮
	        		button.setVisibility(View.VISIBLE);
	        		layloading.setVisibility(View.GONE);
	        		Toast.makeText(LBSActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
	        		return;
	        	}
	        	// Which branch runs depends on mark as it is when the message arrives. A tab
	        	// choice made while a fetch is in flight changes mark and clears the lists, so the
	        	// page lands in the new list.
	        	if("Near".endsWith(mark)){
	        		try{
	    				JSONObject bu[] = null;
	    				// The cast expects the JSONObject[] that getMoreDates returns; anything
	    				// else is caught by the outer catch and only printed.
	    				bu = (JSONObject[]) msg.obj;
	    				for (int i = 0; i < bu.length; i++) {
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					try {
	    						map.put("description", bu[i].getString("Description"));
	    						map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
	    						map.put("buCode", bu[i].get("BuCode"));
	    						map.put("buName", bu[i].getString("BuName"));
	    						map.put("lon", bu[i].get("Location_Lon"));
	    						map.put("lat", bu[i].get("Location_Lat"));
	    						map.put("industry", bu[i].get("Industry"));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					mData.add(map);
	    					JW_Data.add(map);
	    				}
	    				// New records are appended, not replaced, so the list grows by one page
	    				// per successful tap.
	    				listFooter.setVisibility(View.VISIBLE);
	    				// With offset_near at 20, a full page of 20 moves it to 40 for the next
	    				// tap. A shorter page leaves it unchanged and hides the footer, so the
	    				// "more" button is no longer visible.
	    				if (bu.length>=20) {
	    					offset_near = offset_near + 20;
	    					Toast.makeText(LBSActivity.this, "附近"+childID_regions+"米,还有更多", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.VISIBLE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				} else if (bu.length<=20) {
	    					Toast.makeText(LBSActivity.this, "附近"+childID_regions+"米,没有更多了", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.GONE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				}
	    				// The parallel lists are cleared and rebuilt from all of JW_Data, not just
	    				// the new page, so their order keeps matching mData.
	    				Longitude.clear();
	    				Latitude.clear();
	    				BuName.clear();
	    				BuCode.clear();
	    				Industry.clear();
	    				for (Map<String, Object> m : JW_Data) {
	    					for (String k : m.keySet()) {
	    						if ("lon".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Longitude.add(Double.valueOf(10.000000));
	    							else
	    								Longitude.add(Double.valueOf(m.get(k).toString()));
	    						} else if ("lat".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Latitude.add(Double.valueOf(90.000000));
	    							else
	    								Latitude.add(Double.valueOf(m.get(k).toString()));
	    						}else if ("buName".endsWith(k)) {
	    							BuName.add(m.get(k).toString());
	    						}else if ("buCode".endsWith(k)) {
	    							BuCode.add(m.get(k).toString());
	    						}else if ("industry".endsWith(k)) {
	    							Industry.add(m.get(k).toString());
	    						}
	    					}
	    				}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		// Runs even if the block above threw partway, so whatever was appended before
	        		// the error is displayed.
	        		_adapter.notifyDataSetChanged();
	        	}else
	        	if("A".endsWith(mark)){
	        		try{
	        			JSONObject bu[] = null;
	        			bu = (JSONObject[]) msg.obj;
	    				for (int i = 0; i < bu.length; i++) {
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					try {
	    						map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
	    						map.put("description", bu[i].getString("Description"));
	    						map.put("buCode", bu[i].get("BuCode"));
	    						map.put("buName", bu[i].getString("BuName"));
	    						map.put("lon", bu[i].get("Location_Lon"));
	    						map.put("lat", bu[i].get("Location_Lat"));
	    						map.put("industry", bu[i].get("Industry"));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					mData.add(map);
	    					JW_Data.add(map);
	    				}
	    				listFooter.setVisibility(View.VISIBLE);
	    				if (bu.length>=20) {
	    					// For example, after the first unfiltered page offset_a is 20, and a
	    					// full second page makes it 40.
	    					offset_a = offset_a + 20;
	    					Toast.makeText(LBSActivity.this, "还有更多", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.VISIBLE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				} else if (bu.length<=20) {
	    					Toast.makeText(LBSActivity.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.GONE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				}
	    				Longitude.clear();
	    				Latitude.clear();
	    				BuName.clear();
	    				BuCode.clear();
	    				Industry.clear();
	    				for (Map<String, Object> m : JW_Data) {
	    					for (String k : m.keySet()) {
	    						if ("lon".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Longitude.add(Double.valueOf(10.000000));
	    							else
	    								Longitude.add(Double.valueOf(m.get(k).toString()));
	    						} else if ("lat".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Latitude.add(Double.valueOf(90.000000));
	    							else
	    								Latitude.add(Double.valueOf(m.get(k).toString()));
	    						}else if ("buName".endsWith(k)) {
	    							BuName.add(m.get(k).toString());
	    						}else if ("buCode".endsWith(k)) {
	    							BuCode.add(m.get(k).toString());
	    						}else if ("industry".endsWith(k)) {
	    							Industry.add(m.get(k).toString());
	    						}
	    					}
	    				}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		_adapter.notifyDataSetChanged();
	        	}else if("B".endsWith(mark)){
	        		try{
	        			JSONObject bu[] = null;
	        			bu = (JSONObject[]) msg.obj;
	    				for (int i = 0; i < bu.length; i++) {
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					try {
	    						map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
	    						map.put("description", bu[i].getString("Description"));
	    						map.put("buCode", bu[i].get("BuCode"));
	    						map.put("buName", bu[i].getString("BuName"));
	    						map.put("lon", bu[i].get("Location_Lon"));
	    						map.put("lat", bu[i].get("Location_Lat"));
	    						map.put("industry", bu[i].get("Industry"));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					mData.add(map);
	    					JW_Data.add(map);
	    				}
	    				listFooter.setVisibility(View.VISIBLE);
	    				if (bu.length>=20) {
	    					// Only a full page of 20 advances the offset, so after a short page a
	    					// retry requests the same offset again.
	    					offset_b = offset_b + 20;
	    					Toast.makeText(LBSActivity.this, "还有更多", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.VISIBLE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				} else if (bu.length<=20) {
	    					Toast.makeText(LBSActivity.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.GONE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				}
	    				Longitude.clear();
	    				Latitude.clear();
	    				BuName.clear();
	    				BuCode.clear();
	    				Industry.clear();
	    				for (Map<String, Object> m : JW_Data) {
	    					for (String k : m.keySet()) {
	    						if ("lon".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Longitude.add(Double.valueOf(10.000000));
	    							else
	    								Longitude.add(Double.valueOf(m.get(k).toString()));
	    						} else if ("lat".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Latitude.add(Double.valueOf(90.000000));
	    							else
	    								Latitude.add(Double.valueOf(m.get(k).toString()));
	    						}else if ("buName".endsWith(k)) {
	    							BuName.add(m.get(k).toString());
	    						}else if ("buCode".endsWith(k)) {
	    							BuCode.add(m.get(k).toString());
	    						}else if ("industry".endsWith(k)) {
	    							Industry.add(m.get(k).toString());
	    						}
	    					}
	    				}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		_adapter.notifyDataSetChanged();
	        	}else if("C".endsWith(mark)){
	        		try{
	        			JSONObject bu[] = null;
	        			bu = (JSONObject[]) msg.obj;
	    				for (int i = 0; i < bu.length; i++) {
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					try {
	    						map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
	    						map.put("description", bu[i].getString("Description"));
	    						map.put("buCode", bu[i].get("BuCode"));
	    						map.put("buName", bu[i].getString("BuName"));
	    						map.put("lon", bu[i].get("Location_Lon"));
	    						map.put("lat", bu[i].get("Location_Lat"));
	    						map.put("industry", bu[i].get("Industry"));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					mData.add(map);
	    					JW_Data.add(map);
	    				}
	    				listFooter.setVisibility(View.VISIBLE);
	    				if (bu.length>=20) {
	    					// Advanced here on the UI thread, then read by the next getMoreDates
	    					// call on a worker thread.
	    					offset_c = offset_c + 20;
	    					Toast.makeText(LBSActivity.this, "还有更多", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.VISIBLE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				} else if (bu.length<=20) {
	    					Toast.makeText(LBSActivity.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.GONE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				}
	    				Longitude.clear();
	    				Latitude.clear();
	    				BuName.clear();
	    				BuCode.clear();
	    				Industry.clear();
	    				for (Map<String, Object> m : JW_Data) {
	    					for (String k : m.keySet()) {
	    						if ("lon".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Longitude.add(Double.valueOf(10.000000));
	    							else
	    								Longitude.add(Double.valueOf(m.get(k).toString()));
	    						} else if ("lat".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Latitude.add(Double.valueOf(90.000000));
	    							else
	    								Latitude.add(Double.valueOf(m.get(k).toString()));
	    						}else if ("buName".endsWith(k)) {
	    							BuName.add(m.get(k).toString());
	    						}else if ("buCode".endsWith(k)) {
	    							BuCode.add(m.get(k).toString());
	    						}else if ("industry".endsWith(k)) {
	    							Industry.add(m.get(k).toString());
	    						}
	    					}
	    				}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		_adapter.notifyDataSetChanged();
	        	}else if("D".endsWith(mark)){
	        		try{
	        			JSONObject bu[] = null;
	        			bu = (JSONObject[]) msg.obj;
	    				for (int i = 0; i < bu.length; i++) {
	    					Map<String, Object> map = new HashMap<String, Object>();
	    					try {
	    						map.put("iconPhotoURL", bu[i].getString("IconPhotoURL"));
	    						map.put("description", bu[i].getString("Description"));
	    						map.put("buCode", bu[i].get("BuCode"));
	    						map.put("buName", bu[i].getString("BuName"));
	    						map.put("lon", bu[i].get("Location_Lon"));
	    						map.put("lat", bu[i].get("Location_Lat"));
	    						map.put("industry", bu[i].get("Industry"));
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    					mData.add(map);
	    					JW_Data.add(map);
	    				}
	    				listFooter.setVisibility(View.VISIBLE);
	    				if (bu.length>=20) {
	    					// The next category-only fetch uses this offset.
	    					offset_d = offset_d + 20;
	    					Toast.makeText(LBSActivity.this, "还有更多", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.VISIBLE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				} else if (bu.length<=20) {
	    					Toast.makeText(LBSActivity.this, "加载更多返回不足20条数据", Toast.LENGTH_SHORT).show();
	    					listFooter.setVisibility(View.GONE);
	    					button.setVisibility(View.VISIBLE);
	    					layloading.setVisibility(View.GONE);
	    				}
	    				Longitude.clear();
	    				Latitude.clear();
	    				BuName.clear();
	    				BuCode.clear();
	    				Industry.clear();
	    				for (Map<String, Object> m : JW_Data) {
	    					for (String k : m.keySet()) {
	    						if ("lon".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Longitude.add(Double.valueOf(10.000000));
	    							else
	    								Longitude.add(Double.valueOf(m.get(k).toString()));
	    						} else if ("lat".endsWith(k)) {
	    							if("".endsWith(m.get(k).toString()) || "null".endsWith(m.get(k).toString()) || m.get(k).toString()==null)
	    								Latitude.add(Double.valueOf(90.000000));
	    							else
	    								Latitude.add(Double.valueOf(m.get(k).toString()));
	    						}else if ("buName".endsWith(k)) {
	    							BuName.add(m.get(k).toString());
	    						}else if ("buCode".endsWith(k)) {
	    							BuCode.add(m.get(k).toString());
	    						}else if ("industry".endsWith(k)) {
	    							Industry.add(m.get(k).toString());
	    						}
	    					}
	    				}
	        		}catch(Exception ex){
	        			ex.printStackTrace();
	        		}
	        		_adapter.notifyDataSetChanged();
	        	}
	        }
	    }
	}
	
	/*
	 * 在子线程中读取下一页，读取失败时返回null
	 */
	private JSONObject[] getMoreDates() {
		// Runs on the MyThread worker. It builds the next-page request for the current mark from
		// that mode's offset and the current filter ids, and returns the parsed records. It
		// returns null when the request throws or mark matches none of the five modes.
		try{
			// Recomputes the shifted device position the same way near_Dates does, so every
			// near-mode page is queried around the same point.
			if("Near".endsWith(mark)){
				double n_x_pi = Math.PI * 3000.0 / 180.0;
				double n_x = StartLogoActivity.My_Lon - 0.0065;
				double n_y = StartLogoActivity.My_Lat - 0.006;
				double n_z = Math.sqrt(n_x * n_x + n_y * n_y) - 0.00002 * Math.sin(n_y * n_x_pi);
				double n_theta = Math.atan2(n_y, n_x) - 0.000003 * Math.cos(n_x * n_x_pi);
				double n_mLon = n_z * Math.cos(n_theta);
				double n_mLat = n_z * Math.sin(n_theta);
				// Same path layout as the first near load, with offset_near in place of 0.
				return Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/location/" +n_mLat + "," +n_mLon+","+ childID_regions + "," + offset_near + "," + childID);
			}else if("A".endsWith(mark)){
				return Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + offset_a);
			}else if("B".endsWith(mark)){
				return Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + offset_b + "&region=" + childID_regions + "&industry=" + childID);
			}else if("C".endsWith(mark)){
				return Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + offset_c + "&region=" + childID_regions);
			}else if("D".endsWith(mark)){
				return Common.GetNearBuInfo("http://203.0.113.146:8004/api/bu/get?offset=" + offset_d + "&industry=" + childID);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Reached when no branch returned. MyHandler treats the null as a failed load and restores
		// the button.
		return null;
	}
	
	/**
	 * Worker for one "more" tap. It posts message "1" so the UI shows the loading indicator, waits
	 * 500 ms, fetches the page, then posts message "2" with the page or null in obj.
	 */
	class MyThread implements Runnable{
		public void run() {
			// "1" and "2" are the only rmsg values MyHandler acts on, and they must arrive in this
			// order.
			String msglist="1";
			// 创建消息
			Message msg = new Message();
			// 创建Bundle对象
			Bundle b = new Bundle();
			// 向Bundle对象中添加数据
			b.putString("rmsg",msglist);
			// 将bundle添加到消息对象中
			msg.setData(b);
			// 向主线程发送消息
			myHandler.sendMessage(msg);
			try {
				// The pause keeps the loading indicator on screen for at least half a second
				// before the fetch starts. An interrupt only cuts the wait short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The second message is built and sent after the fetch returns, so the handler always
			// sees "1" before "2".
			msglist="2";
			// 创建消息
			Message msg1 = new Message();
			// 创建Bundle对象
			Bundle b1 = new Bundle();
			// 向Bundle对象中添加数据
			b1.putString("rmsg",msglist);
			// 将bundle添加到消息对象中
			msg1.setData(b1);
			// 在子线程中读取下一页
			msg1.obj = getMoreDates();
			// 向主线程发送消息
			myHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Called from the startup worker thread. It only looks up the tab view and creates the two
	 * drop-down panels; they are attached to the tabs later by initValue on the UI thread.
	 */
	private void initView() throws JSONException {
		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewMiddle = new ViewMiddle(this);
		viewRegions = new ViewRegions(this);
	}
	
	/**
	 * Runs once after a successful first load. The panel order here, category then region, is the
	 * index order that getPosition and onRefresh rely on.
	 */
	private void initValue() {
		//添加页卡视图
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRegions);
		//添加页卡标题
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全部分类");
		mTextArray.add("全部");
		// The two titles pair with the two panels in order; then the second tab's title is
		// replaced to match the default 1000 m radius of the first load.
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("1千米", 1);
	}
	
	/**
	 * Gives both panels the same handler. It re-reads both filter ids, picks a query mode from
	 * them, runs that loader and its set* method, and updates the chosen tab's title.
	 */
	private void initListener() {
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				// Both ids are read on every choice, so a change in either panel re-runs the query
				// with the other panel's latest value too.
				childID = ViewMiddle.getchildID;
				childID_regions = ViewRegions.getchildID_regions;
				// A radius id always means a near search, whatever the category. For example,
				// region "3000" with category "5" runs near_Dates with a 3000 radius and category
				// 5.
				if(childID_regions.endsWith("1000") || childID_regions.endsWith("3000") || childID_regions.endsWith("5000") || childID_regions.endsWith("10000")){
					Toast.makeText(LBSActivity.this, "范围："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					near_Dates();	
					setNear_Dates();
				}else if((("0".endsWith(childID_regions)) && ("0".endsWith(childID)))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					date__default_all();
					setDate__default_all();
				}else if((!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions) && !"10000".endsWith(childID_regions)) && (!"0".endsWith(childID_regions)) && (!"0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates();	
					setDates();
				}else if((!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions) && !"10000".endsWith(childID_regions)) && (!"0".endsWith(childID_regions)) && ("0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates_region();
					setDates_region();
				}else if(("0".endsWith(childID_regions)) && (!"0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates_industry();
					setDates_industry();
				}
				// Runs even when no branch matched, so the panel closes and the title updates
				// whether or not a new query ran.
				onRefresh(viewMiddle, showText);
			}
		});
		// Same selection rules as the category panel, repeated for the region panel.
		viewRegions.setOnSelectListener(new ViewRegions.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				childID = ViewMiddle.getchildID;
				childID_regions = ViewRegions.getchildID_regions;
				if(childID_regions.endsWith("1000") || childID_regions.endsWith("3000") || childID_regions.endsWith("5000") || childID_regions.endsWith("10000")){
					Toast.makeText(LBSActivity.this, "范围："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					near_Dates();	
					setNear_Dates();
				}else if((("0".endsWith(childID_regions)) && ("0".endsWith(childID)))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					date__default_all();
					setDate__default_all();
				}else if((!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions) && !"10000".endsWith(childID_regions)) && (!"0".endsWith(childID_regions)) && (!"0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates();	
					setDates();
				}else if((!"1000".endsWith(childID_regions) && !"3000".endsWith(childID_regions) && !"5000".endsWith(childID_regions) && !"10000".endsWith(childID_regions)) && (!"0".endsWith(childID_regions)) && ("0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates_region();
					setDates_region();
				}else if(("0".endsWith(childID_regions)) && (!"0".endsWith(childID))){
					Toast.makeText(LBSActivity.this, "区域："+childID_regions+" 类型："+childID, Toast.LENGTH_SHORT).show();
					dates_industry();
					setDates_industry();
				}
				onRefresh(viewRegions, showText);
			}
		});
	}
	
	/**
	 * Closes the open drop-down and writes the chosen text into that panel's tab title, but only
	 * when the text differs from the current title.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPosition(view);
		// A panel not in mViewArray gives -1, and the title is then left alone.
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			isClickMore=true;
			expandTabView.setTitle(showText, position);
		}
	}
	
	/**
	 * Matches panels by reference in mViewArray, so the index equals the tab index set up by
	 * initValue.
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
	 * Row widgets cached on each list row through setTag, so that recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView buName;
		public TextView buContent;
	}
	
	public LinearLayout layloading;
	public Button button;
	/**
	 * Written by each loader to name its query; nothing shown here reads it.
	 */
	public String ref_mark="ref_all";
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (locationClient != null && locationClient.isStarted()) {
			// Stops location updates only if a client was created and started, and clears the
			// field so the stop is not repeated.
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Consumes the back key. It closes an open drop-down if there is one; otherwise it asks the
	 * user to confirm leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_BACK){
			// A true return from the first onPressBack call triggers a second call instead of the
			// exit dialog.
			if( expandTabView != null && expandTabView.onPressBack() ){
				expandTabView.onPressBack();
			}else{
				exitDialog();
			}
			// Returning true stops the framework's default back handling, so the activity never
			// finishes from this key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirmation dialog shown on back when no drop-down is open. It uses getParent() as its
	 * context, so it appears in the hosting activity's window.
	 */
	public void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage("确定退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming kills the whole app process rather than finishing this activity.
				// onDestroy therefore does not run, and the location client is not stopped there.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
}
