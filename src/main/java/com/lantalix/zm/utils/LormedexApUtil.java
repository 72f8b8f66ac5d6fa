/*
 * Helpers that either drive WifiApService or manage the flow-device name, which is cached in a
 * static field and persisted through SharedUtil. Each service helper builds an explicit Intent,
 * sets one ConstantPool action and calls startService, so the service decides what each action
 * does. getDeviceType maps a type string to a drawable.
 */
package com.lantalix.zm.utils;

import android.content.Context;
import android.content.Intent;

import com.lantalix.zm.R;
import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.service.WifiApService;

public class LormedexApUtil {

    private static final String TAG = "LormedexApUtil";
    public static String device_type;

    /**
     * Loads from SharedUtil on first use, or whenever StringUtil.isNotNull rejects the cached
     * value; SharedUtil supplies "wlan0:" when nothing is stored.
     */
    public static String getDevice_type(Context ctx) {
        if (!StringUtil.isNotNull(device_type))
            device_type = SharedUtil.getFlowDevice(ctx);
        return device_type;
    }

    public static void setDevice_type(Context ctx, String dType) {
        // Normalizes to a trailing colon, so "wlan0" and "wlan0:" store the same value; a null
        // dType throws here.
        if (!dType.endsWith(":")) dType += ":";
        device_type = dType;
        SharedUtil.setFlowDevice(ctx, device_type);
    }


    public static void flowControl(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(ConstantPool.ACTION_CONTROL_FLOW);
        intent.setClass(ctx, WifiApService.class);
        ctx.startService(intent);
    }

    public static void setTimerClose(Context ctx, int state) {
        Intent intent = new Intent();
        // Only state 1 closes; any other value, including 0 or a negative number, sends the start
        // action.
        if (state == 1) {
            intent.setAction(ConstantPool.ACTION_TIMER_CLOSE_WIFIAP);
        } else {
            intent.setAction(ConstantPool.ACTION_TIMER_START_WIFIAP);
        }
        intent.setClass(ctx, WifiApService.class);
        ctx.startService(intent);
    }

    public static void showHideNotifiAp(Context ctx, boolean flag) {
        Intent intent = new Intent();
        if (flag)
            intent.setAction(ConstantPool.ACTION_SHOW_WIFIAP);
        else
            intent.setAction(ConstantPool.ACTION_CLEAR_WIFIAP);
        intent.setClass(ctx, WifiApService.class);
        ctx.startService(intent);
    }

    public static void showSettingNotifi(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(ConstantPool.ACTION_SETTING_CLOSE_NOTIFI);
        intent.setClass(ctx, WifiApService.class);
        ctx.startService(intent);
    }

    /**
     * Unknown or empty names fall back to the phone image.
     */
    public static int getDeviceType(String typeName) {
        int deviceRes = R.drawable.image_device_phone;
        if (!StringUtil.isNotNull(typeName))
            return deviceRes;
        if (typeName.equals("phone")) {
            deviceRes = R.drawable.image_device_phone;
        } else if (typeName.equals("pc")) {
            deviceRes = R.drawable.image_device_pc;
        } else if (typeName.equals("pad")) {
            deviceRes = R.drawable.image_device_pad;
        }
        return deviceRes;
    }
}
