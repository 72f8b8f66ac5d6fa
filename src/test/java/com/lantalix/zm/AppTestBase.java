package com.lantalix.zm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import zmserver.ZmServer;

/**
 * Each test starts with fresh app singletons and the server replacement running in this JVM, the
 * app pointed at it through the zm.server property.
 */
public abstract class AppTestBase {

	private static final String[] SINGLETONS = {"logic.ApplicationPool", "utils.ApHelper", "common.ap.ConnectDevice",
			"common.ap.FlowControl", "common.db.FlowDao", "common.db.MacDeviceDao", "common.db.MacExternalDao",
			"common.db.ApNameDao", "utils.PrefData", "service.UpdateService"};
	protected ZmServer server;

	@Before
	public void startServer() throws Exception {
		hotspot.ShadowHotspotWifiManager.reset();
		for (String name : SINGLETONS) {
			Class<?> type = Class.forName("com.lantalix.zm." + name);
			Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			Object old = f.get(null);
			// stop the polling threads of the last test's scanner and traffic counter
			for (String stop : new String[] {"destroyScan", "pauseControl"}) {
				try {
					type.getMethod(stop).invoke(old);
				} catch (Exception e) {
					// this singleton has no such thread, or there is none yet
				}
			}
			f.set(null, null);
		}
		setStatic(Class.forName("com.billing.main.Billing"), "instance", null);
		setStatic(Class.forName("com.lantalix.zm.utils.UUIDS"), "uuid", "dervice_id");
		setStatic(Class.forName("com.lantalix.zm.utils.LormedexApUtil"), "device_type", null);
		server = new ZmServer(serverData(), new File("stubs/server"));
		server.start(0);
		System.setProperty("zm.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("zm.server");
	}

	/**
	 * The seed data, with the installed version as the newest, so that the main screen's version
	 * check asks nothing; a test may change it before the server starts.
	 */
	protected Properties serverData() throws Exception {
		Properties data = ZmServer.load(new File("stubs/server/data.properties"));
		data.setProperty("version", "42");
		return data;
	}

	public static void setStatic(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The activity of this type that the given one started last. */
	public static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (!type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		return intent;
	}

	/** Waits for the main screen's first ARP scan to be shown. */
	public static void waitForFirstScan(final Activity main) throws InterruptedException {
		waitFor(() -> {
			try {
				return field(main, "connectedDevices") != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work on other threads), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not reached");
		}
	}
}
