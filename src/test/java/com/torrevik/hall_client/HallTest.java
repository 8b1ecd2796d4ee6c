package com.torrevik.hall_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.torrevik.baidumap.hall.HallMapActivity;
import com.torrevik.baidumap.single.SingleMapActivity;
import com.torrevik.doubleModel.list.DoubleModel_HallActivity_List;
import com.torrevik.doubleModel.main.DoubleModelHallMainActivity;
import com.torrevik.hallclient.hallclient.Hall_Detail_Activity;
import com.torrevik.hallclient.hallclient.SearchActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HallTest {

	@Before
	public void setUp() {
		// Runs before every test. The map test later compares the location button's center with
		// TestSupport.LAT.
		TestSupport.located();
	}

	/**
	 * The "is_auto_start" preference picks the first tab: true opens the map tab, false the list
	 * tab.
	 */
	private DoubleModelHallMainActivity hallMain(boolean mapFirst) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("is_auto_start", mapFirst).commit();
		return Robolectric.buildActivity(DoubleModelHallMainActivity.class).setup().get();
	}

	/**
	 * Opens the list tab and waits until its first rows have loaded.
	 */
	private DoubleModel_HallActivity_List hallList() throws Exception {
		DoubleModel_HallActivity_List list = TestSupport.startCurrentTab(hallMain(false));
		TestSupport.idleUntil(() -> TestSupport.rows(list.listView) > 0);
		return list;
	}

	@Test
	public void hallMainOrdersTabsBySettingAndToggles() {
		// The toggle's text names the tab it switches to: "列表" while the map shows, "地图" while the
		// list shows.
		DoubleModelHallMainActivity mapFirst = hallMain(true);
		TabHost tabs = mapFirst.getTabHost();
		Button toggle = (Button) mapFirst.findViewById(R.id.turnModel_btn);
		assertEquals("map", tabs.getCurrentTabTag());
		assertEquals("列表", toggle.getText().toString());
		toggle.performClick();
		assertEquals("list", tabs.getCurrentTabTag());
		assertEquals("地图", toggle.getText().toString());
		toggle.performClick();
		assertEquals("map", tabs.getCurrentTabTag());

		DoubleModelHallMainActivity listFirst = hallMain(false);
		assertEquals("list", listFirst.getTabHost().getCurrentTabTag());
		assertEquals("地图", ((Button) listFirst.findViewById(R.id.turnModel_btn)).getText().toString());

		listFirst.findViewById(R.id.btn_Search).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(listFirst).getNextStartedActivity().getComponent().getClassName());

		// Back shows an exit dialog, and its positive button finishes the activity once the main
		// looper has run.
		listFirst.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(listFirst.isFinishing());
	}

	@Test
	public void hallListShowsNearbyHallsFiltersPagesAndOpensDetails() throws Exception {
		DoubleModel_HallActivity_List list = hallList();
		ListView rows = list.listView;
		// The first page is 20 rows. The next page adds 4 more, making 24, and the static BuCode
		// list grows in step.
		assertEquals(20, TestSupport.rows(rows));
		assertEquals("移动海滨营业厅", TestSupport.rowText(rows, 0, R.id.hall__buname));

		// Requests are recorded from here on, so the test can check that none ran on the main
		// thread.
		TestSupport.recordRequests();
		// The more button first shows the loading view, and tapping the footer then fetches the
		// next page.
		list.button.performClick();
		TestSupport.idleUntil(() -> list.layloading.getVisibility() == View.VISIBLE);
		TestSupport.tapFooter(rows);
		TestSupport.idleUntil(() -> TestSupport.rows(rows) == 24);
		assertEquals(24, DoubleModel_HallActivity_List.BuCode.size());
		assertFalse(TestSupport.requestedOnMainThread());

		// Position 1 is the second row, whose code is H002.
		rows.performItemClick(null, 1, 1);
		assertEquals("H002", TestSupport.startedWith(list, Hall_Detail_Activity.class));

		View bar = list.findViewById(R.id.expandtab_view);
		View category = TestSupport.panelOf(bar).getChildAt(0);
		// Choosing row 1 in both category lists narrows the list to 15 rows, each with the
		// industry 自营厅.
		TestSupport.clickRow(category, R.id.listView, 1);
		TestSupport.clickRow(category, R.id.listView2, 1);
		assertEquals(15, TestSupport.rows(rows));
		for (int i = 0; i < 15; i++) {
			assertEquals("自营厅", TestSupport.rowText(rows, i, R.id.hall_industry));
		}

		View region = TestSupport.panelOf(bar).getChildAt(1);
		// The region choice keeps the category filter: every row must be in 芝罘区 and still be 自营厅.
		TestSupport.clickRow(region, R.id.listView, 3);
		TestSupport.clickRow(region, R.id.listView2, 0);
		assertTrue(TestSupport.rows(rows) > 0);
		for (int i = 0; i < TestSupport.rows(rows); i++) {
			assertTrue(TestSupport.rowText(rows, i, R.id.hall_Adress).contains("芝罘区"));
			assertEquals("自营厅", TestSupport.rowText(rows, i, R.id.hall_industry));
		}

		// all halls; a next page that fails can be asked again, and it has one without coordinates
		TestSupport.clickRow(category, R.id.listView, 0);
		TestSupport.clickRow(category, R.id.listView2, 0);
		TestSupport.clickRow(region, R.id.listView, 1);
		TestSupport.clickRow(region, R.id.listView2, 0);
		assertEquals(20, TestSupport.rows(rows));
		// A next page that fails once and then succeeds brings the list to 40. The final assertion
		// ties the first latitude equal to 90.0 to H046's index in BuCode, checking that the
		// parallel lists stayed aligned.
		TestSupport.nextPageAfterAFailedOne(list.button, list.layloading, rows, 40);
		assertEquals(40, DoubleModel_HallActivity_List.Latitude.size());
		assertEquals(DoubleModel_HallActivity_List.BuCode.indexOf("H046"), DoubleModel_HallActivity_List.Latitude.indexOf(90.0));

		// Back on the list tab also opens the exit dialog.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void hallListTellsWhenTheServerIsDown() throws Exception {
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		DoubleModel_HallActivity_List list = TestSupport.startCurrentTab(hallMain(false));
		TestSupport.idleUntil(() -> "请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, TestSupport.rows(list.listView));
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// other keys, volume among them, are left to the system
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void hallMapMarksHallsFollowsRegionsAndOpensDetails() throws Exception {
		HallMapActivity map = TestSupport.startCurrentTab(hallMain(true));
		MapView mapView = (MapView) map.findViewById(R.id.Hall_mapView);
		// Waits for the 20 nearby markers and for both filter panels, which the map builds on a
		// worker thread.
		TestSupport.idleUntil(() -> mapView.getMarkerViews().size() == 20);
		TestSupport.idleUntil(() -> TestSupport.panelOf(map.findViewById(R.id.expandtab_view)).getChildCount() == 2);

		View region = TestSupport.panelOf(map.findViewById(R.id.expandtab_view)).getChildAt(1);
		// Region row 2 reloads the map to 7 markers and centers it near latitude 37.546.
		TestSupport.clickRow(region, R.id.listView, 2);
		TestSupport.clickRow(region, R.id.listView2, 0);
		TestSupport.idleUntil(() -> mapView.getMarkerViews().size() == 7);
		assertEquals(37.546, mapView.getController().getCenter().getLatitudeE6() / 1E6, 0.001);
		assertTrue(DoubleModel_HallActivity_List.BuName.get(0).contains("营业厅"));

		// The location button recenters on the fix, scaled to microdegrees without conversion.
		map.findViewById(R.id.Hall_btn_Location).performClick();
		assertEquals((int) (TestSupport.LAT * 1E6), mapView.getController().getCenter().getLatitudeE6());

		// Tapping marker 3 adds the popup as the map view's last child, and clicking it opens
		// details with the fourth code.
		mapView.getMarkerViews().get(3).performClick();
		View popup = mapView.getChildAt(mapView.getChildCount() - 1);
		popup.performClick();
		assertEquals(DoubleModel_HallActivity_List.BuCode.get(3), TestSupport.startedWith(map, Hall_Detail_Activity.class));
	}

	@Test
	public void hallDetailsShowTheHallAndItsAddressOpensTheMap() {
		// Details for H002 load on a worker thread, so the test waits for a non-empty title.
		Intent intent = new Intent().putExtra("theBuCode", "H002");
		Hall_Detail_Activity details = Robolectric.buildActivity(Hall_Detail_Activity.class, intent).setup().get();
		TextView title = (TextView) details.findViewById(R.id.lbs_details_title_text);
		TestSupport.idleUntil(() -> title.length() > 0);
		assertEquals("移动栈桥营业厅", title.getText().toString());
		assertEquals("电话：0532-80015838", ((TextView) details.findViewById(R.id.textView2)).getText().toString());

		details.findViewById(R.id.textView1).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("青岛市市南区香港中路2号", next.getStringExtra("_buAddress"));
		// The coordinates arrive as the record's decimal strings.
		assertEquals("36.062906", next.getStringExtra("_Lat"));
		assertEquals("120.385603", next.getStringExtra("_Lon"));
	}

	@Test
	public void searchFindsHallsByKeywordPageByPage() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView rows = search.getListView();
		View searchButton = search.findViewById(R.id.search_button);
		// An empty keyword shows only a prompt toast.
		searchButton.performClick();
		assertEquals("请输入关键字!", ShadowToast.getTextOfLatestToast());

		EditText keyword = (EditText) search.findViewById(R.id.serach_edit);
		keyword.setText("栈桥");
		shadowOf(search).setCurrentFocus(keyword);
		// A failed search shows the network toast. After the toast is reset and TestSupport.SERVER
		// restored, the retry finds 1 row.
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		searchButton.performClick();
		TestSupport.idleUntil(() -> "请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		System.setProperty("hallclient.server", TestSupport.SERVER);
		searchButton.performClick();
		TestSupport.idleUntil(() -> TestSupport.rows(rows) == 1);
		// the list, its footer among its rows, is drawn; a second search, whose results have a next page, succeeds too
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		keyword.setText("营业厅");
		searchButton.performClick();
		TestSupport.idleUntil(() -> TestSupport.rows(rows) == 20);
		assertEquals(2, search.result);
		TestSupport.recordRequests();
		search.button.performClick();
		TestSupport.idleUntil(() -> search.layloading.getVisibility() == View.VISIBLE);
		TestSupport.tapFooter(rows);
		// The next page brings the rows to 40, fetched off the main thread. A page that fails and
		// is retried ends the list at 42.
		TestSupport.idleUntil(() -> TestSupport.rows(rows) == 40);
		assertFalse(TestSupport.requestedOnMainThread());
		TestSupport.nextPageAfterAFailedOne(search.button, search.layloading, rows, 42);
		// 42 distinct names show that no row was repeated across pages.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 42; i++) {
			names.add(TestSupport.rowText(rows, i, R.id.search_hall_buname));
		}
		assertEquals(42, names.size());
		for (String name : names) {
			assertTrue(name, name.contains("营业厅"));
		}

		// Row 0 opens the detail screen with a non-null code, and the back button finishes the
		// search screen.
		rows.performItemClick(null, 0, 0);
		assertNotNull(TestSupport.startedWith(search, Hall_Detail_Activity.class));
		search.findViewById(R.id.ButtonBack).performClick();
		assertTrue(search.isFinishing());
	}
}
