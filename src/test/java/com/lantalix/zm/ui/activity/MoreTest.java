/*
 * Covers the More screen and the update flow behind it, against the test server: banners, invite
 * sharing, the version check with its dialog and UpdateService download, the about and web pages,
 * the older MoreActivityOLD check, and update prompts on the main screen. serverData loads the
 * shipped seed once into data. restartServerWith edits that same object while the server is down,
 * so the restarted server serves the new value. startMain waits out the main screen's own update
 * dialog whenever the seed's version is above 42, so later dialog waits need a newer one; openMore
 * keeps its controller in moreScreen.
 */
package com.lantalix.zm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalix.zm.AppTestBase;
import com.lantalix.zm.R;
import com.lantalix.zm.dialog.UpgradeDialog;
import com.lantalix.zm.infos.Software;
import com.lantalix.zm.infos.banner.BannerViewPager;
import com.lantalix.zm.service.UpdateService;
import com.lantalix.zm.utils.SharedUtil;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.time.Duration;
import java.util.Properties;

import zmserver.ZmServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestBase {

	private Properties data;
	private ActivityController<MoreActivity> moreScreen;

	/** The seed as it ships, whose newest version is above the installed one. */
	@Override
	protected Properties serverData() throws Exception {
		// Loaded once per test instance and then reused, so edits made by restartServerWith
		// survive the restart.
		if (data == null) {
			data = ZmServer.load(new File("stubs/server/data.properties"));
		}
		return data;
	}

	private void restartServerWith(String key, String value) throws Exception {
		// data must already have been loaded through serverData. The edit happens while the server
		// is stopped, so startServer serves the changed value.
		stopServer();
		data.setProperty(key, value);
		startServer();
	}

	/** The main screen, once its own version check has asked, when the server has a newer version. */
	private ActivityController<MainActivity> startMain() throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// 42 acts as the installed version. With the seed above it, the main screen asks to update
		// at start; with "version" set to 42, the check reports the app as current, as
		// sameVersionOrNoNetworkOnlyToasts shows.
		if (Integer.parseInt(data.getProperty("version")) > 42) {
			waitForNewDialog(before, "软件更新");
		}
		return main;
	}

	private static void waitForNewDialog(AlertDialog before, String title) throws InterruptedException {
		// The dialog must be a different object from before and carry the given title, so a dialog
		// left from an earlier step cannot satisfy the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && title.equals(latestDialogTitle()));
	}

	private MoreActivity openMore() throws Exception {
		MainActivity main = startMain().get();
		main.findViewById(R.id.more_img).performClick();
		// Robolectric only records the start, so the More screen is built here; the controller is
		// kept so a test can tear the screen down.
		moreScreen = Robolectric.buildActivity(MoreActivity.class, started(main, MoreActivity.class)).setup().visible();
		return moreScreen.get();
	}

	private static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet; otherwise the title is read from the
		// dialog's shadow.
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void bannersLoadWithTheirImagesAndAdvance() throws Exception {
		MoreActivity more = openMore();
		final BannerViewPager banner = (BannerViewPager) more.findViewById(R.id.more_banner_pager);
		final ViewGroup indicators = (ViewGroup) banner.getChildAt(1);
		// Two indicator dots mean both banners are present, and the current item must be above
		// Integer.MAX_VALUE / 2, that is above 1073741823.
		waitFor(() -> indicators.getChildCount() == 2 && banner.getCurrentItem() > Integer.MAX_VALUE / 2);
		// the pages beside the current one are kept, each with its image
		final ViewPager pager = (ViewPager) banner.getChildAt(0);
		// The three children are the current page and the page on each side of it.
		assertEquals(3, pager.getChildCount());
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null && ((ImageView) pager.getChildAt(2)).getDrawable() != null);

		// once the page has settled (a frame drawn after its scroll), a closed screen advances no more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View window = more.getWindow().getDecorView();
		// Drawing the window into a bitmap renders a frame after the scroll has settled.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		// handle is the screen's private Handler, read by name so that its queue can still be
		// checked after the screen is destroyed.
		Handler handle = (Handler) field(more, "handle");
		moreScreen.pause().stop().destroy();
		idle();
		// Waits 5.1 seconds of wall-clock time before checking that no message 777 is queued on
		// that handler.
		Thread.sleep(5100);
		assertFalse(handle.hasMessages(777));
	}

	@Test
	public void inviteSharesTheMessageAndLink() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.more_invite).performClick();
		Intent chooser = shadowOf(more).getNextStartedActivity();
		// The started activity is a chooser, and its EXTRA_INTENT holds the ACTION_SEND intent
		// that carries the text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我正在用WiFi共享精灵"));
		// The text must begin with the invite message and end with the app's store link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.lenovomm.com/appdetail/com.lantalix.zm/33"));
	}

	/** From the more screen's version row to the download service's start. */
	private Intent startDownload() throws Exception {
		MoreActivity more = openMore();
		// openMore has already used up the main screen's update dialog, so this wait needs a new
		// one raised by the version row.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		more.findViewById(R.id.more_version).performClick();
		waitForNewDialog(before, "软件更新");
		// Accepting the dialog starts the download service, and the next started-service intent is
		// returned.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void newerVersionIsDownloadedAndAForeignApkIsRefused() throws Exception {
		Intent start = startDownload();
		assertEquals(UpdateService.name, start.getAction());
		// Resolving the intent through the package manager checks that the action is declared for
		// UpdateService.
		assertEquals(UpdateService.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveService(start, 0).serviceInfo.name);

		// Robolectric does not run started services, so the service is built here and given one
		// start command.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 10 must end with the retry text. No signatures are set up in this test, so
		// the downloaded file is refused.
		waitFor(() -> shadowOf(nm).getNotification(10) != null
				&& "更新失败，点击重试".equals(shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TEXT)));
		// The server must have recorded no payments.
		assertTrue(server.payments.isEmpty());

		// the failure notification brings the retry dialog
		Intent tap = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntent();
		ActivityController<MainActivity> main = startMain();
		// Delivered to the main screen as a new intent, it opens the re-download dialog, and
		// confirming that dialog starts UpdateService again.
		main.newIntent(tap);
		assertEquals("重新下载", latestDialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!UpdateService.name.equals(retry.getAction())) {
			retry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// An intent with UPDATE_ING under INTENT_FLAG opens the cancel dialog, and confirming it
		// stops UpdateService.
		main.newIntent(new Intent().putExtra(UpdateService.INTENT_FLAG, UpdateService.UPDATE_ING));
		assertEquals("取消更新", latestDialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(UpdateService.name, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
	}

	@Test
	public void finishedDownloadOpensTheSavedFileToInstall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File saved = new File(StorageUtils.getOwnCacheDirectory(app, SharedUtil.DOWNLOAD_PATH), UpdateService.UPDATE_SAVENAME);
		// the downloaded file carries the app's own signature
		Signature[] own = {new Signature(new byte[] {1, 2, 3})};
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = own;
		// setPackageArchiveInfo makes the package manager report this info for the saved file's
		// path.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive);

		Robolectric.buildService(UpdateService.class, startDownload()).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(10) != null
				&& "更新完成，点击安装".equals(shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TEXT)));
		// Completion starts an ACTION_VIEW on the saved file's file URI, and the file must still
		// exist.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertTrue(saved.exists());
		// the main screen it reaches hands the checked file to the system installer
		MainActivity main = startMain().newIntent(view).get();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		// A null component means the install intent is implicit and is left for the system to
		// resolve.
		assertNull(install.getComponent());
	}

	@Test
	public void sameVersionOrNoNetworkOnlyToasts() throws Exception {
		// With version 42 on the server, the check ends in the up-to-date toast.
		restartServerWith("version", "42");
		MoreActivity more = openMore();
		more.findViewById(R.id.more_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the toast is checked without waiting, so it must come straight
		// from the click.
		shadowOf(cm).setActiveNetworkInfo(null);
		more.findViewById(R.id.more_version).performClick();
		assertEquals("网络连接异常，请检查是否有网络！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndInfoPagesShowTheirContent() throws Exception {
		MoreActivity more = openMore();
		more.findViewById(R.id.more_about).performClick();
		// Robolectric only records the start, so the About screen is built here and its name and
		// version are read.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(more, AboutActivity.class)).setup().get();
		assertEquals("WiFi共享精灵", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("版本号：2.9.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		int[] rows = {R.id.more_question, R.id.more_agreement, R.id.more_privacy};
		Class<?>[] pages = {QuestionActivity.class, AgreementActivity.class, PrivacyActivity.class};
		String[] files = {"cjwt.html", "yhxy.html", "yszc.html"};
		// The three arrays run in parallel: row i opens page class i, and that page must load
		// asset file i.
		for (int i = 0; i < rows.length; i++) {
			more.findViewById(rows[i]).performClick();
			@SuppressWarnings("unchecked")
			android.app.Activity page = Robolectric.buildActivity((Class<android.app.Activity>) pages[i],
					started(more, pages[i])).setup().get();
			WebView web = (WebView) page.findViewById(R.id.web_view);
			assertEquals("file:///android_asset/html/" + files[i], shadowOf(web).getLastLoadedUrl());
			// Opening the asset confirms that the file ships with the app, not just that its URL
			// was requested.
			assertNotNull(page.getAssets().open("html/" + files[i]));
		}
	}

	@Test
	public void oldMoreScreenChecksThroughTheUpgradeHandler() throws Exception {
		// MoreActivityOLD is built on its own, without going through the main screen.
		MoreActivityOLD old = Robolectric.buildActivity(MoreActivityOLD.class).setup().get();
		old.findViewById(R.id.more_version).performClick();
		waitFor(() -> "发现新版本".equals(latestDialogTitle()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof UpgradeDialog);

		// With update.forceupdate set to 1, the dialog carries the forced-update title and ignores
		// back.
		restartServerWith("update.forceupdate", "1");
		old = Robolectric.buildActivity(MoreActivityOLD.class).setup().get();
		old.findViewById(R.id.more_version).performClick();
		waitFor(() -> "重要更新".equals(latestDialogTitle()));
		AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
		force.onBackPressed();
		assertTrue("back does not close a forced update", force.isShowing());
		// The negative button of the forced dialog finishes the screen.
		force.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(old.isFinishing());

		restartServerWith("version", "42");
		old = Robolectric.buildActivity(MoreActivityOLD.class).setup().get();
		old.findViewById(R.id.more_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// With the server stopped, the check ends in the request-failure toast, and the server is
		// started again afterwards.
		server.stop();
		old = Robolectric.buildActivity(MoreActivityOLD.class).setup().get();
		old.findViewById(R.id.more_version).performClick();
		waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.start(0);
	}

	@Test
	public void mainScreenOffersTheNewerVersionAtStart() throws Exception {
		startMain();
		// startMain leaves the startup update dialog showing; accepting it starts UpdateService,
		// which is found by skipping other started services.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!UpdateService.name.equals(start.getAction())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
	}

	@Test
	public void upgradeBroadcastShowsTheStoredUpdateWhoseButtonStartsTheDownload() throws Exception {
		MainActivity main = startMain().get();
		Software software = new Software();
		software.setInfo("修复问题");
		software.setVersionCode(43);
		// The update info is stored through SharedUtil before the broadcast, and the dialog then
		// shows that info as its message.
		SharedUtil.setSoftUpdate(main, software);
		main.sendBroadcast(new Intent("com.lantalix.fd.receiver_upgrade"));
		idle();
		assertEquals("发现新版本", latestDialogTitle());
		assertEquals("修复问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!UpdateService.name.equals(start.getAction())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// The service intent must be tied to the app's own package.
		assertEquals(main.getPackageName(), start.getPackage());
	}
}
