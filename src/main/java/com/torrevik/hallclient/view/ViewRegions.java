/*
 * Builds a two-pane chooser: the left list shows parent groups and the right list shows the
 * children of the chosen group. init parses a built-in dictionary, then one fetched from the
 * region endpoint, into fatherMenu, where each parent carries its child objects under "subObject".
 * It then flattens fatherMenu into groups, children and childrenId, all indexed by parent
 * position. Choosing a parent copies its labels and ids into childrenItem and childID, which back
 * the right list. Choosing a child writes its id, with four ids remapped, into the static
 * getchildID_regions and passes its label to the OnSelectListener.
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

/*
 * 自定义view 地域  版块选择
 * */
public class ViewRegions extends LinearLayout implements ViewBaseAction{
	
	private ListView leftListView;
	private ListView rightListView;
	
	private SH_TextAdapter leftListViewAdapter;
	private SH_TextAdapter rightListViewAdapter;
	/**
	 * Parent labels in fatherMenu order; index i here matches key i in children and childrenId.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	
	/**
	 * Ids of the children currently shown on the right, kept at the same positions as childrenItem
	 * so that a right-list click position picks the matching id.
	 */
	private LinkedList<String> childID = new LinkedList<String>();
	/**
	 * Labels shown on the right; the right adapter is built over this list, so it is cleared and
	 * refilled in place and then followed by notifyDataSetChanged instead of being replaced.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private SparseArray<LinkedList<String>> childrenId = new SparseArray<LinkedList<String>>();
	
	
	/**
	 * Selected parent and child positions; init uses 0 for both, and only updateShowText changes
	 * them.
	 */
	private int tAreaPosition=0;
	private int tBlockPosition=0;
	private String showString = "不限";
	/**
	 * Static, so the last chosen child id is shared by every instance and can be read from
	 * outside; it stays "0" until a child is clicked.
	 */
	public static String getchildID_regions = "0"; //设置id，在Activity中调用方法得到childID
	
	/**
	 * Static and reassigned at the start of init, so building another instance discards the lists
	 * of the previous one.
	 */
	public static ArrayList<JSONObject> childMenu = new ArrayList<JSONObject>();//儿子
	public static ArrayList<JSONObject> fatherMenu = new ArrayList<JSONObject>();    //父亲
	public String[] subIds;
	public String[] subIdsAll;
	public ArrayList<String>newchildIds;
	
	/**
	 * Set once some parent's children have been loaded into childID; a right-list click only reads
	 * childID when this is true.
	 */
	private boolean isClickFaMenu = false;
	public ViewRegions(Context context) {
		super(context);
		init(context);
	}

