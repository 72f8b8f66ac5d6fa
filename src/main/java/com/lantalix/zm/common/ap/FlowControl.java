/*
 * Samples the hotspot interface's byte counters from /proc/net/dev about once a second on a
 * background thread. It turns them into KB moved since control started and broadcasts both the
 * total and the change since the previous sample. The worker thread started by the constructor
 * waits on syncToken while control is off: startControl resets the baseline and wakes it,
 * pauseControl sends it back to waiting, and stopControl ends its loop and clears the singleton.
 * Each sample is checked against the limit in SharedUtil, and crossing it is handed to mHandler.
 * On closeWifiAp or stopControl the last total is written to FlowDao on a separate thread.
 */
package com.lantalix.zm.common.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.db.FlowDao;
import com.lantalix.zm.infos.FlowInfo;
import com.lantalix.zm.utils.ApHelper;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.LormedexApUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description:统计热点共享流量并广播
 */
public class FlowControl {

    private static final String TAG = "FlowControl";
    /**
     * Pause in ms between samples, so the speed value is KB per roughly one second plus read time.
     */
    private static final long SPACE_TIME = 1000;
    /**
     * Message code used only to tell mHandler that the sharing limit was reached.
     */
    private static final int SHARE_MAX_FLOW = 32;
    /**
     * Builds the day key saved with each record from the session start time, as an eight-digit
     * year-month-day string.
     */
    private static SimpleDateFormat identifierFormat = new SimpleDateFormat("yyyyMMdd");
    private Context mContext;
    /**
     * isRun keeps the worker loop alive; isControl decides whether it samples or waits.
     */
    private boolean isRun = true;
    private boolean isControl = false;
    private FlowInfo mFlowInfo;
    private long startTime;
    /**
     * startFlow of -1 means no baseline has been taken yet; lastFlow is the KB total since the
     * baseline at the last accepted sample.
     */
    private float startFlow = -1, lastFlow = 0;
    /**
     * Lets savaFlow write at most once per startControl.
     */
    private boolean isCanSave = false;
    private boolean isSendFlow = true;
    private Object syncToken = new Object();
    private static FlowControl instance = null;
    /**
     * Created without a looper argument, so it runs on the looper of the thread that built the
     * instance; the limit message from the worker thread is handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SHARE_MAX_FLOW) {
                float currentFlow = (float) msg.obj;
                sendMaxFlowBroadcast(currentFlow);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Not synchronized, and the first caller's context is kept; after stopControl clears instance,
     * the next call builds a new instance with a new worker thread.
     */
    public static FlowControl getInstance(Context mContext) {
        if (null == instance) {
            instance = new FlowControl(mContext);
        }
        return instance;
    }

    public boolean isControl() {
        return isControl;
    }

    /**
     * Does nothing if already sampling or if the hotspot is off. Clearing startFlow makes the next
     * sample the new zero point.
     */
    public void startControl() {
        if (isControl) {
            return;
        }
        if (!ApHelper.getInstance(mContext).isWifiApEnabled()) {
            return;
        }
        isCanSave = true;
        startFlow = -1;
        lastFlow = 0;
        startTime = System.currentTimeMillis();
        isRun = true;
        isControl = true;
        // The notify must be done while holding the lock the worker waits on.
        synchronized (syncToken) {
            syncToken.notify();
        }
    }

    public void pauseControl() {
        isControl = false;
    }

    /**
     * Stops sampling but keeps the worker thread, so startControl can resume it.
     */
    public void closeWifiAp() {
        pauseControl();
        savaFlow(lastFlow);
        lastFlow = 0;
    }

    /**
     * Saves, then ends the loop; the notify wakes a waiting worker so it sees isRun false and
     * exits.
     */
    public void stopControl() {
        savaFlow(lastFlow);
        isRun = false;
        isControl = false;
        instance = null;
        synchronized (syncToken) {
            syncToken.notify();
        }
    }

    public boolean isSendFlow() {
        return isSendFlow;
    }

    public void setSendFlow(boolean isSendFlow) {
        this.isSendFlow = isSendFlow;
    }

    /**
     * Starts the worker thread right away; it idles until startControl sets isControl.
     */
    public FlowControl(Context mContext) {
        this.mContext = mContext;
        flowStatistic();
    }

