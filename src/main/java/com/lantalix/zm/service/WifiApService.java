/*
 * Runs as a long-lived service that reacts to hotspot state broadcasts and to start commands
 * carrying action strings. In onCreate it registers a receiver for the platform's access-point
 * state change and for its own timer-alarm action. When the hotspot becomes enabled, the receiver
 * starts FlowControl and may show an ongoing notification. When the hotspot is disabling, it
 * closes through FlowControl, clears that notification and resets the stored flow and timer
 * values. Commands can show or clear the notification, start flow control, or set or cancel a
 * one-shot alarm whose broadcast makes the receiver close the hotspot.
 */
package com.lantalix.zm.service;

import static com.lantalix.zm.utils.LogUtils.LOGE;
import static com.lantalix.zm.utils.LogUtils.LOGI;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.FlowControl;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.ui.activity.MainActivity;
import com.lantalix.zm.utils.ApHelper;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.StringUtil;

public class WifiApService extends Service {

    private static final String TAG = "WifiApService";
    private WifiApReceiver mWifiApReceiver;
    private Notification wifiApNotification;
    /**
     * Fixed id so clearWifiApNotifi cancels exactly what shoWifiApNotifi posted.
     */
    private static final int WIFIAPNOTIFIID = 16;
    private NotificationManager wifiApNotifiManager;
    /**
     * Obtained in onCreate; the timer methods rely on it, which works because onStartCommand
     * always follows onCreate.
     */
    private AlarmManager am;

