/*
 * Draws a radar around its centred first child: onLayout sizes the rings from the child and the
 * view, and onDraw paints according to radarState. open, opening, close and closeing switch that
 * state. State 2 draws every ring plus one icon per device, state 3 draws a ring count that a
 * background thread steps every 800 ms, and states 0 and 1 draw no rings. Each device's icon
 * position is picked at random once per MAC address and kept in deployMap, so a device keeps its
 * spot across redraws until the map is cleared.
 */
package com.lantalix.zm.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lantalix.zm.R;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.infos.RadarInfo;
import com.lantalix.zm.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadarView extends ViewGroup {

    private static final String TAG = "RadarView";

    private Context mContext;

    private Resources res;
    private Paint mPaint;

    private float mViewGroupWidth;// 容器的宽
    private float mViewGroupHeight;// 容器的高

    private float centerW;// 中心点X坐标
    private float centerH;// 中心点Y坐标


    /**
     * Radius of the first ring, set in onLayout to half the child's diagonal minus spaceAdd; it
     * stays 0 until the first layout.
     */
    private float innerCircle = 0f;// 最内层圆的半径
    private float space = 30;// 每个圈之间的距离
    private float spaceAdd = 4;// 标准距离

    /**
     * Number of rings that fit, computed in onLayout and never below 3 once the view has been laid
     * out.
     */
    private int sum = 0;// 总圈数
    /**
     * Number of rings drawn in state 3; it is written by the worker thread and read in onDraw.
     */
    private int num = 0;// 当前要绘制的圈数

    private int count = 1;// 雷达扫描步长

    /**
     * 0 closed, 1 closing, 2 open, 3 opening, as set by the four public state methods.
     */
    private int radarState;// 雷达状态
    /**
     * volatile because the worker thread started by opening reads it to decide when to stop.
     */
    private volatile boolean isOpening = false;// 雷达是否处于开启状态
    private static final int RADAR_OPENING = 0x10;

    private List<DeviceInfo> deviceList = new ArrayList<>();
    private Map<String, RadarInfo> deployMap = new HashMap<>();
    private static final int RADAR_SLEEP_TIME = 800;

    public RadarView(Context context) {
        super(context);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        res = mContext.getResources();
        space = res.getDimension(R.dimen.radar_space);
        spaceAdd = res.getDimension(R.dimen.radar_space_add);
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        // Runs before any layout, while centerH and innerCircle are still 0, so num starts as 0.
        num = (int) ((centerH - innerCircle) / space);
    }

    /**
     * 清空信息
     */
    public void clearList() {
        deviceList.clear();
        deployMap.clear();
        close();
    }

    /**
     * 设置列表
     */
    public void setDeviceList(List<DeviceInfo> list) {
        // The position cache is kept for MACs still in the new list, so their icons stay put. It
        // is emptied only when the new list is empty.
        deviceList.clear();
        deviceList.addAll(list);
        if (deviceList.size() == 0) {
            deployMap.clear();
        }
        open();
    }

    /**
     * 打开雷达
     */
    public void open() {
        // Clearing the flag and the pending messages stops any opening loop and its queued
        // redraws.
        isOpening = false;
        mHandler.removeMessages(RADAR_OPENING);
        count = 1;
        num = sum;
        radarState = 2;
        invalidate();
    }

    /**
     * 正在开启雷达
     */
    public void opening() {
        // Only one worker thread runs at a time; a second call while opening does nothing.
        if (isOpening) {
            return;
        }
        isOpening = true;
        radarState = 3;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isOpening) {
                    try {
                        if (sum > 0) {
                            // num cycles through 1..sum and then 0. With sum 3, count 1, 2, 3, 4,
                            // 5 gives 1, 2, 3, 0, 1. Before the first layout sum is 0, so the
                            // thread only sleeps.
                            num = count % (sum + 1);
                            // The redraw is posted through mHandler, so invalidate runs on the
                            // handler's thread rather than on this worker.
                            mHandler.sendEmptyMessage(RADAR_OPENING);
                            count++;
                        }
                        Thread.sleep(RADAR_SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 关闭雷达
     */
    public void close() {
        // Ends an opening loop still running, so the next opening() starts a new one.
        isOpening = false;
        mHandler.removeMessages(RADAR_OPENING);
        num = 0;
        radarState = 0;
        invalidate();
    }

    /**
     * 正在关闭雷达
     */
    public void closeing() {
        // Unlike close, this leaves any opening loop running. State 1 has no drawing case, so no
        // rings are drawn meanwhile.
        num = 0;
        radarState = 1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A closed screen ends the opening loop, which would otherwise run on forever.
        isOpening = false;
        mHandler.removeMessages(RADAR_OPENING);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mViewGroupWidth = this.getMeasuredWidth();
        mViewGroupHeight = this.getMeasuredHeight();
        // Needs at least one child. Only the first child is laid out, centred in the view.
        View v = getChildAt(0);
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        int left = (int) ((mViewGroupWidth - w) / 2f);
        int top = (int) ((mViewGroupHeight - h) / 2f);
        v.layout(left, top, left + w, top + h);
        innerCircle = (float) (Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2)) / 2 - spaceAdd);
        centerW = mViewGroupWidth / 2;// 中心点X坐标
        centerH = mViewGroupHeight / 2;// 中心点Y坐标
        // Uses the smaller half-size so the rings fit. For example, a smaller half of 300,
        // innerCircle 70 and space 30 give (300 - 70 - 20) / 30 = 7, so sum = 9.
        sum = (int) ((centerW > centerH ? ((centerH - innerCircle - 20) / space)
                : ((centerW - innerCircle - 20) / space))) + 2;
        if (sum < 3) {
            sum = 3;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (radarState) {
            case 2:
                openDraw(canvas);
                break;
            case 3:
                float r = 0;
                int alpha = 255;
                for (int i = 0; i < num; i++) {
                    // Ring i has radius innerCircle + space * (i - 1), so ring 0 lies one space
                    // inside the child's half diagonal. Alpha falls by 25.5 per ring and reaches 0
                    // at ring 10.
                    r = innerCircle + space * (i - 1);
                    alpha = (int) (255 - 25.5 * i);
                    mPaint.setAlpha(alpha);
                    canvas.drawCircle(centerW, centerH, r, mPaint);
                }
                break;
            default:
                break;
        }
        super.onDraw(canvas);
    }

    /**
     * 打开状态的雷达
     */
    private void openDraw(Canvas canvas) {
        float r = 0;
        int alpha = 255;
        for (int i = 0; i < sum; i++) {
            r = innerCircle + space * (i - 1);
            alpha = (int) (255 - 25.5 * i);
            mPaint.setAlpha(alpha);
            canvas.drawCircle(centerW, centerH, r, mPaint);
        }
        // A device without a cached position gets one here, during drawing, and the position is
        // stored so the next draw reuses it.
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            String mac = info.getMacAddr();
            if (deployMap.containsKey(mac)) {
                RadarInfo radarInfo = deployMap.get(mac);
                showImage(canvas, radarInfo.getCoordX(), radarInfo.getCoordY(), radarInfo.getResId());
            } else {
                // c picks a ring in [0, sum). angle is a whole number of degrees from 0 to 359.
                int c = (int) Math.round(Math.random() * 10000) % sum;
                double angle = (int) Math.round(Math.random() * 10000) % 360;
                float coordX = (float) (centerW + (innerCircle + space * (c - 1)) * StringUtil.cos(angle));
                float coordY = (float) (centerH + (innerCircle + space * (c - 1)) * StringUtil.sin(angle));
                int resId = getDeviceType(info.getDevicety());
                showImage(canvas, coordX, coordY, resId);
                RadarInfo radarInfo = new RadarInfo(mac, info.getDevicety(), coordX, coordY, resId);
                deployMap.put(mac, radarInfo);
            }
        }
    }

    private void showImage(Canvas canvas, float coordX, float coordY, int resId) {
        Bitmap bp = BitmapFactory.decodeResource(res, resId);
        float left = coordX - bp.getWidth() / 2;
        float top = coordY - bp.getHeight() / 2;
        // Alpha is reset because the ring loop left the paint faded.
        mPaint.setAlpha(255);
        canvas.drawBitmap(bp, left, top, mPaint);
        // The bitmap is decoded on every draw and freed right after it is drawn.
        bp.recycle();
    }

    /**
     * Types other than pc or pad, including any that StringUtil.isNotNull rejects, get the phone
     * icon.
     */
    private int getDeviceType(String type) {
        int resId = R.drawable.image_radar_phone;
        if (StringUtil.isNotNull(type)) {
            if (type.equals("phone")) {
                resId = R.drawable.image_radar_phone;
            } else if (type.equals("pc")) {
                resId = R.drawable.image_radar_pc;
            } else if (type.equals("pad")) {
                resId = R.drawable.image_radar_pad;
            }
        }
        return resId;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RADAR_OPENING) {
                invalidate();
            }
            super.handleMessage(msg);
        }
    };

}
