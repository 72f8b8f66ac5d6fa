/*
 * Shows a fixed about screen: the title, the app name and the current version name read through
 * SharedUtil. The back button is the only view given a click listener.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.utils.SharedUtil;

/**
 * 关于我们
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that ApplicationPool.clearActivity can finish it together with the rest of
		// the app.
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_text)).setText("关于我们");
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version)).setText("版本号：" + SharedUtil.getCurVersionName(this));
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view wired to this listener, so any click finishes the
		// screen.
		finish();
	}
}
