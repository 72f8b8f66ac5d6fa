/*
 * Shows a menu with invite, version-check, feedback, FAQ and about entries plus a back button, and
 * routes every click through onClick. A version check goes through upgradeHttp, which stops early
 * for a running download, a check already in progress, or no network, then sets isUpgradeing and
 * runs UpgradeHandler on a new thread. Its listener passes the state and response to upgradeLogic,
 * which parses them into a Software and, depending on upgradeModel, shows an UpgradeDialog, starts
 * the APK download service, or reports that the version is current or that the request failed.
 * isUpgradeing is cleared after upgradeLogic returns or when the progress dialog is cancelled.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.handler.UpgradeHandler;
import com.lantalix.zm.common.helper.DataHandler;
import com.lantalix.zm.common.interfaces.OnDataRetrieveListener;
import com.lantalix.zm.dialog.UpgradeDialog;
import com.lantalix.zm.infos.Software;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.service.UpdateService;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.TxNetworkUtil;

public class MoreActivityOLD extends Activity implements View.OnClickListener {
	private static final String TAG = "MoreActivityOLD";
	private boolean isUpgradeing = false; //是否正在升级
	private ProgressDialog progressUpgradeDialog;
	/**
	 * Mode of the current check: 1 and 2 show an UpgradeDialog when a newer version exists, and
	 * only 2 shows the progress dialog and toasts; 3 starts the download directly. It is set in
	 * upgradeHttp and read by upgradeLogic on the worker thread.
	 */
	private int upgradeModel;
	private ImageView backBtn = null;
	private TextView more_title = null;
	// 邀请各个分享通道
	private LinearLayout more_invite = null;
	// 版本更新
	private LinearLayout more_version = null;
	// 意见反馈
	private LinearLayout more_feedback = null;
	// 常见问题
	private LinearLayout more_question = null;
	// 关于我们
	private LinearLayout more_about = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_more);
		// initView must run first, because registerListener dereferences the view fields it fills.
		initView();
		registerListener();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		more_title = (TextView) findViewById(R.id.title_text);
		more_invite = (LinearLayout) findViewById(R.id.more_invite);
		more_version = (LinearLayout) findViewById(R.id.more_version);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		more_question = (LinearLayout) findViewById(R.id.more_question);
		more_about = (LinearLayout) findViewById(R.id.more_about);
		more_title.setText(getString(R.string.more_title));
		
	}

	private void registerListener() {
		more_invite.setOnClickListener(this);
		more_version.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_question.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v == more_invite){
			invite();
		}else if(v == more_version){
			// While UpdateService reports a download in progress, only a toast is shown; otherwise
			// a manual check in mode 2 starts.
			if ((UpdateService.getInstance() != null)
					&& (UpdateService.getInstance().isDownLoading())) {
				Toast.makeText(this, getText(R.string.new_verion_downloading_title), Toast.LENGTH_SHORT).show();
			} else {
				upgradeHttp(2);
			}
		}else if(v == more_feedback){
			Intent feed = new Intent(this, FeedbackActivity.class);
			startActivity(feed);
		}else if(v == more_about){
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if(v == more_question){
			Intent intent = new Intent();
			intent.putExtra(ConstantPool.QUESTIONURL, ConstantPool.DEFAULT_QUESTION_URL);
			intent.setClass(this, QuestionActivity.class);
			startActivity(intent);
		}else if (v == backBtn) {
			finish();
		}
		
	}
	
	private void invite(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message) + ConstantPool.invite_url);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getString(R.string.invite)));
	}
    //显示更新Dialog
    private void showUpgrade() {
        // 取消其他进行中的升级对话框
        dismissUpgrade();
        // 创建对话框
        progressUpgradeDialog = ProgressDialog.show(this,
                getText(R.string.wifi_connect_hint),
                getText(R.string.version_upgrade_checking), true, true);
        // Cancelling clears isUpgradeing, so a new check can start while the earlier request is
        // still running.
        progressUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isUpgradeing = false;
                progressUpgradeDialog.dismiss();
                LogUtils.LOGE(TAG, "===progressUpgradeDialog.dismiss()===");
            }
        });
    }
	/**
	 * 关闭升级等待的进度框
	 */
	private void dismissUpgrade() {
		if (progressUpgradeDialog != null) {
			progressUpgradeDialog.dismiss();
		}
	}
	private void upgradeHttp(int model) {
		this.upgradeModel = model;
		// While a download is running, no check starts; if the stored update info has a force flag
		// of 1, ApplicationPool.clearActivity is called before returning.
		if ((UpdateService.getInstance() != null)
				&& (UpdateService.getInstance().isDownLoading())) {
			if(SharedUtil.getSoftUpdate(this).getForceUpd() == 1){
				ApplicationPool.getInstance().clearActivity();
			}
			return;
		}
		// 正在升级
		if (isUpgradeing) {
			// A repeated manual check only brings the progress dialog back; no second request is
			// sent.
			if (upgradeModel == 2) {
				showUpgrade();
			}
			return;
		}
		// 判断有无网络
		if (!TxNetworkUtil.isNetConnected(this)) {
			// Without a network, only a manual check (mode 2) shows a toast; other modes return
			// silently.
			if (model == 2) {
				Toast.makeText(this, R.string.setting_error_net_str,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Set before the thread starts so a second click during the request takes the in-progress
		// branch above.
		this.isUpgradeing = true;
		if(this.upgradeModel == 2){
			showUpgrade();
		}
		// 开启新线程执行请求
		new Thread(new Runnable() {
			public void run() {
				UpgradeHandler upgradeHandler = new UpgradeHandler(
						MoreActivityOLD.this);
				upgradeHandler.setOnDataRetrieveListener(new OnDataRetrieveListener() {
					public void onDataRetrieve(DataHandler sender, int state,
                                               Object obj) {
						upgradeLogic(obj, state);
						// Cleared only after upgradeLogic returns, including its early returns in
						// mode 1.
						isUpgradeing = false;
					}
				});
				upgradeHandler.startNetWork();
			}
		}).start();
	}
	/**
	 * 处理升级接口
	 * 
	 * @param obj
	 * @param state
	 */
	private void upgradeLogic(Object obj, int state) {
		LogUtils.putLog(this, "===upgradeLogic===升级接口的返回:" + obj);
		Software software = null;
		switch (state) {
			// The OK state carries the response string to parse, and the error state means the
			// request failed. Any other state does nothing.
			case ConstantPool.GET_UPDATE_KEY_OK:
				software = UpgradeHandler.upgradeParse((String) obj);
				if (software != null) {
					// 存在新版时
					if (TxNetworkUtil.isInitVersion(this, software)) {
						// Only mode 2 showed the progress dialog, so only mode 2 dismisses it
						// here.
						if (this.upgradeModel == 2) {
							dismissUpgrade();
						}
						// 升级模式（1：标签页提醒，2：弹窗提醒，3：直接下载升级）
						switch (this.upgradeModel) {
							case 2:
							case 1:
								// A force flag of 1 uses the three-argument dialog, and anything
								// else uses the two-argument one.
								int forceUpd = software.getForceUpd();
                                if(forceUpd == 1){
									new UpgradeDialog(this, software,forceUpd).show();
								}else{
									new UpgradeDialog(this, software).show();
								}
								break;
							case 3:
								TxNetworkUtil.startDownApkService(this, software,
										false);
								break;
						}
						// 当前已经是最新版本时
					} else {
						if (this.upgradeModel == 2) {
							dismissUpgrade();
							Toast.makeText(this,
									R.string.version_best_news,
									Toast.LENGTH_SHORT).show();
						} else if (this.upgradeModel == 1) {
							// 填入标签中去
							return;
						}
					}
					// json解析错误
				} else {
					// 当手动检测时提醒错误
					if (this.upgradeModel == 2) {
						// A response that cannot be parsed shows the same up-to-date message as
						// the case with no newer version.
						dismissUpgrade();
						Toast.makeText(this,
								R.string.version_best_news,
								Toast.LENGTH_SHORT).show();
					} else if (this.upgradeModel == 1) {
						// 填入标签中去
						return;
					}
				}
				break;
			// A failed request is reported only in manual mode 2; modes 1 and 3 do nothing.
			case ConstantPool.GET_UPDATE_KEY_ERROR:
				// 当请求失败时提醒错误
				if (this.upgradeModel == 2) {
					dismissUpgrade();
					Toast.makeText(this,
							R.string.wifi_details_http_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
