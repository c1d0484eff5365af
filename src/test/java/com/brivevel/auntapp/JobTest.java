package com.brivevel.auntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import auntstub.AuntServer;
import com.brivevel.auntapp.ui.LoginActivity;
import com.brivevel.auntapp.ui.MainActivity;
import com.brivevel.auntapp.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs a job as a worker does: the backend's replacement in stubs/ started on the address that
 * the setting auntapp.url_base names, with this suite's own data, and the app from its login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	private HttpServer backend;

	/** Starts the backend afresh from the data file: what earlier requests changed is gone. */
	@Before
	public void startBackend() throws Exception {
		if (backend != null) {
			backend.stop(0);
		}
		try (Reader data = new InputStreamReader(getClass().getResourceAsStream("/backend-data.json"),
				StandardCharsets.UTF_8)) {
			backend = AuntServer.start(data, port());
		}
	}

	/** Puts a backend that answers every request with a server error in the real one's place. */
	protected void failBackend() throws Exception {
		backend.stop(0);
		backend = HttpServer.create(new InetSocketAddress(port()), 0);
		backend.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		backend.start();
	}

	private static int port() {
		return URI.create(System.getProperty("auntapp.url_base")).getPort();
	}

	@After
	public void stopBackend() {
		backend.stop(0);
	}

	/** Runs the main looper until done holds, as the replies come back on their own threads. */
	protected static void waitUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void awaitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a view and waits for the toast that answers it. */
	protected static void tap(View view, String toast) {
		ShadowToast.reset();
		view.performClick();
		awaitToast(toast);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void awaitText(Activity activity, int id, String text) {
		waitUntil(() -> text.equals(text(activity, id)));
	}

	/** Creates the activity that from started last, after checking which one it is. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The login screen with a user name and password typed in. */
	protected static LoginActivity loginScreen(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.actEdt, user);
		type(login, R.id.pwdEdt, password);
		return login;
	}

	protected static MainActivity login(String user, String password) {
		LoginActivity login = loginScreen(user, password);
		login.findViewById(R.id.login).performClick();
		MainActivity main = follow(login, MainActivity.class);
		awaitToast("刷新成功!");
		return main;
	}

	/** What another worker or the office does meanwhile, straight to the backend. */
	protected static void post(String endpoint, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_BASE + endpoint).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertEquals(200, connection.getResponseCode());
	}

	/** Opens a dashboard tile's screen and waits for its first reply. */
	protected static <T extends Activity> T open(Activity from, int tile, Class<T> type) {
		from.findViewById(tile).performClick();
		T screen = follow(from, type);
		waitUntil(() -> !((BaseActivity) screen).proDialog.isShowing());
		return screen;
	}

	protected static int rows(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static int rows(Activity activity) {
		return rows((PullToRefreshListView) activity.findViewById(R.id.listView));
	}

	/** A list row as the list's adapter makes it, into the recycled row's views when one is given. */
	protected static View row(PullToRefreshListView view, int position, View recycled) {
		ListView list = view.getRefreshableView();
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, recycled, list);
	}

	protected static View row(PullToRefreshListView view, int position) {
		return row(view, position, null);
	}

	protected static View row(Activity activity, int position) {
		return row((PullToRefreshListView) activity.findViewById(R.id.listView), position);
	}

	/** Confirms the dialog on show, after typing text into its field if it has one. */
	protected static void confirm(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) dialog.findViewById(R.id.price)).setText(text);
		}
		dialog.findViewById(R.id.positive).performClick();
	}

	/** The pull-to-refresh listener that a drag down (or up) calls. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshBase<?> view, boolean down) throws Exception {
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<View> listener = (PullToRefreshBase.OnRefreshListener2<View>) field.get(view);
		if (down) {
			listener.onPullDownToRefresh((PullToRefreshBase<View>) view);
		} else {
			listener.onPullUpToRefresh((PullToRefreshBase<View>) view);
		}
	}
}
