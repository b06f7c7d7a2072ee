/*
 * Robolectric tests for the map tab, park search, the nearby-park list, park details and
 * favourites, all run against the local parking server. setUp starts the server and runs the
 * looper once so the app's first location fix has arrived. Helpers read marker colours from centre
 * pixels, send raw touch events and read list rows through any header wrapper. Seed helpers write
 * a changed copy of stubs/backend-data.json to a temporary file and reset the server from it.
 * askedParks reads the server's stored park requests by reflection.
 */
package com.bravanor.thumb;

import static com.bravanor.thumb.AppRun.follow;
import static com.bravanor.thumb.AppRun.text;
import static com.bravanor.thumb.AppRun.texts;
import static com.bravanor.thumb.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.ParkingServer;

/** The map (markers, park card, fee details, navigation, search, asking for a park), nearby parks, park detail and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ParkTest {

	@Before
	public void setUp() {
		// The server is restarted from its data file, so every test begins from the same parks and
		// favourites.
		AppRun.server();
		// the location stand-in's fix (MainApplication starts it) reaches the app
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- helpers

	/** The map as the home's fourth tab shows it (Robolectric's TabHost starts no activity: made from the tab's intent). */
	private static MapActivity map(Home_Activity home, final int markers) {
		// Opening the map by its tab button; the helper then waits until the MapView holds one
		// child per marker.
		home.findViewById(R.id.home_tab_cart).performClick();
		MapActivity map = AppRun.tab(home, MapActivity.class);
		final MapView view = (MapView) map.findViewById(R.id.bmapView);
		waitFor(() -> view.getChildCount() == markers);
		return map;
	}

	private static int centre(Bitmap b) {
		// Reading one pixel at the centre is enough to tell the marker images apart.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int colour(View marker) {
		// Markers are ImageViews holding a BitmapDrawable; the value is compared with the centre
		// of each colour resource rather than with fixed colour numbers.
		return centre(((BitmapDrawable) ((ImageView) marker).getDrawable()).getBitmap());
	}

	private static int colourOf(int drawable) {
		// Decodes the drawable resource so its centre pixel can be compared with a marker's.
		return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable));
	}

	/** A finger put down on the view (the screens act in onTouch). */
	private static void touch(View v) {
		// Sends only ACTION_DOWN at (1,1), with no UP, so only onTouch handlers react, not click
		// listeners.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void drag(View v, float fromY, float toY) {
		// The DOWN, MOVE and UP events, 10 ms apart, form one vertical pull; drag(list, 10, 400)
		// pulls the list down by 390 px.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter; unwrapping gives counts and rows
		// without those extra views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of one view of every row of a list. */
	private static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		Adapter a = rows(list);
		// A null adapter gives an empty list instead of an exception.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// getView with a null convertView builds each row afresh, so rows that are off screen
			// are read too.
			out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static double number(String s) {
		// Keeps only digits and dots, so a label such as "3.25" followed by a unit gives 3.25; a
		// string with no digits throws NumberFormatException.
		return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
	}

	private static void assertRoute(double lng, double lat) {
		// The route's first node must be the own position, the same point the map's location data
		// holds, and its second node the park.
		assertEquals("开始导航", AppRun.toast());
		List<BNRoutePlanNode> route = BaiduNaviManager.lastRoute();
		assertEquals(120.1551, route.get(0).getLongitude(), 1e-9);
		assertEquals(30.2741, route.get(0).getLatitude(), 1e-9);
		assertEquals(lng, route.get(1).getLongitude(), 1e-9);
		assertEquals(lat, route.get(1).getLatitude(), 1e-9);
		// The toast is reset so the next AppRun.toast() call sees a new toast.
		ShadowToast.reset();
	}

	/** Reseeds the server with 5 more parks (8-12, 12 the nearest of them) and member 1's favourites 1-10. */
	private static void seedTwelveParks() throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray parks = seed.getAsJsonArray("parks");
		for (int id = 8; id <= 12; id++) {
			// Each new park is a copy of the seed's first park, with only the fields below
			// changed.
			JsonObject p = parks.get(0).getAsJsonObject().deepCopy();
			p.addProperty("id", id);
			p.addProperty("parkName", "新停车场" + id);
			// Longitude 120.1551 + (14 - id) * 0.01: id 8 is 0.06 east and id 12 is 0.02 east, so
			// 12 is the nearest of the new parks.
			p.addProperty("positionX", 120.1551 + (14 - id) * 0.01);
			// Free spaces run from 24 for id 8 to 36 for id 12, and rates from 2 to 6.
			p.addProperty("freeSpace", id * 3);
			p.addProperty("rate", id - 6);
			parks.add(p);
		}
		JsonArray favourites = new JsonArray();
		// Replaces the seed's favourites with parks 1 to 10 for member 1: exactly one page of ten.
		for (int id = 1; id <= 10; id++) {
			JsonObject f = new JsonObject();
			f.addProperty("memberId", 1);
			f.addProperty("parkId", id);
			favourites.add(f);
		}
		seed.add("favourites", favourites);
		reseed(seed);
	}

	/** Restarts the server's state from this seed instead of the data file. */
	private static void reseed(JsonObject seed) throws Exception {
		File file = File.createTempFile("parks", ".json");
		// The file is removed when the JVM exits.
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The property tells ParkingServer.reset to load this file; the finally clears it so later
		// resets read the data file again.
		System.setProperty("backend.data", file.getPath());
		try {
			ParkingServer.reset();
		} finally {
			System.clearProperty("backend.data");
		}
	}

	/** What the server keeps of the parks users asked for. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> askedParks() throws Exception {
		// Reflection reaches the server's static data field and its expectParks list.
		Field data = ParkingServer.class.getDeclaredField("data");
		data.setAccessible(true);
		Object d = data.get(null);
		Field asked = d.getClass().getDeclaredField("expectParks");
		asked.setAccessible(true);
		return (List<Map<String, String>>) asked.get(d);
	}

	// ---- the screens

	@Test
	public void mapShowsOwnPositionColouredMarkersTheParkCardFeesNavigationAndTakesAParkRequest() throws Exception {
		// The seven seeded parks give six markers, because park 5 gets none.
		final MapActivity map = map(AppRun.open(Home_Activity.class, new Intent()), 6);
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		BaiduMap baidu = view.getMap();
		// The own position from the first location fix.
		assertEquals(30.2741, baidu.getLocationData().latitude, 1e-9);
		assertEquals(120.1551, baidu.getLocationData().longitude, 1e-9);
		assertEquals("当前位置:浙江省杭州市西湖区", text(map, R.id.tvlocation));
		// nearest first 1,3,4,6,2,(5: 5 of 30 spaces, no marker),7
		int green = colourOf(R.drawable.map_green), yellow = colourOf(R.drawable.map_yellow), red = colourOf(R.drawable.map_red);
		int[] colours = new int[6];
		for (int i = 0; i < 6; i++) {
			colours[i] = colour(view.getChildAt(i));
		}
		// One colour per marker, in the nearest-first order that the comment above lists.
		assertArrayEquals(new int[] { green, red, red, green, yellow, yellow }, colours);

		// the marker after the park without one is park 7's
		view.getChildAt(5).performClick();
		waitFor(() -> text(map, R.id.current_location).equals("吴山广场停车场"));
		assertEquals("位置:杭州市上城区延安南路吴山广场", text(map, R.id.tvlocation));
		assertEquals("剩余车位:12", text(map, R.id.stop_stall));
		assertEquals("收费标准:3元", text(map, R.id.stop_time));
		// Only the first figure of the distance is fixed; its two decimals may vary.
		assertTrue(text(map, R.id.distance), text(map, R.id.distance).matches("距您:3\\.\\d\\d公里"));

		// Child 2 is park 4, the third in the order 1, 3, 4.
		view.getChildAt(2).performClick();
		waitFor(() -> text(map, R.id.current_location).equals("断桥停车场"));
		assertEquals("剩余车位:未公布", text(map, R.id.stop_stall));
		// The fee screen opens on touch down, so a touch is sent rather than a click.
		touch(map.findViewById(R.id.infomation));
		String fees = texts(follow(map, CarInforationActivity.class));
		assertTrue(fees, fees.contains("停车场名字：断桥停车场\n停车场位置：杭州市西湖区北山街断桥"));
		assertTrue(fees, fees.contains("收费规则：5元/小时\n免费时间：15分钟\n基本时间收费规则：15分钟-60分钟：8元"));
		assertTrue(fees, fees.contains("最大收费：80元"));
		map.findViewById(R.id.native_tv).performClick();
		assertRoute(120.1530, 30.2610);

		// empty map: the ask-for-a-park button
		view.performClick();
		assertEquals(View.GONE, map.findViewById(R.id.stop_stall).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.hope_go).getVisibility());
		touch(map.findViewById(R.id.hope_go));
		DrageActivity ask = follow(map, DrageActivity.class);
		// Fields are checked in order: first the name, then the position, each refused with its
		// own toast.
		ask.findViewById(R.id.btn).performClick();
		assertEquals("请输入需要开通停车场的名字", AppRun.toast());
		((EditText) ask.findViewById(R.id.car_name)).setText("城站停车场");
		ask.findViewById(R.id.btn).performClick();
		assertEquals("请输入需要开通停车场的位置", AppRun.toast());
		((EditText) ask.findViewById(R.id.car_position)).setText("杭州市上城区环城东路");
		ask.findViewById(R.id.btn).performClick();
		// The screen finishes only after the server has accepted the request.
		waitFor(() -> ask.isFinishing());
		assertEquals("提交成功", AppRun.toast());
		// The request is stored on the server from a background thread, so the list is awaited.
		waitFor(() -> askedParks().size() == 1);
		assertEquals("城站停车场", askedParks().get(0).get("name"));
		assertEquals("杭州市上城区环城东路", askedParks().get(0).get("address"));
	}

	@Test
	public void searchListsMatchingParksAndTheChosenOneIsMarkedAndCentredOnTheMap() {
		final MapActivity map = map(AppRun.open(Home_Activity.class, new Intent()), 6);
		final MapView view = (MapView) map.findViewById(R.id.bmapView);
		map.findViewById(R.id.maptop_center).performClick();
		// Peeked, not taken, so that the same intent can be passed to receiveResult below after
		// follow has used the queue.
		Intent asked = shadowOf(map).peekNextStartedActivityForResult().intent;
		final AddContactActivity search = follow(map, AddContactActivity.class);
		assertEquals("搜索", text(search, R.id.top_center));
		final ListView list = (ListView) search.findViewById(R.id.serch_list);
		EditText words = (EditText) search.findViewById(R.id.edit_note);
		words.setText("广场");
		// Three parks match the search word.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("[西湖文化广场停车场, 武林广场地下停车场, 吴山广场停车场]", column(list, R.id.car).toString());
		// The search also matches the address, giving one row.
		words.setText("延安南路");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("[杭州市上城区延安南路吴山广场]", column(list, R.id.car_address).toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Choosing a row sets the result and finishes the search screen.
		assertTrue(search.isFinishing());
		// The result is handed to the map by hand through its shadow.
		shadowOf(map).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Only the chosen park's marker remains, and the map is centred on it.
		waitFor(() -> view.getChildCount() == 1);
		assertEquals(30.2450, view.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(120.1700, view.getMap().getMapStatus().target.longitude, 1e-9);
		view.getChildAt(0).performClick();
		waitFor(() -> text(map, R.id.current_location).equals("吴山广场停车场"));
		map.findViewById(R.id.native_tv).performClick();
		assertRoute(120.1700, 30.2450);
	}

	@Test
	public void nearbyParksPageRefreshSortAndOpenFeesAndNavigation() throws Exception {
		seedTwelveParks();
		// the 10 nearest: parks 1-7 and 10-12, park 5 without a marker
		MapActivity map = map(AppRun.open(Home_Activity.class, new Intent()), 9);
		map.findViewById(R.id.maptop_right).performClick();
		final NearbyParkActivity nearby = follow(map, NearbyParkActivity.class);
		final ListView list = (ListView) nearby.findViewById(R.id.park_list);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
		assertEquals("西湖文化广场停车场", column(list, R.id.park_name).get(0));
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The second page adds the 2 remaining parks, fewer than a full page, so the footer hides.
		more.performClick();
		waitFor(() -> rows(list).getCount() == 12);
		assertEquals(View.GONE, more.getVisibility());
		List<String> distances = column(list, R.id.park_distance);
		// After loading, the rows are in non-decreasing distance order.
		for (int i = 1; i < distances.size(); i++) {
			assertTrue(distances.toString(), number(distances.get(i - 1)) <= number(distances.get(i)));
		}
		// Pulling down reloads from the first page, giving 10 rows again.
		drag(list, 10, 400);
		waitFor(() -> rows(list).getCount() == 10);

		// Sorting by free spaces puts the row with the most spaces, 40, first, and the rest follow
		// in non-increasing order.
		touch(nearby.findViewById(R.id.carposition));
		List<String> spaces = column(list, R.id.park_stall);
		assertEquals("剩余车位：40", spaces.get(0));
		for (int i = 1; i < spaces.size(); i++) {
			assertTrue(spaces.toString(), number(spaces.get(i - 1)) >= number(spaces.get(i)));
		}
		touch(nearby.findViewById(R.id.price));
		List<String> prices = column(list, R.id.park_price);
		for (int i = 1; i < prices.size(); i++) {
			assertTrue(prices.toString(), number(prices.get(i - 1)) <= number(prices.get(i)));
		}
		touch(nearby.findViewById(R.id.distance));
		// Sorting by distance again restores the first 10 rows of the earlier order.
		assertEquals(distances.subList(0, 10), column(list, R.id.park_distance));

		// Row 1 is the second-nearest park.
		View row = rows(list).getView(1, null, list);
		touch(row.findViewById(R.id.information));
		String fees = texts(follow(nearby, CarInforationActivity.class));
		assertTrue(fees, fees.contains("停车场名字：武林广场地下停车场"));
		assertTrue(fees, fees.contains("计费时间收费规则：120分钟后4元/小时(超过一分钟后按60分钟计算)"));
		row.findViewById(R.id.park_gps).performClick();
		assertRoute(120.1645, 30.2735);
	}

	@Test
	public void parkDetailAddsAFavouriteForAMemberAndTheFavouritesListOpensAndNavigates() {
		Intent park1 = new Intent(RuntimeEnvironment.getApplication(), NearbyParkDetailActivity.class)
				.putExtra("id", 1).putExtra("position_x", "120.163").putExtra("position_y", "30.277");
		final NearbyParkDetailActivity guest = AppRun.open(NearbyParkDetailActivity.class, park1);
		waitFor(() -> text(guest, R.id.park_name).equals("西湖文化广场停车场"));
		// A guest's collect click is refused with a toast, without a request.
		guest.findViewById(R.id.park_collect).performClick();
		assertEquals("登陆后才可收藏", AppRun.toast());
		ShadowToast.reset();

		Home_Activity home = AppRun.login("13800000001", "123456");
		// a park not yet a favourite: its row in the nearby list opens its detail
		final NearbyParkActivity nearby = AppRun.open(NearbyParkActivity.class, new Intent());
		final ListView parks = (ListView) nearby.findViewById(R.id.park_list);
		waitFor(() -> parks.getAdapter() != null && rows(parks).getCount() > 0);
		assertEquals("西湖文化广场停车场", column(parks, R.id.park_name).get(0));
		// Position 1 picks the first park, so the item listener's positions count one row before
		// the first park.
		parks.performItemClick(rows(parks).getView(0, null, parks), 1, 0);
		final NearbyParkDetailActivity detail = follow(nearby, NearbyParkDetailActivity.class);
		waitFor(() -> text(detail, R.id.park_name).equals("西湖文化广场停车场"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("杭州市下城区中山北路西湖文化广场") && shown.contains("室内停车场"));
		// The first collect click adds the favourite; the second gets the already-kept toast.
		detail.findViewById(R.id.park_collect).performClick();
		assertEquals("收藏成功", AppRun.toast());
		ShadowToast.reset();
		detail.findViewById(R.id.park_collect).performClick();
		assertEquals("已收藏", AppRun.toast());

		home.findViewById(R.id.avatar).performClick();
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.layout_left_menu);
		// The last side-menu item must be the favourites entry.
		View item = menu.getChildAt(menu.getChildCount() - 1);
		assertTrue(texts(home), ((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals("收藏"));
		item.performClick();
		final CollectActivity favourites = follow(home, CollectActivity.class);
		final ListView list = (ListView) favourites.findViewById(R.id.collect_list);
		// Member 1's seeded favourites plus park 1, just added, give three rows.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 3);
		assertEquals("[湖滨银泰停车场, 黄龙体育中心停车场, 西湖文化广场停车场]", column(list, R.id.park_name).toString());
		rows(list).getView(1, null, list).findViewById(R.id.park_gps).performClick();
		assertRoute(120.1390, 30.2725);

		list.performItemClick(rows(list).getView(0, null, list), 1, 0);
		final NearbyParkDetailActivity chosen = follow(favourites, NearbyParkDetailActivity.class);
		waitFor(() -> text(chosen, R.id.park_name).equals("湖滨银泰停车场"));
		chosen.findViewById(R.id.navigation).performClick();
		assertRoute(120.1650, 30.2590);
	}

	// ---- rules and error paths

	@Test
	public void favouritesPageByTenTheEndOfTheListAndRefusals() throws Exception {
		seedTwelveParks();
		AppRun.login("13800000001", "123456");
		final CollectActivity favourites = AppRun.open(CollectActivity.class, new Intent());
		final ListView list = (ListView) favourites.findViewById(R.id.collect_list);
		// Ten favourites fill exactly one page, so the footer offers more.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
		// a full page offers more; the next page is empty
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The second page is empty, so the list tells there is no more and hides the footer.
		assertEquals("没有更多数据了", AppRun.toast());
		assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
		ShadowToast.reset();

		// Park 3 is among member 1's seeded favourites, so collecting it again is refused.
		Intent park3 = new Intent().putExtra("id", 3).putExtra("position_x", "120.1645").putExtra("position_y", "30.2735");
		final NearbyParkDetailActivity detail = AppRun.open(NearbyParkDetailActivity.class, park3);
		waitFor(() -> text(detail, R.id.park_name).equals("武林广场地下停车场"));
		assertEquals("6", text(detail, R.id.park_price));
		detail.findViewById(R.id.park_collect).performClick();
		assertEquals("已收藏", AppRun.toast());
		ShadowToast.reset();

		// An id the server does not know leads to a toast on opening.
		AppRun.open(NearbyParkDetailActivity.class, new Intent().putExtra("id", 99));
		assertEquals("停车场不存在", AppRun.toast());
		ShadowToast.reset();

		// Member 2 has no favourites, so the list opens with the empty toast.
		AppRun.login("13800000002", "654321");
		AppRun.open(CollectActivity.class, new Intent());
		assertEquals("无收藏记录", AppRun.toast());
	}

	// ---- the map's park request and its location client

	@Test
	public void theMapsMarkersAreOnItWhenItsWaitingDialogCloses() throws Exception {
		MapActivity map;
		// the server answers the park list only after the test holds the map's overlays, so that a marker added
		// off the main thread waits until the check
		synchronized (ParkingServer.class) {
			// Holding the server's class lock while the map opens keeps its park-list answer back
			// until the block is left.
			map = AppRun.open(MapActivity.class, new Intent());
		}
		final Dialog waiting = ShadowDialog.getLatestDialog();
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		Field overlays = BaiduMap.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		// Holding the overlays object's lock makes any marker added off the main thread wait, so
		// all six must already be on the map when the dialog closes.
		synchronized (overlays.get(baidu)) {
			waitFor(() -> !waiting.isShowing());
			assertEquals(6, baidu.getOverlays().size());
		}
	}

	@Test
	public void aClosedMapTakesNoMoreLocationFixes() {
		// Built through a controller so that the test can destroy the screen afterwards.
		ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, new Intent()).setup();
		final MapActivity map = screen.get();
		waitFor(() -> text(map, R.id.tvlocation).equals("当前位置:浙江省杭州市西湖区"));
		screen.pause().stop().destroy();
		// The property changes the address that later fixes report; it is cleared in the finally,
		// so other tests keep the default address.
		System.setProperty("thumb.address", "浙江省杭州市上城区");
		try {
			// Three seconds of looper time give a fix the chance to arrive; the unchanged text
			// shows the closed map ignored it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		} finally {
			System.clearProperty("thumb.address");
		}
		assertEquals("当前位置:浙江省杭州市西湖区", text(map, R.id.tvlocation));
	}

	/** Reseeds the server with 33 parks in three spots, 11 at each, free spaces falling from 100 and rates 2, 3, 4 yuan by threes. */
	private static void seedParksInThreeSpots() throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray parks = new JsonArray();
		for (int i = 0; i < 33; i++) {
			JsonObject p = seed.getAsJsonArray("parks").get(0).getAsJsonObject().deepCopy();
			p.addProperty("id", i + 1);
			// i % 3 places the parks 0.01, 0.02 or 0.03 east of the own position: 11 parks at each
			// distance.
			p.addProperty("positionX", 120.1551 + (i % 3 + 1) * 0.01);
			p.addProperty("positionY", 30.2741);
			// Free spaces fall from 100 for i = 0 to 68 for i = 32, so none are equal.
			p.addProperty("freeSpace", 100 - i);
			// i / 3 % 3 + 2 gives rate 2 for i = 0 to 2, 3 for 3 to 5, 4 for 6 to 8, and 2 again
			// from i = 9.
			p.addProperty("rate", i / 3 % 3 + 2);
			parks.add(p);
		}
		seed.add("parks", parks);
		reseed(seed);
	}

	@Test
	public void nearbyParksSortFourPagesWithEqualDistancesAndEqualRates() throws Exception {
		seedParksInThreeSpots();
		final NearbyParkActivity nearby = AppRun.open(NearbyParkActivity.class, new Intent());
		final ListView list = (ListView) nearby.findViewById(R.id.park_list);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 10);
		// Pages of ten give 10, 20, 30, then 33 rows, the last page short.
		for (final int shown : new int[] { 20, 30, 33 }) {
			list.findViewById(R.id.xlistview_footer_content).performClick();
			waitFor(() -> rows(list).getCount() == shown);
		}
		// Sorting by free spaces first, then by distance, checks that equal distances sort without
		// error.
		touch(nearby.findViewById(R.id.carposition));
		touch(nearby.findViewById(R.id.distance));
		List<String> distances = column(list, R.id.park_distance);
		for (int i = 1; i < distances.size(); i++) {
			assertTrue(distances.toString(), number(distances.get(i - 1)) <= number(distances.get(i)));
		}
		touch(nearby.findViewById(R.id.price));
		List<String> prices = column(list, R.id.park_price);
		for (int i = 1; i < prices.size(); i++) {
			assertTrue(prices.toString(), number(prices.get(i - 1)) <= number(prices.get(i)));
		}
	}

	@Test
	public void favouritesRefreshAfterAnEmptyFirstLoadShowsTheNewFavourite() {
		AppRun.login("13800000002", "654321");
		final CollectActivity favourites = AppRun.open(CollectActivity.class, new Intent());
		assertEquals("无收藏记录", AppRun.toast());
		// the member keeps park 1 from another device, then pulls the list down
		AppRun.get("http://www.service.example/ydtu/app/park/collect.htm?memberid=2&companyParkId=1");
		final ListView list = (ListView) favourites.findViewById(R.id.collect_list);
		// Pulling down reloads the list even though the first load was empty.
		drag(list, 10, 400);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		assertEquals("[西湖文化广场停车场]", column(list, R.id.park_name).toString());
	}
}
