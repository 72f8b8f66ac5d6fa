/*
 * Shows an upgrade prompt built on AlertDialog, in a plain or a forced form chosen by the
 * constructor. Both forms set the title, take the message from the Software object when one is
 * given, and add a confirm button and a second button. Confirm starts the APK download through
 * TxNetworkUtil and then dismisses. In the forced form, both buttons also call ApplicationPool's
 * clearActivity after dismissing.
 */
package com.lantalix.zm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lantalix.zm.R;
import com.lantalix.zm.infos.Software;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.utils.TxNetworkUtil;

public class UpgradeDialog extends AlertDialog {

	public UpgradeDialog(final Context context) {
		super(context);
		init(context,null);
	}

	public UpgradeDialog(final Context context,int theme) {
		super(context, theme);
		init(context,null);
	}

	public UpgradeDialog(final Context context,final Software software) {
		super(context);
		init(context,software);
	}

	/**
	 * A type of 1 selects the forced form; any other value gives the plain form.
	 */
	public UpgradeDialog(final Context context,final Software software,final int type) {
		super(context);
		if (1 == type) {
			initForce(context,software);
		}else {
			init(context,software);
		}
	}

	private void init(final Context context,final Software software) {
		setTitle(R.string.wifi_upgrade_title);
		// With a null Software, as the first two constructors pass, no message is set, but confirm
		// still hands null to startDownApkService.
		if (software != null) {
			setMessage(software.getInfo());
		}
		setButton(context.getText(R.string.upgrade_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TxNetworkUtil.startDownApkService(context,software,false);
				dismiss();
			}
		});
		setButton2(context.getText(R.string.upgrade_dismiss),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	private void initForce(final Context context,final Software software) {
		setTitle(R.string.force_upgrade_title);
		// Back and a tap outside do not close it: only its two buttons do.
		setCancelable(false);
		if (software != null) {
			setMessage(software.getInfo());
		}
		setButton(context.getText(R.string.force_upgrade_sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				TxNetworkUtil.startDownApkService(context,software,false);
				dismiss();
				// The download is started before clearActivity runs, so choosing upgrade also ends
				// the pooled activities.
				ApplicationPool.getInstance().clearActivity();
			}
		});
		setButton2(context.getText(R.string.force_upgrade_exit),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				ApplicationPool.getInstance().clearActivity();
			}
		});
	}
}
