/*
 * Checks the start screen, which is launched through one of two launcher entries found by their
 * label. It reads the device position from LocationManager, stores it in StartLogoActivity's
 * static My_Lat, My_Lon and LocationFail, then starts the hall or merchant main activity and
 * finishes. setUp zeroes the stored position after located(), so a test can tell whether the start
 * screen wrote it. devicePosition sets the last known network location that the start screen then
 * reads.
 */
package com.torrevik.hall_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;


import com.baidu.mapapi.map.MapView;
import com.torrevik.baidumap.hall.HallMapActivity;
import com.torrevik.doubleModel.list.DoubleModel_HallActivity_List;
import com.torrevik.doubleModel.main.DoubleModelHallMainActivity;
import com.torrevik.doubleModel.main.DoubleModelMerchantMainActivity;
import com.torrevik.hallclient.hall_client.StartLogoActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.located();
		// located() sets the position to LAT and LON; zeroing it here makes a written value
		// visible.
		StartLogoActivity.My_Lat = 0;
		StartLogoActivity.My_Lon = 0;
	}

	/** Starts the launcher entry with the given label, as the home screen would. */
	private StartLogoActivity launch(String label) {
		Context context = RuntimeEnvironment.getApplication();
		// Only this package's MAIN/LAUNCHER activities are searched.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
		for (ResolveInfo entry : entries) {
			if (label.equals(entry.loadLabel(context.getPackageManager()).toString())) {
				// The intent names the found entry's activity, so the start screen sees the same
				// component the home screen would send.
				Intent intent = new Intent(main).setClassName(context, entry.activityInfo.name);
				StartLogoActivity activity = Robolectric.buildActivity(StartLogoActivity.class, intent).setup().get();
				// The start screen finishes after starting a main activity, so this waits for
				// that.
				TestSupport.idleUntil(activity::isFinishing);
				return activity;
			}
		}
		throw new AssertionError("no launcher entry " + label + " in " + entries);
	}

	private void devicePosition(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	@Test
	public void hallLauncherRecordsThePositionAndOpensTheHallMain() throws Exception {
		devicePosition(TestSupport.LAT, TestSupport.LON);
		StartLogoActivity start = launch("营业厅");
		// A last known location was set, so locating succeeds and stores that position.
		assertFalse(StartLogoActivity.LocationFail);
		assertEquals(TestSupport.LAT, StartLogoActivity.My_Lat, 1e-9);
		assertEquals(TestSupport.LON, StartLogoActivity.My_Lon, 1e-9);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(DoubleModelHallMainActivity.class.getName(), main.getComponent().getClassName());

		// the first screens: the hall main's map tab with the halls near the device
		DoubleModelHallMainActivity hallMain = Robolectric.buildActivity(DoubleModelHallMainActivity.class, main).setup().get();
		HallMapActivity map = TestSupport.startCurrentTab(hallMain);
		MapView mapView = (MapView) map.findViewById(R.id.Hall_mapView);
		// The hall main's current tab is its map, with one marker per hall loaded.
		TestSupport.idleUntil(() -> mapView.getMarkerViews().size() == 20);
		// Only prints what the first screens show; nothing here is asserted.
		System.out.println("营业厅 -> " + hallMain.getLocalClassName() + ", tab " + hallMain.getTabHost().getCurrentTabTag()
				+ ", button " + ((TextView) hallMain.findViewById(R.id.turnModel_btn)).getText() + ", halls on the map: "
				+ DoubleModel_HallActivity_List.BuName);
	}

	@Test
	public void backBeforeTheFirstFixStopsLocatingAndOpensNoMain() {
		devicePosition(TestSupport.LAT, TestSupport.LON);
		// Only create() is run, so back comes before any position is stored. After destroy and
		// idle, no main is started and My_Lat keeps its zero.
		org.robolectric.android.controller.ActivityController<StartLogoActivity> start = Robolectric
				.buildActivity(StartLogoActivity.class).create();
		start.get().onBackPressed();
		start.destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(start.get()).getNextStartedActivity());
		assertEquals(0, StartLogoActivity.My_Lat, 0);
	}

	@Test
	public void merchantLauncherOpensTheMerchantMain() {
		devicePosition(TestSupport.LAT, TestSupport.LON);
		StartLogoActivity start = launch("商户");
		assertEquals(DoubleModelMerchantMainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAPositionTheFailureIsRecordedAndTheMainStillOpens() throws Exception {
		// No last known location is set here, and auto start is turned off.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_auto_start", false).commit();
		StartLogoActivity start = launch("营业厅");
		assertTrue(StartLogoActivity.LocationFail);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(DoubleModelHallMainActivity.class.getName(), main.getComponent().getClassName());

		TestSupport.startCurrentTab(Robolectric.buildActivity(DoubleModelHallMainActivity.class, main).setup().get());
		// The failure is shown as a toast once the hall main's first tab starts.
		assertTrue(ShadowToast.showedToast("定位失败!"));
	}
}
