/* Stand-in for the Baidu Map SDK v2 (not served): told when a popup is tapped. */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
