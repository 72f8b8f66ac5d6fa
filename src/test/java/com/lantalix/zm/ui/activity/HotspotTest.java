/*
 * Exercises the main screen's hotspot controls under Robolectric. The tests cover starting and
 * stopping the access point, the configuration handed to WifiManager, the radar reacting to
 * hotspot-state broadcasts, the open (no password) option, the random-name dice, the mobile-data
 * prompt and the SMS share. start() fills the activity field, and text, click and tap all act on
 * that field, so start() must run before them. click calls performClick on the view directly,
 * while tap sends a real touch through the window, so the view that gets it is whichever one lies
 * on top at that point.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.common.db.ApNameDao;
import com.lantalix.zm.ui.widget.OpenNetDialog;
import com.lantalix.zm.ui.widget.RadarView;
import com.lantalix.zm.utils.PrefData;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotspotTest extends AppTestBase {

	/**
	 * Set by start(); every helper below dereferences it.
	 */
	private MainActivity activity;

	private MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A finger's tap on the middle of the view, through the window as the screen lays it out. */
	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre of the view in window coordinates: a view at (100, 40) sized 60×20 is tapped at
		// (130, 50).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		// A down at time 0 and an up at time 10 on the same point make a short tap. Dispatching to
		// the decor view lets the window's own hit-testing choose the target.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private WifiConfiguration platformConfig() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		assertTrue(wifi.isWifiApEnabled());
		// Asserting that the hotspot is enabled first makes a failed start show up here, not as a
		// stale or null configuration.
		return wifi.getWifiApConfiguration();
	}

	@Test
	public void mainButtonOpensAndClosesTheHotspot() {
		start();
		((EditText) activity.findViewById(R.id.ap_name_edit)).setText("MyAp");
		((EditText) activity.findViewById(R.id.ap_pwd_edit)).setText("secret123");
		activity.findViewById(R.id.main_wifi_btn).performClick();
		// Only one main-looper task runs, so the in-between state, a busy label and a disabled
		// button, can be seen before idle() lets the start finish.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("请稍候…", text(R.id.main_wifi_btn));
		assertFalse(activity.findViewById(R.id.main_wifi_btn).isEnabled());
		idle();

		WifiConfiguration config = platformConfig();
		assertEquals("MyAp", config.SSID);
		assertEquals("secret123", config.preSharedKey);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// Once started, the button shows the traffic shared so far (0 M here), the share layout
		// appears and both edit fields lock.
		assertEquals("已共享0M", text(R.id.main_wifi_btn));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_share_layout).getVisibility());
		assertFalse(activity.findViewById(R.id.ap_name_edit).isEnabled());
		assertFalse(activity.findViewById(R.id.ap_pwd_edit).isEnabled());
		// The name and password are also saved to preferences under apName and apPWD.
		assertEquals("MyAp", PrefData.getInstance().readSpDataString(activity, "apName", null));
		assertEquals("secret123", PrefData.getInstance().readSpDataString(activity, "apPWD", null));
		click(R.id.ap_pwd_noedit_img);
		assertEquals("请先关闭分享的热点再设置", ShadowToast.getTextOfLatestToast());
		// a tap where the dice is reaches the name row's lock, which leaves the name as it is
		ShadowToast.reset();
		tap(activity.findViewById(R.id.ap_name_match_img));
		assertEquals("MyAp", text(R.id.ap_name_edit));
		assertEquals("请先关闭分享的热点再设置", ShadowToast.getTextOfLatestToast());

		// coming back to the screen shows the running hotspot's values
		((EditText) activity.findViewById(R.id.ap_name_edit)).setText("other");
		// onResume is called directly here, and it refills the name field from the running
		// hotspot, which overwrites the unsaved "other".
		activity.onResume();
		assertEquals("MyAp", text(R.id.ap_name_edit));

		click(R.id.main_wifi_btn);
		// A second click stops the hotspot and brings back the idle label, the hidden share layout
		// and the editable fields.
		assertFalse(((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).isWifiApEnabled());
		assertEquals("开启热点", text(R.id.main_wifi_btn));
		assertEquals(View.GONE, activity.findViewById(R.id.main_share_layout).getVisibility());
		assertTrue(activity.findViewById(R.id.ap_name_edit).isEnabled());
		assertTrue(activity.findViewById(R.id.ap_pwd_edit).isEnabled());
	}

	@Test
	public void radarAnimatesAgainAfterAFailedStartAndStopsWithTheScreen() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
		RadarView radar = (RadarView) main.get().findViewById(R.id.main_wifi_ring_view);
		// the platform reports enabling, then disabled: the start failed; the next try enables again
		for (int state : new int[] {12, 11, 12}) {
			// Each state goes out as the platform's hotspot-state broadcast with a wifi_state
			// extra, and it is handled before the next one is sent.
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
			idle();
		}
		// radarState and isOpening are private to RadarView and are read by name through field.
		// After the three broadcasts radarState must be 3, and destroying the screen must leave
		// isOpening false.
		assertEquals(3, field(radar, "radarState"));
		main.pause().stop().destroy();
		assertFalse((Boolean) field(radar, "isOpening"));
	}

	@Test
	public void freeHotspotHasNoKeyAndKeepsThePasswordGreyed() {
		start();
		// Tapping the open-hotspot row greys the password field before any hotspot starts.
		click(R.id.ap_open_check_layout);
		assertFalse(activity.findViewById(R.id.ap_pwd_edit).isEnabled());
		click(R.id.main_wifi_btn);
		WifiConfiguration config = platformConfig();
		// An open hotspot is configured with key management NONE and no pre-shared key.
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(config.preSharedKey);
		// While the hotspot runs, the open toggle is refused with the same toast as the locks.
		click(R.id.ap_open_check_layout);
		assertEquals("请先关闭分享的热点再设置", ShadowToast.getTextOfLatestToast());
		click(R.id.main_wifi_btn);
		assertTrue(activity.findViewById(R.id.ap_name_edit).isEnabled());
		// After the stop only the name becomes editable again; the password stays greyed because
		// the open option is still on.
		assertFalse(activity.findViewById(R.id.ap_pwd_edit).isEnabled());
	}

	@Test
	public void diceFillsTheNameFromTheNameTable() {
		start();
		Set<String> names = new HashSet<String>();
		// IDs 1 to 74 are read from the ApNameDao table. A set of size 74 means each ID returned a
		// distinct name, so a duplicate row would fail here.
		for (int id = 1; id <= 74; id++) {
			names.add(ApNameDao.getInstance(activity).queryByID(String.valueOf(id)));
		}
		assertEquals(74, names.size());
		click(R.id.ap_name_match_img);
		// The rolled name must differ from the default name and be one of the table's entries.
		assertNotEquals("WiFi共享精灵", text(R.id.ap_name_edit));
		assertTrue(names.contains(text(R.id.ap_name_edit)));
	}

	@Test
	public void mobileDataPromptShowsWhenDataIsOffAndConfirmTurnsItOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is reported as disconnected and data as disabled, which together lead to the
		// prompt.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		tm.setDataEnabled(false);
		start();
		click(R.id.main_wifi_btn);
		// The prompt is not up right after the click; it appears only once the main looper has
		// advanced two seconds.
		assertFalse(ShadowDialog.getLatestDialog() instanceof OpenNetDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OpenNetDialog && dialog.isShowing());
		dialog.findViewById(R.id.open_net_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the prompt and leaves mobile data off.
		assertFalse(tm.isDataEnabled());

		// Two more clicks on the main button bring the prompt back after the same delay, and its
		// confirm button turns data on.
		click(R.id.main_wifi_btn);
		click(R.id.main_wifi_btn);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.open_net_sure_btn).performClick();
		assertTrue(tm.isDataEnabled());
	}

	@Test
	public void smsShareCarriesNameAndPassword() {
		start();
		click(R.id.main_wifi_btn);
		click(R.id.main_share_to_friends_txt);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.sms_to_friend_layout).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// Other activities may have been started first, so earlier intents are skipped until the
		// first ACTION_VIEW one.
		while (!Intent.ACTION_VIEW.equals(sms.getAction())) {
			sms = shadowOf(activity).getNextStartedActivity();
		}
		assertEquals("smsto:", sms.getData().toString());
		// The body begins with the default name and password that the main screen shows at start.
		assertTrue(sms.getStringExtra("sms_body").startsWith("wifi名称：WiFi共享精灵\n密码：12345678\n"));
		// Choosing SMS also dismisses the share popup.
		assertFalse(popup.isShowing());
	}
}
