/*
 * Title-less dialog with two text buttons whose clicks go to a listener given by the caller;
 * touching outside does not close it.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;

public class WifiConfirmDialog extends Dialog {
    private Context context;
    private TextView wifi_goBtn;
    private TextView wifi_guessBtn;

    public WifiConfirmDialog(Context mContext) {
        super(mContext);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_comfirem_dialoy);
        setCanceledOnTouchOutside(false);
        wifi_goBtn = (TextView) findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView) findViewById(R.id.wifi_guess);

    }

    public WifiConfirmDialog(Context mContext, int theme) {
        super(mContext, theme);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_comfirem_dialoy);
        setCanceledOnTouchOutside(false);
        wifi_goBtn = (TextView) findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView) findViewById(R.id.wifi_guess);
    }

    /**
     * One listener serves both buttons, so it has to tell them apart by view id and dismiss the
     * dialog itself when needed. Until this is called, the buttons do nothing.
     */
    public void setOnClick(View.OnClickListener onButtonClickListener) {
        wifi_goBtn.setOnClickListener(onButtonClickListener);
        wifi_guessBtn.setOnClickListener(onButtonClickListener);
    }
}
