/*
 * Runs a keyword search and shows the results as a paged list. Tapping search URL-encodes the
 * keyword, resets offset to 0 and calls getDatas. getDatas fetches the first page on a worker
 * thread, converts each JSON row into a map and swaps the rows into the static mData on the UI
 * thread, then setDatas builds a fresh adapter over mData. The "More" footer button starts
 * MyThread, which sends MyHandler a "1" message to show the loading row and then a "2" message
 * carrying the next page. MyHandler appends that page to mData and moves offset forward. Tapping a
 * row opens Hall_Detail_Activity with that row's code.
 */
package com.torrevik.hallclient.hallclient;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torrevik.ListMessageImage.tools.AsyncImageLoader;
import com.torrevik.hall_client.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends ListActivity {
	/**
	 * The trimmed keyword as typed; it is only used to produce newKeyWord.
	 */
	private String getKeyWord = "";// 接收关键字
	/**
	 * The URL-encoded keyword that both page requests append to their query strings, e.g. "a b"
	 * becomes "a+b".
	 */
	private String newKeyWord = "";// 接收关键字转码后的字符串
	public BaseAdapter adapter;// 适配器
	private Handler handlers = new Handler();// 处理ui界面的handler
	/**
	 * Static, so every instance shares it and it outlives the activity. The adapter and the item
	 * click read it by position, and it is only changed on the UI thread, inside posted runnables
	 * and MyHandler.
	 */
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * The start row of the next request: 0 for a fresh search, then 20, 40 and so on as full pages
	 * arrive.
	 */
	public int offset = 20;
	/**
	 * Status handed from the worker thread to the UI runnable: 0 while running, 2 on success, -1
	 * after any exception.
	 */
	public int result;
	private EditText et_str;//用户输入的关键字
	public Button button;
	public LinearLayout listFooter;
	private ListView _list = null;
	private ProgressDialog dialog;
	private Button btnBack;
	/**
	 * Created in onCreate on the UI thread, so its messages are handled there even though MyThread
	 * sends them.
	 */
	private MyHandler mHandler;
	public LinearLayout layloading;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause hooks of the analytics and push libraries, matched by the resume calls in
		// onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	private ImageButton btn_Search;//搜索按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);
		super.onCreate(savedInstanceState);
		btn_Search = (ImageButton) findViewById(R.id.search_button);
		et_str = (EditText) findViewById(R.id.serach_edit);
		btn_Search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only input only shows a toast; no request is made.
				if("".equals(et_str.getText().toString().trim())){
					Toast.makeText( SearchActivity.this, "请输入关键字!",Toast.LENGTH_SHORT).show();
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before the progress dialog appears.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					getKeyWord = et_str.getText().toString().trim();
					try {
						newKeyWord = URLEncoder.encode(getKeyWord, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A new search starts from the first row, whatever paging had reached.
					offset = 0;
					getDatas();
				}
			}
		});
		
		mHandler = new MyHandler();
		_list = getListView();
		listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.search_list_foot, null);
		// Passing false as isSelectable keeps the footer from firing item clicks, so click
		// positions always index into mData.
		_list.addFooterView(listFooter, null, false);
		// "更多"按钮
		button = (Button) findViewById(R.id.more);
		layloading = (LinearLayout) findViewById(R.id.loading);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Paging runs on a new thread; MyThread reports back only through mHandler.
				MyThread m = new MyThread();
				new Thread(m).start();
			}
		});
		
		btnBack = (Button) findViewById(R.id.ButtonBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 要在子线程里要执行的东西
	 */
	public void getDatas() {
		// Shown on the UI thread before the worker starts. It is cancelable, so the final runnable
		// dismisses it only if it is still showing.
		dialog = ProgressDialog.show(SearchActivity.this, null, "正在搜索,请稍候...");
		dialog.setCancelable(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				result = 0;
				try {
					Log.i("关键字", newKeyWord);
					JSONObject bu[];
					bu = Common
							.GetNearBuInfo("http://203.0.113.5:8004/api/bh/get?offset="
									+ offset + "&keyword=" + newKeyWord);
					// After the first page, the next "More" request starts at row 20.
					offset = 20;
					// Rows go into a local list so mData is untouched until the UI thread replaces
					// its contents.
					final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < bu.length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// A missing field throws, and the catch is per row. For example, if
						// "BuName" is absent, the map keeps only iconPhotoURL and is still added.
						try {
							map.put("iconPhotoURL", bu[i].get("IconPhotoURL"));
							map.put("buName",bu[i].getString("BuName"));
							map.put("adress",bu[i].get("Address"));
							map.put("iNdustryName",bu[i].get("INdustryName"));
							map.put("description",bu[i].getString("Description"));
							map.put("buCode",bu[i].get("BuCode"));
							} catch (Exception e) {
								e.printStackTrace();
							}
	
						found.add(map);
	
					}
					// With 20 rows or more, the footer and "More" are shown, since a full page may
					// have more after it. With 19 or fewer, the footer is hidden.
					final int count = bu.length;
					// 列表显示的数据和界面只能在主线程中修改
					handlers.post(new Runnable() {
						@Override
						public void run() {
							mData.clear();
							mData.addAll(found);
							if(count>=20){
								listFooter.setVisibility(View.VISIBLE);
								button.setVisibility(View.VISIBLE);
							}else if(count<20){
								listFooter.setVisibility(View.GONE);
							}
						}
					});
					// Set before the second runnable is posted. Both runnables run in order on the
					// main looper, so the swap into mData happens before setDatas.
					result = 2;

				} catch (Exception e) {
					// Any failure lands here, including a null result, which fails on bu.length.
					result = -1;
				}
				handlers.post(new Runnable() {
					@Override
					public void run() {
						// Success rebuilds the adapter through setDatas. A failure only refreshes
						// the existing adapter, if there is one.
						if (result == 2) {
							setDatas();

						} else if (adapter != null) {
							adapter.notifyDataSetChanged();

						}
						if (result == -1) {
							Toast.makeText(SearchActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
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
	 * 设置数据
	 */
	public void setDatas() {
		// A new adapter is built after each successful search. It reads mData directly, so later
		// appends need only notifyDataSetChanged.
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// ViewHolder pattern: a row layout is inflated once, and its child views are
				// cached in the tag for recycled rows.
				if (convertView == null) {

					// 获得容器。
					holder = new ViewHolder();

					convertView = getLayoutInflater().inflate(
							R.layout.search_item, null);
					holder.img = (ImageView) convertView
							.findViewById(R.id.search_list_image);
					holder.buName = (TextView) convertView
							.findViewById(R.id.search_hall_buname);
					holder.buAdress = (TextView) convertView
							.findViewById(R.id.search_hall_Adress);
					holder.buIndustry = (TextView) convertView
							.findViewById(R.id.search_hall_industry);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String getBuImage = mData.get(position).get("iconPhotoURL")
						.toString();
				holder.buName.setText((String) mData.get(position)
						.get("buName"));
				holder.buAdress.setText((String) mData.get(position).get(
						"adress"));
				holder.buIndustry.setText((String) mData.get(position).get(
						"iNdustryName"));
				// A non-null return is shown at once, and a null one shows the launcher icon until
				// the callback sets the downloaded drawable.
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						getBuImage, holder.img,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
							}
						});
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.ic_launcher);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position, not the map; row data is always looked up in mData.
				return position;
			}

			@Override
			public int getCount() {
				return mData.size();
			}
		};

		// 使用适配器，并设置数据
		setListAdapter(adapter);
		
		// /使用动画
		/* 创建该对象，将组合添加到该动画对象中 */
		AnimationSet set = new AnimationSet(true);
		/* 透明度变化动画 */
		Animation animation = new AlphaAnimation(0, 1);
		/* 设置动画延时的时间 */
		animation.setDuration(200);
		/* 添加至组合中 */
		set.addAnimation(animation);

		/* 位移动画 */
		animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		/* 设置动画延时的时间 */
		animation.setDuration(200);
		/* 添加至组合中 */
		set.addAnimation(animation);

		/* 次动画有变化称为显示百分比 */
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		// Each row fades in from 0 to 1 while sliding down from one row height above, both over
		// 200 ms. A delay of 0.5 staggers rows by 100 ms, so the third row starts at 200 ms.
		_list.setLayoutAnimation(controller);

		/** 监听ListView的点击事件 */
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转到
				Intent intent = new Intent(SearchActivity.this,
						Hall_Detail_Activity.class);
				Bundle bundle = new Bundle();
				// The footer is the only extra view and comes after the rows, so position is a
				// direct index into mData.
				String getBuCode = mData.get(position).get("buCode").toString();
				bundle.putString("theBuCode", getBuCode);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Handles the two MyThread messages: "1" swaps the "More" button for the loading row, and "2"
	 * carries the page array in obj.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rmsg = msg.getData().getString("rmsg");

			if ("1".equals(rmsg)) {
	
				button.setVisibility(View.GONE);
				layloading.setVisibility(View.VISIBLE);
			} else if ("2".equals(rmsg)) {
				JSONObject bu[];
				bu = (JSONObject[]) msg.obj;
				// obj stays null when MyThread's fetch threw, so the button comes back for a
				// retry.
				if (bu == null) {
					// 读取失败：恢复“更多”按钮
					button.setVisibility(View.VISIBLE);
					layloading.setVisibility(View.GONE);
					Toast.makeText(SearchActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
					return;
				}

				// Rows are parsed the same way as the first page, but appended to mData instead of
				// replacing it.
				for (int i = 0; i < bu.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					try {
		
						map.put("iconPhotoURL", bu[i].get("IconPhotoURL"));
						map.put("buName", bu[i].getString("BuName"));
						map.put("description", bu[i].getString("Description"));
						map.put("adress", bu[i].getString("Address"));
						map.put("iNdustryName", bu[i].get("INdustryName"));
						map.put("buCode", bu[i].get("BuCode"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					mData.add(map);

				}
				listFooter.setVisibility(View.VISIBLE);
				// Exactly 20 rows counts as full, so offset grows; for example, offset 20 becomes
				// 40. A shorter page hides the footer, which ends paging.
				if (bu.length >= 20) {

					offset = offset + 20;
					listFooter.setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					layloading.setVisibility(View.GONE);
				} else if (bu.length <= 20) {
					listFooter.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					layloading.setVisibility(View.GONE);
				}
				// mData was changed in place, so the existing adapter only needs refreshing.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends the loading message, waits 500 ms, then fetches the page at the current offset and
	 * sends it as message "2".
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {

			String msglist = "1";
			Message msg = new Message();
			Bundle b = new Bundle();// 存放数据
			b.putString("rmsg", msglist);
			msg.setData(b);
			mHandler.sendMessage(msg); // 向Handler发送消息,更新UI
			try {
				// Lets the loading row show before the fetch starts.
				Thread.sleep(500);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			msglist = "2";
			Message msg1 = new Message();
			Bundle b1 = new Bundle();// 存放数据
			b1.putString("rmsg", msglist);
			msg1.setData(b1);
			try {
				// 在子线程中读取下一页
				msg1.obj = Common
						.GetNearBuInfo("http://203.0.113.5:8004/api/bh/get?offset="
								+ offset + "&keyword=" + newKeyWord);
			} catch (Exception e) {
				// On failure msg1.obj stays null, which MyHandler treats as a network error.
				e.printStackTrace();
			}
			mHandler.sendMessage(msg1); // 向Handler发送消息,更新UI

		}

	}


	/**
	 * Holds a row's child views so getView can skip findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public TextView buName;
		public TextView buAdress;
		public TextView buIndustry;
		public ImageView img;
	}
}
