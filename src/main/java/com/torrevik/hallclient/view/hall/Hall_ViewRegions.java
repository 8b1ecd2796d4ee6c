/*
 * Builds a two-column region picker: the left list shows groups, and the right list shows the
 * children of the selected group. The constructor runs init, which fills the static Menu from a
 * built-in JSON block for the nearby and all entries. It then adds the top-level entries of the
 * dict fetched through Common. The constructor splits Menu into index-aligned group names, child
 * names and child IDs. A right-column click stores the chosen child ID in the static
 * getchildID_regions and passes the item text to the registered OnSelectListener.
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

public class Hall_ViewRegions extends LinearLayout implements
		Hall_ViewBaseAction {

	/**
	 * Shared by every instance and replaced with a new list on each init, so it holds the groups
	 * of the most recently built view; each element carries an added subObject array of its
	 * children.
	 */
	public static ArrayList<JSONObject> Menu = new ArrayList<JSONObject>();

	private ListView leftListView;
	private ListView rightListView;

	/**
	 * Entry i here, in children and in childrenId all come from Menu element i, so one position
	 * selects the same group in all three.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * IDs of the children currently in the right column, kept index-aligned with childrenItem so
	 * that a right-column position maps directly to an ID.
	 */
	private LinkedList<String> childID = new LinkedList<String>();
	/**
	 * The list handed to the right adapter; the code mutates it in place and then notifies that
	 * adapter instead of building a new one.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private SparseArray<LinkedList<String>> childrenId = new SparseArray<LinkedList<String>>();
	private SH_TextAdapter_Hall leftListViewAdapter;
	private SH_TextAdapter_Hall rightListViewAdapter;

	private OnSelectListener mOnSelectListener;
	private int tAreaPosition = 0;
	private int tBlockPosition = 0;
	/**
	 * Text of the last chosen child; init strips the marker text from it, but a click stores the
	 * item text unchanged.
	 */
	private String showString = "不限";
	private boolean isClickFaMenu = false;
	public static String getchildID_regions = "0";

	public String[] subIds;
	public String[] subIdsAll;
	public ArrayList<String> newchildIds;

	// 更新list
	public void updateShowText(String showArea, String showBlock) {
		if (showArea == null || showBlock == null) {
			return;
		}
		// 更新左侧item
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).equals(showArea)) {
				leftListViewAdapter.setSelectedPosition(i);

				isClickFaMenu = true;
				childrenItem.clear();
				childID.clear();
				// Keys in children are 0 to size-1, so comparing the position with size() tells
				// whether that group has a child list.
				if (i < children.size()) {
					childrenItem.addAll(children.get(i));
					childID.addAll(childrenId.get(i));
				}
				rightListViewAdapter.notifyDataSetChanged();
				tAreaPosition = i;
				break;
			}
		}
		// 更新右侧item
		for (int j = 0; j < childrenItem.size(); j++) {
			// Items are compared with the marker text removed, so a caller passing an empty block
			// matches an item made only of the marker.
			if (childrenItem.get(j).replace("不限", "").equals(showBlock.trim())) {
				rightListViewAdapter.setSelectedPosition(j);
				tBlockPosition = j;
				break;
			}
		}
		setDefaultSelect();
	}

	// 隐藏view
	@Override
	public void hide() {

	}

	// 显示view
	@Override
	public void show() {

	}

	// 选择回调
	public interface OnSelectListener {

		public void getValue(String showText);
	}

	public Hall_ViewRegions(Context context) {
		super(context);
		init(context);
	}

	public Hall_ViewRegions(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type_hall, this, true);

		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);

		setBackgroundDrawable(getResources().getDrawable(
				R.drawable.choosearea_bg_left));

		// ----------------从接口获取数据---------
		try {

			
			// 给“附近”和“全部”项目赋值
			{
				Menu = new ArrayList<JSONObject>();
				String allStr="{\"999\":{\"ID\":\"999\",\"SubIDs\":[\"999\",\"1001\",\"1003\",\"1005\",\"1111\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"附近\",\"IconName\":null},"+
          		"\"1000\":{\"ID\":\"1000\",\"SubIDs\":[\"1000\",\"0\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"全部\",\"IconName\":null},"+
          		    "\"0\":{\"ID\":\"0\",\"SubIDs\":[\"0\"],\"BuCount\":10,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"查看全部\",\"IconName\":null},"+
        				   "\"1001\":{\"ID\":\"1001\",\"SubIDs\":[\"1001\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"1千米\",\"IconName\":null},"+
        					"\"1003\":{\"ID\":\"1003\",\"SubIDs\":[\"1003\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"3千米\",\"IconName\":null},"+
        					  "\"1005\":{\"ID\":\"1005\",\"SubIDs\":[\"1005\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"5千米\",\"IconName\":null},"+
        					 "\"1111\":{\"ID\":\"1111\",\"SubIDs\":[\"1111\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"10千米\",\"IconName\":null}}";
				JSONObject joAll=new JSONObject(allStr);
				JSONArray jrAll = joAll.names();
				for(int menuIndex = 0; menuIndex < jrAll.length(); menuIndex++){
					String allStr1 = joAll.getString(jrAll.getString(menuIndex));
					JSONObject joAll1 = new JSONObject(allStr1);
					JSONArray jrAll1 = joAll1.names();
					// Only entries whose value here splits into more than one piece become groups.
					// Single-ID entries such as 0 or 1001 appear only as children of another
					// entry.
					String allStr2 = joAll1.getString(jrAll1.getString(1));
					String str[] = allStr2.replace("[", "").replace("]", "").split(",");
					if(str.length>1){
						JSONArray subArrAll = new JSONArray();
						String subIdAllstr = joAll1.getString("SubIDs");
						subIdsAll = subIdAllstr.replace("[", "").replace("]", "").split(",");
						// Starts at 1 to skip the first SubID, which is the entry's own ID. For
						// example, 999 lists itself, then 1001, 1003, 1005 and 1111, which become
						// its four children.
						for (int subIndex = 1; subIndex < str.length; subIndex++) {
								String subidAll=subIdsAll[subIndex];
								String newStrAll=subidAll.replaceAll("\"",    ""); 
								// The quotes are stripped so the ID can be used as a key in the
								// same object; an ID with no matching key throws and ends the
								// block through the outer catch.
								String allStr3=joAll.getString(newStrAll);
								JSONObject joAll2 = new JSONObject(allStr3);
								subArrAll.put(joAll2);
						}
						joAll1.put("subObject", subArrAll);
						Menu.add(joAll1);
					}
				}
			}
			
			// Runs during construction, so building the view waits for this fetch; the dict value
			// is read as an object keyed by region ID.
			JSONObject bu1 = Common
					.GetCategoryObject("http://203.0.113.146:8004/api/region/def");
			String joStr = bu1.getString("dict");
			JSONObject jo = new JSONObject(joStr);
			JSONArray jr = jo.names();
			for (int i = 0; i < jr.length(); i++) {
				String joStr1 = jo.getString(jr.getString(i));
				JSONObject jo1 = new JSONObject(joStr1);
				String get_upId = jo1.getString("upId");
				// Entries that pass this upId check become groups. Each of their SubIDs is looked
				// up in the same dict, and a missing key throws, which skips every remaining
				// entry.
				if (get_upId == null || "null".endsWith(get_upId)) {
					JSONArray subArr = new JSONArray();
					String subIdstr = jo1.get("SubIDs").toString();
					subIds = subIdstr.replace("[", "").replace("]", "").split(
							",");

					for (int k = 0; k < subIds.length; k++) {
						String subid = subIds[k];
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

		for (int i = 0; i < Menu.size(); i++) {
			JSONObject fatherItem = Menu.get(i);

			try {
				// If reading the children fails after this add, the group name stays in groups but
				// has no key in children or childrenId.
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
						isClickFaMenu = true;
						if (position < childrenId.size()) {
							childID.clear();
							childID.addAll(childrenId.get(position));

						}
						if (position < children.size()) {
							childrenItem.clear();
							LinkedList<String> list = children.get(position);
							for (int i = 0; i < list.size(); i++) {
								String s = list.get(i);
								System.out.println(s);
							}
							childrenItem.addAll(children.get(position));
							rightListViewAdapter.notifyDataSetChanged();
						}

					}
				});

		// Preloads the right column with the first group's children so that it is not empty before
		// the user picks a group.
		if (tAreaPosition < children.size()) {
			childrenItem.addAll(children.get(tAreaPosition));
			// 初始显示的一组：点选右侧时返回该组子项的ID
			isClickFaMenu = true;
			childID.addAll(childrenId.get(tAreaPosition));
		}
		rightListViewAdapter = new SH_TextAdapter_Hall(context, childrenItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		rightListViewAdapter.setTextSize(11);
		rightListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		rightListView.setAdapter(rightListViewAdapter);

		rightListViewAdapter
				.setOnItemClickListener(new SH_TextAdapter_Hall.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The flag is false only before any group has filled childID; in that case
						// the click reports 0.
						if (!isClickFaMenu) {
							// 0 代表查看全部
							getchildID_regions = "0";
						} else if (isClickFaMenu) {
							// Position indexes childID, which was filled together with
							// childrenItem, so the ID belongs to the item that was tapped.
							getchildID_regions = childID.get(position);
							
							System.out
									.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
											+ getchildID_regions);
							// 附近的距离项换成以米为单位的距离
							if("1001".equals(getchildID_regions) || "1003".equals(getchildID_regions) || "1005".equals(getchildID_regions)||"1111".equals(getchildID_regions)){
								// Distance IDs are mapped to metres: for example, the 3千米 item has
								// ID 1003 and is reported as 3000, and 1111 is reported as 10000.
								if("1001".equals(getchildID_regions)){
									getchildID_regions = "1000";
								}else if("1003".equals(getchildID_regions)){
									getchildID_regions = "3000";
								}else if("1005".equals(getchildID_regions)){
									getchildID_regions = "5000";
								}else if("1111".equals(getchildID_regions)){
									getchildID_regions = "10000";
								}
							}
						}
						showString = childrenItem.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
						}
					}
				});
		// 更新显示
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	public void setDefaultSelect() {
		// Scrolls each list so that its selected row is visible; updateShowText calls this after
		// changing either position.
		leftListView.setSelection(tAreaPosition);
		rightListView.setSelection(tBlockPosition);
	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
