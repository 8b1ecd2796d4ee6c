/* Stand-in for the Baidu Map SDK v2 (not served): shows a popup bitmap as a tappable view on the map. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private ImageView popupView;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		hidePop();
		popupView = new ImageView(mapView.getContext());
		popupView.setImageBitmap(bitmaps[0]);
		popupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickedPopup(0);
				}
			}
		});
		mapView.addView(popupView);
	}

	public void hidePop() {
		if (popupView != null) {
			mapView.removeView(popupView);
			popupView = null;
		}
	}

}
