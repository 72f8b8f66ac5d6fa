/*
 * Checks the connected-device features: DeviceListActivity rows and remarks, the vendor lookup by
 * MAC prefix, storage of a first-seen device, and the main screen's radar and list while the
 * hotspot runs. Scan results are injected by posting lists to ConnectDevice's private handler, as
 * its ARP thread does, then idling the main looper so the handler runs.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ConnectDevice;
import com.lantalix.zm.common.db.MacDeviceDao;
import com.lantalix.zm.common.db.MacExternalDao;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.ui.widget.RadarView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends AppTestBase {

	/**
	 * Its first three bytes have an entry in the vendor table, which the tests expect to be a
	 * phone.
	 */
	private static final String HUAWEI_MAC = "00:E0:FC:12:34:56";

	/**
	 * Every device built here gets the interface name wlan0; the vendor is left to the caller or
	 * to the lookup.
	 */
	private static DeviceInfo device(String mac, String ip) {
		DeviceInfo info = new DeviceInfo();
		info.setMacAddr(mac);
		info.setIpAddr(ip);
		info.setDevice("wlan0");
		return info;
	}

	/** Hands a scan result to ConnectDevice the way its ARP thread does. */
	private static void post(int what, List<DeviceInfo> list) throws Exception {
		// The handler is read by reflection from the ConnectDevice singleton, the same instance
		// the app uses, which AppTestBase recreates before each test.
		Handler handler = (Handler) field(ConnectDevice.getInstance(RuntimeEnvironment.getApplication()), "mHandler");
		handler.sendMessage(handler.obtainMessage(what, list));
		idle();
	}

	@Test
	public void deviceListShowsDevicesAndKeepsRemarks() {
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		DeviceInfo info = device(HUAWEI_MAC, "192.168.43.2");
		info.setVendor("华为");
		list.add(info);
		// The list travels as a serializable ArrayList extra under "deviceList", the key
		// MainActivity also uses.
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent().putExtra("deviceList", list)).setup().visible().get();
		ListView listView = (ListView) activity.findViewById(R.id.device_listview);
		View row = listView.getChildAt(0);
		assertEquals("华为", ((TextView) row.findViewById(R.id.device_name_text)).getText().toString());
		assertEquals("192.168.43.2", ((TextView) row.findViewById(R.id.device_ip_text)).getText().toString());

		// The arrow opens the row's operation panel, which holds the remark button.
		row.findViewById(R.id.arrow_image).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.device_operate_layout).getVisibility());
		row.findViewById(R.id.device_remark_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.device_remark_edit)).setText("客厅电视");
		dialog.findViewById(R.id.device_remark_ok).performClick();
		idle();
		// The row is fetched again after idle because the list may have rebuilt its views; the
		// remark now replaces the vendor as the name and is stored by MAC in MacDeviceDao.
		row = listView.getChildAt(0);
		assertEquals("客厅电视", ((TextView) row.findViewById(R.id.device_name_text)).getText().toString());
		assertEquals("客厅电视", MacDeviceDao.getInstance(activity).queryItem(HUAWEI_MAC).getRemark());
	}

	@Test
	public void vendorIsLookedUpByTheFirstThreeMacBytes() {
		MacExternalDao vendors = MacExternalDao.getInstance(RuntimeEnvironment.getApplication());
		// Only the first three bytes of a full colon-separated address are used; an unknown prefix
		// gives null.
		DeviceInfo vendor = vendors.queryItem("00:1E:65:AA:BB:CC");
		assertEquals("英特尔", vendor.getVendor());
		assertEquals("pc", vendor.getDevicety());
		assertNull(vendors.queryItem("02:00:00:AA:BB:CC"));
		// a vendor added to the table is found by the same lookup after the write
		DeviceInfo added = device("02-00-00", null);
		added.setVendor("自组");
		vendors.itemInsert(added);
		assertEquals("自组", vendors.queryItem("02:00:00:AA:BB:CC").getVendor());
	}

	@Test
	public void firstSeenDeviceIsStoredWithItsVendor() throws Exception {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		list.add(device(HUAWEI_MAC, "192.168.43.3"));
		// The device is stored off the main thread, so the test polls the DAO until the row
		// appears.
		post(0x10, list);
		final MacDeviceDao dao = MacDeviceDao.getInstance(RuntimeEnvironment.getApplication());
		waitFor(() -> dao.queryItem(HUAWEI_MAC) != null);
		DeviceInfo stored = dao.queryItem(HUAWEI_MAC);
		assertEquals("华为", stored.getVendor());
		assertEquals("phone", stored.getDevicety());
		// The stored row carries the vendor and device type from the vendor table and an isMatch
		// of 1.
		assertEquals(1, stored.getIsMatch());
	}

	@Test
	public void scannedDevicesShowOnTheRadarAndInTheListUntilTheHotspotCloses() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ConnectDevice.getInstance(main).setSpaceTime(60000);
		main.findViewById(R.id.main_wifi_btn).performClick();
		idle();
		waitForFirstScan(main);
		List<DeviceInfo> scan = new ArrayList<DeviceInfo>();
		scan.add(device(HUAWEI_MAC, "192.168.43.4"));
		post(0x11, scan);
		RadarView radar = (RadarView) main.findViewById(R.id.main_wifi_ring_view);
		// The radar keeps its own list of the scanned devices.
		assertEquals(1, ((List<?>) field(radar, "deviceList")).size());
		main.findViewById(R.id.main_show_connected_elements_txt).performClick();
		// The connected-devices text passes the same devices on to DeviceListActivity.
		Intent intent = started(main, DeviceListActivity.class);
		List<?> sent = (List<?>) intent.getSerializableExtra("deviceList");
		assertEquals(HUAWEI_MAC, ((DeviceInfo) sent.get(0)).getMacAddr());

		// A second tap closes the hotspot, which empties the radar's list.
		main.findViewById(R.id.main_wifi_btn).performClick();
		idle();
		assertTrue(((List<?>) field(radar, "deviceList")).isEmpty());
	}
}
