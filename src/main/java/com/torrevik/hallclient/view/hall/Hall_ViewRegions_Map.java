/*
 * Builds a two-level region picker. Construction assembles a menu of JSON objects from an embedded
 * JSON string and from a dictionary fetched through Common.GetCategoryObject. It then splits each
 * menu entry into per-position lists of child names, IDs, latitudes and longitudes. Tapping a left
 * item copies that position's lists into the working lists behind the right list. Tapping a right
 * item stores its ID and coordinates in static fields and passes its name to OnSelectListener.
 * updateShowText must run after construction, because it reads the lists that init fills.
 */
package com.torrevik.hallclient.view.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrevik.hall_client.R;
import com.torrevik.hallclient.adapter.SH_TextAdapter_Hall;
import com.torrevik.hallclient.hallclient.Common;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hall_ViewRegions_Map extends LinearLayout implements Hall_ViewBaseAction {
	/**
	 * Static and rebuilt by every init, so all instances share the last build; each entry holds
	 * its children in a "subObject" array.
	 */
	public static ArrayList<JSONObject> Menu = new ArrayList<JSONObject>();
	/**
	 * ID of the last chosen child; set to "0" when a right item is tapped before any left item has
	 * been chosen.
	 */
	public static String getchildID_regions = "0";
	//获取该地区经纬度
	public static Double mLat=0.0;
	public static Double mLon=0.0;
	public String[] subIds;
	public String[] subIdsAll;
	public ArrayList<String> newchildIds;
	//选择方法回调
	public interface OnSelectListener {
		void getValue(String showText);
	}
	private OnSelectListener mOnSelectListener;
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	//--------------------------------------------------------------
	private ListView leftListView;
	private ListView rightListView;
	private SH_TextAdapter_Hall leftListViewAdapter,rightListViewAdapter;
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * childID, linked_lat and linked_lon are the working copies for the right list and share
	 * indexes with childrenItem.
	 */
	private LinkedList<String> childID = new LinkedList<String>();//子地区ID
	/**
	 * The right adapter holds this same list, so clearing and refilling it and then notifying
	 * refreshes the right list.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();//临时存商圈名
	private LinkedList<Double> linked_lat = new LinkedList<Double>();//子地区纬度
	private LinkedList<Double> linked_lon = new LinkedList<Double>();//子地区经度
	/**
	 * These four SparseArrays are keyed by Menu position, which is also the index into groups.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();//存商圈名
	private SparseArray<LinkedList<String>> childrenId = new SparseArray<LinkedList<String>>();//存商圈——ID
	private SparseArray<LinkedList<Double>> sp_Lat = new SparseArray<LinkedList<Double>>();//存商圈纬度
	private SparseArray<LinkedList<Double>> sp_Lon = new SparseArray<LinkedList<Double>>();//存商圈经度

	private int tAreaPosition = 0;
	private int tBlockPosition = 0;
	private String showString = "不限";
	/**
	 * Stays false until a left item is tapped or updateShowText matches an area; while false,
	 * right taps report ID "0".
	 */
	private boolean isClickFaMenu = false;
	
	public Hall_ViewRegions_Map(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Hall_ViewRegions_Map(Context context) {
		super(context);
		init(context);
	}
	//defaultSelect
	public void updateShowText(String showArea,String showBlock ) {
		int i;
		if(showArea==null||showBlock==null){
			return;
		}
		
		for (i = 0; i < groups.size(); i++) {
			if(groups.get(i).equals(showArea)){
				leftListViewAdapter.setSelectedPosition(i);
				isClickFaMenu = true;
				childrenItem.clear();
				childID.clear();
				linked_lat.clear();
				linked_lon.clear();
				// A position with no stored children leaves the right list empty.
				if(i < children.size()){
					childrenItem.addAll(children.get(i));
					childID.addAll(childrenId.get(i));
					linked_lat.addAll(sp_Lat.get(i));
					linked_lon.addAll(sp_Lon.get(i));
				}
				rightListViewAdapter.notifyDataSetChanged();
				tAreaPosition = i;
				break;
			}
		}
		for (i = 0; i < childrenItem.size(); i++) {
			if (childrenItem.get(i).replace("不限", "").equals(showBlock.trim())) {
				rightListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
		// Scrolls both lists to the stored positions.
		setDefaultSelect();
		return;
	}
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.view_type_hall, this, true);

		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
		
		//--------------------------------------------
		try {
			// Reset here so entries from the embedded string come before the fetched ones.
			Menu = new ArrayList<JSONObject>();
			String allStr = "{\"1000\":{\"ID\":\"1000\",\"SubIDs\":[\"1000\",\"0\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"全部\",\"IconName\":null},\"0\":{\"ID\":\"0\",\"SubIDs\":[\"0\"],\"BuCount\":10,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"查看全部\",\"IconName\":null}}";
			JSONObject joAll = new JSONObject(allStr);
			JSONArray jrAll = joAll.names();
			for(int a=0;a<jrAll.length();a++){
				String allStr1 = joAll.getString(jrAll.getString(a));
				JSONObject joAll1 = new JSONObject(allStr1);
				JSONArray jrAll1 = joAll1.names();
				// Takes the value at the object's second key, strips brackets and splits on
				// commas; only entries where this gives more than one piece are added.
				String allStr2 = joAll1.getString(jrAll1
						.getString(1));
				String[] subStrAll = allStr2.replace("[", "").replace("]", "")
						.split(",");
				if(subStrAll.length>1){
					JSONArray subArrAll = new JSONArray();
					String subIdAllstr = joAll1.getString("SubIDs");
					subIdsAll = subIdAllstr.replace("[", "").replace("]", ""). split(",");
					// Starts at 1, so the first SubID is not added as a child; each remaining ID,
					// with its quotes removed, is looked up as a top-level key of the same string.
					for (int b = 1; b < subStrAll.length; b++) {
						String subidAll = subIdsAll[b];
						String newStrAll = subidAll.replaceAll("\"", "");
						String allStr3 = joAll.getString(newStrAll);
						JSONObject joAll2 = new JSONObject(allStr3);
						subArrAll.put(joAll2);
					}
					joAll1.put("subObject", subArrAll);
					Menu.add(joAll1);
				}
			}
			// The response's "dict" field is itself a JSON string, parsed into an object keyed by
			// region ID.
			JSONObject bu1 = Common.GetCategoryObject("http://203.0.113.10:8004/api/region/def");
			String joStr = bu1.getString("dict");
			JSONObject jo = new JSONObject(joStr);
			JSONArray jr = jo.names();
			for (int i = 0; i < jr.length(); i++) {
				String joStr1 = jo.getString(jr.getString(i));
				JSONObject jo1 = new JSONObject(joStr1);
				
				String get_upId=jo1.getString("upId");
				// Treated as top level when upId is a suffix of the text "null", such as "null"
				// itself.
				if (get_upId == null || "null".endsWith(get_upId)) {
					JSONArray subArr = new JSONArray();
					String subIdstr = jo1.get("SubIDs").toString();
					subIds = subIdstr.replace("[", "").replace("]", "").split(",");
					// Starts at 0, so every SubID becomes a child; each must be a key in dict, or
					// the exception ends the whole build with Menu holding only what was added so
					// far.
					for (int o = 0; o < subIds.length; o++) {
						String subid = subIds[o];
						String newStr = subid.replaceAll("\"", "");
						String joStr3 = jo.getString(newStr);
						JSONObject jo2 = new JSONObject(joStr3);
						subArr.put(jo2);
					}
					jo1.put("subObject", subArr);
					Menu.add(jo1);
				}
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		//------------------------------------------------------------
		
		for (int i = 0; i < Menu.size(); i++) {   
			JSONObject fatherItem = Menu.get(i);
			// If this throws, the put calls below are skipped for this position.
			try {
				String fatherItemName = fatherItem.getString("Industry");  
                groups.add(fatherItemName); 
				LinkedList<String> tItem=new LinkedList<String>();// 存商圈名
				
				LinkedList<String> idItem=new LinkedList<String>();// 存ID
				LinkedList<Double> getLat=new LinkedList<Double>();// 存商圈纬度
				LinkedList<Double> getLon=new LinkedList<Double>();// 存商圈经度
				JSONArray childs = fatherItem.getJSONArray("subObject");
				for (int j = 0; j < childs.length(); j++) {
					// A child that throws is skipped, and the loop continues with the next child.
					try  
					{  
						JSONObject obj2 = childs.getJSONObject(j);
						
						tItem.add(obj2.getString("Industry"));
						idItem.add(obj2.getString("ID"));
						// 防止null值导入
						if (Double.isNaN(obj2.optDouble("Location_Lat"))) {
							getLat.add(0.0);
							getLon.add(0.0);
						} else {
							getLat.add(obj2.getDouble("Location_Lat"));
							getLon.add(obj2.getDouble("Location_Lon"));
						}
						
					}  
					catch (JSONException e)  
					{  
						e.printStackTrace();  
					}  
				}
				sp_Lat.put(i, getLat);
				sp_Lon.put(i, getLon);
				childrenId.put(i, idItem);
				children.put(i, tItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		leftListViewAdapter = new SH_TextAdapter_Hall(context, groups, R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
		leftListViewAdapter.setTextSize(12);
		leftListViewAdapter.setSelectedPositionNoNotify(tAreaPosition);
		leftListView.setAdapter(leftListViewAdapter);
		
		leftListViewAdapter.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				isClickFaMenu = true;				
				// Refreshes the working ID and coordinate lists only when the tapped position has
				// stored children.
				if(position < childrenId.size()) {
					//获取到子地区的ID存到数组
					childID.clear();
					linked_lat.clear();
					linked_lon.clear();
					childID.addAll(childrenId.get(position));
					linked_lat.addAll(sp_Lat.get(position));
					linked_lon.addAll(sp_Lon.get(position));
				}
				
				if(position < children.size()){
					childrenItem.clear();
					
						LinkedList<String> list = children.get(position);  
						for(int i=0;i<list.size();i++) {  
						    String s = list.get(i);
						    System.out.println(s);
						}
				
					childrenItem.addAll(children.get(position));
					// 设置并刷新右侧列表
					rightListViewAdapter.notifyDataSetChanged();
				}
				
			}
		});

		// Fills the right list with the children of position 0 before its adapter is created.
		if(tAreaPosition < children.size()){
			childrenItem.addAll(children.get(tAreaPosition));
		}
		// 设置并加载第一个适配器
		rightListViewAdapter = new SH_TextAdapter_Hall(context, childrenItem, R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
		rightListViewAdapter.setTextSize(11);
		rightListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		rightListView.setAdapter(rightListViewAdapter);
		rightListViewAdapter.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {
			//选择条目赋值
			@Override
			public void onItemClick(View view, int position) {
				//做全部或查看全部的过滤
				//第一级别没有点击，取消子级别
				if(!isClickFaMenu){
					getchildID_regions="0";
					mLat=0.0;
					mLon=0.0;
				
				} else if(isClickFaMenu){
					getchildID_regions=childID.get(position);
					//获取ID后判断该ID有无关联纬度？
					if("0".equals(getchildID_regions)){
						mLat=0.0;
						mLon=0.0;
					}else{
						mLat=linked_lat.get(position);
						mLon=linked_lon.get(position);
					}
					
				}
				// Keeps the full item text; only the initial value below has "不限" removed.
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});
		if(tBlockPosition < childrenItem.size()){
			showString = childrenItem.get(tBlockPosition);
		}
		//页面name去掉非必要参数
		if(showString.contains("不限")){
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}
	public void setDefaultSelect(){
		leftListView.setSelection(tAreaPosition);
		rightListView.setSelection(tBlockPosition);
	}
	//获取值
	public String getShowText() {
		return showString;
	}

	@Override
	public void show() {
	}
	@Override
	public void hide() {	
	}
}
