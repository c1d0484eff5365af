package com.brivevel.auntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivevel.auntapp.ui.FinishActivity;
import com.brivevel.auntapp.ui.LoginActivity;
import com.brivevel.auntapp.ui.MainActivity;
import com.brivevel.auntapp.ui.MoneyAty;
import com.brivevel.auntapp.ui.PendingActivity;
import com.brivevel.auntapp.ui.ReceiveActivity;
import com.brivevel.auntapp.ui.RegcashActivity;
import com.brivevel.auntapp.ui.StrongActivity;
import com.brivevel.auntapp.ui.TodayActivity;
import com.brivevel.auntapp.util.Constants;
import com.brivevel.auntapp.util.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountJobsTest extends JobTest {

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.actEdt)).setText("wang");
		((EditText) login.findViewById(R.id.pwdEdt)).setText("654321");
		tap(login.findViewById(R.id.login), "账号或者密码错误!");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginOpensTheDashboardWithTodaysCounts() {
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
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
			assertEquals(tile[2], intent.getStringExtra("url"));
		}
		assertTrue(Constants.list_wait2.startsWith(System.getProperty("auntapp.url_base")));
	}

	@Test
	public void dashboardReloadsOnResumeAndOnPull() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("name", "王阿姨"));
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "token", "w1");
		MainActivity main = controller.setup().get();
		awaitText(main, R.id.new_order, "12");
		post("qiang", "token=w2&order_id=T01");
		controller.pause().resume();
		awaitText(main, R.id.new_order, "11");
		post("qiang", "token=w2&order_id=T02");
		pull(main.findViewById(R.id.pull_refresh_scrollview), true);
		awaitText(main, R.id.new_order, "10");
	}
}
