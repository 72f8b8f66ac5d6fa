/*
 * Title-less dialog with two text buttons, hf_cancel and hf_resms, both wired to a single listener
 * supplied by the caller; touching outside does not close it.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;

public class WifiHFDialog extends Dialog {
    private Context context;
    private TextView hf_cancel;
    private TextView hf_resms;

    public WifiHFDialog(Context mContext) {
        super(mContext);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_hf_dialoy);
        setCanceledOnTouchOutside(false);
        hf_cancel = (TextView) findViewById(R.id.hf_cancel);
        hf_resms = (TextView) findViewById(R.id.hf_resms);
    }

    public WifiHFDialog(Context mContext, int theme) {
        super(mContext, theme);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_hf_dialoy);
        setCanceledOnTouchOutside(false);
        hf_cancel = (TextView) findViewById(R.id.hf_cancel);
        hf_resms = (TextView) findViewById(R.id.hf_resms);
    }

    /**
     * The listener must branch on the view id. Even hf_cancel does not dismiss the dialog unless
     * the listener does so.
     */
    public void setOnClick(View.OnClickListener onButtonClickListener) {
        hf_cancel.setOnClickListener(onButtonClickListener);
        hf_resms.setOnClickListener(onButtonClickListener);
    }
}
