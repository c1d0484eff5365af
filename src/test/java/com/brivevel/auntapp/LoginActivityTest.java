/*
 * Checks, with no backend running, that the launcher entry is the login screen and that it refuses
 * an empty user name and a blank password itself, starting no screen.
 */
package com.brivevel.auntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.brivevel.auntapp.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherRefusesEmptyUserNameOrPasswordAndSendsNothing() throws Exception {
		// Asks the package manager which activity answers MAIN with LAUNCHER inside this app; the
		// first match must be the login screen.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.pwdEdt)).setText("secret");
		// Only the password is filled, so the user name check must fire.
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.actEdt)).setText("wang");
		((EditText) login.findViewById(R.id.pwdEdt)).setText(" ");
		// A password of a single space must be refused as empty, so the check looks past
		// whitespace.
		login.findViewById(R.id.login).performClick();
		// a request sent would end in a failure toast: no backend listens in this test
		for (int i = 0; i < 20; i++) {
			// About 400 ms of idling, 20 rounds of 20 ms, gives a stray request time to fail and
			// replace the toast.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
