/*
 * Shows one merchant on a Baidu map. onCreate reads the name, address and latitude/longitude
 * strings passed in the starting Intent and converts the coordinates into Baidu's map coordinates.
 * It then builds the map view, a one-marker overlay and an info bubble centred on that point. The
 * converted mLat/mLon fields are state shared by initBdMapViews, initOverlay and the marker, so
 * the conversion must finish before the views are built. The map manager and map view are resumed,
 * paused and destroyed along with the activity, and the pop field lets lifecycle and tap callbacks
 * hide the bubble.
 */
package com.torrevik.baidumap.single;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torrevik.baidumap.tools.BMapUtil;
import com.torrevik.hall_client.R;
import com.umeng.analytics.MobclickAgent;

public class SingleMapActivity extends Activity
{
    /**
     * API key passed to BMapManager.init in onCreate; a rejected key is reported through
     * MyGeneralListener.onGetPermissionState.
     */
    public static  final String Key="YOUR_BAIDU_MAP_API_KEY";
    private BMapManager mBMapManager = null;
    private MapController mMapController = null;
    private MapView mMapView = null;
    private Drawable drawable=null;
    private MyOverlay mOverlay=null;
    /**
     * Rebuilt on every showPopupOverlay call, so it holds only the most recent bubble; the tap
     * handler and onPause check it for null.
     */
    private PopupOverlay pop = null;	//泡泡
    public String getBuName="";
    public String getBuAddress="";
    /**
     * Raw Intent extras; sMLat and sMLon must hold decimal numbers, or the parsing in onCreate
     * throws.
     */
    public String sMLat="";
    public String sMLon="";
    /**
     * Converted coordinates in degrees, written in onCreate before initBdMapViews reads them; they
     * stay 0.0 until then.
     */
    double mLat=0.0;
    double mLon=0.0;

    private Button btnBack=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        //初始化BaiduMapApi
		mBMapManager = new BMapManager(getApplicationContext());
	    // Initialized before setContentView, so the manager already exists when the layout's
	    // MapView is inflated.
	    mBMapManager.init(Key, new MyGeneralListener() );
	    
        setContentView(R.layout.single_map);
        
        //获取商户的基本信息
        Bundle bundle=this.getIntent().getExtras();
        // getExtras returns null when the Intent has no extras, and getString returns null for a
        // missing key, so the starting Intent must supply all four keys.
        getBuName=bundle.getString("_buName");
        getBuAddress=bundle.getString("_buAddress");
        sMLat=bundle.getString("_Lat");
        sMLon=bundle.getString("_Lon");
        
        //转换成百度坐标系
        double x_pi = Math.PI * 3000.0 / 180.0;
    	// Double.valueOf throws NullPointerException for a missing value and NumberFormatException
    	// for text that is not a number.
    	double gg_Lat = Double.valueOf(sMLat);
    	
    	double gg_Lon = Double.valueOf(sMLon);
    	
    	System.out.println(gg_Lat+"><><><><"+gg_Lon);
		
