/*
 * Drives the flow-package screen, reached from the main screen's flow icon, against the test
 * server, and checks three outcomes: a listed package row, the empty page and the load-failure
 * toast. openFlowPackages builds the main screen, clicks the icon and then builds
 * FlowActionActivity itself, because Robolectric records a started activity instead of running it.
 * imageRes reports which drawable resource a row's button shows, so a change of button state can
 * be checked by resource id.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.ui.widget.NotityChange;
import com.lantalix.zm.utils.Flow_Info;
import com.lantalix.zm.utils.UUIDS;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowPackagesTest extends AppTestBase {

	/** Main screen → flow icon. */
	private FlowActionActivity openFlowPackages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.flow_img).performClick();
		// The screen is made visible as well as set up, so that its list lays out the child rows
		// the test reads with getChildAt.
		return Robolectric.buildActivity(FlowActionActivity.class, started(main, FlowActionActivity.class)).setup().visible().get();
	}

	private static int imageRes(View view, int id) {
		// Robolectric's drawable shadow remembers the resource id the drawable was loaded from,
		// and that id is compared with R.drawable values.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listedPackageIsClaimedAndShowsProcessing() throws Exception {
		UUIDS.buidleID(RuntimeEnvironment.getApplication()).check();
		Flow_Info payment = new Flow_Info();
		payment.IMEI = UUIDS.getUUID();
		payment.amount = 2;
		// Records a payment for this device's id before the screen opens, so the list has packages
		// to load; the call must return 1.
		assertEquals(1, HttpDownUtil.HttpFlowClient(payment, RuntimeEnvironment.getApplication()));

		final FlowActionActivity activity = openFlowPackages();
		final ListView list = (ListView) activity.findViewById(R.id.change_proft);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		View row = list.getChildAt(0);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 30);
		// Calendar.MONTH counts from zero, hence the +1. If today plus 30 days fell on 5 March,
		// the expected text would end in 03月05日.
		assertEquals(String.format("有效日期截止到%02d月%02d日", end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH)),
				((TextView) row.findViewById(R.id.chang_tv)).getText().toString());
		assertEquals(R.drawable.change_bt, imageRes(row, R.id.chang_bt_img));

		row.findViewById(R.id.chang_bt_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotityChange);
		dialog.findViewById(R.id.notify_img).performClick();
		// Claiming changes the first row's button to the changing drawable, and the server's first
		// package then holds state "2".
		waitFor(() -> imageRes(list.getChildAt(0), R.id.chang_bt_img) == R.drawable.changing_bt);
		assertEquals("2", server.packages.get(0).get("state"));
	}

	@Test
	public void noPackageShowsTheEmptyPage() throws Exception {
		final FlowActionActivity activity = openFlowPackages();
		waitFor(() -> activity.findViewById(R.id.change_proft) == null);
		// With no package the list is gone from the layout, and the content view's first child is
		// a plain TextView carrying the empty-page text.
		View page = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("您还没有流量包", ((TextView) page).getText().toString());
	}

	@Test
	public void failedLoadToastsTheNetworkFailure() throws Exception {
		// The server is stopped before the screen opens so that the package load fails; it is
		// started again once the toast has been seen.
		server.stop();
		openFlowPackages();
		waitFor(() -> "移动网络访问失败".equals(ShadowToast.getTextOfLatestToast()));
		server.start(0);
	}
}
