/*
 * Runs the hotspot-sharing home screen: it restores the saved hotspot name and password, turns the
 * hotspot on or off through ApHelper, and redraws the controls as the system's hotspot state
 * broadcasts arrive. The receiver registered in onCreate drives the radar view and ConnectDevice
 * scanning, and ConnectDevice reports found devices back through the listener set in
 * radarListener. The fields isApOpened and isFreeAp are the state shared by the receiver, onClick
 * and checkOpenedAP, and they decide which controls are enabled. mHandler carries the delayed
 * mobile-data check and the update prompt, and handleIntent answers update-service notifications
 * that reopen this screen.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.main.Billing;
import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ConnectDevice;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.db.ApNameDao;
import com.lantalix.zm.common.interfaces.OnScanDeviceListener;
import com.lantalix.zm.dialog.UpgradeDialog;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.infos.Software;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.permission.UsesPermission;
import com.lantalix.zm.permission.com_hjq_permissions.Permission;
import com.lantalix.zm.service.UpdateService;
import com.lantalix.zm.ui.widget.OpenNetDialog;
import com.lantalix.zm.ui.widget.RadarView;
import com.lantalix.zm.utils.ApHelper;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.PrefData;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.ToastUtil;
import com.lantalix.zm.utils.TxNetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * WiFi页主界面，包括校验权限，首页，开启热点，分享手机短信和显示已连接设备的按钮等。并接收并处理相关广播、Intent等。
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "MainActivity";
	/**
	 * What value for mHandler: the message posted two seconds after the hotspot comes up, which
	 * checks whether mobile data is connected.
	 */
	private static final int CHECK_MOBILE_NETWORK = 1;
	private ImageView more_img,settingImageView, apNameMatchImageView, apNameNoEditImg,
	apPwdNoEditImg, apPwdShowImageView/* 密码是否可见 */, flow_img;
	private EditText apNameEditText, apPwdEditText;
	/**
	 * True when the hotspot should be opened with no password; it is toggled by the checkbox
	 * layout and read back from the running hotspot in checkOpenedAP.
	 */
	private boolean isFreeAp;
	/**
	 * Mirrors whether the system hotspot is on, and decides whether the main button closes or
	 * opens it and whether the settings can be edited.
	 */
	private boolean isApOpened;
	/**
	 * Toggles whether the password field shows plain text or masked text.
	 */
	private boolean showPWD;

	private TextView mainWifiTextView/* 开启热点按钮 */, shareToFriendsTextView
			/*
			 * 分享给朋友按钮
			 */, connectedElementsTextView;/* 显示已连接设备按钮 */

	private LinearLayout shareLayout/* 开启热点后下方分享布局 */, freeCheckLayout /* 是否免密码的热点复选框 */;
	private RadarView radarView;/* 雷达界面 */
	/**
	 * Set once the update prompt has been posted, and tested in onCreate before starting the
	 * version check.
	 */
	private boolean isCheck;
	private Context context;
	/** 屏幕大小相关 */
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout main_root;
	private ImageView openCheckImageView;
	/**
	 * Latest device list from the scan listener, passed to the device list screen; it stays null
	 * until the first scan result arrives.
	 */
	private ArrayList<DeviceInfo> connectedDevices;

	/* 分享热点到手机短信弹出框 */
	private PopupWindow popupWindow;
	private LinearLayout smsTOFriendLayout;
	/**
	 * Dialog builders are kept and reused, so repeated notification taps add no new listeners;
	 * each show still creates a fresh dialog.
	 */
	private AlertDialog.Builder cancelUpdateAlertDialog, updateAgainAlertDialog;

	/**
	 * Runs on the main thread, so the background version check and the delayed network check can
	 * safely touch the UI here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Offers the open-network dialog only when mobile data is not connected, since the
			// hotspot can only share traffic through that link.
			case CHECK_MOBILE_NETWORK:
				boolean flag = TxNetworkUtil.isMobileConnected(context);
				if (!flag) {
					OpenNetDialog openNetDialog = new OpenNetDialog(context,
							R.style.open_net_dialog);
					openNetDialog.getWindow().setWindowAnimations(
							R.style.share_dialog_sty);
					openNetDialog.show();
				}

				break;

			// Posted by the version check thread in onCreate; showing the prompt also marks the
			// check as done.
			case 3:
				showUpdataDialog();

				isCheck = true;

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds a two-button prompt; the positive button starts UpdateService by its action name,
	 * restricted to this package, and the negative button only closes the dialog.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		builder.setMessage("WIFI共享精灵检测到您目前不是最新版本，可能会影响部分功能的正常使用，请您尽快更新到最新版本");
		builder.setPositiveButton("开始更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateService = new Intent(UpdateService.name).setPackage(getPackageName());
				startService(updateService);
			}
		});
		builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Handles three actions: the system hotspot state change, the live shared-traffic value and
	 * the finished upgrade download; each branch updates the UI directly, so it must only run
	 * while the views exist.
	 */
	private BroadcastReceiver wifiApReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
				// The extra holds the platform hotspot state: 10 disabling, 11 disabled, 12
				// enabling, 13 enabled; any other value, including the -1 default, leaves the
				// screen unchanged.
				switch (intent.getIntExtra("wifi_state", -1)) {
				// Hotspot enabled: start the radar and device scan, show the traffic counter at 0,
				// reveal the share layout and lock the name field; the password field is locked
				// only when it was not already disabled by the password-free mode.
				case 13:
					radarView.open();
					ConnectDevice.getInstance(MainActivity.this).startScan();
					MainActivity.this.isApOpened = true;
					MainActivity.this.mainWifiTextView.setText(getString(
							R.string.shared_traffic, 0));
					mainWifiTextView.setTextColor(getResources().getColor(
							R.color.device_item_bg));
					MainActivity.this.shareLayout.setVisibility(View.VISIBLE);
					MainActivity.this.mainWifiTextView
							.setBackgroundResource(R.drawable.main_ap_opened_bg);
					MainActivity.this.mainWifiTextView.setEnabled(true);
					MainActivity.this.apNameEditText.setEnabled(false);
					freeCheckLayout.setEnabled(true);
					if (!MainActivity.this.isFreeAp) {
						apPwdEditText.setEnabled(false);
					}
					apNameNoEditImg.setVisibility(View.VISIBLE);
					apPwdNoEditImg.setVisibility(View.VISIBLE);

					// The name and password that actually went live are saved, so onResume
					// restores them the next time this screen is shown.
					PrefData.getInstance().saveSpDataString(context, ConstantPool.AP_NAME,
							apNameEditText.getText().toString());
					PrefData.getInstance().saveSpDataString(context, ConstantPool.AP_PWD,
							apPwdEditText.getText().toString());

					// The two-second delay gives the new hotspot time to settle before mobile data
					// is checked; onDestroy removes this message.
					mHandler.sendEmptyMessageDelayed(CHECK_MOBILE_NETWORK,
							2000L);

					return;
				// Hotspot enabling: the button is disabled and shows a waiting state, so a second
				// tap cannot start another open while this one is in progress.
				case 12:
					radarView.opening();
					mainWifiTextView.setText(R.string.please_wait);
					mainWifiTextView
							.setBackgroundResource(R.drawable.main_ap_opening);
					mainWifiTextView.setTextColor(getResources().getColor(
							R.color.waiting_color));
					shareLayout.setVisibility(View.GONE);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					mainWifiTextView.setEnabled(false);
					apNameEditText.setEnabled(false);
					freeCheckLayout.setEnabled(false);
					if (!MainActivity.this.isFreeAp) {
						apPwdEditText.setEnabled(false);
					}
					apNameNoEditImg.setVisibility(View.VISIBLE);
					apPwdNoEditImg.setVisibility(View.VISIBLE);
					return;
				// Hotspot disabled: everything the enabled state locked is unlocked again, and the
				// lock overlays that catch taps on the fields are hidden.
				case 11:
					radarView.close();
					MainActivity.this.isApOpened = false;
					MainActivity.this.mainWifiTextView
							.setText(R.string.open_ap);
					MainActivity.this.mainWifiTextView
							.setBackgroundResource(R.drawable.main_ap_bg);
					mainWifiTextView.setTextColor(getResources().getColor(
							R.color.device_item_bg));
					shareLayout.setVisibility(View.GONE);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					mainWifiTextView.setEnabled(true);
					freeCheckLayout.setEnabled(true);
					apNameEditText.setEnabled(true);
					if (!MainActivity.this.isFreeAp) {
						apPwdEditText.setEnabled(true);
					}
					apNameNoEditImg.setVisibility(View.GONE);
					apPwdNoEditImg.setVisibility(View.GONE);
					return;
				// Hotspot disabling: ConnectDevice is told to close first, then the screen enters
				// the same waiting look as the enabling state until state 11 arrives.
				case 10:
					ConnectDevice.getInstance(MainActivity.this).closeWifiAp();
					shareLayout.setVisibility(View.GONE);

					if (popupWindow != null) {
						popupWindow.dismiss();
					}

					mainWifiTextView.setText(R.string.please_wait);
					mainWifiTextView
							.setBackgroundResource(R.drawable.main_ap_opening);
					mainWifiTextView.setTextColor(getResources().getColor(
							R.color.waiting_color));
					mainWifiTextView.setEnabled(false);
					freeCheckLayout.setEnabled(false);
					apNameEditText.setEnabled(false);
					if (!MainActivity.this.isFreeAp) {
						apPwdEditText.setEnabled(false);
					}
					apNameNoEditImg.setVisibility(View.VISIBLE);
					apPwdNoEditImg.setVisibility(View.VISIBLE);
					radarView.closeing();

					return;
				}

			} else if (action.equals(ConstantPool.ACTION_DYNAMIC_FLOW)) {

				// The float extra is divided by 1024 and truncated, so 3072.0 shows 3 and 1023.0
				// shows 0; a missing extra shows 0.
				int flow = (int) (intent.getFloatExtra(
						ConstantPool.FLOW_VALUE, 0.0F) / 1024.0F);
				MainActivity.this.mainWifiTextView.setText(getString(
						R.string.shared_traffic, flow));

			} else if (action.equals(ConstantPool.ACTION_RECEIVER_UPGRADE_DOWN)) {

				// The update details come from shared storage rather than from the intent, so they
				// must have been saved before this broadcast is sent.
				Software software = SharedUtil.getSoftUpdate(MainActivity.this);
				int forceUpd = software.getForceUpd();
				// Only a forceUpd value of 1 passes the flag into the dialog; every other value
				// opens the ordinary dialog.
				if (forceUpd == 1) {
					new UpgradeDialog(MainActivity.this, software, forceUpd)
							.show();
				} else {
					new UpgradeDialog(MainActivity.this, software).show();
				}
				return;
			}
		}
	};

	/**
	 * Time of the last back press that showed the exit toast; 0 means no press yet.
	 */
	private long lastTime = 0L;

	/**
	 * On any message, initialises the billing library with the stored channel id and the fixed
	 * server address, client id and client secret below.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String channelId = SharedUtil.getChannelId(MainActivity.this);
			String url = "http://203.0.113.10:8088/";
			String client_Secret = "YOUR_CLIENT_SECRET";
			String client_id = "YOUR_CLIENT_ID";
			Billing.getInstance().init(MainActivity.this, url, client_Secret,
					client_id, channelId);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Acts on the INTENT_FLAG extra sent with update-service notifications; a missing extra gives
	 * -1 and does nothing, and a null intent is ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			switch (intent.getIntExtra(UpdateService.INTENT_FLAG, -1)) {
			case 1113:// 取消下载
				// The builder is made only once; its positive button stops UpdateService by action
				// name within this package.
				if (cancelUpdateAlertDialog == null) {
					cancelUpdateAlertDialog = new AlertDialog.Builder(this);
					cancelUpdateAlertDialog.setTitle("取消更新");
					cancelUpdateAlertDialog.setIcon(getResources().getDrawable(
							R.drawable.ic_launcher));
					cancelUpdateAlertDialog.setMessage("您要取消正在下载的更新吗？");
					cancelUpdateAlertDialog.setPositiveButton("是的",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.stopService(new Intent(
											UpdateService.name).setPackage(getPackageName()));
								}
							});
					cancelUpdateAlertDialog.setNegativeButton("不",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
				}
				cancelUpdateAlertDialog.create().show();
				break;
			// Installs the downloaded package straight away, without a confirming dialog.
			case 1115:// 安装
				UpdateService.install(context);
				break;
			case 1114:// 重试下载
				// The retry builder is also made once, and its positive button starts the download
				// service again.
				if (updateAgainAlertDialog == null) {

					updateAgainAlertDialog = new AlertDialog.Builder(this);
					updateAgainAlertDialog.setTitle("重新下载");
					updateAgainAlertDialog.setIcon(getResources().getDrawable(
							R.drawable.ic_launcher));
					updateAgainAlertDialog.setMessage("是否尝试再次下载更新？");
					updateAgainAlertDialog.setPositiveButton("是的",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.startService(new Intent(
											UpdateService.name).setPackage(getPackageName()));
								}
							});
					updateAgainAlertDialog.setNegativeButton("不",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
				}
				updateAgainAlertDialog.create().show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity is registered with ApplicationPool so the double back press can close every
		// screen the app has open.
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		context = MainActivity.this;

		// Permissions and the optional guide screen are started before the views are looked up;
		// the guide opens on top of this activity, which stays underneath.
		initpermission();

		isShowGuide();
		radarView = (RadarView) findViewById(R.id.main_wifi_ring_view);
		mainWifiTextView = (TextView) findViewById(R.id.main_wifi_btn);
		shareLayout = (LinearLayout) findViewById(R.id.main_share_layout);
		shareToFriendsTextView = (TextView) findViewById(R.id.main_share_to_friends_txt);
		connectedElementsTextView = (TextView) findViewById(R.id.main_show_connected_elements_txt);
		apNameEditText = (EditText) findViewById(R.id.ap_name_edit);
		apNameMatchImageView = (ImageView) findViewById(R.id.ap_name_match_img);
		apNameNoEditImg = (ImageView) findViewById(R.id.ap_name_noedit_img);
		apPwdEditText = (EditText) findViewById(R.id.ap_pwd_edit);
		apPwdNoEditImg = (ImageView) findViewById(R.id.ap_pwd_noedit_img);
		apPwdShowImageView = (ImageView) findViewById(R.id.ap_pwd_show_img);
		openCheckImageView = (ImageView) findViewById(R.id.ap_open_check_img);
		freeCheckLayout = (LinearLayout) findViewById(R.id.ap_open_check_layout);
		settingImageView = (ImageView) findViewById(R.id.setting_img);
		more_img = (ImageView) findViewById(R.id.more_img);
		flow_img = (ImageView) findViewById(R.id.flow_img);
		main_root = (RelativeLayout) findViewById(R.id.main_root);
		mainWifiTextView.setOnClickListener(this);
		freeCheckLayout.setOnClickListener(this);
		apPwdShowImageView.setOnClickListener(this);
		shareToFriendsTextView.setOnClickListener(this);
		connectedElementsTextView.setOnClickListener(this);
		settingImageView.setOnClickListener(this);
		more_img.setOnClickListener(this);
		flow_img.setOnClickListener(this);
		apNameNoEditImg.setOnClickListener(this);
		apPwdNoEditImg.setOnClickListener(this);
		apNameMatchImageView.setOnClickListener(this);

		// When the app is already running, a launcher tap can start a second copy on top of the
		// task; that copy finishes at once, before it registers the receiver or a scan listener.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& action != null && action.equals(Intent.ACTION_MAIN)) {
				// Never registered here, so onDestroy has no receiver to unregister.
				wifiApReceiver = null;
				finish();
				return;
			}
		}

		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the width is used later, to offset the share popup; the height is stored but not
		// read in this screen.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The receiver is registered here, in onCreate, and removed in onDestroy, so broadcasts
		// reach the screen even while it is paused.
		registerReceiver();
		radarListener();

		// The non-short-circuit & evaluates both operands; the network is queried and the version
		// is fetched off the main thread, since the fetch makes a network request.
		if (HttpDownUtil.isConnectInent(context) & !isCheck) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int version = HttpDownUtil.getClientInfo(MainActivity.this);
					int ver = SharedUtil.getCurVersion(MainActivity.this);
					// This test uses the non-short-circuit &. Message 3 shows the update prompt
					// only when the stored version lies strictly between 1 and the server
					// version. With version 5, ver 3 sends it, while ver 1 or ver 5 do not.
					if (ver < version & ver > 1) {
						mHandler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
	}

	/**
	 * Requests eight phone, SMS, storage, internet and call permissions through UsesPermission;
	 * the callbacks only append the results, as text built with join, to a local StringBuilder.
	 */
	private void initpermission() {
		StringBuilder sb = new StringBuilder();

		List<String> permission = new ArrayList<>();
		Collections.addAll(permission, "android.permission.READ_PHONE_STATE",
				"android.permission.READ_PHONE_NUMBERS",
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.READ_SMS",
				"android.permission.INTERNET",
				"android.permission.SEND_SMS",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CALL_PHONE");

		new UsesPermission(this, this, permission.toArray(new String[0])) {


			@Override
			protected String onCancelTips(int what, @NonNull ArrayList<String> cancelList, boolean onResult) {
				return super.onCancelTips(what, cancelList, onResult);
			}

			@Override
			protected String onTips(int what, @NonNull ArrayList<String> tipList, boolean onResult) {
				return super.onTips(what, tipList, onResult);
			}



			@Override
			protected void onTrue(@NonNull ArrayList<String> successList) {
				sb.append("\n\n【onTrue】\n 低版本权限: " + join(successList));
			}

			@Override
			protected void onFalse(@NonNull ArrayList<String> successList,
								   @NonNull ArrayList<String> failList,
								   @NonNull ArrayList<String> failForeverList) {
				sb.append("\n\n【onFalse】" +
						"\n 拒绝: " + join(failList) +
						"\n 永久拒绝: " + join(successList) +
						"\n 无效: " + join(failForeverList));
			}

			@Override
			protected void onComplete(@NonNull ArrayList<String> successList,
									  @NonNull ArrayList<String> lowList,
									  @NonNull ArrayList<String> failForeverList,
									  @NonNull ArrayList<String> failList,
									  @NonNull ArrayList<String> ignoreList) {
				sb.append("\n\n【onComplete】" +
						"\n已授权: " + join(successList) +
						"\n低版本权限: " + join(lowList) +
						"\n拒绝: " + join(failList) +
						"\n永久拒绝: " + join(failForeverList) +
						"\n无效: " + join(ignoreList));

				sb.append("\n\n\n" + System.currentTimeMillis());
			}
		};
	}

	/**
	 * Turns permission ids into display names joined by commas, so two entries give "A,B" once the
	 * trailing comma is cut; an empty list gives "-".
	 */
	public String join(ArrayList<String> data) {
		StringBuilder sb = new StringBuilder();
		for (String string : data) {
			sb.append(Permission.QueryName(string));
			sb.append(",");
		}
		// Each entry adds one trailing comma, so dropping the last character leaves the separators
		// only between names.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		} else {
			sb.append("-");
		}

		return sb.toString();
	}


	/**
	 * 雷达监听
	 */
	private void radarListener() {
		// The scan listener lives on the ConnectDevice singleton, so it must be set again by each
		// new activity instance to point at this radar view.
		ConnectDevice.getInstance(this)
				.setOnScanDeviceListener(new OnScanDeviceListener() {

					@Override
					public void onDeviceList(List<DeviceInfo> deviceInfos) {
						// Stored so the connected-devices screen can get the last list as an
						// Intent extra.
						connectedDevices = (ArrayList<DeviceInfo>) deviceInfos;
						radarView.setDeviceList(deviceInfos);
					}

					@Override
					public void onClearDevice() {
						radarView.clearList();
					}
				});
	}

	/**
	 * Starts the guide screen only when SharedUtil reports that it should still be shown.
	 */
	private void isShowGuide() {
		if (SharedUtil.isShowGuide(this)) {
			Intent intent = new Intent();
			intent.setClass(this, NavigationActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		// Defaults come from string resources, so a first run shows a suggested name and password
		// before anything is saved.
		String apName = PrefData.getInstance().readSpDataString(context,
				ConstantPool.AP_NAME, getString(R.string.app_name_suffix));

		String apPWD = PrefData.getInstance().readSpDataString(context,
				ConstantPool.AP_PWD, getString(R.string.pre_pwd));

		apNameEditText.setText(apName);
		apPwdEditText.setText(apPWD);
		// Runs after the saved values are set, so a hotspot that is already running overrides them
		// with its real configuration.
		checkOpenedAP();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed first so no broadcast reaches views that are being torn down.
		unRegisterBroadCast();
		// The mobile data check must not open its dialog on a closed screen.
		mHandler.removeMessages(CHECK_MOBILE_NETWORK);
		super.onDestroy();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ap_name_match_img:
			// nextInt(74) gives 0 to 73, so the queried id is 1 to 74; for example, 0 becomes id
			// "1".
			int i = new Random().nextInt(74) + 1;
			String nameStr = ApNameDao.getInstance(context).queryByID(i + "");
			// An empty result leaves the current name as it is.
			if (StringUtil.isEmpty(nameStr)) {
				return;
			}
			apNameEditText.setText(nameStr);
			break;
		case R.id.ap_name_noedit_img:
		case R.id.ap_pwd_noedit_img:
			ToastUtil.showShort(context, "请先关闭分享的热点再设置");
			break;
		case R.id.ap_open_check_layout:
			// Switching modes while the hotspot runs would not change the live hotspot, so the
			// toggle is blocked with a toast.
			if (isApOpened) {
				ToastUtil.showShort(context, "请先关闭分享的热点再设置");
				break;
			}
			// Password-free mode greys out and disables the password field; clearing it makes the
			// field editable again.
			isFreeAp = !isFreeAp;
			if (isFreeAp) {
				openCheckImageView.setImageResource(R.drawable.ap_open_selected);
				apPwdEditText.setEnabled(false);

				apPwdEditText.setTextColor(getResources().getColor(
						R.color.pwd_gray));
			} else {
				openCheckImageView
						.setImageResource(R.drawable.ap_open_unselect);
				apPwdEditText.setEnabled(true);
				apPwdEditText.setTextColor(getResources().getColor(
						R.color.main_font_color));
			}
			break;
		case R.id.ap_pwd_show_img:
			showPWD = !showPWD;
			if (showPWD) {
				apPwdShowImageView.setImageResource(R.drawable.hide_pwd);
				apPwdEditText
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				apPwdShowImageView.setImageResource(R.drawable.show_pwd);
				apPwdEditText
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		case R.id.flow_img:
			startActivity(new Intent(context, FlowActionActivity.class));
			break;
		case R.id.main_share_to_friends_txt:/* 分享给朋友 */
			// The popup is built lazily on the first share tap and then reused.
			if (popupWindow == null) {
				initPopuptWindow();
			}
			// 控制popupwindow的显示位置
			popupWindow
					.showAsDropDown(v, (int) (0.15 * this.screenWidth), 0);
			break;
		case R.id.main_show_connected_elements_txt:/* 显示已连接的设备 */
			Intent intent = new Intent(context, DeviceListActivity.class);
			// An empty list is sent when no scan has reported yet, so the next screen always
			// receives a list extra.
			if (connectedDevices == null) {
				connectedDevices = new ArrayList<DeviceInfo>();
			}
			intent.putExtra("deviceList", connectedDevices);
			startActivity(intent);
			break;
		case R.id.main_wifi_btn:
			// The button only sends the request; the labels and locks change later, when the state
			// broadcasts arrive in wifiApReceiver.
			if (isApOpened) {
				ApHelper.getInstance(context).cloaseAp();
			} else {
				ApHelper.getInstance(context).openAp(
						apNameEditText.getText().toString(),
						apPwdEditText.getText().toString(), isFreeAp);
			}
			break;
		case R.id.more_img:
			startActivity(new Intent(context, MoreActivity.class));
			break;
		case R.id.setting_img:
			startActivity(new Intent(context, SettingApActivity.class));
			break;
		case R.id.sms_to_friend_layout:
			// Opens the SMS composer with no recipient, and a body holding the hotspot name,
			// password and a download link.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			sendIntent.putExtra("address", "");
			sendIntent.putExtra("sms_body", "wifi名称："
					+ apNameEditText.getText().toString() + "\n" + "密码："
					+ apPwdEditText.getText().toString() + "\n"
					+ "WiFi共享精灵手机版下载:http://www.app-download.example");
			context.startActivity(sendIntent);
			// This view exists only inside the popup, so popupWindow has already been built by the
			// time this runs.
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up: the first press stores the time and shows a toast, and a
		// second press within 2000 ms asks ApplicationPool to close its activities.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.LOGE(TAG, "==KEYCODE_BACK==" + lastTime);
			long currTime = System.currentTimeMillis();
			if (currTime - lastTime < 2000) {
				ApplicationPool.getInstance().clearActivity();
			} else {
				lastTime = currTime;
				Toast.makeText(MainActivity.this, R.string.again_click_exit,
						Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the key, so the activity never finishes through the default
			// back handling.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 注册广播，监听系统热点状态
	 */
	private void registerReceiver() {
		// All three actions share one receiver, and its branches are chosen by the action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(ConstantPool.ACTION_DYNAMIC_FLOW);
		filter.addAction(ConstantPool.ACTION_RECEIVER_UPGRADE_DOWN);
		registerReceiver(wifiApReceiver, filter);
	}

	public void unRegisterBroadCast() {
		// Nulling the field makes a second call do nothing, because unregisterReceiver throws for
		// a receiver that is not registered.
		if (null != wifiApReceiver) {
			unregisterReceiver(wifiApReceiver);
			wifiApReceiver = null;
		}
	}

	/**
	 * Syncs the screen with the real hotspot: when it is on, the live configuration replaces the
	 * saved values; when it is off, the fields unlock and follow the current isFreeAp.
	 */
	private void checkOpenedAP() {
		if (ApHelper.getInstance(context).isWifiApEnabled()) {
			isApOpened = true;
			try {
				// getWifiApConfiguration is reached by reflection, because it is not part of the
				// public WifiManager API.
				Method method = ApHelper.getInstance(context).wifiManager
						.getClass().getMethod("getWifiApConfiguration");
				method.setAccessible(true);
				WifiConfiguration config = (WifiConfiguration) method
						.invoke(ApHelper.getInstance(context).wifiManager);
				apNameEditText.setText(config.SSID);
				apPwdEditText.setText(config.preSharedKey);
				// A set KeyMgmt.NONE bit means the running hotspot has no password.
				isFreeAp = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);

				if (isFreeAp) {
					openCheckImageView
							.setImageResource(R.drawable.ap_open_selected);
					apPwdEditText.setEnabled(false);
					apPwdEditText.setTextColor(getResources().getColor(
							R.color.pwd_gray));
				} else {
					openCheckImageView
							.setImageResource(R.drawable.ap_open_unselect);
					apPwdEditText.setEnabled(true);
					apPwdEditText.setTextColor(getResources().getColor(
							R.color.main_font_color));
				}
				// Both fields are locked after the branch above, so a running hotspot always shows
				// read-only values, whatever the password mode.
				apNameEditText.setEnabled(false);
				apPwdEditText.setEnabled(false);
				apNameNoEditImg.setVisibility(View.VISIBLE);
				apPwdNoEditImg.setVisibility(View.VISIBLE);
				// The live values are saved so the next restore in onResume matches the running
				// hotspot.
				PrefData.getInstance().saveSpDataString(context, ConstantPool.AP_NAME,
						apNameEditText.getText().toString());
				PrefData.getInstance().saveSpDataString(context, ConstantPool.AP_PWD,
						apPwdEditText.getText().toString());
			} catch (NoSuchMethodException e) {
				// A failed reflective call is only logged; isApOpened stays true and the fields
				// keep the values restored in onResume.
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			// Both fields are enabled first, and the password-free branch then disables the
			// password again where needed.
			apNameEditText.setEnabled(true);
			apPwdEditText.setEnabled(true);
			if (isFreeAp) {
				openCheckImageView.setImageResource(R.drawable.ap_open_selected);
				apPwdEditText.setEnabled(false);
				apPwdEditText.setTextColor(getResources().getColor(
						R.color.pwd_gray));
			} else {
				openCheckImageView
						.setImageResource(R.drawable.ap_open_unselect);
				apPwdEditText.setEnabled(true);
				apPwdEditText.setTextColor(getResources().getColor(
						R.color.main_font_color));
			}
			apNameNoEditImg.setVisibility(View.GONE);
			apPwdNoEditImg.setVisibility(View.GONE);
			// Cleared last, after the controls are reset, so the main button's next tap will open
			// the hotspot.
			isApOpened = false;
		}
	}

	/**
	 * 构造分享热点到手机短信界面
	 */
	protected void initPopuptWindow() {
		// 获取自定义布局文件pop_share_to_friend.xml的视图
		View popupView = View.inflate(context, R.layout.pop_share_to_friend,
				null);
		// 创建PopupWindow实例，宽高自适应内容
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// The SMS entry uses the activity's onClick, so it is handled under the
		// sms_to_friend_layout case.
		smsTOFriendLayout = (LinearLayout) popupView
				.findViewById(R.id.sms_to_friend_layout);
		smsTOFriendLayout.setOnClickListener(this);
		// The popup gets a background, which the platform uses to dismiss a focusable popup when
		// the user touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

}
