/*
 * Stand-in for the Baidu Map SDK v2 (not served; a renderer): a FrameLayout that keeps its overlays.
 * refresh() shows each ItemizedOverlay item as a tappable marker view, its marker at its own size and centred, below any
 * popup; a tap calls the overlay's onTap(index).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final List<View> markerViews = new ArrayList<View>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		for (View marker : markerViews) {
			removeView(marker);
		}
		markerViews.clear();
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				final ItemizedOverlay itemized = (ItemizedOverlay) overlay;
				for (int i = 0; i < itemized.size(); i++) {
					final int index = i;
					ImageView marker = new ImageView(getContext());
					marker.setScaleType(ImageView.ScaleType.CENTER);
					marker.setImageDrawable(itemized.markerOf(i));
					marker.setContentDescription(itemized.getItem(i).getTitle());
					marker.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemized.onTap(index);
						}
					});
					markerViews.add(marker);
					addView(marker, markerViews.size() - 1);
				}
			}
		}
	}

	public List<View> getMarkerViews() {
		return markerViews;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Releases the overlays and their marker views. */
	public void destroy() {
		overlays.clear();
		markerViews.clear();
		removeAllViews();
	}
}
