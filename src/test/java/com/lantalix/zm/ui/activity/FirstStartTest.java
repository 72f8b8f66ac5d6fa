/*
 * Covers the first launch: the guide shown only until its last page is left, the runtime
 * permission request for what is not yet granted with a toast naming refusals, and the double back
 * press that closes the app. Intents are drained from the activity's shadow queue to see what
 * MainActivity started.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.utils.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {

	/**
	 * The platform's action and extra for a runtime permission request, which Robolectric records
	 * as a started activity.
	 */
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

	/**
	 * Drains the queue; each intent is handed out once, so a later call sees only later starts.
	 */
	private static List<Intent> startedActivities(Activity activity) {
		List<Intent> intents = new ArrayList<Intent>();
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			intents.add(i);
		}
		return intents;
	}

	private static boolean opensGuide(List<Intent> intents) {
		for (Intent intent : intents) {
			// Implicit intents such as the permission request have no component, hence the null
			// check.
			if (intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(NavigationActivity.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void guideShowsOnFirstStartOnlyAndItsLastPageEntersTheApp() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(opensGuide(startedActivities(first)));

		NavigationActivity guide = Robolectric.buildActivity(NavigationActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.navigation_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// to the end and back: the first page is built again in place of the dropped one
		pager.setCurrentItem(2, false);
		idle();
		pager.setCurrentItem(0, false);
		idle();
		// Back on page 0 the pager holds that page and its one neighbour, since ViewPager's
		// default off-screen limit of 1 keeps two children here.
		assertEquals(2, pager.getChildCount());
		pager.setCurrentItem(2, false);
		idle();
		View enter = null;
		// Exactly one of the pages held at the end may show the enter button; a second visible one
		// fails the null check.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.guide_skip_btn);
			if (button.getVisibility() == View.VISIBLE) {
				assertEquals(null, enter);
				enter = button;
			}
		}
		assertNotNull("only the last page shows the enter button", enter);
		enter.performClick();
		assertTrue(guide.isFinishing());
		// Leaving through the button clears the guide flag, so the next MainActivity opens no
		// guide.
		assertFalse(SharedUtil.isShowGuide(guide));

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(opensGuide(startedActivities(second)));
	}

	@Test
	public void onlyPermissionsNotYetGrantedAreRequestedAndRefusalsAreReported() {
		// Five permissions are granted beforehand; the three left are the only ones asked for, in
		// this order.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent request = null;
		for (Intent intent : startedActivities(activity)) {
			if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
				request = intent;
			}
		}
		assertNotNull(request);
		String[] asked = request.getStringArrayExtra(NAMES);
		assertArrayEquals(new String[] {"android.permission.READ_PHONE_NUMBERS", "android.permission.READ_SMS",
				"android.permission.SEND_SMS"}, asked);

		// Results 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, so READ_SMS is refused
		// and the toast names only it.
		Intent answer = new Intent().putExtra(NAMES, asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0, -1, 0});
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
		idle();
		assertEquals("以下权限未获授权，部分功能将无法使用：读取短信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesEveryActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// AboutActivity is built separately to show that the second press finishes activities
		// other than the main one.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		// The first press only toasts a warning.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
	}
}
