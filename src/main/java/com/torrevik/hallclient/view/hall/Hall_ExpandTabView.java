/*
 * ExpandTabView's filter bar using the hall toggle-button layout, with behaviour otherwise
 * unchanged.
 */
package com.torrevik.hallclient.view.hall;

import android.content.Context;
import android.util.AttributeSet;

import com.torrevik.hall_client.R;
import com.torrevik.hallclient.view.ExpandTabView;

/**
 * 营业厅的筛选条
 */
public class Hall_ExpandTabView extends ExpandTabView {

	public Hall_ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getToggleLayout() {
		return R.layout.toggle_button_hall;
	}
}
