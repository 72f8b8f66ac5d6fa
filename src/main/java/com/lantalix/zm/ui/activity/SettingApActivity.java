/*
 * Lets the user set two hotspot options: a shared data amount, shown with an M suffix, and a clock
 * time at which the hotspot is closed. Each option is gated by a per-account allowance. onCreate
 * starts worker threads that fetch allowance records and bought counts through HttpDownUtil. They
 * post results to mHandler, which stores them in wifi_Info and close_Info, caches them in PrefData
 * under keys ending in imsi, and redraws the remaining counts. Checking a box runs isShare/isAuto,
 * then wifishareset/autocloseset, to pick a subscription, a free monthly use or a bought use, or
 * else opens the purchase dialog. A timer thread, woken through syncToken, posts REFRESH_SHOW_TIME
 * every 15 seconds while the activity is resumed, to redraw the countdown.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.ui.widget.AllListDialog;
import com.lantalix.zm.ui.widget.WifiAgainBuyDialog;
import com.lantalix.zm.ui.widget.WifiConfirmDialog;
import com.lantalix.zm.ui.widget.WifiSuccessDialog;
import com.lantalix.zm.utils.ApHelper;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.PrefData;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.UUIDS;
import com.lantalix.zm.utils.Wifi_Close_Info;
import com.lantalix.zm.utils.LormedexApUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 开启自动关闭和共享WiFi设置的界面
 */
