/*
 * Bottom dialog for editing a device's remark. init builds the view once. showDialog stores the
 * target DeviceInfo, pre-fills any existing remark and shows the dialog. On confirm, the trimmed
 * text goes first to the optional OnRemarkListener and then to ConnectDevice.addRemark, keyed by
 * the device's MAC address, before the dialog closes. The cancel button only dismisses.
 */
package com.lantalix.zm.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ConnectDevice;
import com.lantalix.zm.common.interfaces.OnRemarkListener;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.utils.StringUtil;

public class DeviceRemarkDialog extends Dialog
{
	private Context mContext;
	private LayoutInflater mInflater;
	private EditText remarkEdit;
	private OnRemarkListener listener;
	/**
	 * Set only by showDialog, and the confirm handler dereferences it, so showDialog must run
	 * before the dialog can be confirmed.
	 */
	private DeviceInfo info;
	
	public void setOnRemarkListener(OnRemarkListener listener)
	{
		this.listener = listener; 
	}
	
	public DeviceRemarkDialog(Context context)
	{
		super(context, R.style.device_dialog);
		init(context);
	}

	public DeviceRemarkDialog(Context context, int theme)
	{
		super(context, theme);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dialog_device_remark, null);

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.device_dialog_animation);
		window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		
		this.setCanceledOnTouchOutside(true);
		this.setContentView(v);
		
		remarkEdit = (EditText) v.findViewById(R.id.device_remark_edit);
		
		TextView okText = (TextView) v.findViewById(R.id.device_remark_ok);
		okText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String remark = remarkEdit.getText().toString().trim();
				// Text that StringUtil.isNotNull rejects is replaced by an empty string, so
				// clearing the field passes on and stores an empty remark.
				if(!StringUtil.isNotNull(remark))
				{
					remark = "";
				}
				
				if(listener != null)
				{
					listener.onRemark(remark, info);
				}
				
				ConnectDevice.getInstance(mContext).addRemark(info.getMacAddr(), remark);
				
				dismiss();
			}
		});
		
		TextView otherText = (TextView) v.findViewById(R.id.device_remark_no);
		otherText.setOnClickListener(new View.OnClickListener()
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
		this.info = info;
		
		// 显示已有备注
		String remark = info.getRemark();
		// Without an existing remark, the field is left as inflated.
		if(StringUtil.isNotNull(remark))
			remarkEdit.setText(remark);
		
		show();
	}
}
