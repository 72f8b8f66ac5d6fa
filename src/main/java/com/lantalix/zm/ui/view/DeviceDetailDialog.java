/*
 * Dialog anchored at the bottom of the screen that shows one device's vendor name, MAC address and
 * IP address. Both constructors call init, which builds the view and looks up the text fields
 * once. showDialog fills the fields and shows the dialog, and the confirm button dismisses it.
 */
package com.lantalix.zm.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.utils.StringUtil;

public class DeviceDetailDialog extends Dialog
{
	private Context mContext;
	private LayoutInflater mInflater;
	
	private TextView manufacturerText, macText, ipText;
	
	public DeviceDetailDialog(Context context)
	{
		super(context, R.style.device_dialog);
		init(context);
	}

	public DeviceDetailDialog(Context context, int theme)
	{
		super(context, theme);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_device_detail, null);

		// Window setup happens before setContentView: the dialog uses the themed animation, is
		// pinned to the bottom and fills the screen width.
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.device_dialog_animation);
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		
		this.setCanceledOnTouchOutside(true);
		this.setContentView(v);
		
		manufacturerText = (TextView) v.findViewById(R.id.device_manufacturer_text);
		macText = (TextView) v.findViewById(R.id.device_mac_text);
		ipText = (TextView) v.findViewById(R.id.device_ip_text);
		
		Button sureBtn = (Button) v.findViewById(R.id.device_sure_btn);
		sureBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	public void showDialog(DeviceInfo info)
	{
		manufacturerText.setText(getDeviceName(info));
		macText.setText(info.getMacAddr());
		ipText.setText(info.getIpAddr());
		show();
	}
	
	/**
	 * Unlike the list rows, this ignores the remark. It shows the vendor, or the default device
	 * name string when StringUtil.isNotNull rejects the vendor.
	 */
	private String getDeviceName(DeviceInfo info)
	{
		if(StringUtil.isNotNull(info.getVendor()))
		{
			return info.getVendor();
		}
		
		return mContext.getString(R.string.device_name_text);
	}
}
