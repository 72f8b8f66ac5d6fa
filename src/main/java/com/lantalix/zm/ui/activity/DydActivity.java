/*
 * Lets the user buy one of three subscription products through the Billing SDK and then confirm
 * the order with an SMS-based verification. onCreate sets up the views and then calls initMap,
 * which initialises the Billing singleton and registers its listeners; a button click then calls
 * billing.order with that button's product code and a fresh linkid. The SDK success callback opens
 * the reply dialog, whose resend button starts DoGetVerify on a background thread. That thread
 * posts the result to the main-thread handler, which either shows the payment-success dialog or a
 * toast asking the user to reply to the SMS.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.main.Billing;
import com.billing.main.OnListener;
import com.billing.main.PhoneNumListener;
import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ProgressBarUtil;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.ui.widget.WifiHFDialog;
import com.lantalix.zm.utils.PrefData;
import com.lantalix.zm.utils.SharedUtil;

import java.util.Date;
import java.util.List;

public class DydActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Message code for a verification result; DoGetVerify posts messages with it and the handler
	 * only reacts to it.
	 */
	public final static  int isVER =104;
	private Context mContext;
	private ImageView backBtn = null;
	private TextView more_title = null;
	
	private Button dyd_btn_1=null;
	private Button dyd_btn_2=null;
	private Button dyd_btn_3=null;
	
	private Billing billing;
	private List<String> imageUrls;
	private String CHANNELID = "";
	/**
	 * Colour value passed as the last argument of every billing.order call.
	 */
	private int color = -6776425;
	
	private WifiHFDialog wifiHFDialog;
	private ProgressBarUtil progressBarUtil;
	
	
	
	String phoneNumber = "";
	
	/**
	 * Set on every click and read later by the resend button in the reply dialog, so verification
	 * always uses the id from the most recent click.
	 */
	private String linkid="";
	private int linkid_i=0;
	
	/**
	 * Runs on the main thread and receives results from DoGetVerify; arg1 of 1 counts as a
	 * verified order, and any other value, including 0 or an error code, only shows the reminder
	 * toast.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == isVER) {
				if(progressBarUtil!=null){
					progressBarUtil.closeProgressBar();
				}
				if (msg.arg1 == 1) {
					if (wifiHFDialog != null&& wifiHFDialog.isShowing()) {
						wifiHFDialog.dismiss();
					}
					
					// Any exception from clockDialog is caught so that paySucDialog still runs.
					try {
						billing.clockDialog(mContext);
					} catch (Exception e) {
					}
					
					paySucDialog();
					
				
				} else {
					Toast.makeText(mContext, "订购短信已下发至您的手机，为了您更好的体验产品权益，请尽快回复手机短信",
							Toast.LENGTH_SHORT).show();					
				}
				
				}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_dyd);
		mContext=this;
		initView();
		registerListener();
		// The billing field is only assigned here, so clicks on the order buttons depend on
		// onCreate having finished.
		initMap();
	}
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		more_title = (TextView) findViewById(R.id.title_text);
	
		dyd_btn_1 = (Button) findViewById(R.id.dyd_promotion_btn_1);
		dyd_btn_2 = (Button) findViewById(R.id.dyd_promotion_btn_2);
		dyd_btn_3 = (Button) findViewById(R.id.dyd_promotion_btn_3);
		
		more_title.setText(getString(R.string.dyd_title));
	}

	private void registerListener() {
	
		dyd_btn_1.setOnClickListener(this);
		dyd_btn_2.setOnClickListener(this);
		dyd_btn_3.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		// A new linkid is made from the current time on every click, including the back button,
		// before the view is matched.
		linkid=PrefData.getInstance().getID(new Date());
	
		// The three buttons call the same order with the same arguments except for the product
		// code string.
		if (v == dyd_btn_1) {
			  billing.order("http://203.0.113.1:8088/", this,"15838234275847188", linkid, "WIFI共享精灵", color);	
	   	 }
		else if(v==dyd_btn_2){
			 billing.order("http://203.0.113.1:8088/", this,"15838234040313226", linkid, "WIFI共享精灵", color);	
			
		}
		else if(v==dyd_btn_3){
			
			 billing.order("http://203.0.113.1:8088/", this,"15838231529847655", linkid, "WIFI共享精灵", color);	
		}else if (v == backBtn) {
			finish();
		}
		
	}
	

	/**
	 * The positive button opens CjActivity on top of this activity without finishing it.
	 */
	private void paySucDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		builder.setTitle("支付成功");
		builder.setMessage("手指点一点 幸运上门来");

		builder.setPositiveButton("马上开始", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
					Intent intent=new Intent();
					intent.setClass(DydActivity.this, CjActivity.class);
					startActivity(intent);
			}
		});

		builder.show();
	}
	
	/**
	 * The dialog is created once and widened to the display width; later calls reuse it but
	 * replace its click listener each time.
	 */
	private void showHFDialog() {

		if (wifiHFDialog == null) {
			wifiHFDialog = new WifiHFDialog(mContext, R.style.open_net_dialog);

			Window window = wifiHFDialog.getWindow();
			WindowManager winMa = getWindowManager();
			window.setWindowAnimations(R.style.share_dialog_sty);
			Display d = winMa.getDefaultDisplay();
			WindowManager.LayoutParams params = wifiHFDialog.getWindow()
					.getAttributes();
			params.width = d.getWidth();
			wifiHFDialog.getWindow().setAttributes(params);
		}
		
		

		wifiHFDialog.setOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.hf_cancel:
					wifiHFDialog.dismiss();
					break;

				case R.id.hf_resms:
					// Created on first use and kept in the field, so the handler can close the
					// same progress bar when the result arrives.
					if (progressBarUtil == null) {
						progressBarUtil = new ProgressBarUtil();
					}
					progressBarUtil.showProgressBar(mContext, "请稍候...");					
					DoGetVerify(linkid);
					break;
				}
			}
		});
	
		wifiHFDialog.show();

	}
	/**
	 * The network call runs off the main thread; if getVerify throws, the exception is swallowed
	 * and no message is posted.
	 */
	private void DoGetVerify(final String vid) {

		new Thread() {
			public void run() {
				try {
					int vErqCode = HttpDownUtil.getVerify(vid);

					Message localMessage = new Message();
					localMessage.what = isVER;
					localMessage.arg1 = vErqCode;
					handler.sendMessage(localMessage);
				} catch (Exception e) {
				}
			}

		}.start();
	}
	
	  /**
	   * Initialises Billing with the channel id read from SharedUtil and registers two listeners;
	   * a successful order opens the reply dialog rather than completing the purchase directly.
	   */
	  public void initMap() {

	        // 计费初始化(页面初始化时数据)
	        billing = Billing.getInstance();
	        CHANNELID=SharedUtil.getChannelId(mContext);
	        billing.init(mContext, "http://203.0.113.1:8088/", "YOUR_APP_KEY",
	                "YOUR_APP_ID",CHANNELID );
	        // 获取订购状态监听
	        billing.setBillingListener(new OnListener() {

	            @Override
	            public void success(String extTradeID, String mrdcode) {
	            	showHFDialog();
	            }

	            @Override
	            public void faile(String extTradeID, String status) {
	                Toast.makeText(DydActivity.this, "失败状态码： " + extTradeID, Toast.LENGTH_SHORT).show();
	            }

	            @Override
	            public void cancel() {
	                Toast.makeText(DydActivity.this, "已取消购买", Toast.LENGTH_SHORT).show();
	            }
	        });

	        // 获取手机号监听
	        billing.setPhoneNumListener(new PhoneNumListener() {

	            @Override
	            public void success(String phoneNum) {
	                phoneNumber = phoneNum;
	            }

	            @Override
	            public void faile(String msg) {
	                Toast.makeText(DydActivity.this, msg, Toast.LENGTH_SHORT).show();
	            }
	        });

	    }

	@Override
	protected void onResume() {
		super.onResume();
	}
}
