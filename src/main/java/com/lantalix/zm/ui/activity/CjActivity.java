/*
 * Shows a prize-draw screen whose draw button opens a result dialog; the dialog's "again" button
 * starts DydActivity. onCreate registers the activity with ApplicationPool, finds the views and
 * sends clicks on the draw and back buttons to onClick.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.logic.ApplicationPool;

/**
 * 抽奖
 */
public class CjActivity extends Activity implements View.OnClickListener{
	private ImageView backBtn = null; 
	private TextView more_title = null;
	private ImageButton imb_cj = null;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_cj);
		mContext = this;
		initView();
		registerListener();
	}
	
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
    	more_title = (TextView) findViewById(R.id.title_text);
	    imb_cj = (ImageButton)findViewById(R.id.imb_cj);
	    more_title.setText("抽奖");
	}
	
	private void registerListener() {
		imb_cj.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	/**
	 * 抽奖获得流量分享次数，流量
	 */
	private void CjSucDialog(){
		// Announces 20 flow-sharing uses. Its button leads to DydActivity, as the failure dialog's
		// does.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("恭喜您");
		builder.setMessage("您真是太幸运了，获得设置流量分享20次。");

		builder.setPositiveButton("再来一次", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(CjActivity.this, DydActivity.class);
			    startActivity(intent);
			}
		});
		builder.show();
	}
	
	/**
	 * 抽奖失败
	 */
	private void CjFailDialog(){
		// Offers another try; its positive button opens DydActivity rather than running a new draw
		// here.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("很遗憾");
		builder.setMessage("您这次的运气稍微差一点，不要气馁，再接再厉哦！" );

		builder.setPositiveButton("再来一次", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(CjActivity.this, DydActivity.class);
			    startActivity(intent);
			}
		});
		builder.show();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		// Views are compared by reference, so only the two buttons wired in registerListener act.
		// A tap on the draw button shows the failure dialog.
		if (v == imb_cj) {
			
			CjFailDialog();//抽奖失败
			
		} else if (v == backBtn) {
	        finish();
		}
	}

	
}
