/*
 * Drives the filter pickers directly, with no activity, by building their adapters' row views and
 * clicking them. Each two-level picker has a group list (listView) and a child list (listView2). A
 * child click writes the chosen id to a static field of the picker class and passes the row's name
 * to the OnSelectListener. Those fields are static, so they are shared across instances and tests,
 * and setUp resets them through located(). The file also checks that the single-list pickers load
 * their rows off the main thread, and that ExpandTabView keeps at most one panel open and lets
 * back close it.
 */
package com.torrevik.hall_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrevik.hallclient.view.ExpandTabView;
import com.torrevik.hallclient.view.ViewMiddle;
import com.torrevik.hallclient.view.ViewRegions;
import com.torrevik.hallclient.view.ViewSingle;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle;
import com.torrevik.hallclient.view.hall.Hall_ViewMiddle_Map;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions;
import com.torrevik.hallclient.view.hall.Hall_ViewRegions_Map;
import com.torrevik.hallclient.view.hall.Hall_ViewSingle;
import com.torrevik.hallclient.view.hall.Hall_ViewSingle_Map;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	/**
	 * The pickers are built on the application context; no activity hosts them.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Collects, in click order, the names the listeners receive; the first test checks it at the
	 * end.
	 */
	private final ArrayList<String> chosen = new ArrayList<String>();

	@Before
	public void setUp() {
		TestSupport.located();
	}

	/**
	 * Builds a fresh row view from the adapter, with no view to reuse, and reads it as a TextView.
	 */
	private static String row(View picker, int listId, int position) {
		android.widget.ListView list = (android.widget.ListView) picker.findViewById(listId);
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void pickersListTheServersDictionariesAndReportTheChosenId() {
		ViewMiddle category = new ViewMiddle(context);
		// The listener gets only the name. The id is read from the class's static field.
		category.setOnSelectListener(chosen::add);
		assertEquals("餐饮", row(category, R.id.listView, 1));
		TestSupport.clickRow(category, R.id.listView, 1);
		TestSupport.clickRow(category, R.id.listView2, 2);
		// Group 1, child 2 gives "12".
		assertEquals("12", ViewMiddle.getchildID);

		Hall_ViewMiddle hallCategory = new Hall_ViewMiddle(context);
		hallCategory.setOnSelectListener(chosen::add);
		TestSupport.clickRow(hallCategory, R.id.listView, 1);
		TestSupport.clickRow(hallCategory, R.id.listView2, 2);
		// The same positions give "124" here, so each picker class carries its own ids.
		assertEquals("124", Hall_ViewMiddle.getchildID);

		Hall_ViewMiddle_Map mapCategory = new Hall_ViewMiddle_Map(context);
		mapCategory.setOnSelectListener(chosen::add);
		TestSupport.clickRow(mapCategory, R.id.listView, 1);
		TestSupport.clickRow(mapCategory, R.id.listView2, 0);
		assertEquals("122", Hall_ViewMiddle_Map.getchildID);

		ViewRegions regions = new ViewRegions(context);
		regions.setOnSelectListener(chosen::add);
		assertEquals("崂山区", row(regions, R.id.listView, 5));
		TestSupport.clickRow(regions, R.id.listView, 2);
		TestSupport.clickRow(regions, R.id.listView2, 2);
		// Group 2, child 2 gives "203".
		assertEquals("203", ViewRegions.getchildID_regions);

		Hall_ViewRegions hallRegions = new Hall_ViewRegions(context);
		hallRegions.setOnSelectListener(chosen::add);
		TestSupport.clickRow(hallRegions, R.id.listView, 3);
		TestSupport.clickRow(hallRegions, R.id.listView2, 1);
		assertEquals("302", Hall_ViewRegions.getchildID_regions);

		// One name per child click, in click order. Group clicks add nothing.
		assertEquals(Arrays.asList("西餐", "合作厅", "营业厅", "崂山区", "莱山区"), chosen);
	}

	@Test
	public void aChildRowOfTheFirstShownGroupGivesItsIdAndADistanceRowMeansMetres() {
		ViewRegions regions = new ViewRegions(context);
		// A stale id is set first; a child click with no group chosen must overwrite it. Child 0
		// of the first group gives "1000", which is metres.
		ViewRegions.getchildID_regions = "203";
		TestSupport.clickRow(regions, R.id.listView2, 0);
		assertEquals("1000", ViewRegions.getchildID_regions);
		// a region whose id is the end of a distance's id stays a region
		TestSupport.clickRow(regions, R.id.listView, 2);
		TestSupport.clickRow(regions, R.id.listView2, 3);
		assertEquals("5", ViewRegions.getchildID_regions);

		Hall_ViewRegions hallRegions = new Hall_ViewRegions(context);
		// Child 3 of the first hall region group gives "10000".
		TestSupport.clickRow(hallRegions, R.id.listView2, 3);
		assertEquals("10000", Hall_ViewRegions.getchildID_regions);

		Hall_ViewMiddle category = new Hall_ViewMiddle(context);
		// The stale "123" is replaced by "0" from child 0 of the first group.
		Hall_ViewMiddle.getchildID = "123";
		TestSupport.clickRow(category, R.id.listView2, 0);
		assertEquals("0", Hall_ViewMiddle.getchildID);
	}

	@Test
	public void aChildRowAfterTheShownGroupIsSetReportsThatGroupsId() {
		ViewMiddle category = new ViewMiddle(context);
		TestSupport.clickRow(category, R.id.listView, 1);
		// Setting the shown text after a group click decides which group the children belong to.
		// Child 0 then reports "0".
		category.updateShowText("全部", "查看全部");
		TestSupport.clickRow(category, R.id.listView2, 0);
		assertEquals("0", ViewMiddle.getchildID);

		Hall_ViewMiddle hallCategory = new Hall_ViewMiddle(context);
		// Setting the text to group 1's name with no click makes child 2 report "124", the same as
		// clicking group 1 in the first test.
		hallCategory.updateShowText(row(hallCategory, R.id.listView, 1), "");
		TestSupport.clickRow(hallCategory, R.id.listView2, 2);
		assertEquals("124", Hall_ViewMiddle.getchildID);

		Hall_ViewMiddle_Map mapCategory = new Hall_ViewMiddle_Map(context);
		TestSupport.clickRow(mapCategory, R.id.listView, 0);
		// Group 0 is clicked, but the text names group 1, and child 0 reports "122". The text wins
		// over the earlier click.
		mapCategory.updateShowText(row(mapCategory, R.id.listView, 1), "");
		TestSupport.clickRow(mapCategory, R.id.listView2, 0);
		assertEquals("122", Hall_ViewMiddle_Map.getchildID);

		ViewRegions regions = new ViewRegions(context);
		TestSupport.clickRow(regions, R.id.listView, 1);
		regions.updateShowText("崂山区", "崂山区");
		TestSupport.clickRow(regions, R.id.listView2, 0);
		assertEquals("203", ViewRegions.getchildID_regions);

		Hall_ViewRegions hallRegions = new Hall_ViewRegions(context);
		TestSupport.clickRow(hallRegions, R.id.listView, 1);
		hallRegions.updateShowText("附近", "5千米");
		TestSupport.clickRow(hallRegions, R.id.listView2, 2);
		// With the distance text set, child 2 reports "5000" metres.
		assertEquals("5000", Hall_ViewRegions.getchildID_regions);

		Hall_ViewRegions_Map mapRegions = new Hall_ViewRegions_Map(context);
		TestSupport.clickRow(mapRegions, R.id.listView, 0);
		mapRegions.updateShowText(row(mapRegions, R.id.listView, 1), "");
		TestSupport.clickRow(mapRegions, R.id.listView2, 1);
		assertEquals("202", Hall_ViewRegions_Map.getchildID_regions);
		// The map region picker also stores the region's latitude.
		assertEquals(36.087, Hall_ViewRegions_Map.mLat, 1e-9);
	}

	@Test
	public void aMapRegionCarriesItsCoordinatesAndAllRegionsNone() {
		Hall_ViewRegions_Map regions = new Hall_ViewRegions_Map(context);
		TestSupport.clickRow(regions, R.id.listView, 1);
		TestSupport.clickRow(regions, R.id.listView2, 1);
		assertEquals("202", Hall_ViewRegions_Map.getchildID_regions);
		assertEquals(36.087, Hall_ViewRegions_Map.mLat, 1e-9);
		// Group 1, child 1 gives region "202" along with its latitude and longitude.
		assertEquals(120.374, Hall_ViewRegions_Map.mLon, 1e-9);

		TestSupport.clickRow(regions, R.id.listView, 0);
		TestSupport.clickRow(regions, R.id.listView2, 0);
		assertEquals("0", Hall_ViewRegions_Map.getchildID_regions);
		// Choosing all regions resets the coordinates to exactly 0.
		assertEquals(0.0, Hall_ViewRegions_Map.mLat, 0);
	}

	@Test
	public void singlePickersListTheBusinessesRegionsReadOffTheMainThread() {
		ArrayList<String> picked = new ArrayList<String>();
		// Recording starts before the pickers are built, so loads begun in their constructors are
		// caught.
		TestSupport.recordRequests();
		ViewSingle single = new ViewSingle(context);
		// These pickers pass both id and name. Concatenating them records both in one string.
		single.setOnSelectListener((id, name) -> picked.add(id + name));
		Hall_ViewSingle hallSingle = new Hall_ViewSingle(context);
		hallSingle.setOnSelectListener((id, name) -> picked.add(id + name));
		Hall_ViewSingle_Map mapSingle = new Hall_ViewSingle_Map(context);
		mapSingle.setOnSelectListener((id, name) -> picked.add(id + name));
		for (View picker : Arrays.asList(single, hallSingle, mapSingle)) {
			android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.listView);
			// Each picker loads in the background; the wait runs until all 20 rows are there.
			TestSupport.idleUntil(() -> list.getAdapter().getCount() == 20);
		}
		assertFalse(TestSupport.requestedOnMainThread());
		TestSupport.clickRow(single, R.id.listView, 1);
		TestSupport.clickRow(hallSingle, R.id.listView, 0);
		TestSupport.clickRow(mapSingle, R.id.listView, 2);
		// Row 1, row 0 and row 2 give "201" and "202" across the three pickers, so their row order
		// differs.
		assertEquals(Arrays.asList("201市南区", "202市北区", "201市南区"), picked);
	}

	@Test
	public void theFilterBarOpensOneViewAtATimeAndBackClosesIt() {
		android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ExpandTabView bar = new ExpandTabView(activity, null);
		activity.setContentView(bar);
		View first = new View(activity);
		View second = new View(activity);
		// One toggle is made per title and view pair.
		bar.setValue(new ArrayList<String>(Arrays.asList("全部分类", "全部")), new ArrayList<View>(Arrays.asList(first, second)));
		// With nothing open, back is not consumed.
		assertFalse(bar.onPressBack());

		ViewGroup toggles = (ViewGroup) bar.getChildAt(0);
		toggles.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		// Opening the second view closes the first.
		toggles.getChildAt(1).performClick();
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.VISIBLE, second.getVisibility());
		// Clicking the open toggle again closes its view.
		toggles.getChildAt(1).performClick();
		assertEquals(View.GONE, second.getVisibility());

		toggles.getChildAt(0).performClick();
		// Back closes the open view and reports it consumed. A second back has nothing left to
		// close.
		assertTrue(bar.onPressBack());
		assertEquals(View.GONE, first.getVisibility());
		assertFalse(bar.onPressBack());

		bar.setTitle("1千米", 1);
		assertEquals("1千米", bar.getTitle(1));
	}
}
