/*
 * Downloads an update package in the background, reports its progress and outcome through one
 * notification, and checks the downloaded file's signatures against the running app's. Starting
 * the service posts a first notification and spawns a worker thread. The worker streams the file
 * into the app's cache directory and posts progress, finish or failure messages to a Handler. That
 * Handler is created on the main thread in onCreate and rebuilds the notification for each state.
 * A volatile cancel flag, shared by onDestroy and the worker, stops the copy loop. Static helpers
 * compare version codes, look for a running instance, open the saved file with a view intent and
 * build notifications.
 */
package com.lantalix.zm.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lantalix.zm.R;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.ui.activity.MainActivity;
import com.lantalix.zm.utils.CommonUtils;
import com.lantalix.zm.utils.SharedUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {

    private Binder binder = new UpdateBinder();
    /**
     * Set in onCreate and read by the worker thread and the handler; the static helpers take their
     * own Context instead.
     */
    private static Context context;
    /**
     * One request code for every PendingIntent to MainActivity, so each new one replaces the last
     * rather than adding another.
     */
    private static final int REQUEST_UPDATE = 1111;
    public static final String UPDATE_PROGRESS = "updateProgress";
    /**
     * Extra key telling MainActivity which state (UPDATE_ING to UPDATE_CANCEL) started it; the
     * same constants double as Message.what codes.
     */
    public static String INTENT_FLAG = "intentFlag";
    public static final int UPDATE_ING = 1113;
    public static final int UPDATE_FAIL = 1114;
    public static final int UPDATE_FINISH = 1115;
    public static final int UPDATE_CANCEL = 1116;
    /**
     * One id for all states, so each state's notification replaces the previous one on screen.
     */
    private static final int UPDATE_NOTIFICATION_ID = 10;
    /**
     * Starts true; downloadStart clears it before the worker starts, onDestroy sets it again, and
     * the copy loop tests it after every written chunk.
     */
    private volatile boolean isCanceled = true;
    public static final String UPDATE_SAVENAME = "wifishare.apk";
    public String apkpath = "";
    private UpdateHandler handler;
    public static String name = "com.lantalix.zm.service.UpdateService";
    /** The running download service, or null. */
    private static UpdateService instance;
    /**
     * True only while a worker's run method is executing; cleared in its finally block on every
     * exit path.
     */
    private volatile boolean downLoading;

    public static UpdateService getInstance() {
        return instance;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        instance = this;
        handler = new UpdateHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must come before the thread starts: the loop is a do-while, so a still-true cancel flag
        // would stop the copy after its first chunk. START_NOT_STICKY means a killed service is
        // not recreated, so an interrupted download is not resumed.
        downloadStart();
        new getAPKThread().start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        isCanceled = true;
        // Clearing the queue first drops progress and result messages still waiting, so a stale
        // progress update cannot replace the cancel notification posted next.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(UPDATE_CANCEL);
    }

    public void downloadStart() {
        isCanceled = false;
        Intent intent = new Intent();
        intent.putExtra(INTENT_FLAG, UPDATE_ING);
        intent.putExtra(UPDATE_PROGRESS, 0);
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this request code but swaps in
        // these extras, so the shown progress resets to 0.
        PendingIntent pIntent = PendingIntent.getActivity(context, REQUEST_UPDATE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        UpdateService.getNotification(context, UPDATE_NOTIFICATION_ID, "WIFI共享精灵后台更新中", "开始更新", "后台更新中",
                pIntent, false);
    }

    /**
     * Gives a client bound in the same process direct access to the service object.
     */
    public class UpdateBinder extends Binder {

        public UpdateService getService() {
            return UpdateService.this;
        }

    }

    private class getAPKThread extends Thread {
        @Override
        public void run() {
            downLoading = true;
            try {
                String channel = CommonUtils.getValueFromManifest("BILLING_CHANNEL",
                        context);
                // The address combines the current version name with the BILLING_CHANNEL manifest
                // value, then passes through HttpDownUtil.serverUrl before the connection opens.
                String url = "http://203.0.113.1:8084/apk/LormedexAp_"
                        + SharedUtil.getCurVersionName(context) + "_final_"
                        + channel + "_s.apk";
                URL apkUrl = new URL(HttpDownUtil.serverUrl(url));
                HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                InputStream is = conn.getInputStream();

                File apkFile = StorageUtils.getOwnCacheDirectory(context,
                        SharedUtil.DOWNLOAD_PATH);
                // A fixed name in a fixed directory lets install() and the handler find the file
                // without being given its path.
                File file = new File(apkFile, UpdateService.UPDATE_SAVENAME);
                // 判断文件是否存在
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                int count = 0;
                byte[] buffer = new byte[512];
                int progress = 0;
                int preProgess = 0;
                float curbyte = 0.0F;
                int readCount = 0;
                boolean finished = false;
                do {
                    readCount = is.read(buffer);
                    // Math.max keeps the -1 returned at end of stream from lowering the byte
                    // count.
                    count += Math.max(readCount, 0);
                    curbyte = count;
                    // An unknown length (-1) shows no progress.
                    progress = length > 0 ? (int) ((curbyte / length) * 100) : 0;
                    // 每次增长1%
                    if (progress != preProgess) {
                        Message msg = new Message();
                        msg.what = UPDATE_ING;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                        preProgess = progress;
                    }
                    // For a non-empty buffer, InputStream.read returns at least one byte or -1, so
                    // this branch is in practice end of stream.
                    if (readCount > 0) {
                        fos.write(buffer, 0, readCount);
                    } else {
                        finished = true;
                        break;
                    }
                } while (!isCanceled);
                fos.close();
                is.close();
                if (finished) {
                    // A file that fails to parse or whose signatures differ is deleted and
                    // reported as a failure rather than as finished.
                    if (hasOwnSignature(context, file)) {
                        handler.sendEmptyMessage(UpdateService.UPDATE_FINISH);
                    } else {
                        file.delete();
                        handler.sendEmptyMessage(UpdateService.UPDATE_FAIL);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UpdateService.UPDATE_FAIL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UpdateService.UPDATE_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UpdateService.UPDATE_FAIL);
            } finally {
                downLoading = false;
            }
        }
    }

    /**
     * Returns without doing anything when the saved file is absent or fails the signature check;
     * otherwise it sends a component-less view intent with the package-archive MIME type.
     */
    public static void install(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File apkFile = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
        File apk = new File(apkFile, UpdateService.UPDATE_SAVENAME);
        if (!hasOwnSignature(context, apk)) {
            return;
        }
        intent.setDataAndType(Uri.fromFile(apk),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * True only if the archive parses, carries at least one signature, declares the running app's
     * package name, and its signature array equals the installed one element by element and in the
     * same order.
     */
    private static boolean hasOwnSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Runs on the main thread. Each case builds a fresh intent carrying its state, and
     * FLAG_CANCEL_CURRENT voids the PendingIntent held by the previous notification.
     */
    private class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                case UPDATE_ING:
                    intent.putExtra(INTENT_FLAG, UPDATE_ING);
                    // Progress percentage arrives in arg1 from the worker thread.
                    intent.putExtra(UPDATE_PROGRESS, msg.arg1);
                    intent.setClass(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pIntent1 = PendingIntent.getActivity(context, REQUEST_UPDATE,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    getNotification(context, UPDATE_NOTIFICATION_ID, "WIFI共享精灵后台更新中", "WIFI共享精灵软件更新",
                            "下载进度" + msg.arg1 + "%", pIntent1, false);
                    break;
                case UPDATE_FAIL:
                    intent.putExtra(INTENT_FLAG, UPDATE_FAIL);
                    intent.setClass(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pIntent2 = PendingIntent.getActivity(context, REQUEST_UPDATE,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    getNotification(context, UPDATE_NOTIFICATION_ID, "WIFI共享精灵更新提示", "WIFI共享精灵软件更新",
                            "更新失败，点击重试", pIntent2, false);
                    break;
                case UPDATE_FINISH:
                    intent.putExtra(INTENT_FLAG, UPDATE_FINISH);
                    intent.setClass(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pIntent3 = PendingIntent.getActivity(context, REQUEST_UPDATE,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    getNotification(context, UPDATE_NOTIFICATION_ID, "WIFI共享精灵更新提示", "WIFI共享精灵软件更新",
                            "更新完成，点击安装", pIntent3, false);
                    // The PendingIntent above captured the intent when it was created, so these
                    // later changes affect only the direct launch below.
                    intent.setAction(Intent.ACTION_VIEW);
                    // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File file = StorageUtils.getOwnCacheDirectory(context, SharedUtil.DOWNLOAD_PATH);
                    intent.setDataAndType(
                            Uri.fromFile(
                                    new File(file, UPDATE_SAVENAME)),
                            "application/vnd.android.package-archive");
                    // The component set above is still on the intent, so this launch goes to
                    // MainActivity, carrying the VIEW action and the file URI alongside the finish
                    // flag.
                    startActivity(intent);
                    break;
                case UPDATE_CANCEL:
                    intent.putExtra(INTENT_FLAG, UPDATE_CANCEL);
                    intent.setClass(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pIntent4 = PendingIntent.getActivity(context, REQUEST_UPDATE,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    UpdateService.getNotification(context, UPDATE_NOTIFICATION_ID, "更新取消",
                            "WIFI共享精灵更新",
                            "更新已经取消", pIntent4, false);
                    NotificationManager notiManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notiManager.cancel(REQUEST_UPDATE);
                    break;
            }
        }
    }

    /**
     * Strictly greater only: installed code 5 with offered 6 gives true, and 5 with 5 gives false.
     */
    public static boolean checkUpdate(Context context, int versionCode) {
        if (versionCode > SharedUtil.getCurVersion(context)) {
            return true;
        } else
            return false;
    }

    public static boolean isServiceRun(Context context) {
        boolean isRun = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 300 running services. On recent platform versions the list holds
        // only the caller's own services.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(300);
        Iterator<RunningServiceInfo> iterator = serviceList.iterator();
        while (iterator.hasNext()) {// 遍历服务项
            RunningServiceInfo serviceInfo = iterator.next();
            // Matches on class name alone, so an instance in any listed process counts.
            if (serviceInfo.service.getClassName().equals(UpdateService.class.getName())) {
                isRun = true;
                break;
            }

        }
        return isRun;
    }

    /**
     * Builds the notification, posts it under nid and returns it; the text argument is not read.
     */
    public static Notification getNotification(Context context, int nid, String text, String title,
            String summary, PendingIntent pIntent, boolean isRing) {
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(summary);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pIntent);
        Notification notication = builder.getNotification();
        notication.flags |= Notification.FLAG_AUTO_CANCEL;
        // FLAG_ONLY_ALERT_ONCE keeps the frequent progress re-posts under the same id from
        // sounding or vibrating each time.
        notication.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        if (isRing) {
            notication.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            // FLAG_NO_CLEAR stops a swipe or clear-all from removing it; every call in this class
            // passes false.
            notication.flags |= Notification.FLAG_NO_CLEAR;
        }
        nManager.notify(nid, notication);
        return notication;
    }
}