		double x = gg_Lon, y = gg_Lat;  
	    // Worked case: input lat 0, lon 0 gives z = 0 + 0.00002*sin(0) = 0 and theta = atan2(0,0)
	    // + 0.000003*cos(0) = 0.000003.
	    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);  
	    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);  
	    // Continuing that case, the result is mLat = 0*sin(theta) + 0.006 = 0.006 and mLon = 0 +
	    // 0.0065 = 0.0065, so the fixed shifts dominate near the origin.
	    mLat = z *Math.sin(theta) + 0.006;  
	    mLon= z * Math.cos(theta) + 0.0065;  
	    System.out.println(mLon+"><><><><"+mLat);
        
        //初始化视图
        initBdMapViews();
        btnBack=(Button)findViewById(R.id.ButtonBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				SingleMapActivity.this.finish();
			}
		});
    }

    public void initBdMapViews()
    {
    	// setContentView must already have run, otherwise findViewById returns null here and the
    	// next call throws.
    	mMapView = (MapView)findViewById(R.id.Single_mapView);
		//设置启用内置的缩放控件
		mMapView.setBuiltInZoomControls(true);
		
		//设置地图缩放级别
		mMapController= mMapView.getController();
		mMapController.setZoom(16.0f);
		mMapController.enableClick(true);
		
		//初始化覆盖物，并添加到地图中
		initOverlay();
		//控制地图初始中心
		mMapController.setCenter(transformToGeoP(mLat, mLon));
    }

    public void initOverlay()
    {
    	
    	// The marker drawable serves as the overlay's default and is also set on the single item
    	// below.
    	mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.open_mark_pic), mMapView);
    	
		//准备要添加到地图上的数据
    	OverlayItem item = new OverlayItem(transformToGeoP(mLat, mLon), "覆盖物", "");
		item.setMarker(getResources().getDrawable(R.drawable.open_mark_pic));
		//在图层上添加数据
		mOverlay.addItem(item);
		// The overlay is drawn only after it is in the map's overlay list and refresh has been
		// called.
		mMapView.getOverlays().add(mOverlay);
       //刷新
		mMapView.refresh();
		
		//显示popupoverlay
		showPopupOverlay(transformToGeoP(mLat, mLon));
    }
    
    public void showPopupOverlay(GeoPoint geoPoint)
    {
    	 //泡泡
        pop = new PopupOverlay(mMapView,null);

    	//从layout中加载气泡显示的图案,R.layout.single_map_poplayout为需要被当做气泡显示的文件           
        View pop_holeText=getLayoutInflater().inflate(R.layout.single_map_poplayout,null);       
        // The bubble content is the pop_layout child of the inflated view, not its root.
        View popLayout = pop_holeText.findViewById(R.id.pop_layout);	

        TextView buName_txt = (TextView)popLayout.findViewById(R.id.single_buName_tvt);
        buName_txt.setText("sss");
        // !"".endsWith(s) is true only when s is non-empty, so the name is shown when it is
        // non-null and non-empty; otherwise red fallback text is shown.
        if(getBuName!=null && !"".endsWith(getBuName))
		{
        	buName_txt.setText(getBuName);
		}
		else
		{
			buName_txt.setTextColor(Color.RED);
			buName_txt.setText("暂无商户名称");
		}
       
        TextView buAddress_txt = (TextView)popLayout.findViewById(R.id.single_buAdress_tvt);
        buAddress_txt.setText("qqq");
		// Same non-null, non-empty test as for the name; the address is prefixed with a label.
		if(getBuAddress!=null && !"".endsWith(getBuAddress))
		{
			buAddress_txt.setText("地址："+getBuAddress);
		}
		else
		{
			buAddress_txt.setTextColor(Color.RED);
			buAddress_txt.setText("暂无");
		}
        
        // The bubble is drawn from a bitmap snapshot of the filled layout, so changing the
        // TextViews afterwards does not change what is shown.
        Bitmap[] bitMaps = { 
        		BMapUtil.getBitmapFromView(popLayout)
        };
        pop.showPopup(bitMaps, geoPoint, 35);
		
    }
    
    /**
     * Marker layer: tapping its item reopens the bubble, and tapping elsewhere closes it.
     */
    public class MyOverlay extends ItemizedOverlay
    {

		public MyOverlay(Drawable drawable, MapView mapView) {
			super(drawable, mapView);
		}

		@Override
		protected boolean onTap(int i) 
		{
			// i indexes the tapped item; initOverlay adds only one item, so this reopens the
			// bubble at the merchant's point.
			showPopupOverlay(getItem(i).getPoint());
			return true;
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) 
		{
			// Hides any open bubble; returning false reports the tap as not consumed.
			if (pop != null){
				pop.hidePop();
			}
			return false;
		}
    	
    }
    
    /**
     * Converts degrees to integer microdegrees by truncating toward zero, e.g. 30.25 becomes
     * 30250000 and -0.0000015 (-1.5 microdegrees) becomes -1.
     */
    private GeoPoint transformToGeoP(double lat,double lng)
    {
    	return new GeoPoint((int)(lat* 1E6),(int)(lng * 1E6));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On a back key press, finishes the activity and still passes the event to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) 
        {
        	SingleMapActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() 
    {
    	//umeng 统计分析
		MobclickAgent.onResume(this);
		//JPush推送数据
    	JPushInterface.onResume(this);
    	// Mirrors onPause: the map view is resumed and the manager restarted each time the
    	// activity returns to the foreground.
    	mMapView.onResume();
    	if (mBMapManager != null) 
    	{
    		mBMapManager.start();
		}
    	super.onResume();
    }
    
    @Override
    protected void onPause() 
    {
		//umeng 统计分析
		MobclickAgent.onPause(this);
		//JPush推送数据
    	JPushInterface.onPause(this);
    	// pop is set during onCreate, but the check keeps onPause from throwing if bubble setup
    	// did not complete.
    	if (pop != null)
		{
			pop.hidePop();
		}
		mMapView.onPause();
		if (mBMapManager != null) 
		{
			mBMapManager.stop();
		}
		super.onPause();
    }

    @Override
    protected void onDestroy() 
    {
    	//释放地图
    	mMapView.destroy();
    	if (mBMapManager != null) 
    	{
    		mBMapManager.destroy();
    		mBMapManager = null;
    	}
    	super.onDestroy();
    }
    
    class MyGeneralListener implements MKGeneralListener
    {      
        @Override      
        public void onGetNetworkState(int iError) {      
            //网络连接错误
            if (iError == 2) 
            {      
                Toast.makeText(SingleMapActivity.this.getApplicationContext(), "网络出错！", Toast.LENGTH_SHORT).show();      
            }               
        }      
        
        @Override      
        public void onGetPermissionState(int iError) {      
            // Only code 300 raises a toast; every other permission code is ignored.
            if (iError == 300) 
            {      
                //授权Key错误：      
                Toast.makeText(SingleMapActivity.this.getApplicationContext(), 
                        "API KEY错误，请检查！", Toast.LENGTH_SHORT).show();      
            }      
        }             
    }
}
