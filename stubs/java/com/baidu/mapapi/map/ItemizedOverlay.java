/* Stand-in for the Baidu Map SDK v2 (not served): a layer of markers; a tapped marker calls onTap(index). */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	Drawable markerOf(int index) {
		Drawable marker = items.get(index).getMarker();
		return marker != null ? marker : defaultMarker;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
	}
}
