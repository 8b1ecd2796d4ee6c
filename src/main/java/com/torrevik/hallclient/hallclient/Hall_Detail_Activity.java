/*
 * Detail screen that reads a "theBuCode" extra, fetches that record on a worker thread and fills
 * the text views on the main thread. Subclasses swap the layout and the URL through getLayoutId
 * and getDetailUrl, so their layouts need the same view ids. Tapping the address opens
 * SingleMapActivity with the name, address and coordinates as strings.
 */
package com.torrevik.hallclient.hallclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torrevik.baidumap.single.SingleMapActivity;
import com.torrevik.hall_client.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 营业厅详情：按theBuCode读取，点击地址在地图上显示
 */
public class Hall_Detail_Activity extends Activity {
	private TextView titleText, addressText, phoneText, timeText, descriptionText;
	/**
	 * Created with the activity on the main thread, so posted runnables update the views there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		titleText = (TextView) findViewById(R.id.lbs_details_title_text);
		addressText = (TextView) findViewById(R.id.textView1);
		phoneText = (TextView) findViewById(R.id.textView2);
		timeText = (TextView) findViewById(R.id.textView3);
		descriptionText = (TextView) findViewById(R.id.Remark_tv);
		findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The intent must carry extras holding "theBuCode", because getExtras is dereferenced
		// directly.
		final String url = getDetailUrl(getIntent().getExtras().getString("theBuCode"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject bu = Common.GetCategoryObject(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							showDetails(bu);
						}
					});
				} catch (Exception e) {
					// Any failure, including Common's RuntimeException, only shows the network
					// toast and leaves the fields empty.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(Hall_Detail_Activity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * LBS_Details_Activity overrides this for the merchant layout.
	 */
	protected int getLayoutId() {
		return R.layout.hall_details_layout;
	}

	protected String getDetailUrl(String theBuCode) {
		return "http://203.0.113.10:8004/api/bh/" + theBuCode;
	}

	private void showDetails(final JSONObject bu) {
		// optString returns an empty string for a missing key, so an absent field shows only its
		// label.
		titleText.setText(bu.optString("BuName"));
		addressText.setText("地址：" + bu.optString("Address"));
		phoneText.setText("电话：" + bu.optString("TeleNumber"));
		timeText.setText("营业时间：" + bu.optString("BusinessTime"));
		descriptionText.setText(bu.optString("Description"));
		addressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Hall_Detail_Activity.this, SingleMapActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("_buName", bu.optString("BuName"));
				bundle.putString("_buAddress", bu.optString("Address"));
				// The coordinates are passed as the strings optString returns, e.g. "36.062906",
				// without parsing.
				bundle.putString("_Lat", bu.optString("Location_Lat"));
				bundle.putString("_Lon", bu.optString("Location_Lon"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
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