public class SettingApActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used as the log tag and also as the page name passed to MobclickAgent in onPause and
     * onResume.
     */
    private static final String TAG = "SettingApActivity";
    /**
     * Message code the timer thread posts to mHandler; it differs from the other codes (111, 222,
     * 333, 444, 555) so the handler's switch can tell them apart.
     */
    private static final int REFRESH_SHOW_TIME = 1808;//刷新时间显示
    /**
     * 86,400,000 ms; added to the current time to push a close time that has already passed today
     * to the same clock time tomorrow.
     */
    private static final long DAY_OF_MILLISECOND = 1000 * 60 * 60 * 24;//一天的毫秒值
    private TextView titleText;
    private ImageView backBtn;
    //共享流量总开关
    private RelativeLayout itemFlow;
    /**
     * Shows either the plain label or, through showFlowText, an HTML line with the shared amount.
     */
    private TextView flowText;
    /**
     * Checking it runs the share allowance gate in onCheckedChanged; unchecking it clears the
     * stored share amount.
     */
    private CheckBox flowCheck;
    /**
     * Divider line shown while flowLayout is hidden; every place that hides or shows flowLayout
     * flips this view the opposite way.
     */
    private View flowView;
    //开启关闭设置区域
    private LinearLayout flowLayout;
    /**
     * Its text is parsed as an int when the flow button is pressed; empty or non-numeric text
     * counts as 0 and is rejected.
     */
    private EditText flowEdit;
    private Button flowBtn;
    //自动关闭总开关
    private RelativeLayout itemTime;
    /**
     * Holds either the plain label or the HTML countdown written by setTimeText.
     */
    private TextView timeText;
    /**
     * Checking it runs the auto-close allowance gate; unchecking it stops the countdown and clears
     * the stored close time.
     */
    private CheckBox timeCheck;
    /**
     * Divider paired with timeLayout in the same way flowView is paired with flowLayout.
     */
    private View timeView;
    //开启关闭设置区域
    private RelativeLayout timeLayout;
    /**
     * Set to 24-hour mode in initView; its values are copied into mHour/mMinute, which the time
     * button reads instead of the picker.
     */
    private TimePicker timePicker;
    private Button timeBtn;
    /**
     * Written only by updateNumber with the remaining auto-close uses.
     */
    private TextView closeNumEdit;//自动关闭剩余次数
    /**
     * Written only by updateNumber with the remaining share uses.
     */
    private TextView shareFreeNumEdit;//共享免费次数
    //通知显示开关
    private CheckBox notifiCheck;
    private LinearLayout setting_root;
    //跳转到wifi设置界面的跳转
    private Button wifi_goBtn;

    /**
     * Same object as this; kept so anonymous Runnables and listeners can pass a Context.
     */
    private Context mContext;
    /**
     * Set to 1 or 2 when a box is checked while the hotspot is on, and reset to -1 when the same
     * box is checked again. showSuccessDialog also treats 0 as a case.
     */
    private int closeOrfree = -1; //共享WIFI还是自动关闭：1.共享 2.关闭
    /**
     * Becomes true when HttpDownUtil.ctrlSdk returns 1. Nothing in this class sets it back to
     * false, so from then on the flow and time buttons skip the allowance gate.
     */
    private boolean isSDK;
    private WifiConfirmDialog confirmDialog;
    private WifiAgainBuyDialog wifiAgainBuyDialg;
    /**
     * Message code for the ctrlSdk result requested by autoctrl; handled by showing the confirm
     * dialog or the time picker.
     */
    private static final int GETSTATE = 222;    //获取自动关闭控制状态
    /**
     * Message code for the ctrlSdk result requested by wifictrl; handled by showing the confirm
     * dialog or the share editor.
     */
    private static final int GETSTATE_share = 111;  //获取共享控制状态
    /**
     * Both colours are loaded from the same resource in initDate; defaultColor is reapplied
     * whenever a label goes back to its plain text.
     */
    private int defaultColor;//文字默认颜色
    private int timeColor;//文字时间显示颜色
    /**
     * Pixel size from resources; used with COMPLEX_UNIT_PX, so no further density scaling is
     * applied.
     */
    private float defaultSize;//文字默认大小
    private float timeSize;
    /**
     * Smaller pixel size used for a label while its switch is off or nothing is set.
     */
    private float noCheckedSize;//没有选中状态下的分享流量文字大小
    /**
     * Label text placed in front of the amount in showFlowText.
     */
    private String shareFlow;
    /**
     * Picker hour and minute, 0 until the picker listener or showAutoCloseSet sets them; both
     * time-button paths build the close time from these.
     */
    private int mHour;
    private int mMinute;
    /**
     * The box whose request is pending. The decline button of either purchase dialog unchecks it,
     * which runs the matching clear-up branch of onCheckedChanged.
     */
    private CheckBox curCheck;//当前的选择框

    /**
     * Asks ctrlSdk on a new thread, because it goes through HttpDownUtil; the answer comes back on
     * the UI thread as GETSTATE_share.
     */
    private void wifictrl() {
        new Thread(runCtrlSDK_share).start();
    }

    /**
     * Same as wifictrl but posts GETSTATE, so the handler opens the time picker instead of the
     * share editor.
     */
    private void autoctrl() {
        new Thread(runCtrlSDK).start();
    }

    /**
     * The order matters: the id check comes before imsi is read, the views come before listeners,
     * and both records exist before the threads that write into them start. initDate runs last
     * because it reads views, resources and stored settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity with ApplicationPool.
        ApplicationPool.getInstance().addActivity(this);
        setContentView(R.layout.activity_setting_ap);
        mContext = this;
        // When SharedUtil returns the literal "dervice_id", UUIDS.check runs first; the next line
        // reads the id again afterwards.
        if (SharedUtil.getIMSI(mContext).equals("dervice_id")) {
            UUIDS buildid = UUIDS.buidleID(this);
            buildid.check();
        }
        // Every PrefData key in this class is "sharewifi" or "closeauto" followed by this value,
        // so it must be set before any record is cached.
        imsi = SharedUtil.getIMSI(mContext);
        initView();
        setListener();

        //获取服务器的信息
        wifi_Info = new Wifi_Close_Info();
        close_Info = new Wifi_Close_Info();

        // The two fetches run at the same time and each result triggers its own updateNumber, so
        // counts may be redrawn twice in either order.
        new Thread(gett1).start();
        new Thread(gett2).start();

        Log.d("uimei", "onCreate wifi_Info= " + wifi_Info.toString());
        // Without a connection no list is fetched. The records then keep their freshly built
        // values, since the null checks elsewhere reload from PrefData only when a record is null.
        if (HttpDownUtil.isConnectInent(mContext)) {
            new Thread(runList).start();

        }
        initDate();
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread; worker threads post here instead of touching views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_SHOW_TIME:// 刷新时间显示
                    // The remaining time is recomputed from the stored target on each tick instead
                    // of being decremented, so time spent paused does not drift the display.
                    long closeTime = SharedUtil.getTimingClose(SettingApActivity.this);//目标时间节点
                    long leftTime = closeTime - System.currentTimeMillis();//剩余时间
                    if (leftTime > 0) {
                        setTimeText(leftTime);
                    } else {
                        //如果在关闭状态下，则不处理
                        if(isCanClose){
                            timeCheck.setChecked(false);
                        }
                        LogUtils.LOGE(TAG, "==REFRESH_SHOW_TIME==");
                    }
                    break;
                case GETSTATE://获取自动关闭控制状态
                    // A value of 1 from ctrlSdk turns on isSDK and opens the purchase dialog for
                    // the close option; any other value opens the time picker directly.
                    if (msg.arg1 == 1) {
                        isSDK = true;
                        btnWitch = 2;
                        showComfirem();
                    } else {
                        showAutoCloseSet();
                    }
                    break;
                case GETSTATE_share://获取共享控制状态
                    // Same split as GETSTATE, but for sharing, with btnWitch set to 1 and the
                    // share editor as the fallback.
                    if (msg.arg1 == 1) {
                        isSDK = true;
                        btnWitch = 1;
                        showComfirem();
                    } else {
                        showShareFreeSet();
                    }
                    break;

                case GETLIST:
                    // The worker stored the list under the Bundle key "list"; the cast relies on
                    // HttpDownUtil.getInfos returning an ArrayList of records.
                    ArrayList<Wifi_Close_Info> set = (ArrayList<Wifi_Close_Info>) msg.getData()
                            .getSerializable("list");
                    if (set.size() > 0) {
                        for (int i = 0; i < set.size(); i++) {

                            // Entries with atype 1 replace the share record and entries with atype
                            // 2 replace the close record; each is cached right away under its own
                            // key. Other atype values are ignored.
                            if (set.get(i).atype == 1) {
                                wifi_Info = null;
                                wifi_Info = set.get(i);
                                PrefData prefdata = PrefData.getInstance();
                                prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            }
                            if (set.get(i).atype == 2) {
                                close_Info = null;
                                close_Info = set.get(i);
                                PrefData prefdata = PrefData.getInstance();
                                prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                            }
                        }
                        // After the loop a record is null only if the list held a null entry of
                        // that type; it is then reloaded from the cache.
                        if (wifi_Info == null) {
                            PrefData prefdata = PrefData.getInstance();
                            wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
                        }
                        if (close_Info == null) {
                            PrefData prefdata = PrefData.getInstance();
                            close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
                        }
                    } else {

                        // An empty list from the server means both records come from the last
                        // cached copies.
                        PrefData prefdata = PrefData.getInstance();
                        wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
                        close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
                    }
                    // Redraws both counts and also saves both records and uploads the bought
                    // counts through updateT1/updateT2.
                    updateNumber();
                    break;
                case GETT1:
                    // The server's bought count for sharing overwrites the local one, then is
                    // redrawn, cached and pushed back through updateNumber.
                    wifi_Info.wifibuynum = msg.arg1;
                    updateNumber();
                    break;
                case GETT2:
                    close_Info.wifibuynum = msg.arg1;
                    updateNumber();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };
    /**
     * Built by payfor each time it runs, replacing any earlier instance.
     */
    AllListDialog allListDialog;
    private final int GETLIST = 333;
    private final int GETT1 = 444;
    private final int GETT2 = 555;
    /**
     * Runs on a worker thread because ctrlSdk goes through HttpDownUtil; only the int result is
     * passed back in arg1.
     */
    Runnable runCtrlSDK = new Runnable() {
        public void run() {
            Message msgctrlmsg = new Message();
            msgctrlmsg.what = GETSTATE;
            msgctrlmsg.arg1 = HttpDownUtil.ctrlSdk(SettingApActivity.this.mContext);
            mHandler.sendMessage(msgctrlmsg);

        }
    };
    Runnable runCtrlSDK_share = new Runnable() {
        public void run() {
            Message msgctrlmsg = new Message();
            msgctrlmsg.what = GETSTATE_share;
            msgctrlmsg.arg1 = HttpDownUtil.ctrlSdk(SettingApActivity.this.mContext);
            mHandler.sendMessage(msgctrlmsg);
        }
    };
    private String imsi = "";
    /**
     * Sends the list in a Bundle because a Message's int arguments cannot carry it.
     */
    Runnable runList = new Runnable() {
        public void run() {
            ArrayList<Wifi_Close_Info> set = HttpDownUtil
                    .getInfos(SettingApActivity.this.mContext);
            Message msgctrlmsg = new Message();
            Bundle b = new Bundle();
            b.putSerializable("list", set);
            msgctrlmsg.setData(b);
            msgctrlmsg.what = GETLIST;
            mHandler.sendMessage(msgctrlmsg);
        }
    };

    /**
     * Fetches the bought share count for imsi; imsi must already be set, which onCreate does
     * before starting this.
     */
    Runnable gett1 = new Runnable() {
        public void run() {
            int a1 = HttpDownUtil.getT1(imsi);
            Message msg = new Message();
            msg.what = GETT1;
            msg.arg1 = a1;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Same as gett1 but for the auto-close count, posted as GETT2.
     */
    Runnable gett2 = new Runnable() {
        public void run() {
            int a1 = HttpDownUtil.getT2(imsi);
            Message msg = new Message();
            msg.what = GETT2;
            msg.arg1 = a1;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Remaining = unused free uses out of 2 plus bought uses. Example: wififreenum 1 and
     * wifibuynum 3 give 2 - 1 = 1, shown as 4; wififreenum 3 gives -1, so only the 3 bought uses
     * are shown. Both records must be non-null here.
     */
    private void updateNumber() {
        int result1 = 2 - wifi_Info.wififreenum;
        if (result1 >= 0) {
            shareFreeNumEdit.setText("剩余" + (result1 + wifi_Info.wifibuynum) + "次");
        } else {
            shareFreeNumEdit.setText("剩余" + wifi_Info.wifibuynum + "次");
        }

        int result2 = 2 - close_Info.wififreenum;
        if (result2 >= 0) {
            closeNumEdit.setText("剩余" + (result2 + close_Info.wifibuynum) + "次");
        } else {
            closeNumEdit.setText("剩余" + close_Info.wifibuynum + "次");
        }
        // Both records are cached on every redraw, so any change made before calling this is
        // persisted even where the caller saves again.
        PrefData prefdata = PrefData.getInstance();
        prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
        prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
        // These threads read wifibuynum when they run, not when started, so they upload whatever
        // count is current at that moment.
        new Thread(updateT1).start();
        new Thread(updateT2).start();
    }

    Runnable updateInfoClose = new Runnable() {
        public void run() {
            HttpDownUtil.updateInfo(close_Info, mContext, 2);

        }
    };

    /**
     * Pushes the share record's bought count for imsi; started from updateNumber.
     */
    Runnable updateT1 = new Runnable() {
        public void run() {
            HttpDownUtil.UpdateT1(imsi, wifi_Info.wifibuynum);
        }
    };
    /**
     * Pushes the close record's bought count for imsi; started from updateNumber.
     */
    Runnable updateT2 = new Runnable() {
        public void run() {
            HttpDownUtil.UpdateT2(imsi, close_Info.wifibuynum);

        }
    };

    private View.OnClickListener allOnClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    /**
     * Must run after setContentView; each cast assumes the view type used in activity_setting_ap.
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        itemFlow = (RelativeLayout) findViewById(R.id.item_flow_layout);
        flowText = (TextView) findViewById(R.id.setting_flow_text);
        flowCheck = (CheckBox) findViewById(R.id.setting_check_flow);
        flowView = findViewById(R.id.setting_flow_line);
        flowLayout = (LinearLayout) findViewById(R.id.setting_flow_layout);
        flowEdit = (EditText) findViewById(R.id.setting_flow_edit);
        closeNumEdit = (TextView) findViewById(R.id.setting_closenum_text);
        shareFreeNumEdit = (TextView) findViewById(R.id.setting_sharenum_text);
        flowBtn = (Button) findViewById(R.id.setting_flow_btn);
        itemTime = (RelativeLayout) findViewById(R.id.item_time_layout);
        timeText = (TextView) findViewById(R.id.setting_time_text);
        timeCheck = (CheckBox) findViewById(R.id.setting_check_time);
        timeView = findViewById(R.id.setting_time_line);
        timeLayout = (RelativeLayout) findViewById(R.id.setting_time_layout);
        timePicker = (TimePicker) findViewById(R.id.setting_time_picker);
        // With the 24-hour view, the picker's hour is 0–23, matching Calendar.HOUR_OF_DAY used
        // when building the close time.
        timePicker.setIs24HourView(true);//显示24小时标准
        timeBtn = (Button) findViewById(R.id.setting_time_btn);
        wifi_goBtn = (Button) findViewById(R.id.setting_wifi_go);
        notifiCheck = (CheckBox) findViewById(R.id.setting_check_notifi);
        setting_root = (LinearLayout) findViewById(R.id.setting_root);
    }

    /**
     * These three pieces are built once in initDate and spliced around the hour and minute numbers
     * in setTimeText.
     */
    private String starTimeStr;//start now time
    private String midTimeStr;//hour to minute
    private String endTimeStr;//after nearly time

    /**
     * Rebuilds the screen from stored settings: the share switch from SharedUtil's amount, the
     * countdown from the stored close time, and the notification switch.
     */
    private void initDate() {
        titleText.setText(R.string.setting_ap_title);
        Resources resources = getResources();
        //默认的颜色要统一，分享流量文字颜色
        defaultColor = resources.getColor(R.color.device_title_color);
        timeColor = resources.getColor(R.color.device_title_color);
        defaultSize = resources.getDimension(R.dimen.text_size_24);//分享流量文字和时间选择框文字大小
        timeSize = resources.getDimension(R.dimen.text_size_34);//显示时间精确到分钟
        noCheckedSize = resources.getDimension(R.dimen.text_size_28);

        shareFlow = this.getString(R.string.setting_share_flow_text);


        // Because setListener already ran in onCreate, setChecked(true) here fires
        // onCheckedChanged, which runs the share allowance gate as if the user had checked the
        // box.
        int shareNumText = SharedUtil.getShareFlow(SettingApActivity.this);
        if (shareNumText > 0 && ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {//要分享的流量存在，并且AP是开启状态下
            flowCheck.setChecked(true);
            flowLayout.setVisibility(View.GONE);
            flowView.setVisibility(View.VISIBLE);
        }else{
            flowCheck.setChecked(false);
        }

        if (!flowCheck.isChecked()) {
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        } else {
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        }
        if (!timeCheck.isChecked()) {
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        } else {
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        }
        // A stored amount of 0 or less shows the plain label; a positive amount shows it even when
        // the switch was left unchecked because the hotspot is off.
        showFlowText(shareNumText);
        // Built before the countdown branch below, since setTimeText splices these strings into
        // its HTML.
        starTimeStr = getString(R.string.setting_share_start) + " ";
        midTimeStr = " " + getString(R.string.setting_share_mid) + " ";
        endTimeStr = " " + getString(R.string.setting_share_end);

        //获取设置的自动关闭的时间
        long closeTime = SharedUtil.getTimingClose(SettingApActivity.this);//目标时间节点
        long leftTime = closeTime - System.currentTimeMillis();//剩余时间
        // The countdown is restored only when the target is still in the future and the hotspot is
        // on; the picker is preset to the target's hour and minute.
        if (leftTime > 0 && ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()) {
            timeCheck.setChecked(true);
            // Set before setTimeText so that a target less than a minute away shows the "shortly"
            // text instead of the plain close text.
            isCanClose = true;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(closeTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(min);
            timeLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            setTimeText(leftTime);
        } else {
            // Like the share switch, checking is skipped when the target has passed; the picker
            // stays hidden and the divider shows.
            timeCheck.setChecked(false);
            timeLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
        }

        boolean isShowWifiAp = SharedUtil.isShowWifiAp(SettingApActivity.this);
        // Only reflects the stored flag; changes are written back in onCheckedChanged.
        notifiCheck.setChecked(isShowWifiAp);
    }

    /**
     * The activity itself handles the row, button and switch events, so all ids are dispatched in
     * onClick and onCheckedChanged.
     */
    private void setListener() {
        backBtn.setOnClickListener(this);
        itemFlow.setOnClickListener(this);
        flowBtn.setOnClickListener(this);
        itemTime.setOnClickListener(this);
        timeBtn.setOnClickListener(this);
        flowCheck.setOnCheckedChangeListener(this);
        timeCheck.setOnCheckedChangeListener(this);
        wifi_goBtn.setOnClickListener(this);
        notifiCheck.setOnCheckedChangeListener(this);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The picker reports only changes, so mHour/mMinute stay at their last value until
                // the user moves it or showAutoCloseSet presets them.
                mHour = hourOfDay;
                mMinute = minute;
            }
        });
    }

    /**
     * True only after a close time has been set or restored; read by the REFRESH_SHOW_TIME case
     * and by setTimeText for near-zero times.
     */
    private boolean isCanClose = false;
    /**
     * Volatile because the UI thread sets it and the timer thread reads it without a lock.
     */
    private volatile boolean isTiming = false;//定时器是否运行
    /**
     * Only read and written on the UI thread; keeps timer() to a single thread per activity.
     */
    private boolean isThread = false;//定时器线程是否开启
    /**
     * Cleared in onDestroy so the timer loop ends.
     */
    private volatile boolean isRun = true;
    /**
     * Monitor the timer thread waits on and starTimer/onDestroy notify.
     */
    private Object syncToken = new Object();
    /**
     * 15,000 ms between countdown redraws; minutes are the smallest unit shown, so a redraw can
     * lag by up to 15 seconds.
     */
    private final static long TIMER_SPACE_TIME = 1000 * 15; //15秒

    @Override
    public void onClick(View v) {
        long clickTime = (new Date()).getTime();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.item_flow_layout:
                // Tapping the row only toggles between the editor and the divider; it is refused
                // with a toast while the hotspot is off or the switch is unchecked.
                if(!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()){
                    Toast.makeText(this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }
                //开关没有打开，则弹出提示
                if (!flowCheck.isChecked()) {
                    //如果没有打开开关
                    Toast.makeText(SettingApActivity.this, R.string.setting_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flowLayout.getVisibility() == View.GONE) {
                    flowLayout.setVisibility(View.VISIBLE);
                    flowView.setVisibility(View.GONE);
                } else {
                    flowLayout.setVisibility(View.GONE);
                    flowView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.item_time_layout:
                // Same guard and toggle as the share row, for the time picker area.
                if(!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()){
                    Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }
                //开关没有打开，则弹出提示
                if (!timeCheck.isChecked()) {
                    //如果没有打开开关
                    Toast.makeText(SettingApActivity.this, R.string.setting_ap_close, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (timeLayout.getVisibility() == View.GONE) {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                } else {
                    timeLayout.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.setting_flow_btn:
                // Empty or non-numeric text leaves num at 0; for example "abc" throws
                // NumberFormatException, num stays 0 and the fail toast shows.
                String text = flowEdit.getText().toString();
                int num = 0;
                if (StringUtil.isNotNull(text)) {
                    try {
                        num = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // When an allowance applies, the amount is saved and one use is charged according
                // to the buy/month flags that wifishareset chose.
                if (isShare()) {
                    if (num > 0) {
                        SharedUtil.setShareFlow(SettingApActivity.this, num);
                        showFlowText(num);
                        flowLayout.setVisibility(View.GONE);
                        flowView.setVisibility(View.VISIBLE);
                        Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT).show();
                        // Non-short-circuit & gives the same result as && on these booleans. A
                        // bought use is taken here; with both flags false (a subscription) nothing
                        // is counted.
                        if ( ! month &  buy) {
                            wifi_Info.wifibuynum--;
                            updateNumber();
                            PrefData prefdata = PrefData.getInstance();
                            prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            new Thread(new Runnable() {
                                public void run() {
                                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                                }
                            }).start();
                        } else if (month & !buy) {
                            // Free uses are counted up to 2. On reaching 2, the window in which
                            // the count may be reset is stored as the whole of next month.
                            if (wifi_Info.wififreenum < 2) {
                                wifi_Info.wififreenum++;
                            }
                            if (wifi_Info.wififreenum >= 2) {
                                // Start of the window: the first day of next month at 00:00:00.
                                // The day is set to 1 before the month moves, so a date like the
                                // 31st cannot overflow into the month after. Example: 15 Mar gives
                                // 1 Apr 00:00:00; December rolls into January of the next year.
                                Date dateend = new Date();
                                int lanstmonth = dateend.getMonth();
                                dateend.setDate(1);
                                dateend.setHours(0);
                                dateend.setMinutes(0);
                                dateend.setSeconds(0);
                                dateend.setMonth(lanstmonth + 1);
                                wifi_Info.monthfree_nextstartime = dateend.getTime();
                                ;

                                // End of the window: moving ahead two months and setting day 0
                                // gives the last day of next month. Example: 15 Mar becomes 15
                                // May, then day 0 is 30 Apr, stored as 30 Apr 23:59:59.
                                dateend = new Date();
                                dateend.setMonth(dateend.getMonth() + 2);
                                dateend.setDate(0);
                                dateend.setHours(23);
                                dateend.setMinutes(59);
                                dateend.setSeconds(59);
                                wifi_Info.monthfree_nextendtime = dateend.getTime();
                                ;

                            }
                            PrefData prefdata = PrefData.getInstance();
                            prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                            updateNumber();
                            new Thread(new Runnable() {
                                public void run() {
                                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                                }
                            }).start();
                        }

                    } else {
                        Toast.makeText(SettingApActivity.this, R.string.setting_flow_fail, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With isSDK set, the amount is saved with no allowance check and no use
                    // charged.
                    if (isSDK) {
                        if (num > 0) {
                            SharedUtil.setShareFlow(SettingApActivity.this, num);
                            showFlowText(num);
                            flowLayout.setVisibility(View.GONE);
                            flowView.setVisibility(View.VISIBLE);
                            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SettingApActivity.this, R.string.setting_flow_fail, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // With no allowance and no isSDK, the purchase dialog is opened for
                        // sharing.
                        btnWitch = 1;
                        showComfirem();
                    }
                }

                break;
            case R.id.setting_time_btn:
                long currentTime = (new Date()).getTime();//当前时间
                // With an allowance the shared routine builds the time and charges a use; the
                // isSDK branch below repeats the same time maths without charging.
                if (isAuto()) {
                    setShareTime(currentTime,mHour,mMinute);//计算和设置时间点
                } else {
                    if (isSDK) {
                        Date dt = new Date(currentTime);
                        dt.setSeconds(0);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(currentTime);
                        int nowHour = c.get(Calendar.HOUR_OF_DAY);
                        int nowMinute = c.get(Calendar.MINUTE);
                        // The target is today at the picked time unless that time has already
                        // passed, in which case one day is added before the clock fields are set.
                        if (nowHour > mHour) {
                            dt = new Date(currentTime + DAY_OF_MILLISECOND);
                        } else if(nowHour == mHour){//小时相等，则比较分钟
                            if (nowMinute > mMinute) {
                                dt = new Date(currentTime + DAY_OF_MILLISECOND);
                            }
                        }
                        dt.setHours(mHour);
                        dt.setMinutes(mMinute);
                        dt.setSeconds(0);
                        long timeStamp = dt.getTime();
                        long leftTime = timeStamp - currentTime;
                        // Targets less than a minute away are ignored here without a toast, unlike
                        // setShareTime.
                        if (leftTime > 1000 * 60) {
                            isCanClose = true;
                            //设置是否自动关闭WiFi，0为开启关闭WiFi的定时器
                            LormedexApUtil.setTimerClose(SettingApActivity.this, 0);
                            //保存定时时间到setting中
                            SharedUtil.setTimingClose(SettingApActivity.this, timeStamp);
                            setTimeText(leftTime);
                            //设置隐藏
                            timeLayout.setVisibility(View.GONE);
                            timeView.setVisibility(View.VISIBLE);
                            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        btnWitch = 2;
                        showComfirem();
                    }
                }
                break;
            // btnWitch 0 marks a request from the go button, so payfor's cancel listener unchecks
            // neither box.
            case R.id.setting_wifi_go:
                btnWitch = 0;
                showComfirem();
                break;
            default:
                break;
        }
    }

    /**
     * 0 = go button, 1 = share, 2 = close; payfor's cancel listener reads it to decide which box
     * to uncheck.
     */
    int btnWitch = -1;
    /**
     * Which allowance the pending setting will use, chosen by wifishareset/autocloseset. buy alone
     * takes a bought use, month alone counts a free monthly use, and neither means a subscription
     * with nothing counted.
     */
    private boolean buy;
    private boolean month;

    /**
     * Checking a box runs the allowance gate or asks ctrlSdk. Unchecking clears that option's
     * stored value. The notification switch only saves its flag.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == flowCheck) {
            if (isChecked) {
                curCheck = flowCheck;
                // A second check of the same box while closeOrfree is 1 runs the gate without
                // testing the hotspot, then resets the marker to -1.
                if (closeOrfree == 1) {
                    if(isShare()){
                        wifishareset();
                    }else{
                        wifictrl();
                    }
                    closeOrfree = -1;
                } else {
                    if(!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()){
                        // Reverting the box calls this method again in the unchecked branch, which
                        // hides the editor and stores a share amount of 0.
                        flowCheck.setChecked(!isChecked);
                        Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    }else{
                        closeOrfree = 1;
                        if(isShare()){
                            wifishareset();
                        }else{
                            wifictrl();
                        }
                    }
                    // The label stays at the smaller size until showFlowText is called with a
                    // positive amount.
                    flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
                }
            } else {
                //如果关闭，则设置隐藏并且清空已设置的数据
                flowLayout.setVisibility(View.GONE);
                flowView.setVisibility(View.VISIBLE);
                SharedUtil.setShareFlow(SettingApActivity.this, 0);
                showFlowText(0);
            }

        } else if (buttonView == timeCheck) {
            // Unlike the share switch, curCheck is set for both checking and unchecking.
            curCheck = timeCheck;
            if (isChecked) {
                if (closeOrfree == 2) {
                    if(isAuto()){
                        autocloseset();
                    }else{
                        autoctrl();
                    }
                    closeOrfree = -1;
                } else {
                    if(!ApHelper.getInstance(SettingApActivity.this).isWifiApEnabled()){
                        // The revert runs the unchecked branch, which stops the countdown and
                        // clears the stored close time.
                        timeCheck.setChecked(!isChecked);
                        Toast.makeText(SettingApActivity.this, R.string.wifi_ap_close, Toast.LENGTH_SHORT).show();
                    }else{
                        closeOrfree = 2;
                        if(isAuto()){
                            autocloseset();
                        }else{
                            autoctrl();
                        }
                    }
                }
            } else {
                //如果关闭，则设置隐藏并且清空已设置的数据
                timeLayout.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                timeText.setText(R.string.setting_time_text);
                timeText.setTextColor(defaultColor);
                pauseTimer();
                SharedUtil.setTimingClose(SettingApActivity.this, 0);
                LormedexApUtil.setTimerClose(SettingApActivity.this, 1);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
            }
        } else if (buttonView == notifiCheck) {
            // Saves the flag straight away; no other state depends on it in this class.
            SharedUtil.setShowWifiAp(SettingApActivity.this, isChecked);
        }
    }

    /**
     * Opens the purchase list dialog at full screen width; cancelling it unchecks the box named by
     * btnWitch.
     */
    private void payfor() {
        allListDialog = new AllListDialog(mContext, R.style.open_net_dialog);
        // The dialog gets both records, so any null record is reloaded from the PrefData cache
        // first.
        if (wifi_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
        }
        if (close_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
        }
        allListDialog.setOnClick(this, wifi_Info, close_Info);
        allListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (btnWitch == 1) {
                    flowCheck.setChecked(false);
                } else if (btnWitch == 2) {
                    timeCheck.setChecked(false);
                }
            }
        });
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = allListDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        allListDialog.getWindow().setAttributes(p);
        allListDialog.show();
    }

    /**
     * A positive amount is drawn as HTML: the label, the number in a highlight colour, then "M".
     * Example: 50 gives the label, 50, M. Zero or less restores the plain label.
     */
    private void showFlowText(int num) {
        if (num > 0) {
            String temp = "<font color=\"#333333\" size=\"" + defaultSize + "\">" + shareFlow + "</font> "
                    + "<font color=\"#ec3799\" size=\"" + timeSize + "\">" + num + "</font>"
                    + "<font color=\"#333333\" size=\"" + defaultSize + "\">  M</font>";
            Spanned value = Html.fromHtml(temp);
            flowText.setText(value);
            // The size passed here becomes the TextView's base size for the formatted text.
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);//此处必须要设置大小
        } else {
            flowText.setText(R.string.setting_flow_text);
            flowText.setTextColor(defaultColor);
            flowText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
        }
    }

    /**
     * Turns a picked hour and minute into the next moment that clock time occurs. Example: at
     * 22:30 a pick of 07:15 targets tomorrow 07:15, 8 h 45 min ahead. At 10:05:40 a pick of 10:05
     * targets today 10:05:00, which has passed, so the fail toast shows.
     */
    private void setShareTime(long currentTime, int hour, int minute) {
        //设置流量关闭时间
        Date dt = new Date(currentTime);
        dt.setSeconds(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        if (nowHour > hour){
            dt = new Date(currentTime + DAY_OF_MILLISECOND);
        }else if(nowHour == hour){
            if (nowMinute > minute) {
                dt = new Date(currentTime + DAY_OF_MILLISECOND);
            }
        }
        dt.setHours(hour);
        dt.setMinutes(minute);
        dt.setSeconds(0);
        long timeStamp = dt.getTime();
        long leftTime = timeStamp - currentTime;
        // Anything under 60,000 ms is rejected, including targets that are already in the past.
        if (leftTime > 1000 * 60) {//如果不足一分钟，则不处理
            isCanClose = true;
            //设置是否自动关闭WiFi，0为开启关闭WiFi的定时器
            LormedexApUtil.setTimerClose(SettingApActivity.this, 0);
            //保存定时时间到setting中
            SharedUtil.setTimingClose(SettingApActivity.this, timeStamp);
            setTimeText(leftTime);
            //设置隐藏
            timeLayout.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            Toast.makeText(SettingApActivity.this, R.string.setting_time_suc, Toast.LENGTH_SHORT).show();
            //购买次数则减少对应次数，如果是每月免费次数，则增加已用免费次数
            updateMonthFree();
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        } else {
            Toast.makeText(SettingApActivity.this, R.string.setting_time_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The auto-close twin of the charging block in onClick: take a bought use, or count a free use
     * and store next month's reset window on reaching 2.
     */
    private void updateMonthFree() {
        if (!month & buy) {
            close_Info.wifibuynum--;
            updateNumber();
            PrefData prefdata = PrefData.getInstance();
            prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread(new Runnable() {
                public void run() {

                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }).start();
        } else if (month & !buy) {
            if (close_Info.wififreenum < 2) {
                close_Info.wififreenum++;
            }
            if (close_Info.wififreenum >= 2) {
                // Same window as the share path: the first day of next month at 00:00:00. Example:
                // 15 Mar gives 1 Apr 00:00:00.
                Date dateend = new Date();
                int lanstmonth = dateend.getMonth();
                dateend.setDate(1);
                dateend.setHours(0);
                dateend.setMinutes(0);
                dateend.setSeconds(0);
                dateend.setMonth(lanstmonth + 1);
                close_Info.monthfree_nextstartime = dateend.getTime();
                ;

                // Last day of next month at 23:59:59. Example: 15 Mar gives 30 Apr 23:59:59.
                dateend = new Date();
                dateend.setMonth(dateend.getMonth() + 2);
                dateend.setDate(0);
                dateend.setHours(23);
                dateend.setMinutes(59);
                dateend.setSeconds(59);
                close_Info.monthfree_nextendtime = dateend.getTime();
                ;

            }
            updateNumber();
            PrefData prefdata = PrefData.getInstance();
            prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread(new Runnable() {
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }).start();
        }
    }

    /**
     * Splits milliseconds into whole hours and minutes, dropping seconds. Example: 8,100,000 ms is
     * 8,100 s, which is 135 min, shown as 2 and 15. It returns at once while the time box is
     * unchecked, so callers must check the box first.
     */
    private void setTimeText(long time) {
        LogUtils.LOGI(TAG, "==setTimeText==");
        if (!timeCheck.isChecked()) {
            return;
        }
        //获取选择时间的时分
        long second = time / 1000;//秒
        long min = second / 60;//分钟
        int hour = (int) (min / 60);
        int minute = (int) (min % 60);
        if (hour > 0) {
            String temp = "<font color=\"#333333\" size=\"" + defaultSize + "\">" + starTimeStr + "</font> "
                    + "<font color=\"#ec3799\" size=\"" + timeSize + "\">" + hour + "</font>"
                    + "<font color=\"#333333\" size=\"" + defaultSize + "\">" + midTimeStr + "</font>"
                    + "<font color=\"#ec3799\" size=\"" + timeSize + "\">" + minute + "</font>"
                    + "<font color=\"#333333\" size=\"" + defaultSize + "\">" + endTimeStr + "</font>";

            Spanned value = Html.fromHtml(temp);
            timeText.setText(value);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        } else if (minute > 0) {
            String temp = "<font color=\"#333333\" size=\"" + defaultSize + "\">" + starTimeStr + "</font>"
                    + "<font color=\"#ec3799\" size=\"" + timeSize + "\">" + minute + "</font>" + "<font color=\"#333333\" size=\""
                    + defaultSize + "\">" + endTimeStr + "</font>";

            Spanned value = Html.fromHtml(temp);
            timeText.setText(value);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        } else {
            // Under one minute: a positive time with a set target shows the "shortly" text;
            // otherwise the plain close text is shown at the smaller size.
            if (time > 0 && isCanClose) {
                timeText.setText(R.string.setting_shortly_time);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
            } else {
                timeText.setText(R.string.setting_close_time);
                timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, noCheckedSize);
            }
            timeText.setTextColor(defaultColor);
        }
    }

    /**
     * pauseTimer only clears a flag; a sleeping timer thread finishes its current 15-second sleep,
     * then waits.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        pauseTimer();
    }

    /**
     * Wakes the timer thread if the time box is checked; see starTimer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        starTimer();
    }

    /**
     * Both flags are cleared and the monitor notified so a waiting thread wakes and leaves its
     * loop; a sleeping thread leaves after its sleep ends.
     */
    @Override
    protected void onDestroy() {
        if (isThread) {
            isRun = false;
            isTiming = false;
            synchronized (syncToken) {
                syncToken.notify();
            }
            isThread = false;
        }
        super.onDestroy();
    }

    /**
     * isTiming is set before the notify and the thread checks it under the same lock. Until
     * timer() has started the thread nobody is notified, but the flag is already true, so the
     * thread ticks as soon as it exists.
     */
    private void starTimer() {
        if (!isTiming) {//如果定时器不是运行状态，并且timeCheck是选中状态
            if (timeCheck.isChecked()) {//如果选中状态，则启动定时器
                isTiming = true;
                synchronized (syncToken) {
                    syncToken.notify();
                }
            }
        }
    }

    private void pauseTimer() {
        isTiming = false;
    }

    /**
     * Starts at most one thread per activity. While isTiming is true it posts a refresh and sleeps
     * 15 seconds, so the first redraw comes at once. Otherwise it waits on syncToken until
     * starTimer or onDestroy notifies it.
     */
    private void timer() {
        if (isThread) {//定时器线程已打开
            return;
        }
        isThread = true;
        new Thread(new Runnable() {//start timer
            public void run() {//run timer
                while (isRun) {
                    try {
                        if (isTiming) {
                            mHandler.sendEmptyMessage(REFRESH_SHOW_TIME);
                            Thread.sleep(TIMER_SPACE_TIME);
                        } else {
                            synchronized (syncToken) {
                                LogUtils.LOGW(TAG, "syncToken.wait()");
                                // Checked under the lock, so a starTimer that came after the
                                // check above is not missed.
                                if (!isTiming && isRun) {
                                    syncToken.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt only logs; the loop then checks isRun again.
                        LogUtils.LOGE(TAG, "==deviceQuery==InterruptedException==" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Opens the amount editor and fills it with the last amount from SharedUtil only when the
     * field is empty and that amount is positive.
     */
    private void showShareFreeSet() {
        flowLayout.setVisibility(View.VISIBLE);
        flowView.setVisibility(View.GONE);
        String text = flowEdit.getText().toString();
        if (!StringUtil.isNotNull(text)) {
            int num = SharedUtil.getLastFlow(SettingApActivity.this);
            if (num > 0) {
                flowEdit.setText(String.valueOf(num));
            }
        }
    }

    /**
     * Opens the time picker preset to the current time and starts the countdown thread. isCanClose
     * is reset so expiry ticks do not uncheck the box while a time is being chosen.
     */
    private void showAutoCloseSet() {
        isCanClose = false;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        timeText.setText(R.string.setting_close_time);
        timeText.setTextColor(defaultColor);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        // The picker reports no change when it already shows this time, so keep it here too.
        mHour = hour;
        mMinute = min;
        timeLayout.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        timer();
        starTimer();
    }

    /**
     * Shows the success dialog; its button re-checks the box named by closeOrfree, which then
     * takes the first branch of onCheckedChanged.
     */
    private void showSuccessDialog() {

        final WifiSuccessDialog dv = new WifiSuccessDialog(mContext, R.style.open_net_dialog);

        dv.getWindow().setWindowAnimations(R.style.share_dialog_sty);

        dv.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dv.dismiss();
                switch (closeOrfree) {
                    case 0:
                        closeOrfree = -1;
                        break;
                    case 1:
                        flowCheck.setChecked(true);
                        break;
                    case 2:
                        timeCheck.setChecked(true);
                        break;

                    default:
                        break;
                }
            }
        });

        // 设置显示位置
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dv.getWindow().getAttributes();
        p.width = d.getWidth();
        dv.getWindow().setAttributes(p);

        dv.show();
    }

    private void updateWifiClosesSuccess() {

        // The counts below are added to the records, so a null record is reloaded from the cache
        // first.
        if (wifi_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
        }
        if (close_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
        }
        Date dateend = new Date();

        dateend.setHours(23);
        dateend.setMinutes(59);
        dateend.setSeconds(59);
        dateend.setMonth(dateend.getMonth() + 1);
        dateend.setDate(0);

        Date dateNow = new Date();
        int lanstmonth = dateNow.getMonth();
        dateNow.setDate(1);
        dateNow.setHours(0);
        dateNow.setMinutes(0);
        dateNow.setSeconds(0);
        dateNow.setMonth(lanstmonth + 1);

        Date dateNowi = new Date();
        dateNowi.setMonth(dateNowi.getMonth() + 2);
        dateNowi.setDate(0);
        dateNowi.setHours(23);
        dateNowi.setMinutes(59);
        dateNowi.setSeconds(59);

        // type comes from the "1001" extra of the purchase result: 1 adds 2 share uses, 2 adds 2
        // close uses, 3 adds 5 share uses, 4 adds 5 close uses. Other values change nothing but
        // still redraw.
        switch (type) {
            case 1:// 共享2次
                wifi_Info.wifibuynum += 2;
                PrefData prefdata = PrefData.getInstance();
                prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread(new Runnable() {
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }).start();
                break;
            case 2:// 关闭2次
                close_Info.wifibuynum += 2;
                prefdata = PrefData.getInstance();
                prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread(new Runnable() {
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }).start();
                break;
            case 3:// 共享5次
                wifi_Info.wifibuynum += 5;
                prefdata = PrefData.getInstance();
                prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
                new Thread(new Runnable() {
                    public void run() {
                        HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                    }
                }).start();
                break;
            case 4:// 关闭5次
                close_Info.wifibuynum += 5;
                prefdata = PrefData.getInstance();
                prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
                new Thread(new Runnable() {
                    public void run() {
                        HttpDownUtil.updateInfo(close_Info, mContext, 2);
                    }
                }).start();
                break;

            default:
                break;
        }
        // Redraws and re-uploads both bought counts after the purchase.
        updateNumber();
    }

    /**
     * Picks how the next auto-close is paid for, in order: active double subscription, active
     * monthly subscription, fewer than 2 free uses or no reset window stored, inside the reset
     * window, then bought uses. If none applies it opens the purchase dialog.
     */
    private void autocloseset() {
        if (close_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
        }
        btnWitch = 2;
        long timenow = (new Date()).getTime();

        // The window fields are Long, so comparing them with 0 and with timenow unboxes them.
        Long changeMonthTime = close_Info.monthfree_nextstartime;
        Long endchangeTime = close_Info.monthfree_nextendtime;

        // 如果设置了双倍包月，自由次数没有上限（自由次数需是默认状态）
        if (close_Info.doubleBao & timenow < close_Info.doubleBao_endTime) {

            buy = false;
            month = false;
            showAutoCloseSet();
        }
        // 包月折扣
        else if (close_Info.isMonthBao & timenow < close_Info.monthBao_endTime) {

            buy = false;
            month = false;
            showAutoCloseSet();
        }
        // 即将跨月
        else if (close_Info.wififreenum < 2 | changeMonthTime == 0) {
            buy = false;
            month = true;
            showAutoCloseSet();

        } else if (close_Info.wififreenum >= 2 & changeMonthTime <= timenow & timenow <= endchangeTime) {

            if (1 <= close_Info.wififreenum) {
                close_Info.wififreenum = 0;
            }
            PrefData prefdata = PrefData.getInstance();
            prefdata.saveFreeClose(mContext, close_Info, "closeauto" + imsi);
            new Thread(new Runnable() {
                public void run() {
                    HttpDownUtil.updateInfo(close_Info, mContext, 2);
                }
            }).start();
            buy = false;
            month = true;
            showAutoCloseSet();

        } else {
            if (close_Info.wifibuynum > 0) {
                buy = true;
                month = false;
                showAutoCloseSet();
            } else {
                // btnWitch was already set to 2 above, so a cancel in payfor would uncheck the
                // time box.
                showComfirem();
            }

        }
    }

    /**
     * Share twin of autocloseset, using the same order of checks on wifi_Info and opening the
     * amount editor instead of the picker.
     */
    private void wifishareset() {
        if (wifi_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
        }

        btnWitch = 1;

        long timenow = (new Date()).getTime();

        Long changeMonthTime = wifi_Info.monthfree_nextstartime;
        Long endchangeTime = wifi_Info.monthfree_nextendtime;

        // 如果设置了双倍包月，自由次数没有上限（自由次数需是默认状态）
        if (wifi_Info.doubleBao & timenow < wifi_Info.doubleBao_endTime) {
            buy = false;
            month = false;
            showShareFreeSet();
        }
        // 包月折扣
        else if (wifi_Info.isMonthBao & timenow < wifi_Info.monthBao_endTime) {
            buy = false;
            month = false;
            showShareFreeSet();
        }
        // 即将跨月
        else if (changeMonthTime == 0 | wifi_Info.wififreenum < 2) {

            buy = false;
            month = true;
            showShareFreeSet();

        } else if (wifi_Info.wififreenum >= 2 & changeMonthTime <= timenow & timenow <= endchangeTime) {

            // The reset is cached locally before the upload thread starts.
            if (1 <= wifi_Info.wififreenum) {
                wifi_Info.wififreenum = 0;
            }
            PrefData prefdata = PrefData.getInstance();
            prefdata.saveFreeClose(mContext, wifi_Info, "sharewifi" + imsi);
            buy = false;
            month = true;
            showShareFreeSet();

            new Thread(new Runnable() {
                public void run() {
                    HttpDownUtil.updateInfo(wifi_Info, mContext, 1);
                }
            }).start();
        } else {
            if (wifi_Info.wifibuynum > 0) {
                buy = true;
                month = false;
                showShareFreeSet();
            } else {
                showComfirem();
            }

        }

    }

    /**
     * The dialog is built once and reused. Its click listener is set again on each call, so the go
     * button always opens ChoseFlowActivity with request 0, and decline unchecks curCheck.
     */
    private void showComfirem() {

        if (confirmDialog == null) {
            confirmDialog = new WifiConfirmDialog(mContext, R.style.open_net_dialog);

            Window window = confirmDialog.getWindow();
            WindowManager m = getWindowManager();
            window.setWindowAnimations(R.style.share_dialog_sty);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = confirmDialog.getWindow().getAttributes();
            p.width = d.getWidth();
            confirmDialog.getWindow().setAttributes(p);
        }

        confirmDialog.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wifi_go:

                        confirmDialog.dismiss();
                        Intent intent = new Intent(SettingApActivity.this, ChoseFlowActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.wifi_guess:
                        confirmDialog.dismiss();
                        // Unchecking runs that box's clear-up branch in onCheckedChanged, so a
                        // declined purchase leaves no stored amount or close time.
                        if (curCheck != null && curCheck.isChecked()) {
                            curCheck.setChecked(false);
                        }

                        break;

                    default:
                        break;
                }
            }
        });

        confirmDialog.show();

    }

    /**
     * Same reuse pattern as showComfirem, with the given prompt text and a third button that opens
     * FlowActionActivity.
     */
    public void showBuyAgain(String text) {

        if (wifiAgainBuyDialg == null) {
            wifiAgainBuyDialg = new WifiAgainBuyDialog(mContext, R.style.open_net_dialog);

            Window window = wifiAgainBuyDialg.getWindow();
            WindowManager m = getWindowManager();
            window.setWindowAnimations(R.style.share_dialog_sty);
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = wifiAgainBuyDialg.getWindow().getAttributes();
            p.width = d.getWidth();
            wifiAgainBuyDialg.getWindow().setAttributes(p);
        }
        final TextView text_promat = (TextView) wifiAgainBuyDialg.findViewById(R.id.text_promat);
        text_promat.setText(text);

        wifiAgainBuyDialg.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.wifi_flow:

                        wifiAgainBuyDialg.dismiss();
                        startActivity(new Intent(mContext, FlowActionActivity.class));
                        break;

                    case R.id.wifi_go:

                        wifiAgainBuyDialg.dismiss();
                        Intent intent = new Intent(SettingApActivity.this, ChoseFlowActivity.class);
                        startActivityForResult(intent, 0);
                        break;
                    case R.id.wifi_guess:
                        wifiAgainBuyDialg.dismiss();
                        if (curCheck != null && curCheck.isChecked()) {
                            curCheck.setChecked(false);
                        }

                        break;

                    default:
                        break;
                }
            }
        });

        wifiAgainBuyDialg.show();
    }

    /**
     * Returns true under the same conditions that let wifishareset grant a use, and false only
     * when none holds and no bought uses remain. Unlike wifishareset it does not reset the free
     * count or set buy/month.
     */
    private boolean isShare() {
        boolean s = false;
        if (wifi_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            wifi_Info = prefdata.readFreeClose(mContext, "sharewifi" + imsi);
        }

        long timenow = (new Date()).getTime();

        Long changeMonthTime = wifi_Info.monthfree_nextstartime;
        Long endchangeTime = wifi_Info.monthfree_nextendtime;

        // 如果设置了双倍包月，自由次数没有上限（自由次数需是默认状态）
        if (wifi_Info.doubleBao & timenow < wifi_Info.doubleBao_endTime) {
            s = true;
        }
        // 包月折扣
        else if (wifi_Info.isMonthBao & timenow < wifi_Info.monthBao_endTime) {
            s = true;
        }
        // 即将跨月
        else if (changeMonthTime == 0 | wifi_Info.wififreenum < 2) {
            s = true;

        } else if (wifi_Info.wififreenum >= 2 & changeMonthTime <= timenow & timenow <= endchangeTime) {
            s = true;
        } else {
            if (wifi_Info.wifibuynum > 0) {
                s = true;
            } else {
                s = false;
            }

        }
        return s;
    }

    /**
     * Auto-close twin of isShare, reading close_Info; the flow and time buttons use it to choose
     * between charging and the isSDK path.
     */
    private boolean isAuto() {
        boolean s = false;
        if (close_Info == null) {
            PrefData prefdata = PrefData.getInstance();
            close_Info = prefdata.readFreeClose(mContext, "closeauto" + imsi);
        }

        long timenow = (new Date()).getTime();

        Long changeMonthTime = close_Info.monthfree_nextstartime;
        Long endchangeTime = close_Info.monthfree_nextendtime;

        // 如果设置了双倍包月，自由次数没有上限（自由次数需是默认状态）
        if (close_Info.doubleBao & timenow < close_Info.doubleBao_endTime) {
            s = true;
        }
        // 包月折扣
        else if (close_Info.isMonthBao & timenow < close_Info.monthBao_endTime) {
            s = true;
        }
        // 即将跨月
        else if (close_Info.wififreenum < 2 | changeMonthTime == 0) {

            s = true;

        } else if (close_Info.wififreenum >= 2 & changeMonthTime <= timenow & timenow <= endchangeTime) {

            s = true;
        } else {
            if (close_Info.wifibuynum > 0) {
                s = true;
            } else {
                s = false;
            }
        }
        return s;
    }

    /**
     * Read on worker threads by the update Runnables while the UI thread changes them, so an
     * upload may carry values changed after it was started.
     */
    private Wifi_Close_Info wifi_Info;
    private Wifi_Close_Info close_Info;
    /**
     * Last purchase type from onActivityResult; updateWifiClosesSuccess reads it to decide which
     * count to raise.
     */
    private int type = 0;

    /**
     * A modal reminder that cannot be dismissed by back or outside touch; both buttons only close
     * it. Its width is set to the display width.
     */
    public void setChoseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingApActivity.this)
                .setTitle("WiFi共享精灵提醒您：")
                .setMessage("可使用次数不足.赶快点击购买次数，现在购买更有移动流量包赠送！")
                .setPositiveButton("点击购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        AlertDialog alertd = builder.show();
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        alertd.getWindow().setAttributes(p);

    }

    /**
     * Only result code 1001 is handled, and data must then be non-null. The result extra chooses
     * the prompt, then the purchased uses are added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            type = data.getIntExtra("1001", 0);
            int result = data.getIntExtra("result", 0);
            if (result == 1) {
                // The prompt is shown before the counts change; updateWifiClosesSuccess redraws
                // them right after.
                showBuyAgain(mContext.getResources().getString(R.string.wifi_comfirem_message2));
            } else {
                showBuyAgain(mContext.getResources().getString(R.string.wifi_comfirem_message3));
            }
            updateWifiClosesSuccess();

        }
    }

}
