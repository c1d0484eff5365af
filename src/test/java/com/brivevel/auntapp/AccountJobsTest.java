/*
 * Walks the account side of the app against the stub backend that JobTest restarts from its data
 * file before each test, so balances and passwords changed in one test start fresh in the next.
 * Tests log in through the screens as wang or li, or store a token and build a screen directly.
 * They then wait for texts and toasts, because replies come back on other threads. Numbers such as
 * the balance 300 and the order counts come from that data file.
 */
package com.brivevel.auntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brivevel.auntapp.ui.FinishActivity;
import com.brivevel.auntapp.ui.LoginActivity;
import com.brivevel.auntapp.ui.MainActivity;
import com.brivevel.auntapp.ui.MoneyActivity;
import com.brivevel.auntapp.ui.MoneyAty;
import com.brivevel.auntapp.ui.PendingActivity;
import com.brivevel.auntapp.ui.ReceiveActivity;
import com.brivevel.auntapp.ui.RegcashActivity;
import com.brivevel.auntapp.ui.StrongActivity;
import com.brivevel.auntapp.ui.TodayActivity;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends JobTest {

	@Test
	public void wrongPasswordIsRefused() {
		// A refused login shows a toast and must not open any screen.
		LoginActivity login = loginScreen("wang", "654321");
		tap(login.findViewById(R.id.login), "账号或者密码错误!");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheDashboardWithTodaysCounts() {
		// Each dashboard field is awaited separately, as the counts fill in after login returns.
		MainActivity main = login("wang", "123456");
		awaitText(main, R.id.name, "王阿姨");
		awaitText(main, R.id.money, "300");
		awaitText(main, R.id.new_order, "12");
		awaitText(main, R.id.today_tast, "3");
		awaitText(main, R.id.today_finish, "1");
		awaitText(main, R.id.not_finish, "2");
		awaitText(main, R.id.order, "2");
		awaitText(main, R.id.all_finish, "2");
		awaitText(main, R.id.service_ok, "4.9");
	}

	@Test
	public void eachTileOpensItsScreen() {
		MainActivity main = login("wang", "123456");
		// Each row gives the tile id, the screen it must start, and the url extra that screen must
		// get, or null when it takes none. The same screen class serves several tiles with
		// different urls.
		Object[][] tiles = {
				{ R.id.strong, StrongActivity.class, null },
				{ R.id.pending, PendingActivity.class, Constants.list_wait2 },
				{ R.id.nofinish, PendingActivity.class, Constants.list_wait2 },
				{ R.id.today_tast_lay, PendingActivity.class, Constants.list_wait },
				{ R.id.today_finish_lay, TodayActivity.class, Constants.list_tc },
				{ R.id.today_not_finish_lay, TodayActivity.class, Constants.list_complete },
				{ R.id.finish, FinishActivity.class, Constants.list_waits },
				{ R.id.money_detail, MoneyAty.class, null },
				{ R.id.regcash, RegcashActivity.class, null },
				{ R.id.revise, ReceiveActivity.class, null } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own click started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
			assertEquals(tile[2], intent.getStringExtra("url"));
		}
		// The list urls are built on the auntapp.url_base property, which is where JobTest starts
		// the backend.
		assertTrue(Constants.list_wait2.startsWith(System.getProperty("auntapp.url_base")));
	}

	@Test
	public void dashboardReloadsOnResumeAndOnPull() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("name", "王阿姨"));
		// The token is saved before setup, since the dashboard already loads while the activity is
		// created and resumed.
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "token", "w1");
		MainActivity main = controller.setup().get();
		awaitText(main, R.id.new_order, "12");
		// Another worker (token w2) grabs T01 straight at the backend, so pause and resume must
		// reload the count from 12 to 11. After T02 is grabbed, a pull down must bring it to 10.
		post("qiang", "token=w2&order_id=T01");
		controller.pause().resume();
		awaitText(main, R.id.new_order, "11");
		post("qiang", "token=w2&order_id=T02");
		pull(main.findViewById(R.id.pull_refresh_scrollview), true);
		awaitText(main, R.id.new_order, "10");
	}

	private static PullToRefreshListView tab(MoneyAty money, int page) {
		Fragment fragment = money.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.hongbao_viewpager + ":" + page);
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.list);
	}

	private static int tabRows(MoneyAty money, int page) {
		// Returns -1 until the tab has its adapter, so a wait can tell a tab that has not loaded
		// yet from an empty one.
		return tab(money, page).getRefreshableView().getAdapter() == null ? -1 : rows(tab(money, page));
	}

	@Test
	public void moneyScreenShowsBalanceAndBothTabs() throws Exception {
		MainActivity main = login("wang", "123456");
		main.findViewById(R.id.money_detail).performClick();
		MoneyAty money = follow(main, MoneyAty.class);
		awaitText(money, R.id.money, "300");
		// Each tab loads on its own, so both are waited for before rows are read.
		waitUntil(() -> tabRows(money, 0) == 1 && tabRows(money, 1) == 1);
		View income = row(tab(money, 0), 0);
		assertEquals("200", text(income, R.id.money));
		assertEquals("订单收入", text(income, R.id.cause));
		assertEquals("收入", text(income, R.id.mold));
		assertEquals("支出", text(row(tab(money, 1), 0), R.id.mold));

		// Reset first so that only a toast caused by the pull counts. A pull up asks for the next
		// page, which is empty, and must leave the one row in place.
		ShadowToast.reset();
		pull(tab(money, 0), false);
		awaitToast("没有资金信息了");
		assertEquals(1, tabRows(money, 0));
	}

	@Test
	public void pullingUpAnEmptyTabAsksForTheFirstPageAgain() throws Exception {
		// li has no records, so both tabs show a toast on their first load. A pull up on an empty
		// tab must ask again and show the toast again, not stay silent.
		MainActivity main = login("li", "654321");
		main.findViewById(R.id.money_detail).performClick();
		MoneyAty money = follow(main, MoneyAty.class);
		String[] empty = { "没有资金信息了", "没有提现信息了" };
		waitUntil(() -> ShadowToast.showedToast(empty[0]) && ShadowToast.showedToast(empty[1]));
		for (int page = 0; page < 2; page++) {
			ShadowToast.reset();
			pull(tab(money, page), false);
			awaitToast(empty[page]);
		}
	}

	@Test
	public void tabButtonsTurnThePageAndSwapTheirLooks() {
		// No login is needed because only the buttons are checked: the selected one turns white,
		// the other green, and the pager follows.
		MoneyAty money = Robolectric.buildActivity(MoneyAty.class).setup().get();
		Button usable = (Button) money.findViewById(R.id.hongbao_usable);
		Button history = (Button) money.findViewById(R.id.hongbao_history);
		int green = money.getResources().getColor(R.color.green);
		int white = money.getResources().getColor(R.color.white);
		ViewPager pager = (ViewPager) money.findViewById(R.id.hongbao_viewpager);
		history.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(white, history.getCurrentTextColor());
		assertEquals(green, usable.getCurrentTextColor());
		usable.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(white, usable.getCurrentTextColor());
		assertEquals(green, history.getCurrentTextColor());
	}

	@Test
	public void withdrawalLowersTheBalanceEverywhere() {
		MainActivity main = login("wang", "123456");
		main.findViewById(R.id.money_detail).performClick();
		// The money screen is built by hand from the started intent so that the controller can
		// pause and resume it later.
		ActivityController<MoneyAty> controller = Robolectric.buildActivity(MoneyAty.class,
				shadowOf(main).getNextStartedActivity()).setup();
		MoneyAty money = controller.get();
		awaitText(money, R.id.money, "300");
		money.findViewById(R.id.regcash).performClick();
		RegcashActivity regcash = follow(money, RegcashActivity.class);
		// The balance travels to the withdrawal screen with the intent.
		assertEquals("300", text(regcash, R.id.money));
		type(regcash, R.id.moneyEdit, "100");
		tap(regcash.findViewById(R.id.confirm), "提现提交完成");
		assertTrue(regcash.isFinishing());

		// Resuming reloads the screen: 300 less 100 leaves 200, each tab now has two records, and
		// the newest withdrawal, -100, heads the second tab.
		controller.pause().resume();
		awaitText(money, R.id.money, "200");
		waitUntil(() -> tabRows(money, 0) == 2 && tabRows(money, 1) == 2);
		assertEquals("-100", text(row(tab(money, 1), 0), R.id.money));
	}

	@Test
	public void withdrawalAnswersEachRefusalAndStaysOpen() throws Exception {
		MainActivity main = login("wang", "123456");
		main.findViewById(R.id.regcash).performClick();
		RegcashActivity regcash = follow(main, RegcashActivity.class);
		// A withdrawal of 50 made straight at the backend leaves 250 and uses up today's one
		// withdrawal. The cases then hit an empty amount, an amount that is not a whole number,
		// 251 against the 250 left, and a second withdrawal on the same day.
		post("reg_cash", "token=w1&money=50");
		String[][] cases = { { "", "没有填写提现金额" }, { "1.5", "提现金额不合法" }, { "251", "提现金额不能大于账户余额" },
				{ "50", "提现过了，1天只能提现1次," } };
		for (String[] c : cases) {
			type(regcash, R.id.moneyEdit, c[0]);
			tap(regcash.findViewById(R.id.confirm), c[1]);
		}
		// Every refusal leaves the screen open.
		assertFalse(regcash.isFinishing());
	}

	@Test
	public void passwordChangeTakesEffect() {
		MainActivity main = login("wang", "123456");
		main.findViewById(R.id.revise).performClick();
		ReceiveActivity receive = follow(main, ReceiveActivity.class);
		type(receive, R.id.editText1, "123456");
		type(receive, R.id.editText2, "abcdef");
		type(receive, R.id.editText3, "abcdef");
		tap(receive.findViewById(R.id.button), "密码修改成功");
		assertTrue(receive.isFinishing());
		// The new password logs in and the old one is refused.
		login("wang", "abcdef");
		tap(loginScreen("wang", "123456").findViewById(R.id.login), "账号或者密码错误!");
	}

	@Test
	public void passwordChangeAnswersEachRefusal() {
		login("wang", "123456");
		// Built directly after login, which stored the token this screen sends.
		ReceiveActivity receive = Robolectric.buildActivity(ReceiveActivity.class).setup().get();
		// Each case gives the old, new and repeated password with the expected toast. The cases
		// are a mismatch, an empty field, a 3-character password under the 6 minimum, a new
		// password equal to the old one, and a wrong old password.
		String[][] cases = { { "123456", "abcdef", "abcdeg", "两次输入的密码不一致" }, { "", "abcdef", "abcdef", "内容没有输入完整" },
				{ "123456", "abc", "abc", "新密码长度应在6-32个字符" }, { "123456", "123456", "123456", "旧密码和新密码不能一致" },
				{ "000000", "abcdef", "abcdef", "旧密码输入不正确" } };
		for (String[] c : cases) {
			type(receive, R.id.editText1, c[0]);
			type(receive, R.id.editText2, c[1]);
			type(receive, R.id.editText3, c[2]);
			tap(receive.findViewById(R.id.button), c[3]);
		}
		assertFalse(receive.isFinishing());
	}

	@Test
	public void balanceListShowsRecordsAndOpensWithdrawal() {
		login("wang", "123456");
		// The other balance screen: it shows one record and passes the balance 300 as the money
		// extra to the withdrawal screen.
		MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		awaitText(money, R.id.money, "300");
		assertEquals(1, ((ListView) money.findViewById(R.id.listView)).getCount());
		money.findViewById(R.id.regcash).performClick();
		Intent intent = shadowOf(money).getNextStartedActivity();
		assertEquals(RegcashActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("300", intent.getStringExtra("money"));
	}
}
