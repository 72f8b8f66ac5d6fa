/*
 * Exercises FeedbackActivity reached through the real navigation from the main screen: a
 * successful send checked against what the local server recorded, the input and network checks
 * that stop a send, and a failed request.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

	/** Main screen → more → feedback. */
	private FeedbackActivity openFeedback() {
		// Each step builds the next activity from the intent its parent started, so the extras
		// passed between them are the real ones.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.more_img).performClick();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started(main, MoreActivity.class)).setup().get();
		more.findViewById(R.id.more_feedback).performClick();
		return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
	}

	private static void type(FeedbackActivity activity, String content, String contact) {
		((EditText) activity.findViewById(R.id.feedback_content)).setText(content);
		((EditText) activity.findViewById(R.id.feedback_contact)).setText(contact);
	}

	@Test
	public void sentFeedbackReachesTheServerAndClosesTheScreen() throws Exception {
		final FeedbackActivity activity = openFeedback();
		type(activity, "热点 经常 断开", "13800000000");
		activity.findViewById(R.id.feedback_btn).performClick();
		waitFor(activity::isFinishing);
		assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
		// Spaces in the content are removed before sending, so "热点 经常 断开" arrives as "热点经常断开"; the
		// product id arrives still percent-encoded.
		Map<String, String> sent = server.feedbacks.get(0);
		assertEquals("热点经常断开", sent.get("content"));
		assertEquals("13800000000", sent.get("contact"));
		assertEquals("2.9.0", sent.get("version"));
		assertEquals("wifi%20share", sent.get("productid"));
	}

	@Test
	public void checksRunBeforeSending() {
		FeedbackActivity activity = openFeedback();
		// With empty content the first check fires.
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 141; i++) {
			longText.append('字');
		}
		// The reset before typing shows that the 140-character limit is checked while typing: the
		// toast appears before any click, and again on the click.
		ShadowToast.reset();
		type(activity, longText.toString(), "");
		assertEquals("反馈内容不能超过140个字", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals("反馈内容不能超过140个字", ShadowToast.getTextOfLatestToast());

		// This contact has 31 characters, one over the limit of 30.
		type(activity, "好用", "0123456789012345678901234567890");
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals("联系方式不能超过30个字", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app report no connection, and nothing reaches the
		// server.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.feedback_btn).performClick();
		assertEquals("网络连接异常，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedbacks.isEmpty());
	}

	@Test
	public void failedRequestToastsAndKeepsTheScreen() throws Exception {
		final FeedbackActivity activity = openFeedback();
		// With the server stopped the request fails on another thread, so the test waits for the
		// toast.
		server.stop();
		type(activity, "好用", "");
		activity.findViewById(R.id.feedback_btn).performClick();
		waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// Restarted so that stopServer finds a running server after the test.
		server.start(0);
	}
}
