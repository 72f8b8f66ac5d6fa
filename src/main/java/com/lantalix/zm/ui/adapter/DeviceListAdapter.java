/*
 * Binds a list of DeviceInfo records to recycled rows that show a type icon, a display name and an
 * IP address, each with an expandable action area holding detail and remark buttons. deployMap
 * records, by MAC address, which row is expanded; every bind reads it and the arrow button toggles
 * it. The detail button opens DeviceDetailDialog. The remark button opens DeviceRemarkDialog,
 * whose callback writes the remark into the shared DeviceInfo and refreshes the list.
 */
package com.lantalix.zm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantalix.zm.R;
import com.lantalix.zm.common.interfaces.OnRemarkListener;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.ui.view.DeviceDetailDialog;
import com.lantalix.zm.ui.view.DeviceRemarkDialog;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.LormedexApUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter
{
	private static final String TAG = "DeviceListAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<DeviceInfo> deviceList;
	/**
	 * Expansion state keyed by MAC address. The arrow handler clears the map before adding a new
	 * key, so it never holds more than one entry and at most one row is expanded.
	 */
	private Map<String, Boolean> deployMap;
	
	public DeviceListAdapter(Context context)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		deviceList = new ArrayList<DeviceInfo>();
		deployMap = new HashMap<String, Boolean>();
	}

	public void clearList()
	{
		deviceList.clear();
		deployMap.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Copies the given items into the adapter's own list but leaves deployMap intact, so an
	 * expanded row stays expanded across refreshes if its MAC is still present.
	 */
	public void setDeviceList(List<DeviceInfo> list)
	{
		deviceList.clear();
		deviceList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return deviceList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_device_list, null);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.device_type_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.device_name_text);
			holder.ipText = (TextView) convertView.findViewById(R.id.device_ip_text);
			holder.operateImage = (ImageView) convertView.findViewById(R.id.arrow_image);
			holder.dividerLine = convertView.findViewById(R.id.device_divider_line);
			holder.operateLayout = (RelativeLayout) convertView.findViewById(R.id.device_operate_layout);
			holder.detailBtn = (TextView) convertView.findViewById(R.id.device_detail_btn);
			holder.remarkBtn = (TextView) convertView.findViewById(R.id.device_remark_btn);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();			
		}
		
		// holder.info is reassigned on every bind and the click listeners read it at click time,
		// so a recycled row acts on the device it currently shows.
		holder.position = position;
		holder.info = deviceList.get(holder.position);
		holder.typeImage.setImageResource(LormedexApUtil.getDeviceType(holder.info.getDevicety()));
		holder.nameText.setText(getDeviceName(holder.info));
		holder.ipText.setText(holder.info.getIpAddr());
		
		// Both branches set visibility because a recycled row may still carry another device's
		// expanded state.
		if(isDeploy(holder.info.getMacAddr()))
		{
			holder.operateLayout.setVisibility(View.VISIBLE);
			holder.dividerLine.setVisibility(View.GONE);
		} else
		{
			holder.operateLayout.setVisibility(View.GONE);
			holder.dividerLine.setVisibility(View.VISIBLE);
		}
		
		holder.operateImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				String macAddr = holder.info.getMacAddr();
				boolean isDeploy = true;
				
				// Example: tapping A while the map holds {B=true} clears the map and stores
				// A=true; tapping A again stores A=false.
				if(deployMap.containsKey(macAddr))
					isDeploy = !deployMap.get(macAddr);
				else
					deployMap.clear();
				
				deployMap.put(macAddr, isDeploy);
				if(isDeploy)
				{
					holder.operateLayout.setVisibility(View.VISIBLE);
					holder.dividerLine.setVisibility(View.GONE);
					
					// Refreshing every row is needed on expand so that the previously expanded
					// device, whose entry was just cleared, re-binds collapsed.
					notifyDataSetChanged();
				} else
				{
					holder.operateLayout.setVisibility(View.GONE);
					holder.dividerLine.setVisibility(View.VISIBLE);
				}
			}
		});
		
		holder.detailBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new DeviceDetailDialog(mContext).showDialog(holder.info);
			}
		});
		
		holder.remarkBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addRemark(holder.info);
			}
		});
		
		return convertView;
	}
	
	private void addRemark(final DeviceInfo info)
	{
		DeviceRemarkDialog dialog = new DeviceRemarkDialog(mContext);
		dialog.setOnRemarkListener(new OnRemarkListener()
		{
			@Override
			public void onRemark(String remark, Object obj)
			{
				// Updating the shared DeviceInfo and then refreshing makes getDeviceName show the
				// new remark in the row.
				info.setRemark(remark);
				notifyDataSetChanged();
			}
		});
		dialog.showDialog(info);
	}
	
	/**
	 * A MAC missing from the map counts as collapsed.
	 */
	private boolean isDeploy(String addr)
	{
		if(deployMap.containsKey(addr))
		{
			return deployMap.get(addr);
		}
		
		return false;
	}
	
	/**
	 * Display name precedence is the remark, then the vendor, then the default device name string.
	 */
	private String getDeviceName(DeviceInfo info)
	{
		if(StringUtil.isNotNull(info.getRemark()))
		{
			return info.getRemark();
		} else if(StringUtil.isNotNull(info.getVendor()))
		{
			return info.getVendor();
		}
		
		return mContext.getString(R.string.device_name_text);
	}
	
	/**
	 * Cached child views of one row, stored in the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder
	{
		DeviceInfo info;
		int position;
		ImageView typeImage, operateImage;
		TextView nameText, ipText;
		View dividerLine;
		RelativeLayout operateLayout;
		TextView detailBtn, remarkBtn;
	}

}
