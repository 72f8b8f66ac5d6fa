/*
 * Runs the hotspot from MainActivity through WifiApService, produces real traffic by posting to
 * the local server, and checks what the app does with the counted bytes. The checks are the
 * megabytes on the main button, the share limit that closes the hotspot, and the session row that
 * closing writes to wifi_share.db. openHotspotWithCounting has to run first because it sets main,
 * which the other helpers read. restartCounting resets FlowControl's count without closing the
 * hotspot.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ConnectDevice;
import com.lantalix.zm.common.ap.FlowControl;
import com.lantalix.zm.service.WifiApService;
import com.lantalix.zm.utils.LormedexApUtil;
import com.lantalix.zm.utils.SharedUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hotspot's interface is the loopback here: traffic is made by talking to the server
 * replacement, so FlowControl reads real counters from /proc/net/dev.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest extends AppTestBase {

	private MainActivity main;

	/** Opens the hotspot from the main screen and runs the service start that the app asked for. */
	private void openHotspotWithCounting() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ConnectDevice.getInstance(main).setSpaceTime(60000);
		main.findViewById(R.id.main_wifi_btn).performClick();
		// Robolectric only records services the activity starts, so the test takes that intent and
		// runs WifiApService itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WifiApService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(WifiApService.class, start).create().startCommand(0, 1);
		idle();
		waitForFirstScan(main);
		// the first ARP scan named this machine's interface; the hotspot's is the loopback here,
		// so counting restarts on it
		LormedexApUtil.setDevice_type(main, "lo");
		restartCounting();
	}

	/** Counting starts again while the hotspot stays on; waits for its first reading. */
	private void restartCounting() throws Exception {
		final FlowControl flow = FlowControl.getInstance(main);
		// Pausing and then starting again drops the old baseline; the wait below treats -1 in
		// startFlow as no reading yet.
		flow.pauseControl();
		flow.startControl();
		waitFor(() -> {
			try {
				return (Float) field(flow, "startFlow") != -1;
			} catch (Exception e) {
				// A failure to read the field ends the test as an error instead of counting as a
				// false that would wait until timeout.
				throw new AssertionError(e);
			}
		});
	}

	private void loopbackTraffic(int bytes) throws Exception {
		// Posting to the local server sends the bytes over lo, the interface that counting now
		// reads.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/sendfeedback").openConnection();
		conn.setDoOutput(true);
		try (OutputStream os = conn.getOutputStream()) {
			os.write("content=".getBytes());
			// The body is "content=" followed by the given number of zero bytes, so 8 bytes more
			// than asked.
			os.write(new byte[bytes]);
		}
		// Asking for the response code makes the request finish before the helper returns.
		conn.getResponseCode();
		conn.disconnect();
	}

	private int shownMegabytes() {
		String text = ((TextView) main.findViewById(R.id.main_wifi_btn)).getText().toString();
		// Gives -1 until the button text starts with 已共享; otherwise every non-digit is removed, so
		// all digits in the text are read as one number.
		return text.startsWith("已共享") ? Integer.parseInt(text.replaceAll("\\D", "")) : -1;
	}

	@Test
	public void mainButtonFollowsTheSharedTraffic() throws Exception {
		openHotspotWithCounting();
		assertEquals(0, shownMegabytes());
		loopbackTraffic(3 * 1024 * 1024);
		// 3 MiB sent is awaited as at least 6, which fits a count that adds lo's received and sent
		// bytes, since both grow for the same traffic.
		waitFor(() -> shownMegabytes() >= 6);
		// a new count follows its own total from zero, below the last one
		restartCounting();
		loopbackTraffic(1024 * 1024);
		// 1 MiB after the restart must show at least 2 but less than the earlier 6, so the new
		// count began from zero.
		waitFor(() -> shownMegabytes() >= 2 && shownMegabytes() < 6);
	}

	@Test
	public void reachingTheShareLimitClosesTheHotspot() throws Exception {
		openHotspotWithCounting();
		// 2 MiB of traffic, counted twice on lo, goes past the limit of 2 set here.
		SharedUtil.setShareFlow(main, 2);
		loopbackTraffic(2 * 1024 * 1024);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		waitFor(() -> !wifi.isWifiApEnabled());
		idle();
		// After the hotspot closes on the limit, the saved limit is back to 0 and the button
		// offers to open the hotspot again.
		assertEquals(0, SharedUtil.getShareFlow(main));
		assertEquals("开启热点", ((TextView) main.findViewById(R.id.main_wifi_btn)).getText().toString());
	}

	@Test
	public void closingAfterTenSecondsSavesTheSession() throws Exception {
		// Taken before the hotspot opens, so the saved starttime cannot be earlier.
		long start = System.currentTimeMillis();
		openHotspotWithCounting();
		// 500 keeps the limit out of reach during the test and comes back as max_flow.
		SharedUtil.setShareFlow(main, 500);
		loopbackTraffic(2 * 1024 * 1024);
		waitFor(() -> shownMegabytes() >= 4);
		Thread.sleep(10500); // the session's times are the wall clock's
		idle();
		// Tapping the main button while the hotspot is on closes it, and closing writes the
		// session.
		main.findViewById(R.id.main_wifi_btn).performClick();
		idle();
		final SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("wifi_share.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// The row can appear after the tap has returned, so the count is polled until it is one.
		waitFor(() -> {
			Cursor c = db.rawQuery("SELECT count(*) FROM flow_statistics", null);
			c.moveToFirst();
			boolean saved = c.getInt(0) == 1;
			c.close();
			return saved;
		});
		Cursor c = db.rawQuery("SELECT flow, max_flow, starttime, endtime, identifier FROM flow_statistics", null);
		assertTrue(c.moveToFirst());
		// 2 MiB sent shows as 4 on the button; 4 × 1024 gives this lower bound of 4096.
		assertTrue(c.getFloat(0) >= 4096);
		assertEquals(500, c.getFloat(1), 0);
		assertTrue(c.getLong(3) - c.getLong(2) >= 10000);
		// The identifier is the start time's day written as yyyyMMdd in the default time zone.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(c.getLong(2))), c.getString(4));
		assertTrue(c.getLong(2) >= start);
		c.close();
		db.close();
		assertFalse(FlowControl.getInstance(main).isControl());
	}
}
