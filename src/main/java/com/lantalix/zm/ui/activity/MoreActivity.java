/*
 * Shows a screen of entries that share an invite text, check for a new version, or open the
 * feedback, FAQ, agreement, privacy and about screens, above an endlessly looping image banner.
 * onCreate finds the views and starts a thread that loads banner data; that thread hands the image
 * URLs and a start index to the main-thread handler, which fills the pager and starts a thread
 * that posts a page-advance message every 5000 ms. Page-change callbacks toggle isBannerUpdate, so
 * auto-advance pauses while a page is moving. A version check runs on a worker thread that
 * compares a server version code with the stored one and reports back through the same handler.
 */
package com.lantalix.zm.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.infos.BannerBean;
import com.lantalix.zm.infos.banner.BannerViewPager;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.service.UpdateService;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.SharedUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MoreActivity";
	private boolean isUpgradeing = false; //是否正在升级
	private ProgressDialog progressUpgradeDialog;
	private int upgradeModel;
    private Context mContext; //上下文
	/**
	 * Message codes read by handle; the banner flow uses the literal codes 666 and 777 in the same
	 * switch.
	 */
	protected static final int ERROR = 1;
	protected static final int NO_UPDETA = 2;
    public static final int UPDATETIP = 3;
    private BannerViewPager mBannerViewPager; //广告栏Pager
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
	// 用户协议
	private LinearLayout more_agreement = null;
	// 隐私政策
    private LinearLayout more_privacy = null;
	// 关于我们
    private LinearLayout more_about = null;

    private bannerAdapter bannerAdapter; //广告栏数据适配器
    private List<BannerBean> bannerBeen; //广告栏信息
    /**
     * Filled only by the getBanner thread, in banner order; its size is the modulus that maps the
     * adapter's huge page positions back to a real image.
     */
    private List<String> imageUrls; //图片url地址List

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_more);
        // Kept so the version-check worker thread in upgradeHttp can pass a Context to
        // HttpDownUtil and SharedUtil.
        mContext = this;
		// initView must run first, because registerListener dereferences the view fields it fills.
		initView();
		registerListener();
	}

	/**
	 * Reached only from the handler on UPDATETIP, after the progress dialog has been dismissed.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		builder.setMessage("WIFI共享精灵检测到您目前不是最新版本，可能会影响部分功能的正常使用，请您尽快更新到最新版本");
		builder.setPositiveButton("开始更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the update service by its action name, within this app as the platform
				// requires. The cancel button only closes the dialog.
				startService(new Intent(UpdateService.name).setPackage(getPackageName()));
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
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * every message runs there; the worker threads in this class use it to reach the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NO_UPDETA://没有更新
                    dismissUpgrade();
                    Toast.makeText(MoreActivity.this, R.string.version_best_news, Toast.LENGTH_SHORT).show();
					break;

				case ERROR://错误提示
					break;

				case UPDATETIP://弹出更新提示框
                    dismissUpgrade();
                    showUpdataDialog();
					break;
                // Banner data has arrived: size the indicator to the banner count, rebuild the
                // pages, move to the aligned start index in arg1, then start the auto-scroll
                // thread. getBanner runs once per onCreate, so this starts one scroll thread per
                // activity.
                case 666:
                    mBannerViewPager.setIndicatorNums(imageUrls.size());
                    bannerAdapter.notifyDataSetChanged();
                    mBannerViewPager.setCurrentItem(msg.arg1);
                    new Thread(runnable).start();
                    break;
                // Sent by the scroll thread. Because getCount is Integer.MAX_VALUE, the index
                // keeps growing by one and instantiateItem wraps it with a modulus, so the banner
                // never hits an end.
                case 777:
                    mBannerViewPager.setCurrentItem(mBannerViewPager.getCurrentItem() + 1);
                    break;
			}
		};
	};
    Runnable getBanner = new Runnable() { //获取广告数据
        @Override
        public void run() {
            // Runs on the thread started at the end of initBannerView, not on the main thread; the
            // list's size is read directly below.
            bannerBeen = HttpDownUtil.getMoreBannerData(MoreActivity.this);
            int mPagerCurrentItem = 0;
            if (bannerBeen.size() != 0) {
                // Rounds the middle of the range down to a multiple of the banner count, so the
                // page shown first is the first banner. Example: Integer.MAX_VALUE / 2 is
                // 1073741823; with 4 banners the remainder is 3, giving 1073741820, and 1073741820
                // % 4 is 0.
                mPagerCurrentItem = (Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % bannerBeen.size());
            } else {
                mPagerCurrentItem = Integer.MAX_VALUE / 2;
            }
            for (int i = 0; i < bannerBeen.size(); i++) {
                imageUrls.add(bannerBeen.get(i).getA_imgurl());
            }
            // With no URLs no message is sent, so the pager keeps its empty pages and no scroll
            // thread starts.
            if (imageUrls.size() != 0) {
                Message message = handle.obtainMessage();
                message.arg1 = mPagerCurrentItem;
                message.what = 666;
                message.sendToTarget();
            }
        }
    };
    /**
     * Written by the page-change listener on the main thread and read by the scroll thread before
     * each advance.
     */
    private boolean isBannerUpdate = true;
    /**
     * Posts 777 to the main thread every 5000 ms while isBannerUpdate is true, until the activity
     * is destroyed. Pages themselves only change in the handler, on the main thread.
     */
    Runnable runnable = new Runnable() { //广告数据切换线程
        @Override
        public void run() {
            handle.sendEmptyMessage(777);
            // The loop ends once isDestroyed() reports true, which it notices within one 5000 ms
            // sleep.
            while (!isDestroyed()) {
                try {
                    // While a page is moving the message is skipped but the sleep still runs, so
                    // the next advance comes up to 5000 ms after the movement stops.
                    if (isBannerUpdate) handle.sendEmptyMessage(777);
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Keyed by image URL and filled by BannerImageDown, so a URL already loaded is not downloaded
     * again when its page is rebuilt.
     */
    private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();//存储图片信息的对象
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		more_title = (TextView) findViewById(R.id.title_text);
		more_invite = (LinearLayout) findViewById(R.id.more_invite);
		more_version = (LinearLayout) findViewById(R.id.more_version);
		more_feedback = (LinearLayout) findViewById(R.id.more_feedback);
		more_question = (LinearLayout) findViewById(R.id.more_question);
		more_agreement = (LinearLayout) findViewById(R.id.more_agreement);
		more_privacy = (LinearLayout) findViewById(R.id.more_privacy);
		more_about = (LinearLayout) findViewById(R.id.more_about);
        // Must be set before initBannerView, which attaches the adapter and listener to it.
        mBannerViewPager = (BannerViewPager)findViewById(R.id.more_banner_pager);
        initBannerView();

		more_title.setText(getString(R.string.more_title));
	}
    //初始化广告栏
    private void initBannerView() {
        // Created before the fetch thread starts below, because that thread appends to it.
        imageUrls = new ArrayList<String>();
        bannerAdapter = new bannerAdapter();
        mBannerViewPager.setAdapter(bannerAdapter);
        // Starts in the middle of the huge range so swiping works backward as well as forward; the
        // 666 message later moves it to an index aligned to the banner count.
        mBannerViewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        new Thread(getBanner).start();
        mBannerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any non-zero offset means a page is between positions, so auto-advance pauses;
                // it resumes once the offset is back to 0.
                if (positionOffset != 0) {
                    isBannerUpdate = false;
                } else {
                    isBannerUpdate = true;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Auto-advance resumes only when scrolling settles to idle; dragging and settling
                // both pause it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    isBannerUpdate = true;
                } else {
                    isBannerUpdate = false;
                    mBannerViewPager.getCurrentItem();
                }
            }
        });
    }
	@Override
	protected void onStop() {
		super.onStop();
        handle.removeCallbacks(runnable);
        handle.removeCallbacks(getBanner);
	}

	private void registerListener() {
		more_invite.setOnClickListener(this);
		more_version.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_question.setOnClickListener(this);
		more_agreement.setOnClickListener(this);
		more_privacy.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// TAG doubles as the page name given to MobclickAgent; onPause ends the page and onResume
		// starts it, so each visible period is reported as one pair.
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
		}else if(v == more_version){ //版本检查
			// While UpdateService reports a download in progress, only a toast is shown; otherwise
			// a new version check starts.
			if ((UpdateService.getInstance() != null)
					&& (UpdateService.getInstance().isDownLoading())) {
				Toast.makeText(this, getText(R.string.new_verion_downloading_title), Toast.LENGTH_SHORT).show();
			} else {
				upgradeHttp(2);
			}
		}else if(v == more_feedback){ //意见反馈
			Intent feed = new Intent(this, FeedbackActivity.class);
			startActivity(feed);
		}else if(v == more_about){ //关于我们
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}else if(v == more_question){
			Intent intent = new Intent();
			intent.putExtra(ConstantPool.QUESTIONURL, ConstantPool.DEFAULT_QUESTION_URL);
			intent.setClass(this, QuestionActivity.class);
			startActivity(intent);
		} else if (v == more_agreement){ //用户协议
			Intent intent = new Intent();
			intent.putExtra(ConstantPool.AGREEMENTURL, ConstantPool.DEFAULT_AGREEMENTURL_URL);
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
		}else if (v == more_privacy){//隐私协议
			Intent intent = new Intent();
			intent.putExtra(ConstantPool.PRIVACYURL, ConstantPool.DEFAULT_PRIVACYURL_URL);
			intent.setClass(this, PrivacyActivity.class);
			startActivity(intent);
		}else if (v == backBtn) {
			finish();
		}
		
	}
	
	private void invite(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The shared text is the invite message string followed directly by
		// ConstantPool.invite_url.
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
        // The last two arguments to show make the dialog indeterminate and cancelable; cancelling
        // only closes it, and the worker thread still posts its result afterwards.
        progressUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                isUpgradeing = false;
                progressUpgradeDialog.dismiss();
                LogUtils.LOGE(TAG, "===progressUpgradeDialog.dismiss()===");
            }
        });
        progressUpgradeDialog.show();
    }
	/**
	 * 关闭升级等待的进度框
	 */
	private void dismissUpgrade() {
		// Null until the first version check creates the dialog.
		if (progressUpgradeDialog != null) {
			progressUpgradeDialog.dismiss();
		}
	}
	  /********************************************升级***********************************************************/
    private void upgradeHttp(final int model){
       // Only when HttpDownUtil.isConnectInent reports a connection does the progress dialog
       // appear and the check start; otherwise only a toast is shown.
       if(HttpDownUtil.isConnectInent(mContext)){ //检测网络是否连接
           showUpgrade();
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // Example: a stored version of 12 and a server code of 13 posts UPDATETIP; a
                   // server code of 13 or lower against 13 posts NO_UPDETA. Both cases dismiss the
                   // progress dialog in the handler.
                   int serverVersionCode = HttpDownUtil.getClientInfo(mContext);
                   if(SharedUtil.getCurVersion(mContext) < serverVersionCode){ //服务端版本大于当前版本
                       handle.sendEmptyMessage(UPDATETIP);
                   }else{
                       handle.sendEmptyMessage(NO_UPDETA);
                   }
               }
           }).start();
       }else{
           Toast.makeText(this,"网络连接异常，请检查是否有网络！",Toast.LENGTH_SHORT).show();
       }
    }
    //广告图片异步加载
    class BannerImageDown extends AsyncTask<String , Void ,Bitmap> {
        private ImageView imageView;
        public BannerImageDown(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            if(bitmaps.containsKey(strings[0])){
                return bitmaps.get(strings[0]);
            }else {
                try {
                    URL url = new URL(strings[0]);
                    HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
                    InputStream in = httpURLConnection.getInputStream();
                    Bitmap b = BitmapFactory.decodeStream(in);
                    in.close();
                    httpURLConnection.disconnect();
                    // Stored under its URL so later pages with the same URL skip the network.
                    bitmaps.put(strings[0], b);
                    return b;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * 广告信息Adapter
     */
    class bannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Before the banner list arrives, no page is built. The 666 message calls
            // notifyDataSetChanged once URLs exist, and getItemPosition has the pager build the
            // pages again then.
            if(imageUrls.size() == 0)
                return null;
            // Example: with 4 URLs, position 1073741821 becomes 1073741821 % 4 = 1, the second
            // image.
            position %= imageUrls.size();
            // Java's % keeps the sign of the left operand, so a negative position is shifted into
            // 0..size-1, for example -1 % 4 = -1 becomes 3.
            if (position<0) {
                position = position + imageUrls.size();
            }

            // Each call inflates a new view and starts its own load task; the bitmap cache is what
            // avoids a second download.
            ImageView view = (ImageView) LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_banner,null);
            BannerImageDown bannerImageDown = new BannerImageDown(view);
            bannerImageDown.execute(imageUrls.get(position));

            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
