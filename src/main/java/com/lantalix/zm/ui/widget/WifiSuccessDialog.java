/*
 * Title-less dialog whose layout holds one text button, looked up by the shengqianlou_btn id. Its
 * click goes to whatever listener the caller passes to setOnClick, and touching outside does not
 * close it.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;

public class WifiSuccessDialog extends Dialog {
    private Context context;
    private TextView wifi_ok;

    public WifiSuccessDialog(Context mContext) {
        super(mContext);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_success_dialog);
        setCanceledOnTouchOutside(false);
        wifi_ok = (TextView) findViewById(R.id.shengqianlou_btn);
    }

    public WifiSuccessDialog(Context mContext, int theme) {
        super(mContext, theme);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_success_dialog);
        setCanceledOnTouchOutside(false);
        wifi_ok = (TextView) findViewById(R.id.shengqianlou_btn);
    }

    /**
     * Replaces any listener set before. Closing the dialog after the tap is left to that listener.
     */
    public void setOnClick(View.OnClickListener onButtonClickListener) {
        wifi_ok.setOnClickListener(onButtonClickListener);
    }
}
