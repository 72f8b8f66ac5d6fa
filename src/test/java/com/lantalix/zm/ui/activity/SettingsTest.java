/*
 * Exercises SettingApActivity's limited features, a traffic cap for sharing and a timed hotspot
 * close, each with its own remaining-use count, plus the notification switch. Each test opens the
 * main screen, starts the hotspot, opens settings and waits for both counts. seed and store put
 * this device's record on the server first, atype 1 for the cap and atype 2 for the close;
 * serverRecord reads records back. Started services are found with startedService and run by hand,
 * since Robolectric only records them. paidChannel, read by serverData, takes effect only after a
 * server restart.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.service.WifiApService;
import com.lantalix.zm.ui.widget.WifiConfirmDialog;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.UUIDS;
import com.lantalix.zm.utils.Wifi_Close_Info;

import java.util.Calendar;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

	/**
	 * One day in milliseconds, used for the record's time fields.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private boolean paidChannel = true;
	private SettingApActivity settings;
	private MainActivity main;

	@Override
	protected Properties serverData() throws Exception {
		Properties data = super.serverData();
		if (!paidChannel) {
			// A blank paid.channels value is how this class makes the channel free.
			data.setProperty("paid.channels", "");
		}
		return data;
	}

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Main screen, hotspot on, settings icon; waits for the counts. */
	private void openSettings(String shareCount, String closeCount) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.main_wifi_btn).performClick();
		idle();
		// The hotspot is started first. The counts are waited for, not read at once, because they
		// fill in asynchronously.
		reopenSettings(shareCount, closeCount);
	}

	/** The settings icon of the main screen that is open. */
	private void reopenSettings(String shareCount, String closeCount) throws Exception {
		main.findViewById(R.id.setting_img).performClick();
		settings = Robolectric.buildActivity(SettingApActivity.class, started(main, SettingApActivity.class)).setup().visible().get();
		waitFor(() -> text(R.id.setting_sharenum_text).equals(shareCount) && text(R.id.setting_closenum_text).equals(closeCount));
	}

	/** The app's latest start of WifiApService with this action. */
	private static Intent startedService(String action) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Started services with other actions are skipped, and the first remaining match in start
		// order is returned.
		while (!action.equals(intent.getAction())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		return intent;
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private CheckBox check(int id) {
		return (CheckBox) settings.findViewById(id);
	}

	/** Stores this device's record on the server before the screen opens, as an earlier run did. */
	private static Wifi_Close_Info seed(int atype, int freeUsed, int bought) {
		UUIDS.buidleID(RuntimeEnvironment.getApplication()).check();
		Wifi_Close_Info info = new Wifi_Close_Info();
		info.atype = atype;
		info.wififreenum = freeUsed;
		info.wifibuynum = bought;
		// Two or more used free uses also set the next monthly free window, which starts 10 days
		// from now and ends 40 days from now.
		if (freeUsed >= 2) {
			info.monthfree_nextstartime = System.currentTimeMillis() + 10 * DAY;
			info.monthfree_nextendtime = System.currentTimeMillis() + 40 * DAY;
		}
		return info;
	}

	private static void store(Wifi_Close_Info info) {
		// updateInfo must return 1. The bought count then goes through UpdateT1 for atype 1, or
		// UpdateT2 for any other type.
		assertEquals(1, HttpDownUtil.updateInfo(info, RuntimeEnvironment.getApplication(), info.atype));
		if (info.atype == 1) {
			HttpDownUtil.UpdateT1(UUIDS.getUUID(), info.wifibuynum);
		} else {
			HttpDownUtil.UpdateT2(UUIDS.getUUID(), info.wifibuynum);
		}
	}

	private Wifi_Close_Info serverRecord(int atype) {
		for (Wifi_Close_Info info : HttpDownUtil.getInfos(app())) {
			if (info.atype == atype) {
				// Returns the first record of the requested type, or null if the server has none
				// yet.
				return info;
			}
		}
		return null;
	}

	@Test
	public void shareLimitUsesAFreeUseAndStoresTheLimit() throws Exception {
		openSettings("剩余2次", "剩余2次");
		check(R.id.setting_check_flow).setChecked(true);
		idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_flow_layout).getVisibility());
		EditText edit = (EditText) settings.findViewById(R.id.setting_flow_edit);
		// 0 is refused with a toast asking for a value above 0.
		edit.setText("0");
		settings.findViewById(R.id.setting_flow_btn).performClick();
		assertEquals("请输入大于0的流量", ShadowToast.getTextOfLatestToast());

		edit.setText("50");
		settings.findViewById(R.id.setting_flow_btn).performClick();
		// 50 is saved as the share cap and spends one free use: the count drops from 2 to 1, and
		// the server's atype 1 record reaches wififreenum 1.
		assertEquals(50, SharedUtil.getShareFlow(settings));
		assertTrue(text(R.id.setting_flow_text).contains("50"));
		assertEquals("剩余1次", text(R.id.setting_sharenum_text));
		waitFor(() -> serverRecord(1) != null && serverRecord(1).wififreenum == 1);

		check(R.id.setting_check_flow).setChecked(false);
		// Unchecking clears the saved cap to 0.
		assertEquals(0, SharedUtil.getShareFlow(settings));
	}

	@Test
	public void autoCloseSetsTheAlarmWhoseFiringClosesTheHotspot() throws Exception {
		openSettings("剩余2次", "剩余2次");
		check(R.id.setting_check_time).setChecked(true);
		idle();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_time_layout).getVisibility());
		TimePicker picker = (TimePicker) settings.findViewById(R.id.setting_time_picker);
		Calendar now = Calendar.getInstance();
		picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(now.get(Calendar.MINUTE));
		settings.findViewById(R.id.setting_time_btn).performClick();
		// A time equal to now is refused, because the close must be at least a minute ahead.
		assertEquals("关闭时间需在一分钟以后", ShadowToast.getTextOfLatestToast());

		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
		picker.setCurrentHour(later.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(later.get(Calendar.MINUTE));
		settings.findViewById(R.id.setting_time_btn).performClick();
		// The picker keeps no seconds, so two hours ahead reads as 1 hour 5x minutes or 2 hours 0
		// minutes. For example, picking 12:15 at 10:15:30 leaves 1 hour 59 minutes and 30 seconds.
		assertTrue(text(R.id.setting_time_text), text(R.id.setting_time_text).matches("热点将在 (1 小时 5\\d|2 小时 0) 分钟后关闭"));
		assertEquals("剩余1次", text(R.id.setting_closenum_text));
		long closeAt = SharedUtil.getTimingClose(settings);

		// The screen asks WifiApService to start the timer, and running that start schedules the
		// alarm at the saved close time.
		Intent start = startedService("com.lantalix.fd.timer_start_wifiap");
		WifiApService service = Robolectric.buildService(WifiApService.class, start).create().startCommand(0, 1).get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(closeAt, alarm.getTriggerAtMs());
		// Firing the alarm turns the hotspot off.
		alarms.fireAlarm(alarm);
		idle();
		assertFalse(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiApEnabled());
	}

	/** Picks the time this many minutes ahead and taps 设置. */
	private void setCloseTime(int minutesAhead) {
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, minutesAhead);
		TimePicker picker = (TimePicker) settings.findViewById(R.id.setting_time_picker);
		picker.setCurrentHour(later.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(later.get(Calendar.MINUTE));
		settings.findViewById(R.id.setting_time_btn).performClick();
	}

	@Test
	public void aCloseTimeChangedOnAReopenedScreenCountsAUse() throws Exception {
		openSettings("剩余2次", "剩余2次");
		check(R.id.setting_check_time).setChecked(true);
		// The first setting, 120 minutes ahead, spends a free use (2 to 1), and the server's atype
		// 2 record shows it too.
		setCloseTime(120);
		assertEquals("剩余1次", text(R.id.setting_closenum_text));
		waitFor(() -> serverRecord(2) != null && serverRecord(2).wififreenum == 1);

		settings.finish();
		// After reopening, the close count still shows 1 and the switch stays on; tapping the row
		// reopens the picker.
		reopenSettings("剩余2次", "剩余1次");
		assertTrue(check(R.id.setting_check_time).isChecked());
		settings.findViewById(R.id.item_time_layout).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_time_layout).getVisibility());
		// Changing the time to 40 minutes ahead spends another use, so the count reaches 0 and the
		// server shows 2.
		setCloseTime(40);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("剩余0次", text(R.id.setting_closenum_text));
		waitFor(() -> serverRecord(2).wififreenum == 2);
	}

	@Test
	public void uncheckingAutoCloseCancelsTheAlarm() throws Exception {
		openSettings("剩余2次", "剩余2次");
		check(R.id.setting_check_time).setChecked(true);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 3);
		TimePicker picker = (TimePicker) settings.findViewById(R.id.setting_time_picker);
		picker.setCurrentHour(later.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(later.get(Calendar.MINUTE));
		settings.findViewById(R.id.setting_time_btn).performClick();
		WifiApService service = Robolectric.buildService(WifiApService.class,
				startedService("com.lantalix.fd.timer_start_wifiap")).create().startCommand(0, 1).get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm is scheduled after the start command.
		assertEquals(1, alarms.getScheduledAlarms().size());

		check(R.id.setting_check_time).setChecked(false);
		// Unchecking asks for timer_close, which is delivered to the same service so that the same
		// alarm manager is checked.
		service.onStartCommand(startedService("com.lantalix.fd.timer_close_wifiap"), 0, 2);
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(0, SharedUtil.getTimingClose(settings));
	}

	@Test
	public void boughtUsesAreSpentWhenTheFreeOnesAreGone() throws Exception {
		// With both free uses spent and 3 bought, the sharing count shows 3, and the setting
		// spends a bought use, which leaves 2 in the server's T1.
		store(seed(1, 2, 3));
		openSettings("剩余3次", "剩余2次");
		check(R.id.setting_check_flow).setChecked(true);
		((EditText) settings.findViewById(R.id.setting_flow_edit)).setText("10");
		settings.findViewById(R.id.setting_flow_btn).performClick();
		assertEquals(10, SharedUtil.getShareFlow(settings));
		assertEquals("剩余2次", text(R.id.setting_sharenum_text));
		waitFor(() -> HttpDownUtil.getT1(UUIDS.getUUID()) == 2);
	}

	@Test
	public void monthPackageLetsTheSettingOpenWithoutSpendingAUse() throws Exception {
		Wifi_Close_Info info = seed(1, 2, 0);
		info.isMonthBao = true;
		// A month package that ends in 20 days lets the cap apply while the count stays at 0.
		info.monthBao_endTime = System.currentTimeMillis() + 20 * DAY;
		store(info);
		openSettings("剩余0次", "剩余2次");
		check(R.id.setting_check_flow).setChecked(true);
		((EditText) settings.findViewById(R.id.setting_flow_edit)).setText("30");
		settings.findViewById(R.id.setting_flow_btn).performClick();
		assertEquals(30, SharedUtil.getShareFlow(settings));
		assertEquals("剩余0次", text(R.id.setting_sharenum_text));
	}

	@Test
	public void noUseLeftOnAPaidChannelAsksToBuy() throws Exception {
		store(seed(2, 2, 0));
		openSettings("剩余2次", "剩余0次");
		check(R.id.setting_check_time).setChecked(true);
		// With no close use left, checking the switch brings up WifiConfirmDialog instead of the
		// picker.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiConfirmDialog);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, settings.findViewById(R.id.setting_time_layout).getVisibility());
		// wifi_guess dismisses the dialog and unchecks the switch.
		confirm.findViewById(R.id.wifi_guess).performClick();
		assertFalse(check(R.id.setting_check_time).isChecked());

		check(R.id.setting_check_time).setChecked(true);
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_go).performClick();
		// wifi_go starts ChoseFlowActivity for a result.
		Intent buy = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(ChoseFlowActivity.class.getName(), buy.getComponent().getClassName());
	}

	@Test
	public void aCloseTimeSetEarlierShowsAndUnchecksWhenItPasses() throws Exception {
		long closeAt = System.currentTimeMillis() + 4000;
		// A close time 4 seconds ahead is saved before the screen opens, so the switch comes up
		// checked with the picker hidden.
		SharedUtil.setTimingClose(app(), closeAt);
		openSettings("剩余2次", "剩余2次");
		assertTrue(check(R.id.setting_check_time).isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_time_layout).getVisibility());
		// Sleeps until 100 ms past the close time, or for just 100 ms if that time has already
		// gone by.
		Thread.sleep(Math.max(0, closeAt - System.currentTimeMillis()) + 100);
		// the countdown's next tick, as its timer thread sends it
		Handler handler = (Handler) field(settings, "mHandler");
		// REFRESH_SHOW_TIME is read from the screen by name and sent to mHandler; handled once the
		// close time has passed, it unchecks the switch.
		handler.sendEmptyMessage((Integer) field(settings, "REFRESH_SHOW_TIME"));
		idle();
		assertFalse(check(R.id.setting_check_time).isChecked());
	}

	@Test
	public void noUseLeftOnAFreeChannelOpensTheSetting() throws Exception {
		paidChannel = false;
		// The restart makes serverData apply the blank paid-channel list.
		stopServer();
		startServer();
		store(seed(2, 2, 0));
		openSettings("剩余2次", "剩余0次");
		check(R.id.setting_check_time).setChecked(true);
		// On a free channel the picker opens even though the close count is 0.
		waitFor(() -> settings.findViewById(R.id.setting_time_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void notificationSwitchShowsTheHotspotNotification() throws Exception {
		openSettings("剩余2次", "剩余2次");
		check(R.id.setting_check_notifi).setChecked(true);
		// Turning the switch on stores the flag and starts the show action, and running that start
		// posts one notification.
		assertTrue(SharedUtil.isShowWifiAp(settings));
		Intent show = startedService("com.lantalix.fd.show_wifiap");
		WifiApService service = Robolectric.buildService(WifiApService.class, show).create().startCommand(0, 1).get();
		android.app.NotificationManager nm = (android.app.NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// with the switch on, the service shows it again when the hotspot comes up
		settings.finish();
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).stopSoftAp();
		idle();
		// Stopping the soft AP removes the notification; reopening it through ApHelper posts the
		// notification again while the switch is on.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		com.lantalix.zm.utils.ApHelper.getInstance(app()).openAp("ap", "12345678", false);
		idle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// a service that the system restarted clears the notification that it finds showing
		WifiApService restarted = Robolectric.buildService(WifiApService.class).create().get();
		check(R.id.setting_check_notifi).setChecked(false);
		restarted.onStartCommand(startedService("com.lantalix.fd.clear_wifiap"), 0, 1);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
