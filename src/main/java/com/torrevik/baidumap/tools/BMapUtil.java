/*
 * Static helpers for the map screens: one renders a view into a bitmap for a map popup, the other
 * converts GCJ-02 coordinates into a Baidu GeoPoint.
 */
package com.torrevik.baidumap.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class BMapUtil {

	/** 把View绘制成Bitmap，用作地图上的泡泡 */
	public static Bitmap getBitmapFromView(View view) {
		// Measured with UNSPECIFIED, the view takes its natural size. Math.max(1, …) keeps
		// createBitmap from getting a zero width or height, which it rejects.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 谷歌（GCJ-02）坐标转换成百度坐标，与SingleMapActivity的公式相同 */
	public static GeoPoint toBaiduGeoPoint(double gg_Lat, double gg_Lon) {
		double x_pi = Math.PI * 3000.0 / 180.0;
		double x = gg_Lon, y = gg_Lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		// GeoPoint takes microdegrees, hence the 1E6 scale. The +0.006 and +0.0065 offsets are the
		// ones BusinessMapActivity.nearUrl subtracts.
		return new GeoPoint((int) ((z * Math.sin(theta) + 0.006) * 1E6), (int) ((z * Math.cos(theta) + 0.0065) * 1E6));
	}
}
