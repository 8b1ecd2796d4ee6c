/*
 * A two-pane industry picker. init fills the static Menu with parent category objects, first from
 * a built-in JSON literal and then from the industry dictionary fetched by
 * Common.GetCategoryObject, each parent holding its children under "subObject". It then flattens
 * Menu into groups, the parent names, and into children and childrenId, keyed by the same index.
 * The left list shows groups; tapping a parent refills childrenItem and childID, which back the
 * right list. Tapping a child stores its ID in the static getchildID and passes its name to
 * OnSelectListener. Menu is replaced on each init, while getMapPinName keeps growing because
 * nothing shown clears it.
 */
package com.torrevik.hallclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torrevik.hall_client.R;
import com.torrevik.hallclient.adapter.SH_TextAdapter;
import com.torrevik.hallclient.hallclient.Common;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private ListView leftListView;
	private ListView rightListView;
	private SH_TextAdapter leftListViewAdapter;
	private SH_TextAdapter rightListViewAdapter;
	/**
	 * Parent names; index i matches key i in children and childrenId.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	private LinkedList<String> childID = new LinkedList<String>();
	/**
	 * The list behind rightListViewAdapter, so clearing or refilling it and then notifying redraws
	 * the right pane.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Child names per parent index; childrenId holds the matching IDs in the same order.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private SparseArray<LinkedList<String>> childrenId = new SparseArray<LinkedList<String>>();
	private int tAreaPosition = 0;
	private int tBlockPosition = 0;
	private OnSelectListener mOnSelectListener;
	/**
	 * Name of the last chosen child; only init strips "不限" from it.
	 */
	private String showString = "不限";
	/**
	 * While false, a child tap reports ID "0" instead of reading childID, which is still empty
	 * before any parent is chosen.
	 */
	private boolean isClickFaMenu = false;// 判断选择的是否是父菜单
	public static ArrayList<String> getMapPinName = new ArrayList<String>();
	public static ArrayList<JSONObject> Menu = new ArrayList<JSONObject>();
	/**
	 * Static, so the last chosen child ID is shared across all instances.
	 */
	public static String getchildID="0";//子项的ID
	public ArrayList<String> newchildIds;
	// 一级菜单分解后的字符串数组
	public String[] subIds,subIdsAll;

	public ViewMiddle(Context context) {
		super(context);

		init(context);
	}

	public ViewMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * 介绍地图页中选择框初始显示的内容
	 * 
	 * @param showArea
	 * @param showBlock
	 */
	public void updateShowText(String showArea, String showBlock) {
		if (showArea == null || showBlock == null) {
			return;
		}
		// Selects the first parent whose name equals showArea and loads its children. With no
		// match, the right pane keeps its old contents.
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
		for (int i = 0; i < childrenItem.size(); i++) {
			// "不限" is removed before comparing, so a child named "不限" matches an empty showBlock.
			if (childrenItem.get(i).replace("不限", "").equals(showBlock.trim())) {
				rightListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
		setDefaultSelect();
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type, this, true);
		JSONObject bu;

		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));

		try {
			// Replaced on every init, so a new picker discards earlier parents from the static
			// list.
			Menu = new ArrayList<JSONObject>();
			
			 String allStr = "{\r\n" + 
			 		"   \"1000\": {\r\n" + 
			 		"            \"ID\": \"1000\",\r\n" + 
			 		"            \"SubIDs\": [\r\n" + 
			 		"                \"1000\",\r\n" + 
			 		"                \"0\"\r\n" + 
			 		"            ],\r\n" + 
			 		"            \"BuCount\": 0,\r\n" + 
			 		"            \"Type\": \"null\",\r\n" + 
			 		"            \"MapPinName\": \"null\",\r\n" + 
			 		"            \"Industry\": \"全部\",\r\n" + 
			 		"            \"IconName\": null\r\n" + 
			 		"        },\r\n" + 
			 		"  \"0\": {\r\n" + 
			 		"            \"ID\": \"0\",\r\n" + 
			 		"            \"SubIDs\": [\r\n" + 
			 		"                \"0\"\r\n" + 
			 		"            ],\r\n" + 
			 		"            \"BuCount\": 10,\r\n" + 
			 		"            \"Type\": \"null\",\r\n" + 
			 		"            \"MapPinName\": \"null\",\r\n" + 
			 		"            \"Industry\": \"查看全部\",\r\n" + 
			 		"            \"IconName\": null\r\n" + 
			 		"        }\r\n" + 
			 		"}";
			 JSONObject joAll = new JSONObject(allStr);
			 JSONArray jrAll = joAll.names();
			 for (int k = 0; k < jrAll.length(); k++) {
			 String allStr1 = joAll.getString(jrAll.getString(k));
			 JSONObject joAll1 = new JSONObject(allStr1);
			 JSONArray jrAll1 = joAll1.names();
			 String allStr2 = joAll1.getString(jrAll1.getString(1));
			 String[] subStrAll = allStr2.replace("[", "").replace("]", "")
			 .split(",");
			 // Only entries whose bracket-stripped list splits into more than one element become
			 // parents here.
			 if (subStrAll.length > 1) {
			 JSONArray subArrAll = new JSONArray();
			 String subIdAllstr = joAll1.getString("SubIDs");
			 subIdsAll = subIdAllstr.replace("[", "").replace("]", "")
			 .split(",");
			 // Index 0 is skipped. Each later SubIDs element has its quotes removed and is used as
			 // a key into the same literal, so "\"0\"" becomes key 0.
			 for (int m = 1; m < subStrAll.length; m++) {
			 String subidAll = subIdsAll[m];
			 String newStrAll = subidAll.replaceAll("\"", "");
			 String allStr3 = joAll.getString(newStrAll);
			 JSONObject joAll2 = new JSONObject(allStr3);
			 subArrAll.put(joAll2);
			 }
			 joAll1.put("subObject", subArrAll);
			 Menu.add(joAll1);
			 }
			 }

			bu = Common
					.GetCategoryObject("http://203.0.113.5:8004/api/industry/def");
			// The "dict" object maps category IDs to category objects, so sub-IDs can be looked up
			// in it directly.
			String joStr = bu.getString("dict");
			JSONObject jo = new JSONObject(joStr);
			JSONArray jr = jo.names();

			for (int i = 0; i < jr.length(); i++) {
				String joStr1 = jo.getString(jr.getString(i));
				JSONObject jo1 = new JSONObject(joStr1);
				getMapPinName.add(jo1.getString("MapPinName"));
				String get_upId = jo1.getString("upId");
				// getString returns a JSON null as the text "null", so this selects categories
				// that have no parent.
				if (get_upId == null || ("null").endsWith(get_upId)) {
					JSONArray subArr = new JSONArray();
					String subIdstr = jo1.get("SubIDs").toString();
					subIds = subIdstr.replace("[", "").replace("]", "")
							.split(",");
					for (int k = 0; k < subIds.length; k++) {
						String subid = subIds[k];
						String newStr = subid.replaceAll("\"", "");
						// A sub-ID missing from dict throws. The catch is outside both loops, so
						// parsing stops there, and parents already added stay in Menu.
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
		// Flattens Menu into the index-aligned lists that both adapters use.
		for (int i = 0; i < Menu.size(); i++) {
			JSONObject fatherItem = Menu.get(i);
			try {
				String fatherItemName = fatherItem.getString("Industry");

				groups.add(fatherItemName);

				LinkedList<String> tItem = new LinkedList<String>();
				LinkedList<String> idItem = new LinkedList<String>();
				JSONArray childs = fatherItem.getJSONArray("subObject");

				for (int j = 0; j < childs.length(); j++) {
					// A bad child is skipped on its own; its siblings are still kept.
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

		leftListViewAdapter = new SH_TextAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		leftListViewAdapter.setTextSize(12);
		leftListViewAdapter.setSelectedPositionNoNotify(tAreaPosition);
		leftListView.setAdapter(leftListViewAdapter);
		leftListViewAdapter.setOnItemClickListener(new SH_TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				isClickFaMenu = true;
				// Guards against parent positions that have no child entries.
				if (position < childrenId.size()) {
					childID.clear();
					childID.addAll(childrenId.get(position));
				}
				if (position < children.size()) {
					childrenItem.clear();
					LinkedList<String> list = children
							.get(position);
					for (int i = 0; i < list.size(); i++) {
						String s = list.get(i);
						System.out.println(s);
					}

					childrenItem.addAll(children.get(position));
					rightListViewAdapter.notifyDataSetChanged();
				}
			}
		});

		// The right pane starts with the children of parent 0.
		if (tAreaPosition < children.size()) {
			childrenItem.addAll(children.get(tAreaPosition));
		}
		rightListViewAdapter = new SH_TextAdapter(context, childrenItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		rightListViewAdapter.setTextSize(11);
		rightListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		rightListView.setAdapter(rightListViewAdapter);
		rightListViewAdapter.setOnItemClickListener(new SH_TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				
				 if(isClickFaMenu == false)
				 {
				 getchildID = "0";
				 }else if(isClickFaMenu == true)
				 {
					getchildID = childID.get(position);//子项ID
				 }
				 System.out.println("ID***********************************:"+getchildID);
					
				// The name is passed on as shown, "不限" included.
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		// Only the initial text has "不限" removed, e.g. "不限" becomes "".
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * Scrolls both lists to the stored parent and child indices.
	 */
	public void setDefaultSelect() {
		leftListView.setSelection(tAreaPosition);
		rightListView.setSelection(tBlockPosition);
	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
