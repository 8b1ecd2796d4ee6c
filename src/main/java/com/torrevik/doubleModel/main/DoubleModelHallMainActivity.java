/*
 * Hosts two tabs, a list (DoubleModel_HallActivity_List) and a map (HallMapActivity). The stored
 * "is_auto_start" preference (default true) decides which tab is added first and therefore shown
 * first. One button switches between the tabs by tag and tracks the visible tab in isMapModel. A
 * search button opens SearchActivity, and the back key asks for confirmation before closing.
 * isAutostart must be read before init() labels the button, and tabHost is assigned only when the
 * tabs are built, after the button's listener is registered.
 */
package com.torrevik.doubleModel.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.torrevik.baidumap.hall.HallMapActivity;
import com.torrevik.doubleModel.list.DoubleModel_HallActivity_List;
import com.torrevik.hall_client.R;
import com.torrevik.hallclient.hallclient.SearchActivity;
import com.torrevik.tools.toogle.SettingUtils;
import com.umeng.analytics.MobclickAgent;

public class DoubleModelHallMainActivity extends TabActivity 
{
	private TabHost tabHost=null;
	private Button turnModel_btn=null;
	private Button btnSearch=null;
	
	//标记是否以地图为首页，初始设置为地图首页
	public boolean isAutostart;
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
		this.setContentView(R.layout.hall_double_model_layout);
		
		btnSearch=(Button) findViewById(R.id.btn_Search);
		btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent(DoubleModelHallMainActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		
		//获取Preferences中判断是否切换到列表首面或地图首面的值
		isAutostart=SettingUtils.get(this, "is_auto_start", true);
		// init reads isAutostart, so the preference must be loaded first; tabHost is still null at
		// this point, which works only because the toggle listener reads it on click.
		init();
		
		//冷启动按照地图首页进行
		if(isAutostart)
		{
			// A TabHost shows the first tab added, so this branch opens on the map and the else
			// branch opens on the list.
			initTab_MapFirst();
		}
		else
		{
			initTab_ListFirst();
		}
	}
	
	private void init()
	{
		turnModel_btn=(Button)findViewById(R.id.turnModel_btn);
		//冷启动按照地图首页进行
		if(isAutostart)
		{
			turnModel_btn.setText("列表");
			isMapModel=true;//当前为地图，下一步执行切换列表
		}
		else
		{
			turnModel_btn.setText("地图");
			isMapModel=false;//当前为列表，下一步执行切换地图
		}
		
		turnModel_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The label always names the mode the next click switches to: "列表" while the map
				// is shown, "地图" while the list is shown; the else-if test is the plain opposite
				// case.
				if(isMapModel)
				{
					//跳转成列表模式
					//1.更改按键文字
					turnModel_btn.setText("地图");
					//2.切换视图
					tabHost.setCurrentTabByTag("list");
					//3.更改当前模式
					isMapModel=false;
				}
				else if(!isMapModel)
				{
					//跳转成地图模式
					//1.更改按键文字
					turnModel_btn.setText("列表");
					//2.切换视图
					tabHost.setCurrentTabByTag("map");
					//3.更改当前模式
					isMapModel=true;
				}
					
			}
		});
		
		turnModel_btn.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Swaps the pressed and released backgrounds; returning false leaves the event to
				// the button, so the click listener still fires.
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
	
	public void initTab_ListFirst()
	{
		// The tags "list" and "map" must match the ones passed to setCurrentTabByTag by the toggle
		// button.
		tabHost=getTabHost();
		
		TabHost.TabSpec tabSpec_List=tabHost.newTabSpec("list")
		.setIndicator("list")
		.setContent(new Intent(this,DoubleModel_HallActivity_List.class));
		
		TabHost.TabSpec tabSpec_Map=tabHost.newTabSpec("map")
		.setIndicator("map")
		.setContent(new Intent(this,HallMapActivity.class));
		
		tabHost.addTab(tabSpec_List);
		tabHost.addTab(tabSpec_Map);
	}
	
	public void initTab_MapFirst()
	{
		tabHost=getTabHost();
		
		TabHost.TabSpec tabSpec_Map=tabHost.newTabSpec("map")
		.setIndicator("map")
		.setContent(new Intent(this,HallMapActivity.class));
		
		TabHost.TabSpec tabSpec_List=tabHost.newTabSpec("list")
		.setIndicator("list")
		.setContent(new Intent(this,DoubleModel_HallActivity_List.class));
		
		tabHost.addTab(tabSpec_Map);
		tabHost.addTab(tabSpec_List);
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back opens an exit confirmation instead of closing; every key, back included, returns
		// false without going through super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			AlertDialog isExit=new AlertDialog.Builder(this).create();
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要退出吗");
			isExit.setButton("确定", listener);
			isExit.setButton2("取消", listener);
			isExit.show();

		}
		
		return false;
		

	}
	/**
	 * Shared by both dialog buttons; only the positive button finishes the activity, and the
	 * dialog dismisses itself on either button.
	 */
	DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			switch(which)
			{
			case AlertDialog.BUTTON_POSITIVE:
				DoubleModelHallMainActivity.this.finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}
		}
	};
	
}
