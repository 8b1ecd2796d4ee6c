/*
 * Vertical layout with a bar of toggle buttons on top and a frame below that holds one panel per
 * button. setValue pairs titles with panels by index. Tapping a closed button closes any open
 * panel and shows its own, while tapping the open button only closes it. mSelectPosition tracks
 * the single panel that may be visible.
 */
package com.torrevik.hallclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.torrevik.hall_client.R;

import java.util.ArrayList;

/**
 * 筛选条：每个标题一个按钮，点击在条下展开对应的选择框，再点击收起
 */
public class ExpandTabView extends LinearLayout {
	private final LinearLayout mBar;
	private final FrameLayout mPanel;
	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private final ArrayList<View> mViews = new ArrayList<View>();
	/**
	 * -1 while no panel is open.
	 */
	private int mSelectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBar = new LinearLayout(context);
		mPanel = new FrameLayout(context);
		addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 按钮布局 */
	protected int getToggleLayout() {
		return R.layout.toggle_button;
	}

	/**
	 * textArray needs at least as many entries as viewArray. A second call appends more buttons
	 * and panels instead of replacing them.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton toggleButton = (ToggleButton) inflater.inflate(getToggleLayout(), mBar, false);
			mBar.addView(toggleButton);
			mToggleButtons.add(toggleButton);
			setTitle(textArray.get(i), i);
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Computed before onPressBack resets mSelectPosition. With panel 1 open,
					// tapping button 1 gives false and just closes it, while tapping button 0
					// gives true and opens panel 0.
					boolean open = mSelectPosition != position;
					onPressBack();
					if (open) {
						mSelectPosition = position;
						mToggleButtons.get(position).setChecked(true);
						mViews.get(position).setVisibility(View.VISIBLE);
					}
				}
			});
			View view = viewArray.get(i);
			view.setVisibility(View.GONE);
			mViews.add(view);
			mPanel.addView(view);
		}
	}

	public void setTitle(String title, int position) {
		ToggleButton toggleButton = mToggleButtons.get(position);
		// Setting both the on and off texts keeps the title when the button checks or unchecks.
		toggleButton.setTextOn(title);
		toggleButton.setTextOff(title);
		toggleButton.setText(title);
	}

	public String getTitle(int position) {
		return mToggleButtons.get(position).getText().toString();
	}

	/** 收起展开的选择框；有展开的返回true */
	public boolean onPressBack() {
		if (mSelectPosition < 0) {
			return false;
		}
		mToggleButtons.get(mSelectPosition).setChecked(false);
		mViews.get(mSelectPosition).setVisibility(View.GONE);
		mSelectPosition = -1;
		return true;
	}
}
