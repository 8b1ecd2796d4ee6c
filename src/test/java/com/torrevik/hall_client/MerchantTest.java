/*
 * Exercises the merchant side of the app under Robolectric: the main screen that switches between
 * a map tab and a list tab, the merchant list with paging and category and region filters, the
 * merchant map, the details screen and the single-merchant map popup. Each test starts from
 * TestSupport.located(), which points the app at the local server and clears the static picker
 * choices and the static coordinate and code lists that the list and map activities share. Without
 * that reset, tests would see each other's data. Tab contents are built by
 * TestSupport.startCurrentTab with the main activity as their parent. Background loads are awaited
 * with idleUntil, which keeps running the main looper until a condition holds.
 */
package com.torrevik.hall_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.torrevik.baidumap.main.MerchantMapActivity;
import com.torrevik.baidumap.single.SingleMapActivity;
import com.torrevik.baidumap.tools.BMapUtil;
import com.torrevik.doubleModel.main.DoubleModelMerchantMainActivity;
import com.torrevik.hallclient.hallclient.LBSActivity;
import com.torrevik.hallclient.hallclient.LBS_Details_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {

	@Before
	public void setUp() {
		TestSupport.located();
	}

	/**
	 * The main activity reads "auto_play" while it is set up to choose its first tab: true opens
	 * the map tab, false the list tab. commit() stores the value synchronously, so it is in place
	 * before the build.
	 */
	private DoubleModelMerchantMainActivity merchantMain(boolean mapFirst) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("auto_play", mapFirst).commit();
		return Robolectric.buildActivity(DoubleModelMerchantMainActivity.class).setup().get();
	}

	@Test
	public void merchantMainOrdersTabsBySettingAndToggles() {
		DoubleModelMerchantMainActivity mapFirst = merchantMain(true);
		TabHost tabs = mapFirst.getTabHost();
		Button toggle = (Button) mapFirst.findViewById(R.id.turnModel_btn);
		assertEquals("map", tabs.getCurrentTabTag());
		// One click moves from the map tab to the list tab, and the button then shows the label
		// for the other mode.
		toggle.performClick();
		assertEquals("list", tabs.getCurrentTabTag());
		assertEquals("地图", toggle.getText().toString());

		// A list-first start shows the same label as after the toggle, so the label follows the
		// current tab, not the click.
		DoubleModelMerchantMainActivity listFirst = merchantMain(false);
		assertEquals("list", listFirst.getTabHost().getCurrentTabTag());
		assertEquals("地图", ((Button) listFirst.findViewById(R.id.turnModel_btn)).getText().toString());
	}

	@Test
	public void merchantListShowsNearbyMerchantsFiltersPagesAndOpensDetails() throws Exception {
		LBSActivity list = TestSupport.startCurrentTab(merchantMain(false));
		ListView rows = list.getListView();
		TestSupport.idleUntil(() -> TestSupport.rows(rows) > 0);
		// rows() leaves out the footer, so 20 counts merchant rows only.
		assertEquals(20, TestSupport.rows(rows));
		assertEquals("海滨饺子馆", TestSupport.rowText(rows, 0, R.id.lbs_list_buname));

		// the second page is of the same point: the four other merchants within 1 km
		TestSupport.recordRequests();
		list.button.performClick();
		TestSupport.idleUntil(() -> list.layloading.getVisibility() == View.VISIBLE);
		// The footer is also tapped while the page loads. The wait below still expects exactly 24
		// rows: the first 20 plus the four others.
		TestSupport.tapFooter(rows);
		TestSupport.idleUntil(() -> TestSupport.rows(rows) == 24);
		// The proxy selector installed by recordRequests records the thread of each connection, so
		// this proves that paging loaded off the main thread.
		assertFalse(TestSupport.requestedOnMainThread());
		// Codes are compared as text, so for these codes this checks that paging added none past
		// B024.
		for (String code : LBSActivity.BuCode) {
			assertTrue(code, code.compareTo("B024") <= 0);
		}

		// Position 2 is the third row, whose code is B003, so the details screen gets the code of
		// the tapped row.
		rows.performItemClick(null, 2, 2);
		assertEquals("B003", TestSupport.startedWith(list, LBS_Details_Activity.class));
		assertTrue(LBSActivity.isLbsFromList);

		// panelOf gives the bar's second child, which holds the picker views. Child 0 is the
		// category picker: group row 1, then child row 1, narrow the list to 9 rows.
		View bar = list.findViewById(R.id.expandtab_view);
		View category = TestSupport.panelOf(bar).getChildAt(0);
		TestSupport.clickRow(category, R.id.listView, 1);
		TestSupport.clickRow(category, R.id.listView2, 1);
		assertEquals(9, TestSupport.rows(rows));
		for (int i = 0; i < 9; i++) {
			assertTrue(TestSupport.rowText(rows, i, R.id.lbs_list_buname).endsWith("饺子馆"));
		}

		// Child 1 is the region picker: group row 4, then child row 0, leave 3 rows.
		View region = TestSupport.panelOf(bar).getChildAt(1);
		TestSupport.clickRow(region, R.id.listView, 4);
		TestSupport.clickRow(region, R.id.listView2, 0);
		assertEquals(3, TestSupport.rows(rows));
		// The bar's first child holds one toggle per picker. The region toggle now shows the
		// chosen region's name.
		assertEquals("市北区", ((android.widget.ToggleButton) ((android.view.ViewGroup) ((android.view.ViewGroup) bar)
				.getChildAt(0)).getChildAt(1)).getText().toString());

		// all merchants; a next page that fails can be asked again, and it has one without coordinates
		TestSupport.clickRow(category, R.id.listView, 0);
		// With these choices both filters are undone, and the list is back to an unfiltered first
		// page of 20.
		TestSupport.clickRow(category, R.id.listView2, 0);
		TestSupport.clickRow(region, R.id.listView, 1);
		TestSupport.clickRow(region, R.id.listView2, 0);
		assertEquals(20, TestSupport.rows(rows));
		// The failed request must leave the more button usable. The retry then brings the list to
		// 40 rows.
		TestSupport.nextPageAfterAFailedOne(list.button, list.layloading, rows, 40);
		assertEquals(40, LBSActivity.Latitude.size());
		// Latitude runs parallel to BuCode. The merchant without coordinates is held at 90.0, at
		// the same index as B046, so the lists stay aligned.
		assertEquals(LBSActivity.BuCode.indexOf("B046"), LBSActivity.Latitude.indexOf(90.0));

		// Back on the list opens a dialog instead of closing the screen.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void merchantListTellsWhenTheServerIsDown() throws Exception {
		// The app reads its server from this property, and nothing answers at this address, so the
		// first load fails.
		System.setProperty("hallclient.server", "http://127.0.0.1:9");
		LBSActivity list = TestSupport.startCurrentTab(merchantMain(false));
		TestSupport.idleUntil(() -> "读取商户列表数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Keys other than back are not consumed: onKeyDown returns false.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void merchantMapMarksMerchantsAndOpensDetails() throws Exception {
		MerchantMapActivity map = TestSupport.startCurrentTab(merchantMain(true));
		MapView mapView = (MapView) map.findViewById(R.id.Merchant_mapView);
		// One marker per merchant of the first page. BuCode is filled in the same order, starting
		// with B001.
		TestSupport.idleUntil(() -> mapView.getMarkerViews().size() == 20);
		assertEquals("B001", LBSActivity.BuCode.get(0));

		// The centre is cleared first, so the check below shows the location button re-centring on
		// the device. 120.3900 * 1E6 = 120390000 microdegrees.
		mapView.getController().setCenter(null);
		map.findViewById(R.id.Merchant_btn_Location).performClick();
		assertEquals((int) (TestSupport.LON * 1E6), mapView.getController().getCenter().getLongitudeE6());

		// The flag is set beforehand, so the last assertion proves that opening details from the
		// map clears it.
		LBSActivity.isLbsFromList = true;
		// Tapping the sixth marker adds a popup as the map view's last child. Tapping that popup
		// opens the details of B006.
		mapView.getMarkerViews().get(5).performClick();
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		assertEquals("B006", TestSupport.startedWith(map, LBS_Details_Activity.class));
		assertFalse(LBSActivity.isLbsFromList);
	}

	@Test
	public void merchantDetailsShowTheMerchantAndItsAddressOpensTheMap() {
		Intent intent = new Intent().putExtra("theBuCode", "B003");
		LBS_Details_Activity details = Robolectric.buildActivity(LBS_Details_Activity.class, intent).setup().get();
		TextView title = (TextView) details.findViewById(R.id.lbs_details_title_text);
		// The title is filled by a background load, so it starts empty.
		TestSupport.idleUntil(() -> title.length() > 0);
		assertEquals("五四便利店", title.getText().toString());
		assertEquals("地址：青岛市市南区香港中路3号", ((TextView) details.findViewById(R.id.textView1)).getText().toString());

		// Tapping the address opens the single-merchant map, passing the name in "_buName".
		details.findViewById(R.id.textView1).performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("五四便利店", next.getStringExtra("_buName"));

		details.findViewById(R.id.ButtonBack).performClick();
		assertTrue(details.isFinishing());
	}

	/** The popup the single map shows, as drawn. */
	private Bitmap popup(SingleMapActivity single) {
		MapView mapView = (MapView) single.findViewById(R.id.Single_mapView);
		// The popup is the map view's last child: an ImageView whose drawable is a bitmap.
		ImageView popup = (ImageView) mapView.getChildAt(mapView.getChildCount() - 1);
		return ((BitmapDrawable) popup.getDrawable()).getBitmap();
	}

	/** A popup drawn with the given lines in the given colour. */
	private Bitmap popupOf(SingleMapActivity single, String name, String address, int color) {
		// The expected image is drawn from the same layout through the same BMapUtil call, so
		// sameAs can compare pixel for pixel.
		View layout = single.getLayoutInflater().inflate(R.layout.single_map_poplayout, null);
		TextView nameText = (TextView) layout.findViewById(R.id.single_buName_tvt);
		TextView addressText = (TextView) layout.findViewById(R.id.single_buAdress_tvt);
		nameText.setText(name);
		addressText.setText(address);
		// 0 means "keep the layout's colours", so Color.TRANSPARENT, which is 0, cannot be asked
		// for.
		if (color != 0) {
			nameText.setTextColor(color);
			addressText.setTextColor(color);
		}
		return BMapUtil.getBitmapFromView(layout);
	}

	/**
	 * Native graphics draw real pixels, which the sameAs comparisons depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void singleMapShowsTheBusinessOrTellsInRedWhatIsMissing() {
		Intent intent = new Intent().putExtra("_buName", "五四便利店").putExtra("_buAddress", "香港中路3号")
				.putExtra("_Lat", "36.0629").putExtra("_Lon", "120.3856");
		SingleMapActivity single = Robolectric.buildActivity(SingleMapActivity.class, intent).setup().get();
		// The address gets the label prefix but no city, unlike on the details screen.
		assertTrue(popup(single).sameAs(popupOf(single, "五四便利店", "地址：香港中路3号", 0)));
		single.findViewById(R.id.ButtonBack).performClick();
		assertTrue(single.isFinishing());

		// Empty name and address make the popup show fallback text.
		intent.putExtra("_buName", "").putExtra("_buAddress", "");
		single = Robolectric.buildActivity(SingleMapActivity.class, intent).setup().get();
		assertTrue(popup(single).sameAs(popupOf(single, "暂无商户名称", "暂无", Color.RED)));
		// The same text in the layout's own colour does not match, so the colour is part of the
		// check.
		assertFalse(popup(single).sameAs(popupOf(single, "暂无商户名称", "暂无", 0)));
		single.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(single.isFinishing());
	}
}
