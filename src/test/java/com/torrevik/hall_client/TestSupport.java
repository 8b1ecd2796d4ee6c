package com.torrevik.hall_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrevik.doubleModel.list.DoubleModel_HallActivity_List;
import com.torrevik.hallclient.hall_client.StartLogoActivity;
import com.torrevik.hallclient.hallclient.LBSActivity;
import com.torrevik.hallclient.view.ViewMiddle;
import com.torrevik.hallclient.view.ViewRegions;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle_Map;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions_Map;
import com.torrevik.stubs.BackendServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: the backend stand-in, the device position, and the host's part in starting tabs. */
final class TestSupport {
	/** The device's position (Baidu coordinates); the stand-in's data lies around it. */
	static final double LAT = 36.0700;
	/**
	 * These are the position located() sets and the data the local backend serves lies around.
	 */
	static final double LON = 120.3900;
	/** The threads that opened the app's connections since recordRequests(). */
	private static final List<Thread> requestThreads = new CopyOnWriteArrayList<Thread>();
	/**
	 * Started once per class load; every test points the app at it through the system property.
	 */
	static final String SERVER = startServer();

	private static String startServer() {
		try {
			String url = new BackendServer(new File("stubs/data")).getUrl();
			System.setProperty("hallclient.server", url);
			return url;
		} catch (Exception e) {
			// Unchecked so the static initializer can fail; the error shows up when the class is
			// first used.
			throw new IllegalStateException(e);
		}
	}

	/** As after a successful start, with the pickers' choices and the lists' data of earlier tests cleared. */
	static void located() {
		System.setProperty("hallclient.server", SERVER);
		StartLogoActivity.LocationFail = false;
		StartLogoActivity.My_Lat = LAT;
		StartLogoActivity.My_Lon = LON;
		ViewMiddle.getchildID = "0";
		ViewRegions.getchildID_regions = "0";
		Hall_ViewMiddle.getchildID = "0";
		Hall_ViewRegions.getchildID_regions = "0";
		Hall_ViewMiddle_Map.getchildID = "0";
		Hall_ViewRegions_Map.getchildID_regions = "0";
		Hall_ViewRegions_Map.mLat = 0.0;
		Hall_ViewRegions_Map.mLon = 0.0;
		// These static lists fill as screens load and would carry rows into the next test.
		for (java.util.List<?> list : new java.util.List<?>[] { DoubleModel_HallActivity_List.Latitude,
				DoubleModel_HallActivity_List.Longitude, DoubleModel_HallActivity_List.BuName,
				DoubleModel_HallActivity_List.BuCode, LBSActivity.Latitude, LBSActivity.Longitude, LBSActivity.BuName,
				LBSActivity.BuCode }) {
			list.clear();
		}
	}

	/** Records from now on which threads open connections: the default proxy selector is asked on each. */
	static void recordRequests() {
		requestThreads.clear();
		// Replaces the JVM-wide selector and is never restored; each call only clears and
		// replaces.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				requestThreads.add(Thread.currentThread());
				// A direct connection, so requests still reach the server.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	/** Whether a connection was opened on the main thread since recordRequests(). */
	static boolean requestedOnMainThread() {
		return requestThreads.contains(Looper.getMainLooper().getThread());
	}

	/** Runs what background threads post to the main looper until done holds. */
	static void idleUntil(BooleanSupplier done) {
		// Up to 1000 rounds of 10 ms, about 10 s, before failing; it idles first, so a done
		// condition returns without sleeping.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// Gives background threads time to finish and post to the looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Starts the tab host's current tab activity, as the real TabHost would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startCurrentTab(TabActivity host) throws ClassNotFoundException {
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// Unchecked: the caller's T must be the tab's activity class, or the cast fails at the
		// call site.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Set before setup() so getParent() already works in onCreate.
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	/** Checks that activity opened the given screen, and answers the business code it was handed. */
	static String startedWith(Activity activity, Class<?> type) {
		// getNextStartedActivity() consumes the intent; a second call returns the one after it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return next.getStringExtra("theBuCode");
	}

	/** Clicks row position of a picker's list, as a tap on it would. */
	static void clickRow(View picker, int listId, int position) {
		ListView list = (ListView) picker.findViewById(listId);
		// A fresh row view with no convertView: only click listeners set on the row itself run,
		// never the list's item listener.
		list.getAdapter().getView(position, null, list).performClick();
	}

	/** The rows a list activity shows (without the footer). */
	static int rows(ListView list) {
		// No adapter means nothing loaded yet, counted as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The visible text of a list row's view with the given id. */
	static String rowText(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(textId)).getText().toString();
	}

	/**
	 * Asks for the next page while the server is down, then with it up: the failure is told and brings the
	 * more button back, and the second try pages on to rowsAfter rows.
	 */
	static void nextPageAfterAFailedOne(View more, View loading, ListView rows, int rowsAfter) {
		// Unreachable server for the first try; restored before the second.
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		more.performClick();
		idleUntil(() -> "请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		org.junit.Assert.assertEquals(View.VISIBLE, more.getVisibility());
		org.junit.Assert.assertEquals(View.GONE, loading.getVisibility());
		System.setProperty("hallclient.server", SERVER);
		more.performClick();
		idleUntil(() -> rows(rows) == rowsAfter);
	}

	/** Scrolls the list to its end and taps the middle of its footer row (its last row), as a finger would. */
	static void tapFooter(ListView list) {
		// getCount() includes the footer, so count - 2 is the last merchant row, bringing the
		// footer into view.
		list.setSelection(list.getCount() - 2);
		// Lets the selection's layout run so the footer has a position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// After scrolling, the last child on screen is the footer.
		View footer = list.getChildAt(list.getChildCount() - 1);
		float y = footer.getTop() + footer.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, y, 0));
		// Up 10 ms after down is a tap, not a long press.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 240, y, 0));
		// Lets the click the list posts after the tap run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static ViewGroup panelOf(View expandTabView) {
		// Child 0 holds the toggles, child 1 the panel with the views given to setValue().
		return (ViewGroup) ((ViewGroup) expandTabView).getChildAt(1);
	}

	private TestSupport() {
	}
}
