/*
 * Shows the privacy policy in a WebView under a fixed title, loading the URL passed in the intent
 * or else the built-in default, and closes on the back button.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.utils.StringUtil;

/**
 * 隐私政策
 */
public class PrivacyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title_text)).setText("隐私政策");
		findViewById(R.id.back_btn).setOnClickListener(this);
		// A missing extra gives null, and isNotNull also rejects a blank string, so both cases
		// fall back to DEFAULT_PRIVACYURL_URL.
		String url = getIntent().getStringExtra(ConstantPool.PRIVACYURL);
		((WebView) findViewById(R.id.web_view)).loadUrl(StringUtil.isNotNull(url) ? url : ConstantPool.DEFAULT_PRIVACYURL_URL);
	}

	/**
	 * Only the back button has this listener, so any click here finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
