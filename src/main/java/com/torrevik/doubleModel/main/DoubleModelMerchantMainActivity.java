/*
 * Same two-tab switcher for merchants: the list tab is LBSActivity and the map tab is
 * MerchantMapActivity. The stored "auto_play" preference (default true) chooses which tab is added
 * first and so shown on start. The toggle button switches tabs by tag and keeps isMapModel in step
 * with its label, which always names the other mode. There is no search button or back-key
 * handling here, and analytics and push callbacks follow the activity's pause and resume.
 */
package com.torrevik.doubleModel.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.torrevik.baidumap.main.MerchantMapActivity;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hallclient.LBSActivity;
import com.torrevik.tools.toogle.SettingUtils;
import com.umeng.analytics.MobclickAgent;

public class DoubleModelMerchantMainActivity extends TabActivity 
{
	private TabHost tabHost=null;
	private Button turnModel_btn=null;
	
	//标记是否以地图为首页，初始设置为地图首页
	public boolean isAutoPlay;
	//标记当前是否为地图模式
	public boolean isMapModel;
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		//umeng 统计分析
		MobclickAgent.onPause(this);
		//JPush推送数据
    	JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		//umeng 统计分析
		MobclickAgent.onResume(this);
		//JPush推送数据
    	JPushInterface.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merchant_double_model_layout);
		//获取Preferences中判断是否切换到列表首面或地图首面的值
		isAutoPlay=SettingUtils.get(this, "auto_play", true);
		//初始化组件
		init();
		// isAutoPlay must already be set when init() runs, because init labels the button from it.
		if(isAutoPlay)
		{
			initTab_MapFirst();
		}
		else
		{
			initTab_ListFirst();
		}
	}
	/**
	 * 初始化
	 */
	public void init()
	{
		// tabHost is still null here; the click listener reads it only on click, after onCreate
		// has built the tabs.
		turnModel_btn=(Button)findViewById(R.id.turnModel_btn);
		if(isAutoPlay)
		{
			turnModel_btn.setText("列表");
			isMapModel=true;
		}
		else
		{
			turnModel_btn.setText("地图");
			isMapModel=false;
		}
		
		turnModel_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// On the map, switch to the list and relabel the button "地图"; otherwise do the
				// reverse; the else-if test is simply the opposite case.
				if(isMapModel)
				{
					turnModel_btn.setText("地图");
					tabHost.setCurrentTabByTag("list");
					//更改当前模式
					isMapModel=false;
				}
				else if(!isMapModel)
				{
					turnModel_btn.setText("列表");
					tabHost.setCurrentTabByTag("map");
					//更改当前模式
					isMapModel=true;
				}
					
			}
		});
		
		turnModel_btn.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only down and up events change the background; returning false keeps the click
				// listener working.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.button_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.button_unpress);
				}
				
				return false;
			}
		});
	}
	
	
	//初始化List
	public void initTab_ListFirst()
	{
		// These tag strings must match the setCurrentTabByTag calls in init, or the toggle finds
		// no tab.
		tabHost=getTabHost();
		
		TabHost.TabSpec tabSpec_List=tabHost.newTabSpec("list")
		.setIndicator("list")
		.setContent(new Intent(this,LBSActivity.class));
		
		TabHost.TabSpec tabSpec_Map=tabHost.newTabSpec("map")
		.setIndicator("map")
		.setContent(new Intent(this,MerchantMapActivity.class));
		
		tabHost.addTab(tabSpec_List);
		tabHost.addTab(tabSpec_Map);
	}
	
	//初始化地图
	public void initTab_MapFirst()
	{
		tabHost=getTabHost();
		
		TabHost.TabSpec tabSpec_Map=tabHost.newTabSpec("map")
		.setIndicator("map")
		.setContent(new Intent(this,MerchantMapActivity.class));
		
		TabHost.TabSpec tabSpec_List=tabHost.newTabSpec("list")
		.setIndicator("list")
		.setContent(new Intent(this,LBSActivity.class));
		
		// Adding the map first makes it the tab shown on start, which matches isMapModel being set
		// to true in init.
		tabHost.addTab(tabSpec_Map);
		tabHost.addTab(tabSpec_List);
	}
	
}
