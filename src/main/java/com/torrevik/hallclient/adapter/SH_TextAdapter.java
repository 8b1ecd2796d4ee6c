/*
 * List adapter for filter choices in which one row at a time shows the selected background. A
 * shared click listener reads the row position from the view's tag, stores it as the selection,
 * refreshes the list and then calls the optional listener. Subclasses change only the row layout,
 * through getItemLayout.
 */
package com.torrevik.hallclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrevik.hall_client.R;

import java.util.List;

/**
 * 选择框的文字列表适配器：点击一行即选中该行并通知监听器
 */
public class SH_TextAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mList;
	private final int selectedDrawable;
	private final int normalDrawable;
	/**
	 * -1 means no row is selected, so every row gets normalDrawable.
	 */
	private int selectedPosition = -1;
	private float textSize;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			setSelectedPosition(position);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(view, position);
			}
		}
	};

	public SH_TextAdapter(Context context, List<String> list, int selectedDrawable, int normalDrawable) {
		mContext = context;
		mList = list;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	/** 行布局 */
	protected int getItemLayout() {
		return R.layout.choose_item;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Stores the selection without a refresh. Rows show it the next time getView binds them.
	 */
	public void setSelectedPositionNoNotify(int position) {
		selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(getItemLayout(), parent, false);
			// The listener is attached only to newly inflated rows. Recycled rows keep it, and the
			// setTag below updates the position it reads.
			view.setOnClickListener(onClickListener);
		}
		view.setTag(position);
		view.setText(mList.get(position));
		// textSize is 0 until setTextSize is called, and it is reapplied on every bind.
		view.setTextSize(textSize);
		view.setBackgroundResource(position == selectedPosition ? selectedDrawable : normalDrawable);
		return view;
	}
}
