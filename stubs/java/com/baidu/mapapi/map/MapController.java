/* Stand-in for the Baidu Map SDK v2 (not served): keeps the map's centre and zoom. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private GeoPoint center;
	private float zoom;

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void enableClick(boolean enable) {
	}
}
