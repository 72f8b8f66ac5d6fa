/*
 * Shows a share screen where the user edits a message, then sends it with a link to QQ, WeChat
 * chat, WeChat Moments or Weibo. An edit-text watcher counts the text by Weibo rules and updates a
 * remaining-characters label. Each share path sets the sharing flag after dispatching, which
 * blocks further share taps. SDK callbacks clear the flag and post a result code to the handler,
 * which turns it into a toast or a short-lived status-bar notification. For Weibo, the installed
 * client is used when present; otherwise a stored or freshly authorized token posts the text
 * through the OpenAPI.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.logic.ApplicationPool;

import java.io.ByteArrayOutputStream;

/**
 * 分享界面
 */
public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Limit, in Weibo counting units, that the counter label measures against; exceeding it turns
	 * the label red.
	 */
	public static final int WEIBO_LIMIT_COUNT = 140;

	private static final String TAG = "ShareActivity";
	private IWXAPI wxApi; // 微信分享接口
	private Tencent tencentApi; //QQ分享接口

	private ImageView qqImageView;
	private ImageView wechatImageView;
	private ImageView wechatmomentsImageView;
	private ImageView sinaImageView;
	private TextView num;
	private String shareUrl;
	private EditText text;
	/**
	 * True while the counted length is above WEIBO_LIMIT_COUNT; written by the text watcher.
	 */
	private boolean isCountOut = false;
	private Context context;

	private ImageView backBtn;
	private TextView titleText;

	/**
	 * Thumbnail shared by the WeChat and Weibo paths; decoded from the launcher icon on the first
	 * click and then reused.
	 */
	private Bitmap thumb;
	private static final int MSG_ACTION_CCALLBACK = 2;//分享回调
	private static final int MSG_CANCEL_NOTIFY = 3;//取消弹出消息

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;
	/** 显示认证后的信息，如 AccessToken */
	private Oauth2AccessToken mAccessToken;
	/** 用于获取微博信息流等操作的API */
	private StatusesAPI mStatusesAPI;

	/**
	 * True from dispatching a share until a result callback or onResume; while true, every tap
	 * except back is refused with a toast.
	 */
	public boolean sharing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with ApplicationPool before the layout is set.
		ApplicationPool.getInstance().addActivity(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_share);
		context = this;

		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		// The app must be registered with the WeChat API before shareWChat calls sendReq.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		tencentApi  = Tencent.createInstance(
				"YOUR_QQ_APP_ID", context);
		
		// Fills shareUrl and the default message and wires up the views, so it must run after
		// setContentView.
		getShareConnet();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * 设置分享的内容
	 */
	private void getShareConnet() {
		String defaultContent = getString(R.string.share_message);
		shareUrl = "http://www.share.example";
		init(defaultContent);
	}

	private void init(String content) {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.share_to_friend);
		qqImageView = (ImageView) findViewById(R.id.share_qq_img);
		wechatImageView = (ImageView) findViewById(R.id.share_wechat_img);
		wechatmomentsImageView = (ImageView) findViewById(R.id.share_wechatmoments_img);
		sinaImageView = (ImageView) findViewById(R.id.share_sina_img);

		backBtn.setOnClickListener(this);
		qqImageView.setOnClickListener(this);
		wechatImageView.setOnClickListener(this);
		wechatmomentsImageView.setOnClickListener(this);
		sinaImageView.setOnClickListener(this);

		num = (TextView) findViewById(R.id.share_count_txt);

		num.setTextColor(Color.BLACK);

		num.setText(this.getResources().getString(R.string.commonshare_weibo_textnum) + WEIBO_LIMIT_COUNT + this.getResources().getString(R.string.commonshare_weibo_content_suffix));
		text = (EditText) findViewById(R.id.share_content_txt);
		// The watcher is attached before setText below, so loading the default message already
		// updates the counter.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 按微博规则计数：单字节字符算半个字，三字节字符算一个字
				String tmp = s.toString();
				int length = 0;
				for (int i = 0; i < tmp.length(); i++) {
					// Each char is encoded alone with the default charset, which is UTF-8 on
					// Android. A 2- or 3-byte char such as é or 中 adds two half-units, and a
					// 1-byte char adds one.
					int byteCount = String.valueOf(tmp.charAt(i)).getBytes().length;
					if (byteCount == 3 || byteCount == 2)
						length += 2;
					if (byteCount == 1)
						length += 1;
				}
				// Rounds half-units up to whole units: "ab中" gives 1+1+2=4, so 2 units, while "a中"
				// gives 3, so 3/2+1=2 units.
				if (length % 2 == 0) {
					length = length / 2;
				} else {
					length = length / 2 + 1;
				}
				if(length > WEIBO_LIMIT_COUNT){
					isCountOut = true;
					num.setTextColor(Color.RED);
				}else {
					num.setTextColor(Color.BLACK);
					isCountOut = false;
				}
				// At exactly 140 units the else branch shows "0" with the over-limit prefix
				// string; below the limit it shows the remaining count, for example 138 for "ab中".
				if (WEIBO_LIMIT_COUNT > length) {
					num.setText(ShareActivity.this.getResources().getString(R.string.commonshare_weibo_textnum) + (WEIBO_LIMIT_COUNT - length) + getResources().getString(R.string.commonshare_weibo_content_suffix));
				} else {
					num.setText(ShareActivity.this.getResources().getString(R.string.commonshare_weibo_textnum2)+ (length - WEIBO_LIMIT_COUNT) + getResources().getString(R.string.commonshare_weibo_content_suffix));
				}
			}
		});

		// Setting the text fires afterTextChanged, which replaces the initial full-count label;
		// the selection then puts the cursor at the end.
		text.setText(content);
		text.setSelection(content.length());
	}

	public interface ImageLoaderCallback {
		void refresh(Bitmap bitmap);
	}

	@Override
	public void onClick(View v) {
		// Decoded lazily so the bitmap exists before any share path reads it.
		if(thumb == null){
			thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
		}
		
		// Back stays usable during a share so the user can always leave the screen.
		if(R.id.back_btn != v.getId() && sharing){
			Toast.makeText(this, getString(R.string.running_background), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_qq_img:
			shareQQ();
			break;
		case R.id.share_wechat_img:
			shareWChat(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.share_wechatmoments_img:
			shareWChat(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.share_sina_img:
			shareSina();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen, for example after the share client closes, unlocks the share
		// buttons even if no callback arrived.
		sharing = false;
		// Page start here is paired with the page end in onPause under the same TAG.
		MobclickAgent.onPageStart(ShareActivity.TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ShareActivity.TAG);
		MobclickAgent.onPause(this);
	}
	/**
	 * 通知栏提示。延时后通过handler取消通知
	 * @param delayMillis
	 * @param message
	 */
	private void showNotification(long delayMillis,String message){
		try {			
			NotificationManager notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(165191050);
			long when = System.currentTimeMillis();
			Intent emptyIntent = new Intent();
			// The content intent is an empty Intent, so tapping only dismisses the notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, emptyIntent, 0);

			Notification.Builder builder=new Notification.Builder(this);
			builder.setContentTitle(getString(R.string.app_name));  
			builder.setContentText(message);  
			builder.setSmallIcon(R.drawable.ic_launcher);  
			builder.setContentIntent(contentIntent);
			Notification mNotification = builder.getNotification();
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(165191050, mNotification);
			
			if(delayMillis>0) {
				Message msg = handler.obtainMessage();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = notificationManager;
				msg.arg1=165191050;
				handler.sendMessageDelayed(msg, delayMillis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's looper; share callbacks post here so toasts and notifications run on that
	 * thread.
	 */
	private Handler  handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case MSG_ACTION_CCALLBACK:
				// arg1 is either 1 for completed, 2 for failed, 3 for canceled, or the resource id
				// R.string.wechat_client_inavailable, which shows a long toast instead of a
				// notification.
				int res = msg.arg1;
					switch (res) {
					case R.string.wechat_client_inavailable:
						Log.i(TAG, "微信版本太低或者未安装");
						Toast.makeText(ShareActivity.this, getString(R.string.wechat_client_inavailable), Toast.LENGTH_LONG).show();
						break;
					case 1:
						showNotification(2000, getString(R.string.share_completed));
						break;
					case 2:
						if(R.string.wechat_client_inavailable == msg.arg1){
							showNotification(2000, getString(R.string.wechat_client_inavailable));
						}else{
							showNotification(2000, getString(R.string.share_failed));
						}
						break;
					case 3:
						showNotification(2000, getString(R.string.share_canceled));
						break;
					default:
						break;
					}
				break;
				case MSG_CANCEL_NOTIFY:
					// The manager and id come from the message that showNotification scheduled.
					NotificationManager nm2=(NotificationManager) msg.obj;
					if(nm2!=null) {
						nm2.cancel(msg.arg1);
					}
					break;
			default:
				break;
			}
		}
	};

	/**
	 * 创建请求
	 */
	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type, so shareWChat's "webpage"
		// yields "webpage" followed by the digits; a null type yields the digits alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Bitmap 转 字节数组
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Encodes as PNG, which is lossless, so the quality argument of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// shareWChat passes false because thumb is a cached field reused by later shares;
		// recycling it would leave later shares with an unusable bitmap.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 微信分享
	 * @param scene SendMessageToWX.Req.WXSceneTimeline (分享到朋友圈) / SendMessageToWX.Req.WXSceneSession  (分享给朋友)
	 */
	private void shareWChat(int scene){
		// When WeChat is missing or too old, no request is sent and the handler shows the
		// client-unavailable toast; sharing stays false.
		if(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Moments gets the app name and subtitle on two lines; chat sessions get the app name
			// alone.
			if(SendMessageToWX.Req.WXSceneTimeline == scene){
				msg.title = getString(R.string.app_name) + System.getProperty("line.separator") + getString(R.string.wechatmoments_subtitle);
			}else{
				msg.title = getString(R.string.app_name);
			}
			msg.description = text.getText().toString();
			Log.i(TAG, "title:" + msg.title);
			msg.thumbData = bmpToByteArray(thumb, false);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = scene;
			wxApi.sendReq(req);
			// Nothing in this class clears the flag after a WeChat request; onResume resets it
			// when the user comes back.
			sharing = true;
		}else{
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = R.string.wechat_client_inavailable;
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * QQ分享
	 */
	private void shareQQ(){
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getString(R.string.app_name));//必填
		params.putString("targetUrl", "http://www.share.example");
		params.putString("summary",  text.getText().toString());//选填
		params.putString("imageUrl", "http://www.share.example");
		params.putString("appName",  getString(R.string.app_name));//必填


		// Each listener callback clears sharing and forwards result code 2, 1 or 3 to the handler.
		tencentApi.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onError(UiError error) {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(Object response) {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onCancel() {
				sharing = false;
				Message msg = handler.obtainMessage();
				msg.what = MSG_ACTION_CCALLBACK;
				msg.arg1 = 3;
				handler.sendMessage(msg);
			}

		});
		// Set after shareToQQ returns; the callbacks above reset it when QQ reports a result.
		sharing = true;
	}

	/**
	 * 新浪微博分享
	 */
	private void shareSina(){
		// A new Weibo API instance is created on each tap.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
			// Lets this activity, as the IWeiboHandler.Response, receive a Weibo result carried by
			// the launching intent.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			// 1. 初始化微博的分享消息
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = getString(R.string.app_name);
			mediaObject.description = text.getText().toString();
			mediaObject.defaultText = text.getText().toString();
			mediaObject.setThumbImage(thumb);
			mediaObject.actionUrl = shareUrl;

			//设置多媒体内容
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.mediaObject = mediaObject;
			// 2. 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// 3. 发送请求消息到微博，唤起微博分享界面
			mWeiboShareAPI.sendRequest(request);
			sharing = true;
		} else {
			//微博快客端未安装，打开授权页面
			WeiboAuth mWeiboAuth = new WeiboAuth(context, "YOUR_WEIBO_APP_KEY", "http://callback.example/callback",
					ConstantPool.SCOPE);
			// Without the client, a saved valid token posts the text directly; otherwise
			// authorization runs and AuthListener posts after a valid token arrives.
			mAccessToken = AccessTokenKeeper.readAccessToken(context);
			if (mAccessToken.isSessionValid()) {
				mStatusesAPI = new StatusesAPI(mAccessToken);
				mStatusesAPI.update(text.getText().toString(), null, null, mListener);
				sharing = true;
			} else {
				mWeiboAuth.anthorize(new AuthListener());
			}
		}
	}
	
	@Override
	public void onResponse(BaseResponse baseResponse) {
		sharing = false;
		switch (baseResponse.errCode) {
		case 0:
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			handler.sendMessage(msg);
			break;
		case 1:
			Message msg1 = handler.obtainMessage();
			msg1.what = MSG_ACTION_CCALLBACK;
			msg1.arg1 = 3;
			handler.sendMessage(msg1);
			break;
		case 2:
			Message msg2 = handler.obtainMessage();
			msg2.what = MSG_ACTION_CCALLBACK;
			msg2.arg1 = 2;
			handler.sendMessage(msg2);
			break;
		default:
			break;
		}
	}

	/**
	 * 微博认证授权回调类。
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				//保存Token到应用的sharepreference中
				AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
				
				mStatusesAPI = new StatusesAPI(mAccessToken);
				mStatusesAPI.update(text.getText().toString(), null, null, mListener);
				sharing = true;
				
				Toast.makeText(ShareActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				values.getString("code");
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Authorization errors are shown directly as a toast, with no handler message and no
			// change to sharing.
			Toast.makeText(ShareActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			sharing = false;
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				if (response.startsWith("{\"statuses\"")) {
				} else if (response.startsWith("{\"created_at\"")) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_ACTION_CCALLBACK;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = MSG_ACTION_CCALLBACK;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Request exceptions count as failed shares.
			sharing = false;
			Message msg = handler.obtainMessage();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			handler.sendMessage(msg);
		}
	};
}