    @Override
    public void onCreate() {
        LOGE(TAG, "=====onCreate====");
        // The receiver stays registered from onCreate until onDestroy unregisters it.
        registerReceiver();
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOGE(TAG, "====onStartCommand===intent==" + intent);

        // A null intent arrives when the system recreates a sticky service; that, or a missing
        // action, leads straight to the return.
        if (intent == null || !StringUtil.isNotNull(intent.getAction())) {
        } else {
            String action = intent.getAction();
            if (action.equals(ConstantPool.ACTION_CONTROL_FLOW)) {
                flowControl();
            } else if (action.equals(ConstantPool.ACTION_SHOW_WIFIAP)) {
                // Shown only if the hotspot is already on; otherwise the receiver's enabled case
                // shows it later.
                if (ApHelper.getInstance(this).isWifiApEnabled()) {
                    shoWifiApNotifi("");
                }
            } else if (action.equals(ConstantPool.ACTION_CLEAR_WIFIAP)) {
                clearWifiApNotifi();
            } else if (action.equals(ConstantPool.ACTION_TIMER_START_WIFIAP)) {
                timerStartWifiAp();
            } else if (action.equals(ConstantPool.ACTION_TIMER_CLOSE_WIFIAP)) {
                timerCloseWifiAp();
            } else if (action.equals(ConstantPool.ACTION_SETTING_CLOSE_NOTIFI)) {
                showSettingNotifi("这是标题", "这是内容");
            }
        }
        // The base implementation ignores the flags argument and returns START_STICKY for current
        // targets, so after a kill the service is recreated with a null intent, which the check
        // above handles.
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void shoWifiApNotifi(String netName) {
        LOGE(TAG, "=====shoWifiApNotifi====");
        wifiApNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker is netName followed by the string resource; both calls in this class pass an
        // empty name.
        wifiApNotification = new Notification(R.drawable.ic_launcher,
                netName
                        + getResources().getString(R.string.serivce_open_wifiap),
                System.currentTimeMillis());
        // Plain assignment replaces any default flags; FLAG_NO_CLEAR keeps the notice on screen
        // through swipes and clear-all.
        wifiApNotification.flags = Notification.FLAG_NO_CLEAR;

        // Each branch inflates its own layout and must use that layout's view ids, since the two
        // layouts name their text views differently.
        if (Build.VERSION.SDK_INT > 8) {
            wifiApNotification.contentView = new RemoteViews(
                    getApplication().getPackageName(),
                    R.layout.notifi_wifiap_layout);
            wifiApNotification.contentView.setTextViewText(R.id.notifi_wifiap_title,
                    getString(R.string.notifi_wifiap_title));
            wifiApNotification.contentView.setTextViewText(R.id.notifi_wifiap_msg,
                    getString(R.string.notifi_wifiap_msg));
        } else {
            wifiApNotification.contentView = new RemoteViews(
                    getApplication().getPackageName(),
                    R.layout.notifi_wifiap_layout_low_version);
            wifiApNotification.contentView.setTextViewText(R.id.notifi_wifiap_title_low_version,
                    getString(R.string.notifi_wifiap_title));
            wifiApNotification.contentView.setTextViewText(R.id.notifi_wifiap_msg_low_version,
                    getString(R.string.notifi_wifiap_msg));
        }
        wifiApNotification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                        MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        wifiApNotifiManager.notify(WIFIAPNOTIFIID, wifiApNotification);
    }

    /**
     * Also works in a service restarted after shoWifiApNotifi ran in an earlier instance, whose
     * notification may still be showing.
     */
    private void clearWifiApNotifi() {
        if (wifiApNotifiManager == null) {
            wifiApNotifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (wifiApNotifiManager != null) {
            wifiApNotifiManager.cancel(WIFIAPNOTIFIID);
            wifiApNotifiManager = null;
            wifiApNotification = null;
        }
    }

    private void timerStartWifiAp() {
        // timerClose is an absolute wall-clock time; the interval only decides whether it is still
        // ahead. Example: a stored time 10 minutes ahead gives 600000 > 0 and an alarm at that
        // time, while the stored 0 written on disabling gives a negative interval and a cancel.
        long timerClose = SharedUtil.getTimingClose(this);
        long interval = timerClose - System.currentTimeMillis();
        if (interval > 0) {
            LOGE(TAG, "==timerStartWifiAp==setRepeating==" + timerClose + "==interval==" + interval);
            Intent intent = new Intent();
            intent.setAction(ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
            // FLAG_CANCEL_CURRENT makes a new alarm replace any earlier one set with the same
            // request code and action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // One-shot alarm that wakes the device at the stored wall-clock time.
            am.set(AlarmManager.RTC_WAKEUP, timerClose, pendingIntent);
        } else {
            timerCloseWifiAp();
        }
    }

    private void timerCloseWifiAp() {
        Intent intent = new Intent();
        // AlarmManager.cancel removes alarms whose intent is filter-equal, so reusing this action
        // matches the alarm timerStartWifiAp set.
        intent.setAction(ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
        LOGE(TAG, "==timerCloseWifiAp==cancel==");
    }

    private void flowControl() {
        LOGE(TAG, "=====flowControl====");
        FlowControl.getInstance(this).startControl();
    }

    private void showSettingNotifi(String title, String msg) {
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 100,
                intent,
                0);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);
        Notification mNotification = builder.getNotification();
        // Assignment leaves only FLAG_AUTO_CANCEL, so tapping the notification dismisses it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        nManager.notify(100, mNotification);
    }

    @Override
    public void onDestroy() {
        LOGE(TAG, "=====onDestroy====");
        // Removes the service's foreground notification if it was running in the foreground.
        stopForeground(true);
        sendBroadcast(new Intent("com.lantalix.fd.service.destroy"));
        // A receiver registered by a service must be unregistered before it is destroyed, or the
        // platform reports it as leaked.
        unRegisterBroadCast();
        super.onDestroy();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(ConstantPool.ACTION_WIFIAP_TIMER_ALARM);
        mWifiApReceiver = new WifiApReceiver();
        registerReceiver(mWifiApReceiver, filter);
    }

    public void unRegisterBroadCast() {
        // The null check and the reset below make repeated calls harmless.
        if (mWifiApReceiver != null) {
            unregisterReceiver(mWifiApReceiver);
            mWifiApReceiver = null;
        }
    }

    class WifiApReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // 10: disabling, 11: disabled, 12: enabling, 13: enabled
                switch (intent.getIntExtra("wifi_state", -1)) {
                    // Resetting the timer value to 0 means a later timerStartWifiAp sees a past
                    // time and cancels instead of arming.
                    case 10:
                        FlowControl.getInstance(WifiApService.this).closeWifiAp();
                        clearWifiApNotifi();
                        SharedUtil.setShareFlow(WifiApService.this, 0);
                        SharedUtil.setTimingClose(WifiApService.this, 0L);
                        LOGI(TAG, "WIFI_AP STATUS : WIFI_AP_STATE_DISABLING==");
                        break;
                    case 12:
                        LOGI(TAG, "WIFI_AP STATUS : WIFI_AP_STATE_ENABLING==");
                        break;
                    case 13:
                        // Flow control starts on every enable; the notification depends on the
                        // stored preference.
                        flowControl();
                        if (SharedUtil.isShowWifiAp(WifiApService.this)) {
                            shoWifiApNotifi("");
                        }
                        LOGI(TAG, "WIFI_AP STATUS : WIFI_AP_STATE_ENABLED==");
                        break;
                    case 11:
                        LOGI(TAG, "WIFI_AP STATUS : WIFI_AP_STATE_DISABLED==");
                        break;
                    // Also reached when the extra is absent, since the default value is -1.
                    default:
                        LOGI(TAG, "WIFI_AP STATUS : WIFI_AP_STATE_FAILED==");
                        break;
                }
            } else if (intent.getAction().equals(ConstantPool.ACTION_WIFIAP_TIMER_ALARM)) {
                // The auto-close alarm set in timerStartWifiAp has fired.
                ApHelper.getInstance(WifiApService.this).cloaseAp();
            }
        }
    }
}
