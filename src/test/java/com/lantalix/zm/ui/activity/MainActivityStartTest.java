/*
 * Checks the main screen's first state and how it handles a second launcher start. A fresh
 * MainActivity must show the default hotspot name and password, the open-hotspot label and a
 * RadarView. A launcher-category MAIN intent on a copy that is not its task's root must make that
 * copy finish during create.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.ui.widget.RadarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends AppTestBase {

	@Test
	public void mainScreenComesUpWithDefaultHotspotNameAndPassword() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("WiFi共享精灵", ((EditText) activity.findViewById(R.id.ap_name_edit)).getText().toString());
		assertEquals("12345678", ((EditText) activity.findViewById(R.id.ap_pwd_edit)).getText().toString());
		assertEquals("开启热点", ((TextView) activity.findViewById(R.id.main_wifi_btn)).getText().toString());
		assertTrue(activity.findViewById(R.id.main_wifi_ring_view) instanceof RadarView);
	}

	@Test
	public void launcherStartOnTopOfTheAppClosesTheSecondCopy() {
		ActivityController<MainActivity> copy = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Marking the copy as not the task root makes it count as started on top of an existing
		// task. This is set before create so that onCreate sees it.
		shadowOf(copy.get()).setIsTaskRoot(false);
		copy.create();
		assertTrue(copy.get().isFinishing());
		// The finished copy is destroyed to complete its lifecycle within the test.
		copy.destroy();
	}
}
