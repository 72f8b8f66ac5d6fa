/*
 * Confirmation dialog with two text buttons. Cancel just closes it, while confirm asks ApHelper to
 * turn the network on and then closes it. The dialog handles its own clicks, so callers only
 * construct and show it.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.utils.ApHelper;

public class OpenNetDialog extends Dialog implements View.OnClickListener{

	private Context context;
	private TextView openNetTextView;
	private TextView cancelTextView;
	
	public OpenNetDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_open_net);
		initView();
	}

	public OpenNetDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_open_net);
		initView();
	}
	
	private void initView(){
		openNetTextView = (TextView)findViewById(R.id.open_net_sure_btn);
		cancelTextView = (TextView)findViewById(R.id.open_net_cancel_btn);
		openNetTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_net_cancel_btn:
			dismiss();
			break;
		// openNet(true) is requested before dismiss, through the context passed to the
		// constructor.
		case R.id.open_net_sure_btn:
			ApHelper.getInstance(context).openNet(true);
			dismiss();
			break;
		default:
			break;
		}
	}
}
