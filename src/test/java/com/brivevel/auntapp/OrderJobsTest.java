/*
 * Drives the order screens against the stub backend. It covers the grab list with paging and its
 * empty state, grabbing and settling from lists and detail screens with every refusal, the
 * waiting, today's and finished lists, recovery after a failed first load, and row distance and
 * navigation once a GPS position is known. The backend's data file holds open orders T01 to T12,
 * accepted A1, awaiting-payment A2, finished F1 and F2, and the tokens w1 and w2; w2 is another
 * worker acting at the same time.
 */
package com.brivevel.auntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brivevel.auntapp.ui.DetailActivity;
import com.brivevel.auntapp.ui.FinishActivity;
import com.brivevel.auntapp.ui.Finish_detailAty;
import com.brivevel.auntapp.ui.MainActivity;
import com.brivevel.auntapp.ui.PendingActivity;
import com.brivevel.auntapp.ui.Pending_detailAty;
import com.brivevel.auntapp.ui.StrongActivity;
import com.brivevel.auntapp.ui.TodayActivity;
import com.brivevel.auntapp.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrderJobsTest extends JobTest {

	private static PullToRefreshBase<?> list(Activity activity) {
		// Every list screen keeps its pull-to-refresh list under the id listView.
		return (PullToRefreshBase<?>) activity.findViewById(R.id.listView);
	}

	private static void tapPull(Activity activity, boolean down, String toast) throws Exception {
		// Reset first so that an earlier toast with the same text can't end the wait.
		ShadowToast.reset();
		pull(list(activity), down);
		awaitToast(toast);
	}

	@Test
	public void grabListPagesReloadsAndTellsWhenEmpty() throws Exception {
		StrongActivity strong = open(login("wang", "123456"), R.id.strong, StrongActivity.class);
		// Pages hold 10 orders. The first load shows 10, a pull up adds the remaining 2, and a
		// third pull finds none and leaves 12.
		assertEquals(10, rows(strong));
		assertEquals("T01", text(row(strong, 0), R.id.cplid));
		pull(list(strong), false);
		waitUntil(() -> rows(strong) == 12);
		tapPull(strong, false, "没有订单了");
		assertEquals(12, rows(strong));

		for (int i = 1; i <= 12; i++) {
			// w2 grabs all twelve, so the pull down finds no open orders and the list gives way to
			// the nodate view.
			post("qiang", String.format("token=w2&order_id=T%02d", i));
		}
		tapPull(strong, true, "没有订单了");
		assertEquals(View.GONE, strong.findViewById(R.id.listView).getVisibility());
		assertEquals(View.VISIBLE, strong.findViewById(R.id.nodate).getVisibility());

		// Restarting the backend reopens every order; tapping nodate reloads the first page and
		// swaps the views back.
		startBackend();
		strong.findViewById(R.id.nodate).performClick();
		waitUntil(() -> rows(strong) == 10);
		assertEquals(View.VISIBLE, strong.findViewById(R.id.listView).getVisibility());
		assertEquals(View.GONE, strong.findViewById(R.id.nodate).getVisibility());
	}

	@Test
	public void grabbingFromTheListOpensTheOrderAsAccepted() {
		StrongActivity strong = open(login("wang", "123456"), R.id.strong, StrongActivity.class);
		// Grabbing needs the confirm dialog. On success the detail opens as accepted with only the
		// settle button. The list reloads without T01, so T02 leads, still 10 of the 11 left.
		row(strong, 0).findViewById(R.id.button).performClick();
		confirm(null);
		awaitToast("抢单成功");
		DetailActivity detail = follow(strong, DetailActivity.class);
		awaitText(detail, R.id.order_status, "已接单");
		assertEquals(View.GONE, detail.findViewById(R.id.button1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button2).getVisibility());
		waitUntil(() -> rows(strong) == 10 && "T02".equals(text(row(strong, 0), R.id.cplid)));
	}

	@Test
	public void detailShowsTheOrderAndGrabsAnOpenOne() {
		StrongActivity strong = open(login("wang", "123456"), R.id.strong, StrongActivity.class);
		row(strong, 0).findViewById(R.id.check).performClick();
		DetailActivity detail = follow(strong, DetailActivity.class);
		awaitText(detail, R.id.order_status, "未抢");
		assertEquals("保洁", text(detail, R.id.category));
		assertEquals("T01", text(detail, R.id.cplid));
		// Compared through convertDate so the check holds in any time zone.
		assertEquals(Utils.convertDate("1765526400", "yyyy-MM-dd HH:mm"), text(detail, R.id.time));
		assertTrue(text(detail, R.id.servicetime).endsWith("15:00"));
		assertEquals("￥120", text(detail, R.id.rmb));
		assertEquals("￥0", text(detail, R.id.money));
		assertEquals("测试路1号", text(detail, R.id.address));
		// Full-width digit and ideographic space, as ToSBC gives for a plain digit and space.
		assertEquals("拖地　２次", text(detail, R.id.require));
		assertEquals(1, ((ListView) detail.findViewById(R.id.listView2)).getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.textview1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.button2).getVisibility());

		detail.findViewById(R.id.button1).performClick();
		confirm(null);
		awaitToast("抢单成功");
		// Grabbing from the detail closes it.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void grabAnswersEachRefusal() throws Exception {
		StrongActivity strong = open(login("wang", "123456"), R.id.strong, StrongActivity.class);
		// These rows are drawn before the two grabs below, so they still offer T01 and T02. T01,
		// taken by w2, gets one refusal; T02, already held by w1, gets another; and no screen
		// opens.
		View taken = row(strong, 0);
		View mine = row(strong, 1);
		post("qiang", "token=w2&order_id=T01");
		post("qiang", "token=w1&order_id=T02");
		taken.findViewById(R.id.button).performClick();
		confirm(null);
		awaitToast("订单已被抢");
		mine.findViewById(R.id.button).performClick();
		confirm(null);
		awaitToast("订单状态错误");
		assertEquals(null, shadowOf(strong).getNextStartedActivity());
	}

	@Test
	public void settlingFromTheDetailMakesItAwaitPayment() {
		PendingActivity pending = open(login("wang", "123456"), R.id.pending, PendingActivity.class);
		// A1 heads the waiting list. Settling it at 80 from its detail closes the detail. Opening
		// it again shows it awaiting payment at ￥80 with no settle button.
		assertEquals("A1", text(row(pending, 0), R.id.cplid));
		row(pending, 0).findViewById(R.id.check).performClick();
		DetailActivity detail = follow(pending, DetailActivity.class);
		awaitText(detail, R.id.order_status, "已接单");
		detail.findViewById(R.id.button2).performClick();
		confirm("80");
		awaitToast("结算成功");
		assertTrue(detail.isFinishing());

		row(pending, 0).findViewById(R.id.check).performClick();
		DetailActivity again = follow(pending, DetailActivity.class);
		awaitText(again, R.id.order_status, "待付款");
		assertEquals("￥80", text(again, R.id.money));
		assertEquals(View.GONE, again.findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void settlingFromTheWaitingListOpensTheDetail() {
		PendingActivity pending = open(login("wang", "123456"), R.id.pending, PendingActivity.class);
		row(pending, 0).findViewById(R.id.button).performClick();
		// A decimal price is accepted, and the settled order's detail opens at once.
		confirm("95.5");
		awaitToast("结算成功");
		DetailActivity detail = follow(pending, DetailActivity.class);
		awaitText(detail, R.id.order_status, "待付款");
		assertEquals("￥95.5", text(detail, R.id.money));
	}

	@Test
	public void settlingAnswersEachRefusal() {
		PendingActivity pending = open(login("wang", "123456"), R.id.pending, PendingActivity.class);
		// Each case gives the row, the typed price and the toast: an empty price, a non-numeric
		// one, and row 1, whose order is not in a state that can be settled.
		String[][] cases = { { "0", "", "没有填写结算价格" }, { "0", "abc", "结算失败" }, { "1", "60", "订单状态错误" } };
		for (String[] c : cases) {
			row(pending, Integer.parseInt(c[0])).findViewById(R.id.button).performClick();
			confirm(c[1]);
			awaitToast(c[2]);
		}
		assertEquals(null, shadowOf(pending).getNextStartedActivity());
	}

	@Test
	public void waitingAndTodaysTaskListsShowTheirOrders() throws Exception {
		MainActivity main = login("wang", "123456");
		// The nofinish tile's list has 3 orders. Today's task list also has 3, with F1 last, all
		// on one page, so a pull up adds none.
		PendingActivity waiting = open(main, R.id.nofinish, PendingActivity.class);
		assertEquals(3, rows(waiting));
		PendingActivity today = open(main, R.id.today_tast_lay, PendingActivity.class);
		assertEquals(3, rows(today));
		assertEquals("F1", text(row(today, 2), R.id.cplid));
		tapPull(today, false, "没有订单了");
		assertEquals(3, rows(today));
	}

	@Test
	public void todaysFinishedAndUnfinishedListsShowTheirOrders() {
		MainActivity main = login("wang", "123456");
		// The counts match the dashboard: 1 finished today (F1), and 2 unfinished with A1 first.
		TodayActivity finished = open(main, R.id.today_finish_lay, TodayActivity.class);
		assertEquals(1, rows(finished));
		assertEquals("F1", text(row(finished, 0), R.id.cplid));
		TodayActivity unfinished = open(main, R.id.today_not_finish_lay, TodayActivity.class);
		assertEquals(2, rows(unfinished));
		assertEquals("A1", text(row(unfinished, 0), R.id.cplid));
	}

	@Test
	public void finishedListShowsAllFinishedOrders() {
		// All finished orders fit in 2 rows with F2 second, and its check button opens the detail
		// screen.
		FinishActivity finished = open(login("wang", "123456"), R.id.finish, FinishActivity.class);
		assertEquals(2, rows(finished));
		assertEquals("F2", text(row(finished, 1), R.id.cplid));
		row(finished, 1).findViewById(R.id.check).performClick();
		assertEquals(DetailActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingUpAfterAFailedFirstLoadLoadsTheFirstPage() throws Exception {
		MainActivity main = login("wang", "123456");
		// Every first load meets the failing backend and ends in the network error toast. Once the
		// real backend is back, a pull up must load the first page, giving 10, 3, 2 and 2 rows.
		failBackend();
		Activity[] screens = { open(main, R.id.strong, StrongActivity.class),
				open(main, R.id.pending, PendingActivity.class),
				open(main, R.id.today_not_finish_lay, TodayActivity.class),
				open(main, R.id.finish, FinishActivity.class) };
		assertEquals("网路连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		startBackend();
		int[] firstPage = { 10, 3, 2, 2 };
		for (int i = 0; i < screens.length; i++) {
			Activity screen = screens[i];
			pull(list(screen), false);
			int expected = firstPage[i];
			waitUntil(() -> rows(screen) == expected);
		}
	}

	@Test
	public void rowsShowDistanceAndNavigateOnceThePositionIsKnown() {
		MainActivity main = login("wang", "123456");
		// Opened without location permission, so no position ever arrives and the rows hide
		// navigation.
		StrongActivity unknown = open(main, R.id.strong, StrongActivity.class);
		assertEquals(View.GONE, row(unknown, 0).findViewById(R.id.navigation).getVisibility());

		// With permission granted, the screens are opened anew so their location setup succeeds;
		// rows drawn before any position still hide navigation.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity[] screens = { open(main, R.id.strong, StrongActivity.class),
				open(main, R.id.finish, FinishActivity.class),
				open(main, R.id.today_not_finish_lay, TodayActivity.class) };
		View[] drawnBeforeTheFix = new View[screens.length];
		for (int i = 0; i < screens.length; i++) {
			drawnBeforeTheFix[i] = row(screens[i], 0);
			assertEquals(View.GONE, drawnBeforeTheFix[i].findViewById(R.id.navigation).getVisibility());
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2404);
		here.setLongitude(121.4737);
		// Simulating a GPS position and idling the main looper runs each screen's listener, which
		// sets its latitude and longitude.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < screens.length; i++) {
			// Rows are redrawn into the views drawn earlier, so a recycled row must also turn
			// navigation on. It must show the distance from this position to row 0's order, 1.1km.
			View redrawn = row((PullToRefreshListView) screens[i].findViewById(R.id.listView), 0, drawnBeforeTheFix[i]);
			assertEquals(View.VISIBLE, redrawn.findViewById(R.id.navigation).getVisibility());
			assertEquals("1.1km", text(redrawn, R.id.range));
		}
		StrongActivity known = (StrongActivity) screens[0];
		// Neither map client's data directory exists in the test, so navigating only shows a
		// toast; row 1 keeps navigation hidden even with a position known.
		tap(row(known, 0).findViewById(R.id.navigation), "没有安装百度或者高德地图客户端");
		assertEquals(View.GONE, row(known, 1).findViewById(R.id.navigation).getVisibility());
	}

	@Test
	public void readOnlyDetailsShowTheOrder() {
		login("wang", "123456");
		// The read-only detail screens take the order id as an extra. Finished F1 shows ￥100
		// without the grab button, and awaiting-payment A2 shows its address in full-width form.
		Activity finished = Robolectric.buildActivity(Finish_detailAty.class,
				new Intent().putExtra("order_id", "F1")).setup().get();
		awaitText(finished, R.id.order_status, "已完成");
		assertEquals("￥100", text(finished, R.id.money));
		assertEquals(View.GONE, finished.findViewById(R.id.button1).getVisibility());
		Activity pending = Robolectric.buildActivity(Pending_detailAty.class,
				new Intent().putExtra("order_id", "A2")).setup().get();
		awaitText(pending, R.id.order_status, "待付款");
		assertEquals("测试路１号", text(pending, R.id.address));
	}
}
