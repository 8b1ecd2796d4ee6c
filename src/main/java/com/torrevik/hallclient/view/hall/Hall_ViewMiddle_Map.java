/*
 * Fills a two-column picker with the same data and the same wiring as Hall_ViewMiddle, but keeps
 * its own static Menu and getchildID. init merges a built-in parent with the top-level dictionary
 * entries from Common.GetCategoryObject, then splits every parent into names (groups) and child
 * names and IDs keyed by parent index. Left clicks swap the right column's contents. Right clicks
 * record the child ID and notify the listener. updateShowText reselects by text, and
 * setDefaultSelect scrolls both lists.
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

public class Hall_ViewMiddle_Map  extends LinearLayout implements Hall_ViewBaseAction{
	private ArrayList<String> groups = new ArrayList<String>();
	private LinkedList<String> childID = new LinkedList<String>();
	/**
	 * childrenItem is the right adapter's data, so it is cleared and refilled in place. childID
	 * lines up with it only after a left click or updateShowText.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * leftListView的Adapter
	 */
	private SH_TextAdapter_Hall leftListViewAdapter;
	/**
	 * rightListView的Adapter
	 */
	private SH_TextAdapter_Hall rightListViewAdapter;
	
	/**
	 * 拆分子菜单的子ID为string数组
	 */
	public String[] subIds;
	/**
	 * 拆分内置全部菜单的子ID为string数组
	 */
	public String[] subIdsAll;
	/**
	 * 分级菜单
	 */
	private SparseArray<LinkedList<String> > children = new SparseArray<LinkedList<String>>();
	/**
	 * 分级菜单ID
	 */
	private SparseArray<LinkedList<String> > childrenId = new SparseArray<LinkedList<String>>();
	/**
	 * 存放子菜单的ID关系
	 */
	public ArrayList<String> newchildIds;
	/**
	 * Class-wide, separate from Hall_ViewMiddle.getchildID; it holds "0" until a right click
	 * follows a parent choice.
	 */
	public static String getchildID="0"; 
	//点击Item是否为父菜单
	private boolean isClickFaMenu = false;
	
	/**
	 * 父菜单存放category数据
	 */
	public static ArrayList<JSONObject> Menu = new ArrayList<JSONObject>();
	
	/**
	 * getValue receives the child name exactly as stored, without stripping 不限.
	 */
	public interface OnSelectListener{
		public void getValue(String value);
	}
	private OnSelectListener mOnSelectListener;
   /**
    *显示前两级
    */
   private ListView leftListView, rightListView;
	/**
	 * 初始为0，leftListView选中项的位置
	 */
	private int tAreaPosition = 0;
	/**
	 * 初始为0，rightListView选中项的位置
	 */
	private int tBlockPosition = 0;
	/**显示的文字*/
	private String showString = "不限";
	
	public Hall_ViewMiddle_Map(Context context) {
		super(context);
		init(context);
	}

	public Hall_ViewMiddle_Map(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	/**
	 * 添加监听器
	 * @param onSelectListener
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener){
				mOnSelectListener = onSelectListener;
	}
	@Override
	public void hide() {
	}
	@Override
	public void show() {
	}
	
	/**
	 * Needs both arguments non-null to do anything. A parent name not found leaves the right
	 * column as it was, and showBlock is then searched there. A child not found leaves
	 * tBlockPosition unchanged. showString is never updated by this method.
	 */
	public void updateShowText(String showArea, String showBlock) {
		if (showArea != null && showBlock != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).equals(showArea)) {
					leftListViewAdapter.setSelectedPosition(i);
					isClickFaMenu = true;
					childrenItem.clear();
					childID.clear();
					if (i < children.size()) {
						childrenItem.addAll(children.get(i));
						childID.addAll(childrenId.get(i));
					}
					rightListViewAdapter.notifyDataSetChanged();
					tAreaPosition = i;
					break;
				}
			}
			
			for (int j = 0; j < childrenItem.size(); j++) {
				// For example, child "B不限" equals showBlock " B" once 不限 is removed and showBlock
				// is trimmed.
				if (childrenItem.get(j).replace("不限", "").equals(showBlock.trim())) {
					rightListViewAdapter.setSelectedPosition(j);
					tBlockPosition = j;
					break;
				}
			}
			setDefaultSelect();
		}
	}
	
	/**
	 * Menu must be filled before flattening. childrenItem must hold the first parent's children
	 * before the right adapter is created, or the right column would start empty.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_hall, this, true);
		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);

		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));
		
		//内置的全部菜单项
		try {
			
			// Reset on each construction, so the newest instance's data replaces any earlier
			// instance's in this static list.
			Menu = new ArrayList<JSONObject>();
			 String allStr = "{\"1000\":{\"ID\":\"1000\",\"SubIDs\":[\"1000\",\"0\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"全部\",\"IconName\":null},\"0\":{\"ID\":\"0\",\"SubIDs\":[\"0\"],\"BuCount\":10,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"查看全部\",\"IconName\":null}}";
			JSONObject joAll = new JSONObject(allStr);
			JSONArray jrAll = joAll.names();
			// An entry counts as a parent only when its second key's value splits into at least
			// two pieces. Child IDs come from subIdsAll starting at index 1, and the loop is
			// bounded by subStrAll's length. With SubIDs as that key, entry 1000 becomes a parent
			// with child 0, and entry 0, which has a single ID, is dropped.
			for(int menuIndex =0;menuIndex<jrAll.length();menuIndex++){
				String allStr1 = joAll.getString(jrAll.getString(menuIndex));
				JSONObject joAll1 = new JSONObject(allStr1);
				JSONArray jrAll1 = joAll1.names(); 
				String allStr2 =joAll1.getString(jrAll1.getString(1));
					String[] subStrAll = allStr2.replace("[", "").replace("]", "").split(",");
					if (subStrAll.length > 1) {
							JSONArray subObject = new JSONArray();
							String subIdAllstr = joAll1.getString("SubIDs");
							subIdsAll = subIdAllstr.replace("[", "").replace("]", "").split(",");		
							for (int subIndexAll = 1; subIndexAll < subStrAll.length; subIndexAll++) {
									String substr2 = subIdsAll[subIndexAll];
									// The split pieces keep their JSON quotes, which must be
									// removed before the ID can be looked up as a key.
									String newStrAll = substr2.replaceAll("\"", "");
									//将每个子ID转换为子对象
									 String allStr3 = joAll.getString(newStrAll);
									 JSONObject joAll2 = new JSONObject(allStr3); 
									subObject.put(joAll2);
							}
							joAll1.put("subObject", subObject);
							 Menu.add(joAll1);
					}
		    }

			// A JSONException after this point skips all remaining entries; parents added earlier
			// stay in Menu.
			JSONObject bu1 = Common.GetCategoryObject("http://203.0.113.10:8004/api/industry/def/122");
			String joStr = bu1.getString("dict");
			JSONObject jo = new JSONObject(joStr);
			JSONArray jr = jo.names();
				for(int i =0;i<jr.length();i++){                 
					String joStr1 = jo.getString(jr.getString(i));
					JSONObject jo1 = new JSONObject(joStr1);
					String get_upId = jo1.getString("upId");
					 //没有上级的顶级项
					 if(get_upId == null||"null".endsWith(get_upId)){
						 		JSONArray subObject = new JSONArray();
								String subIdstr = jo1.get("SubIDs").toString();
								subIds = subIdstr.replace("[", "").replace("]", "").split(",");						
							// Every sub ID, from index 0, must name an entry of the same
							// dictionary.
							for (int subIndex = 0; subIndex < subIds.length; subIndex++) {
								String substr = subIds[subIndex];
								String newStr = substr.replaceAll("\"", "");
								//将每个子ID转换为子对象
								 String joStr3 = jo.getString(newStr);
								 JSONObject jo2 = new JSONObject(joStr3); 
								subObject.put(jo2);
							}
							 jo1.put("subObject", subObject);
							 Menu.add(jo1);
					}
				}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	
		// Parent i's name goes to groups, and its child names and IDs go to key i, matching
		// left-column positions.
		for (int i = 0; i < Menu.size(); i++) {
			 JSONObject fatherItem = Menu.get(i);
			 try {
				 		String fatherItemName = fatherItem.getString("Industry");
						groups.add(fatherItemName);
						LinkedList<String> tItem = new LinkedList<String>();
						LinkedList<String> idItem = new LinkedList<String>();
						JSONArray childs = fatherItem.getJSONArray("subObject");
						for (int j = 0; j < childs.length(); j++) {
							try {
								JSONObject obj2 = childs.getJSONObject(j);
									tItem.add(obj2.getString("Industry"));
									idItem.add(obj2.getString("ID"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						childrenId.put(i, idItem);
						children.put(i, tItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
	
		leftListViewAdapter = new SH_TextAdapter_Hall(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		leftListViewAdapter.setTextSize(12);
		leftListViewAdapter.setSelectedPositionNoNotify(tAreaPosition);
		leftListView.setAdapter(leftListViewAdapter);
		leftListViewAdapter
				.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// From now on childID matches the right column, so right clicks resolve
						// real IDs.
						isClickFaMenu = true;
						if ( position< childrenId.size()) {
							childID.clear();
							childID.addAll(childrenId.get(position));
						}
						if ( position< children.size()) {
							childrenItem.clear();
				    		LinkedList<String> list = children.get(position);  
					        for (int i = 0; i < list.size(); i++) {  
					            String s = list.get(i);  
					            System.out.println(s);  
					        }  
							// Refilled in place and then notified, because the right adapter holds
							// this same list.
							childrenItem.addAll(children.get(position));
							rightListViewAdapter.notifyDataSetChanged();
						}
						
					}
				});

		// tAreaPosition is 0, so the right column starts with the first parent's children while
		// childID stays empty.
		if (tAreaPosition < children.size()) {
			childrenItem.addAll(children.get(tAreaPosition));
		}
		rightListViewAdapter = new SH_TextAdapter_Hall(context, childrenItem,
				R.drawable.choose_item_right, R.drawable.choose_plate_item_selector);
		rightListViewAdapter.setTextSize(11);
		rightListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		rightListView.setAdapter(rightListViewAdapter);
		rightListViewAdapter
				.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// childID is still empty before any parent choice, so "0" is used rather
						// than indexing it.
						if (!isClickFaMenu) {
							getchildID="0";
						}
						else if(isClickFaMenu){
							getchildID=childID.get(position);
						}
						showString = childrenItem.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
						}
					}
				});
		
		// Default text is the first child of the first parent, stripped of 不限 below; with no
		// children it stays 不限 and is then stripped to empty.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		} 
		
		setDefaultSelect();
	}


	public void setDefaultSelect(){
		leftListView.setSelection(tAreaPosition);
		rightListView.setSelection(tBlockPosition);
	}
	/**
	 * Right after init this is the stripped name; after a right click it is the raw child name.
	 */
	public String getShowText() {
		return showString;
	}
}
