/*
 * Title-less dialog with three text buttons that all report to one listener supplied by the
 * caller; touching outside does not close it. Both constructors inflate the same layout and find
 * the buttons, so setOnClick must be called after construction.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;

public class WifiAgainBuyDialog extends Dialog {
    private Context context;
    private TextView wifi_flowBtn;
    private TextView wifi_goBtn;
    private TextView wifi_guessBtn;

    public WifiAgainBuyDialog(Context mContext) {
        super(mContext);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_again_buy_dialoy);
        setCanceledOnTouchOutside(false);
        wifi_goBtn = (TextView) findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView) findViewById(R.id.wifi_guess);
        wifi_flowBtn = (TextView) findViewById(R.id.wifi_flow);
    }

    public WifiAgainBuyDialog(Context mContext, int theme) {
        super(mContext, theme);
        context = mContext;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_again_buy_dialoy);
        setCanceledOnTouchOutside(false);
        wifi_goBtn = (TextView) findViewById(R.id.wifi_go);
        wifi_guessBtn = (TextView) findViewById(R.id.wifi_guess);
        wifi_flowBtn = (TextView) findViewById(R.id.wifi_flow);
    }

    /**
     * The same listener receives all three clicks and must branch on the clicked view's id. None
     * of the buttons dismisses the dialog on its own.
     */
    public void setOnClick(View.OnClickListener onButtonClickListener) {
        wifi_goBtn.setOnClickListener(onButtonClickListener);
        wifi_guessBtn.setOnClickListener(onButtonClickListener);
        wifi_flowBtn.setOnClickListener(onButtonClickListener);
    }
}
