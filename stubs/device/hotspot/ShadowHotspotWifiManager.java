/*
 * Stand-in for the phone's hotspot hardware: a Robolectric shadow of WifiManager (registered in
 * src/test/resources/robolectric.properties). It keeps the hotspot's configuration and state and
 * broadcasts android.net.wifi.WIFI_AP_STATE_CHANGED as the platform does: wifi_state 12 then 13
 * when started, 10 then 11 when stopped.
 */
package hotspot;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

	public static final String ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final int DISABLING = 10, DISABLED = 11, ENABLING = 12, ENABLED = 13;
	private static int apState = DISABLED;
	private static WifiConfiguration apConfig;

	@Resetter
	public static void reset() {
		apState = DISABLED;
		apConfig = null;
	}

	@Implementation
	protected boolean setWifiApConfiguration(WifiConfiguration config) {
		apConfig = config;
		return true;
	}

	@Implementation
	protected WifiConfiguration getWifiApConfiguration() {
		return apConfig;
	}

	@Implementation
	protected boolean startSoftAp(WifiConfiguration config) {
		if (config != null) {
			apConfig = config;
		}
		// Both states are set and broadcast before this call returns; on a device the hotspot
		// reaches ENABLED later, asynchronously.
		changeState(ENABLING);
		changeState(ENABLED);
		return true;
	}

	@Implementation
	protected boolean stopSoftAp() {
		if (apState != ENABLED) {
			return false;
		}
		changeState(DISABLING);
		changeState(DISABLED);
		return true;
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return apState == ENABLED;
	}

	@Implementation
	protected int getWifiApState() {
		return apState;
	}

	private static void changeState(int state) {
		apState = state;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION).putExtra("wifi_state", state));
	}
}
