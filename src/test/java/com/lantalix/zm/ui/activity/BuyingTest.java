/*
 * Drives the billing screens with the local server: ChoseFlowActivity's order path, both unpaid
 * and with a billing subclass that reports success at once, DydActivity's three promotion buttons,
 * and CjActivity's lottery leading to the promotions. AppTestBase clears Billing.instance before
 * each test, so only the test that installs PaidBilling sees a paid order.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.billing.main.Billing;
import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.ui.widget.WifiHFDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyingTest extends AppTestBase {

	/** The billing stand-in set to paid: only this test code does so. */
	static class PaidBilling extends Billing {
		/**
		 * Places no order; it calls the listener's success at once with the same product code and
		 * a null second argument.
		 */
		@Override
		public void order(String url, Context context, String productCode, String linkId, String appName, int color) {
			billingListener.success(productCode, null);
		}
	}

	@Test
	public void orderIsAnsweredUnpaidAndNothingIsCounted() {
		ChoseFlowActivity activity = Robolectric.buildActivity(ChoseFlowActivity.class).setup().get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.chose_spin);
		// The spinner starts on "5" with price "2"; selecting index 1 changes the price to "1",
		// and the idle lets the selection callback run before the price is read.
		assertEquals("5", spinner.getSelectedItem());
		assertEquals("2", ((TextView) activity.findViewById(R.id.chose_money)).getText().toString());
		spinner.setSelection(1);
		idle();
		assertEquals("1", ((TextView) activity.findViewById(R.id.chose_money)).getText().toString());
		((RadioButton) activity.findViewById(R.id.chose_function_timer)).setChecked(true);
		activity.findViewById(R.id.chose_click).performClick();
		// An unpaid order toasts failure code 1001 with a null phone number and leaves the screen
		// open.
		assertEquals("失败状态码： 1001|手机号:null", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.back_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paidOrderAsksForTheSmsReplyWhileTheServerDoesNotConfirm() throws Exception {
		// Installed before the activity is built, so the order below goes through PaidBilling.
		setStatic(Billing.class, "instance", new PaidBilling());
		ChoseFlowActivity activity = Robolectric.buildActivity(ChoseFlowActivity.class).setup().get();
		activity.findViewById(R.id.chose_click).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WifiHFDialog && dialog.isShowing());
		// a second tap before the answer leaves no waiting dialog behind
		dialog.findViewById(R.id.hf_resms).performClick();
		dialog.findViewById(R.id.hf_resms).performClick();
		// The answer comes from the server on another thread, so the test polls until the toast
		// asking the user to reply to the order SMS appears.
		waitFor(() -> "订购短信已下发至您的手机，为了您更好的体验产品权益，请尽快回复手机短信".equals(ShadowToast.getTextOfLatestToast()));
		// No shown dialog may still be a showing ProgressDialog, so the waiting dialogs of both
		// taps were dismissed.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		// Without confirmation from the server the SMS dialog stays up and the screen stays open
		// until cancel is tapped.
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.hf_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void promotionsOrderTheirProductsUnpaid() {
		DydActivity activity = Robolectric.buildActivity(DydActivity.class).setup().get();
		for (int id : new int[] {R.id.dyd_promotion_btn_1, R.id.dyd_promotion_btn_2, R.id.dyd_promotion_btn_3}) {
			// Reset before each click so the assertion reads that button's own toast and not the
			// previous one.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			assertEquals("失败状态码： 1001", ShadowToast.getTextOfLatestToast());
		}
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lotteryTellsTheLossAndOffersThePromotions() {
		CjActivity activity = Robolectric.buildActivity(CjActivity.class).setup().get();
		activity.findViewById(R.id.imb_cj).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The draw shows a loss dialog.
		assertEquals("很遗憾", shadowOf(dialog).getTitle().toString());
		// Its positive button starts DydActivity; the idle lets the click's queued work run before
		// the started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DydActivity.class.getName(), next.getComponent().getClassName());
	}
}
