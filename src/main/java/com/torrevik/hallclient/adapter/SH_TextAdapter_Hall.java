/*
 * The same selection adapter as SH_TextAdapter, but each choice uses the hall row layout.
 */
package com.torrevik.hallclient.adapter;

import android.content.Context;

import com.torrevik.hall_client.R;

import java.util.List;

/**
 * 营业厅选择框的文字列表适配器
 */
public class SH_TextAdapter_Hall extends SH_TextAdapter {

	public SH_TextAdapter_Hall(Context context, List<String> list, int selectedDrawable, int normalDrawable) {
		super(context, list, selectedDrawable, normalDrawable);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.choose_item_hall;
	}
}