    /**
     * flowdiff is the KB moved since the previous sample; nothing is sent while isSendFlow is
     * false.
     */
    private void sendFlowBroadcast(float currentFlow, float flowdiff) {
        if (isSendFlow) {
            Intent intent = new Intent();
            intent.setAction(ConstantPool.ACTION_DYNAMIC_FLOW);
            intent.putExtra(ConstantPool.FLOW_VALUE, currentFlow);
            intent.putExtra(ConstantPool.FLOW_SPEED, flowdiff);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Setting the limit to 0 stops further limit checks in shareFlow, since they need maxFlow
     * above 0.
     */
    private void sendMaxFlowBroadcast(float currentFlow) {
        LogUtils.LOGV(TAG, "==sendMaxFlowBroadcast==" + currentFlow);
        Intent intent = new Intent();
        intent.setAction(ConstantPool.ACTION_MAX_FLOW);
        intent.putExtra(ConstantPool.FLOW_VALUE, currentFlow);
        mContext.sendBroadcast(intent);
        SharedUtil.setShareFlow(mContext, 0);
        ApHelper apHelper = ApHelper.getInstance(mContext);
        if (apHelper.isWifiApEnabled()) {
            apHelper.cloaseAp();
        }
    }

    /**
     * Skipped when no session start was recorded or the session lasted under 10 s. Clearing
     * isCanSave keeps closeWifiAp followed by stopControl from writing twice.
     */
    private void savaFlow(final float flow) {
        LogUtils.LOGI(TAG, "=====savaFlow====" + flow);
        final long endtime = System.currentTimeMillis();
        final long startime = startTime;
        // Example: start at 5000 ms and end at 14000 ms gives 9000, under 10000, so nothing is
        // saved.
        if (startime == 0 || endtime - startime < 10000) {
            return;
        }

        if (isCanSave == false) {
            return;
        }
        isCanSave = false;
        // Read now: the caller clears the limit right after this returns.
        final int maxFlow = SharedUtil.getShareFlow(mContext);
        // The write uses the last sample stored in mFlowInfo; if no sample was ever read, only a
        // log line is written.
        new Thread(new Runnable() {
            public void run() {
                if (null != mFlowInfo) {
                    FlowInfo info = mFlowInfo;
                    info.setStartFlow(startFlow);
                    info.setEndtime(endtime);
                    info.setStartime(startime);
                    info.setFlow(flow);
                    info.setMaxFlow(maxFlow);
                    // The day key comes from the start time, so a session crossing midnight is
                    // filed under its first day.
                    String identifier = identifierFormat.format(new Date(startime));
                    LogUtils.LOGE(TAG, "==标识==" + identifier);
                    info.setIdentifier(identifier);
                    FlowDao.getInstance(mContext).itemInsert(info);
                } else {
                    LogUtils.LOGE(TAG, "==mFlowInfo==" + mFlowInfo);
                }
            }
        }).start();

    }

    private void flowStatistic() {
        new Thread(new Runnable() {
            public void run() {
                while (isRun) {
                    try {
                        if (isControl) {
                            shareFlow();
                            Thread.sleep(SPACE_TIME);
                        } else {
                            synchronized (syncToken) {
                                LogUtils.LOGW(TAG, "syncToken.wait()");
                                // Checked under the lock, so a startControl or stopControl that
                                // came after the check above is not missed.
                                if (!isControl && isRun) {
                                    syncToken.wait();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop goes on while isRun is true.
                        LogUtils.LOGE(TAG, "==flowStatistic==InterruptedException==" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when the interface line could not be read.
     */
    private void shareFlow() {
        final FlowInfo info = getReadFlow();
        if (info == null) {
            LogUtils.LOGI(TAG, "==shareFlow==FlowInfo==" + info);
            return;
        }
        final float flow = getCurrentFlow(info);
        // A total below the last one is dropped and lastFlow kept, so the speed is never negative.
        if (flow < lastFlow) {
            return;
        }
        // Example: last 500 KB, now 620 KB, so a speed of 120 KB.
        final float speedFlow = flow - lastFlow;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sendFlowBroadcast(flow, speedFlow);
            }
        });

        lastFlow = flow;
        mFlowInfo = info;
        /*
        * 判断流量是否超出界
        * */
        int maxFlow = SharedUtil.getShareFlow(mContext);
        // flow divided by 1024 and cut to an int is compared with the stored limit; e.g. 2150 KB
        // gives 2, which reaches a limit of 2. The message is sent on every sample until the
        // handler clears the limit.
        if ((int) (flow / 1024) >= maxFlow && maxFlow > 0) {
            mHandler.sendMessage(mHandler.obtainMessage(SHARE_MAX_FLOW, flow));
        }
    }

    /**
     * Sums received and sent KB. Example: first sample rx 300 plus tx 200 sets the baseline to 500
     * and returns 0; a later rx 350 plus tx 260 returns 110.
     */
    private float getCurrentFlow(FlowInfo info) {
        float currentFlow = info.getRx_bytes() + info.getTx_bytes();
        if (startFlow == -1) {
            startFlow = currentFlow;
        }
        return currentFlow - startFlow;
    }

    /**
     * Returns the counters of the line whose first field equals the device name from
     * LormedexApUtil, or null when no line matches, the file cannot be read, or a number fails to
     * parse. If several lines match, the last one wins.
     */
    private FlowInfo getReadFlow() {
        FlowInfo info = null;
        BufferedReader in = null;
        String dev = LormedexApUtil.getDevice_type(mContext);
        try {
            in = new BufferedReader(new FileReader("/proc/net/dev"));
            String line;
            while ((line = in.readLine()) != null) {
                // Trimmed and split on runs of spaces; lines with fewer than 6 fields, such as
                // headers, are skipped.
                String[] tmp = line.trim().split(" +");
                if (tmp == null || tmp.length < 6) {
                    continue;
                }

                if (tmp[0].replaceAll(" ", "").equals(dev)) {
                    info = new FlowInfo();
                    // Each field is assigned by its position; fields past index 16 are ignored.
                    for (int k = 0; k < tmp.length; k++) {
                        String data = tmp[k].replaceAll(" ", "");
                        switch (k) {
                            case 0:
                                info.setFace(data);
                                break;
                            case 1:
                                // Byte counters are divided by 1024, so every flow value in this
                                // class is in KB. Packet counts are kept as they are.
                                float rx_bytes = Float.parseFloat(data) / 1024; // 收到的总流量
                                info.setRx_bytes(rx_bytes);
                                break;

                            case 2:
                                float rx_packets = Float.parseFloat(data); // 收到的包数
                                info.setRx_packets(rx_packets);
                                break;

                            case 3:
                                info.setRx_errs(data); // 收到的错误包数
                                break;
                            case 4:
                                info.setRx_drop(data); // 收包丢包数
                                break;
                            case 5:
                                info.setRx_fifo(data);
                                break;
                            case 6:
                                info.setRx_frame(data);
                                break;
                            case 7:
                                info.setRx_compressed(data);
                                break;
                            case 8:
                                info.setRx_multicast(data);
                                break;
                            case 9:
                                float tx_bytes = Float.parseFloat(data) / 1024; // 发出的总流量
                                info.setTx_bytes(tx_bytes);
                                break;
                            case 10:
                                float tx_packets = Float.parseFloat(data); // 发送的包数
                                info.setTx_packets(tx_packets);
                                break;
                            case 11:
                                info.setTx_errs(data); // 发送错误包数
                                break;
                            case 12:
                                info.setTx_drop(data); // 发送丢包数
                                break;
                            case 13:
                                info.setTx_fifo(data);
                                break;
                            case 14:
                                info.setTx_colls(data);
                                break;
                            case 15:
                                info.setTx_carrier(data);
                                break;
                            case 16:
                                info.setTx_compressed(data);
                                break;
                        }
                    }
                }
            }
        } catch (NumberFormatException nE) {
            // A single bad number discards the whole sample.
            LogUtils.LOGE(TAG, "==getReadFlow==NumberFormatException==" + nE.getMessage());
            info = null;
        } catch (FileNotFoundException fE) {
            LogUtils.LOGE(TAG, "==getReadFlow==FileNotFoundException==" + fE.getMessage());
            info = null;
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "==getReadFlow==IOException==" + e.getMessage());
            info = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

}