	public ViewRegions(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Restores a selection by label: the parent whose label equals showArea is highlighted and its
	 * children are loaded on the right, then the first child whose label, with "不限" removed,
	 * equals the trimmed showBlock is highlighted. If either argument is null the method returns
	 * at once; if no parent matches, the right list and tAreaPosition keep their previous values
	 * and only the child search runs.
	 */
	public void updateShowText(String showArea,String showBlock) {
		if(showArea==null||showBlock==null){
			return;
		}
		for (int i = 0; i < groups.size(); i++) {
			if(groups.get(i).equals(showArea)){
				leftListViewAdapter.setSelectedPosition(i);
				isClickFaMenu = true;
				childrenItem.clear();
				childID.clear();
				// The size check works as an index bound because init puts the keys as 0 to n-1.
				if(i < children.size()){
					childrenItem.addAll(children.get(i));
					childID.addAll(childrenId.get(i));
				}
				rightListViewAdapter.notifyDataSetChanged();
				tAreaPosition = i;
				break;
			}
		}
		for (int i = 0; i < childrenItem.size(); i++) {
			if(childrenItem.get(i).replace("不限", "").equals(showBlock.trim())){
				rightListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
		setDefaultSelect();
	}
	
	/**
	 * Scrolls both lists to the stored positions; highlighting is done separately through the
	 * adapters' setSelectedPosition.
	 */
	public void setDefaultSelect(){
		leftListView.setSelection(tAreaPosition);
		rightListView.setSelection(tBlockPosition);
	}
	
	public String getShowText(){
		return showString;
	}

	/**
	 * Steps run in this order: inflate the layout, parse the built-in dictionary, fetch and parse
	 * the remote one, flatten fatherMenu into the group and child lists, then create both adapters
	 * and derive the initial showString.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type, this, true);
		leftListView = (ListView) findViewById(R.id.listView);
		rightListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));

		//获取父类和儿子类信息
		String allStr1 ;
		String allStr2 ;
		String allStr3 ;
		String subidAll;
		String newStrAll ;
		String joStr1 = null;
		String joStr2 = null;
		String joStr3 = null;
		String subid = null;
		String newStr = null;
		JSONObject jo1 = null;
		JSONObject jo2 = null;
		String subIdstr = null;
		String subIdAllstr;
		JSONArray subArr ;
		
		JSONObject joAll ;
		JSONObject joAll1;
		JSONObject joAll2;
		JSONArray jrAll;
		JSONArray jrAll1;
		JSONArray subArrAll;
		
		try {
			childMenu =new ArrayList<JSONObject>();
			fatherMenu =new ArrayList<JSONObject>();
			
			//dictionary字典字符串
			
			allStr1 = "{\"999\":{\"ID\":\"999\",\"SubIDs\":[\"999\",\"1001\",\"1003\",\"1005\",\"1111\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"附近\",\"IconName\":null},"+
									"\"1000\":{\"ID\":\"1000\",\"SubIDs\":[\"1000\",\"0\"],\"BuCount\":0,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"全部\",\"IconName\":null},"+
									"\"0\":{\"ID\":\"0\",\"SubIDs\":[\"0\"],\"BuCount\":10,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"查看全部\",\"IconName\":null},"+
									"\"1001\":{\"ID\":\"1001\",\"SubIDs\":[\"1001\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"1千米\",\"IconName\":null},"+
									"\"1003\":{\"ID\":\"1003\",\"SubIDs\":[\"1003\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"3千米\",\"IconName\":null},"+
									"\"1005\":{\"ID\":\"1005\",\"SubIDs\":[\"1005\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"5千米\",\"IconName\":null},"+
									"\"1111\":{\"ID\":\"1111\",\"SubIDs\":[\"1111\"],\"BuCount\":null,\"Type\":\"null\",\"MapPinName\":\"null\",\"Industry\":\"10千米\",\"IconName\":null}}";
			
			// Each top-level key is an id whose value describes one entry, and child entries are
			// looked up by those same ids.
			joAll = new JSONObject(allStr1);
			jrAll = joAll.names();

			
			/**
			 * 遍历所有父类
			 * */
			for (int f = 0; f < jrAll.length(); f++) {
				allStr2 = joAll.getString(jrAll.getString(f));
	
				joAll1 = new JSONObject(allStr2);
				jrAll1 = joAll1.names();
				// ss is used only for its element count; the child ids themselves are re-read from
				// SubIDs below.
				allStr3 = joAll1.getString(jrAll1.getString(1));
				String ss[] = allStr3.replace("[", "").replace("]", "").split(",");
				
/**
 * 遍历所有儿子
 * */
				if (ss.length > 1) {
					subArrAll = new JSONArray();
					subIdAllstr = joAll1.getString("SubIDs");
					subIdsAll = subIdAllstr.replace("[", "").replace("]", "").split(",");
	
					for (int g = 1; g < ss.length; g++) {
						subidAll = subIdsAll[g];
						// Splitting the array text leaves each id wrapped in quotes, such as
						// "\"1001\"", which must be stripped before the id can be used as a key.
						newStrAll = subidAll.replaceAll("\"", "");
						// Every listed id must be a top-level key; otherwise getString throws, and
						// the catch below ends all parsing, including the remote fetch.
						allStr3 = joAll.getString(newStrAll);
						joAll2 = new JSONObject(allStr3);
						subArrAll.put(joAll2);
				}
	
				joAll1.put("subObject", subArrAll);
				fatherMenu.add(joAll1);
			}
		}
		
		
			/*
			 * 从接口获取所有信息
			 * **/
			JSONObject bu1 = Common.GetCategoryObject("http://203.0.113.10:8004/api/region/def");
			// The response's "dict" value is parsed as an object keyed by id, in the same shape as
			// the built-in dictionary.
			joStr1 = bu1.getString("dict");
			
			JSONObject jo = new JSONObject(joStr1);
			JSONArray jr = jo.names();
			
			
			/**
			 * 遍历所有父类
			 * */
			for (int i = 0; i < jr.length(); i++) {
				joStr2 = jo.getString(jr.getString(i));
	
				jo1 = new JSONObject(joStr2);
				jrAll1 = jo1.names();
				joStr3 = jo1.getString(jrAll1.getString(0));
				String[] s = joStr3.replace("[", "").replace("]", "").split(",");
				System.out.println("数组长度："+s.length);
				
				
				/**
				 * 遍历所有儿子
				 * */
				if (s.length > 0) {
					subArr = new JSONArray();
					subIdstr = jo1.get("SubIDs").toString();
					subIds = subIdstr.replace("[", "").replace("]", "").split(",");
	
					for (int h = 0; h < subIds.length; h++) {
						subid = subIds[h];
						newStr = subid.replaceAll("\"", "");
						//将父menu遍历所有儿子存入subArr数组中
						joStr3 = jo.getString(newStr);
						jo2 = new JSONObject(joStr3);
						subArr.put(jo2);
					}
					
					//将父type带的子类结构的部分用SubIDs中的id对应的menu覆盖重复建立ID的键值对
					jo1.put("subObject", subArr);
					fatherMenu.add(jo1);
				}	
			}
		
		
	}catch (JSONException e) {
		e.printStackTrace();
	}
		// Flattens fatherMenu: each parent's "Industry" becomes its label, and each child's
		// "Industry" and "ID" are appended pairwise so that position j in children matches
		// position j in childrenId.
		for (int i = 0; i < fatherMenu.size(); i++) {
			JSONObject fatherItem = fatherMenu.get(i);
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
		
		leftListViewAdapter = new SH_TextAdapter(context, groups,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		leftListViewAdapter.setTextSize(12);

		// Highlights the initial parent without a notify because the adapter is not attached yet.
		leftListViewAdapter.setSelectedPositionNoNotify(tAreaPosition);
		leftListView.setAdapter(leftListViewAdapter);
		leftListViewAdapter.setOnItemClickListener(new SH_TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				
				// Loads the clicked parent's ids and labels into the lists backing the right pane,
				// then refreshes it; positions beyond the loaded groups leave the right pane
				// unchanged.
				isClickFaMenu = true;
				//左侧children--->Id的set childID
				if(position < childrenId.size()){
					childID.clear(); 
					childID.addAll(childrenId.get(position));
				}
				
				
				//左侧children--->Item的set childrenItem
				if (position < children.size()) {
					childrenItem.clear();
					
					LinkedList<String> itemList = children.get(position); 
					for(int i =0;i<itemList.size();i++){
						String strName = itemList.get(i);
						System.out.println(strName);
					}
					
					childrenItem.addAll(children.get(position));
					rightListViewAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Fills the right pane with the initial parent's children; if no groups were loaded, it
		// stays empty and isClickFaMenu stays false.
		if (tAreaPosition < children.size()) {
			//右侧初始化childrenItem
			childrenItem.addAll(children.get(tAreaPosition));
			// 初始显示的一组：点选右侧时返回该组子项的ID
			isClickFaMenu = true;
			childID.addAll(childrenId.get(tAreaPosition));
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
				
				// Clicking a child stores its id, with the four ids below replaced. For example, a
				// child with id "1003" is stored as "3000", and any other id is stored as is.
				if(!isClickFaMenu){
					getchildID_regions = "0";
				}else if(isClickFaMenu == true){
					getchildID_regions = childID.get(position); //返回儿子的id
					System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+getchildID_regions);
					
					if("1001".equals(getchildID_regions)||"1003".equals(getchildID_regions)||"1005".equals(getchildID_regions)||"1111".equals(getchildID_regions))
					{
						if("1001".equals(getchildID_regions))
						{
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
				
				// The label is passed on unchanged here, while the initial showString below has
				// "不限" removed.
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showString);
				}
			}
		});
		// Derives the initial text from the child at tBlockPosition; with no children the default
		// "不限" is kept, and the removal below then applies to it.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition);
		}
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	/**
	 * The listener is only called on right-list clicks, not for the initial text set in init,
	 * which getShowText returns.
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText);
	}
	
	private OnSelectListener mOnSelectListener;

	@Override
	public void show() {
		
	}

	@Override
	public void hide() {
		
	}
	
}
