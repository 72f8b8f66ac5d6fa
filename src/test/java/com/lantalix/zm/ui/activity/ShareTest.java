/*
 * Opens ShareActivity in Robolectric with no QQ, WeChat or Weibo client installed, and checks what
 * each share button does. The checks cover the remaining-character counter, the toasts, and a
 * failure notification under id 165191050 that disappears again. While one share is still pending,
 * the other buttons are held back, so the tests call idle() before checking an outcome. The last
 * test starts WXEntryActivity directly with a result code and checks the toast it shows.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

	/**
	 * Each test builds its own activity through create, start and resume, so the views exist and
	 * no state is carried over.
	 */
	private ShareActivity share() {
		return Robolectric.buildActivity(ShareActivity.class).setup().get();
	}

	@Test
	public void counterFollowsTheWeiboRule() {
		ShareActivity activity = share();
		TextView count = (TextView) activity.findViewById(R.id.share_count_txt);
		EditText text = (EditText) activity.findViewById(R.id.share_content_txt);
		assertEquals("我在用WiFi共享精灵，一键把手机变成WiFi热点，好用又省心！", text.getText().toString());
		text.setText("abc中");
		// The counts fit ASCII characters counting half each, with the total rounded up: 3 × 0.5 +
		// 1 = 2.5, which rounds to 3, leaving 137 of 140.
		assertEquals("还可以输入137字", count.getText().toString());
		assertEquals(Color.BLACK, count.getCurrentTextColor());
		// One ASCII character plus 140 Chinese ones gives 0.5 + 140 = 140.5, which rounds to 141:
		// one over the limit, so the counter turns red.
		StringBuilder over = new StringBuilder("a");
		for (int i = 0; i < 140; i++) {
			over.append('字');
		}
		text.setText(over);
		assertEquals("已超出1字", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
	}

	@Test
	public void qqWithoutClientNotifiesTheFailureWhileOtherButtonsWait() {
		ShareActivity activity = share();
		activity.findViewById(R.id.share_qq_img).performClick();
		activity.findViewById(R.id.share_wechat_img).performClick();
		// The WeChat tap is refused because the QQ share has not finished yet; that share only
		// fails once idle() runs the queued work.
		assertEquals("正在分享，请稍候", ShadowToast.getTextOfLatestToast());
		idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getNotification(165191050);
		assertEquals("分享失败", notice.extras.getString(Notification.EXTRA_TEXT));
		// idleFor advances Robolectric's main-looper clock instead of sleeping; within two seconds
		// of that clock the failure notification has to be removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).size());
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void weChatAndMomentsWithoutClientSaySo() {
		ShareActivity activity = share();
		for (int id : new int[] {R.id.share_wechat_img, R.id.share_wechatmoments_img}) {
			// Clearing the last toast stops a toast from the previous button from passing this
			// button's check.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			idle();
			assertEquals("微信未安装或版本过低", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void weiboWithoutClientSignsInAndReportsTheUnreachableService() {
		ShareActivity activity = share();
		activity.findViewById(R.id.share_sina_img).performClick();
		// With no kept sign-in, the tap goes to sign-in. The stub WeiboAuth fails at once, so no
		// idle() is needed; startsWith skips the app key that ends the message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auth exception : 无法连接微博授权服务"));
	}

	@Test
	public void weiboFailureWithAKeptSignInLeavesTheOtherButtonsWorking() {
		ShareActivity activity = share();
		// A token that never expires (Long.MAX_VALUE) is saved through the keeper, so the tap goes
		// straight to posting, whose failure StatusesAPI delivers later on the main thread; hence
		// the idle().
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("kept");
		token.setExpiresTime(Long.MAX_VALUE);
		AccessTokenKeeper.writeAccessToken(activity, token);
		activity.findViewById(R.id.share_sina_img).performClick();
		idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享失败", shadowOf(nm).getNotification(165191050).extras.getString(Notification.EXTRA_TEXT));
		// WeChat still answers normally after the Weibo failure, so that failure released the
		// pending share.
		activity.findViewById(R.id.share_wechat_img).performClick();
		idle();
		assertEquals("微信未安装或版本过低", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatAnswerScreenToastsTheOutcomeAndCloses() {
		// Codes and expected toasts are paired by index; each pass builds a new WXEntryActivity
		// and checks that it finishes itself.
		int[] codes = {0, -2, -4, -5};
		String[] texts = {"分享成功", "分享已取消", "分享失败", "未知错误"};
		for (int i = 0; i < codes.length; i++) {
			Intent answer = new Intent().putExtra("wx_resp_errcode", codes[i]);
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
