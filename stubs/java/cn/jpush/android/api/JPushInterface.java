/* Stand-in for the JPush SDK (not served; a push service): the screens' statistics calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
