/*
 * Lets the user write feedback text and an optional contact, checks both, and sends them through
 * FeedbackHandler. The text watcher keeps isOutSize up to date while the user types, and
 * submitFeed reads that flag instead of measuring the text again. A progress dialog stays up until
 * the handler's listener reports success or failure. The listener closes the activity on success
 * and otherwise shows the returned message, and onDestroy dismisses any dialog still showing.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.handler.FeedbackHandler;
import com.lantalix.zm.common.helper.DataHandler;
import com.lantalix.zm.common.interfaces.OnDataRetrieveListener;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.utils.TxNetworkUtil;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FeedbackActivity";
	
	/**
	 * Maximum feedback length in characters; longer text sets isOutSize.
	 */
	private static final int FEEDBACK_TEXT_COUNT = 140;
	private ProgressDialog progressDialog;
	
	private ImageView backBtn;
	private Button submitBtn;
	private TextView titleText;
	
	private EditText contentEdit;
	private EditText contactEdit;
	
	private String formatStr;
	
	/**
	 * Written only by the text watcher and read by submitFeed.
	 */
	private boolean isOutSize = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ApplicationPool.getInstance().addActivity(this);
		
		initView();
	}
	
	private void initView(){
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.feedback);
		
		contentEdit = (EditText) findViewById(R.id.feedback_content);
		contentEdit.addTextChangedListener(textWatcher);
		
		contactEdit = (EditText) findViewById(R.id.feedback_contact);
		
		backBtn = (ImageView) findViewById(R.id.back_btn);
		submitBtn = (Button) findViewById(R.id.feedback_btn);
		
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.feedback_btn:
			submitFeed();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: network, empty text, over-length
	 * text, then contact length.
	 */
	private void submitFeed(){
		if (!TxNetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.setting_error_net_str, Toast.LENGTH_SHORT).show();
			return;
		}
		String text = contentEdit.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.feedback_text_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (isOutSize) {
			Toast.makeText(this, R.string.feedback_out_count_str, Toast.LENGTH_SHORT).show();
			return;
		}		
		String contact = contactEdit.getText().toString();
		// The contact is optional; only a non-empty one is measured, so 30 characters pass and 31
		// are rejected.
		if (!TextUtils.isEmpty(contact) && contact.length() > 30){
			Toast.makeText(this, R.string.feedback_phone_out_count, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Indeterminate and cancelable, so the user can dismiss it with back while the request is
		// still running.
		progressDialog = ProgressDialog.show(this, getText(R.string.wifi_connect_hint), getText(R.string.submit_loading), true, true);
		FeedbackHandler handler = new FeedbackHandler(FeedbackActivity.this);
		handler.setOnDataRetrieveListener(new OnDataRetrieveListener() {

			@Override
			public void onDataRetrieve(DataHandler sender, int msgType,
					Object arg) {
				switch (msgType) {
				case ConstantPool.GET_FEEDBACK_KEY_OK:
					// Only the exact string "success" closes the screen; any other parsed result
					// is shown to the user as the message.
					String result = FeedbackHandler.feedParse((String)arg);
					if (result.equals("success")) {
						Toast.makeText(FeedbackActivity.this, R.string.feedback_successfully, Toast.LENGTH_SHORT).show();
						finish();
					}
					else {
						Toast.makeText(FeedbackActivity.this, result, Toast.LENGTH_SHORT).show();
					}
					break;
				case ConstantPool.GET_FEEDBACK_KEY_ERROR:
					Toast.makeText(FeedbackActivity.this, R.string.wifi_details_http_fail, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				// Runs for every message type, so the progress dialog is always closed once the
				// handler reports back.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
		// Every space is removed, not only leading and trailing ones, so "a b " becomes "ab".
		handler.startNetWork(text.replace(" ", "").trim(), contact.replace(" ", "").trim());
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Checked after every edit, so text of 141 or more characters shows the toast again on
			// each further keystroke until it is shortened.
			if (s.length() > FEEDBACK_TEXT_COUNT) {
				isOutSize = true;
				Toast.makeText(FeedbackActivity.this, R.string.feedback_out_count_str, Toast.LENGTH_SHORT).show();
			}
			else {
				isOutSize = false;
			}
		}
	
		
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Page-end and pause are reported in onPause to pair with the start and resume calls in
		// onResume.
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
		// The dialog is dismissed before the window goes away, since an Android dialog still
		// showing on a destroyed activity leaks its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	
}
