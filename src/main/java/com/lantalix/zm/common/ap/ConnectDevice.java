/*
 * Lists the devices connected to the hotspot by polling /proc/net/arp. The constructor starts a
 * thread that polls every spaceTime ms while scanning and otherwise waits on syncToken; startScan
 * and destroyScan notify it. Each poll fills entries with vendor, brand, remark and type from
 * deviceCache (keyed by upper-case MAC) or MacDeviceDao, and posts the whole list to the listener
 * through mHandler. Unmatched entries go out as NEW_DEVICE_LIST, and updateDevice fills them from
 * MacExternalDao, marks them matched and stores them. syncMap guards deviceCache across these
 * threads.
 */
package com.lantalix.zm.common.ap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantalix.zm.common.db.MacDeviceDao;
import com.lantalix.zm.common.db.MacExternalDao;
import com.lantalix.zm.common.interfaces.OnScanDeviceListener;
import com.lantalix.zm.infos.DeviceInfo;
import com.lantalix.zm.utils.ApHelper;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.LormedexApUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectDevice {
	
	private static final String TAG = "ConnectDevice";
	//ARP缓存列表刷新
	private static final int NEW_DEVICE_LIST = 0x10;
	//ARP缓存列表刷新
	private static final int UI_DEVICE_LIST = 0x11;
	/**
	 * Set while an updateDevice worker runs, and a NEW_DEVICE_LIST arriving then is dropped;
	 * devices with no stored record are not cached, so they come back on a later poll.
	 */
	private boolean isUpdateing = false;
	/**
	 * Blocks list delivery to the listener after closeWifiAp until the next startScan.
	 */
	private boolean isClearing = false;
	
	/**
	 * isRun keeps the query loop alive; isScan picks polling over waiting.
	 */
	private boolean isRun = true;
	private boolean isScan = false;
	private long spaceTime = 3000;
	private OnScanDeviceListener listener;
	private Map<String, DeviceInfo> deviceCache = null;
	private Context mContext;
	private Object syncToken = new Object();
	
	private Object syncMap = new Object();
	private static ConnectDevice instance;
	/**
	 * The query thread starts here, but it waits until startScan sets isScan.
	 */
	public ConnectDevice(Context context) {
		mContext = context;
		deviceCache = new HashMap<String, DeviceInfo>();
		deviceQuery();
	}
	
	/**
	 * Not synchronized; the context from the first call is kept, and destroyScan clears instance
	 * so the next call builds a new object and thread.
	 */
	public static ConnectDevice getInstance(Context context) {
		if(instance == null) {
			instance = new ConnectDevice(context);
		}
		return instance;
	}
	
	public void setOnScanDeviceListener(OnScanDeviceListener listener) {
		this.listener = listener;
	}

	public void setSpaceTime(long spaceTime) {
		this.spaceTime = spaceTime;
	}

	public void destroyScan(){
		isRun = false;
		isScan = false;
		instance = null;
		//wake the waiting query thread so it sees isRun is false and exits
		synchronized (syncToken) {
			syncToken.notify();
		}
	}
	
	public boolean isScan(){
		return isScan;
	}
	
	/**
	 * Does nothing if a scan is already running or the hotspot is off.
	 */
	public void startScan(){
		if(isScan){
			return;
		}
		
		if(!ApHelper.getInstance(mContext).isWifiApEnabled()){
			return;
		}
		isRun = true;
		isScan = true;
		isClearing = false;
		synchronized (syncToken) {
			syncToken.notify();
		}
	}
	
	/**
	 * Only pauses polling; the thread stays alive and will resume on startScan.
	 */
	public void closeWifiAp(){
		isClearing = true;
		pauseScan();
		if(listener != null){
			listener.onClearDevice();
		}
	}
	
	public void pauseScan(){
		isScan = false;
	}
	
	private void deviceQuery(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (isRun) {
					try {
						if(isScan){
							List<DeviceInfo> device_list = getDeviceList();
							mHandler.sendMessage(mHandler.obtainMessage(UI_DEVICE_LIST, device_list));
							// The sleep comes after the post, so the first list arrives without
							// delay.
							Thread.sleep(spaceTime);
						}else {
							synchronized (syncToken) {
								LogUtils.LOGW(TAG, "syncToken.wait()");
								// Checked under the lock, so a startScan or destroyScan that came
								// after the check above is not missed.
								if(!isScan && isRun){
									syncToken.wait();
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on while isRun holds.
						LogUtils.LOGE(TAG, "==deviceQuery==InterruptedException==" + e.getMessage());
					}
				}
			}
		}).start();
	}
	
	private List<DeviceInfo> getDeviceList(){
		List<DeviceInfo> list = getReadDevice();
		List<DeviceInfo> newlist = new ArrayList<DeviceInfo>();
		boolean isFrist = false;
		// An empty cache marks the first pass: every entry is looked up in MacDeviceDao, and the
		// first entry's interface name is saved as the device type.
		if(deviceCache.isEmpty() || deviceCache.size() == 0){
			isFrist = true;
			if(list.size() > 0){
				String dev = list.get(0).getDevice();
				if(StringUtil.isNotNull(dev)){
					LormedexApUtil.setDevice_type(mContext, dev);
				}
			}
		}
		for(int i=0;i<list.size();i++){
			DeviceInfo item = list.get(i);
			String mac = item.getMacAddr();
			DeviceInfo old = null;
			if(isFrist){
				old = MacDeviceDao.getInstance(mContext).queryItem(mac);
				if(old != null){
					item.setVendor(old.getVendor());
					item.setBrand(old.getBrand());
					item.setRemark(old.getRemark());
					item.setDevicety(old.getDevicety());
					synchronized (syncMap) {
						deviceCache.put(mac, old);
					}
					// A stored record that is not yet matched still needs the external lookup, so
					// it is reported as new.
					if(old.getIsMatch() != 1){
						newlist.add(item);
					}
				}else {
					newlist.add(item);
				}
			}else{
				synchronized (syncMap) {
					// A cache hit copies the stored fields and is never reported as new.
					if(deviceCache.containsKey(mac)){
						old = deviceCache.get(mac);
						item.setVendor(old.getVendor());
						item.setBrand(old.getBrand());
						item.setRemark(old.getRemark());
						item.setDevicety(old.getDevicety());
					}else{
						old = MacDeviceDao.getInstance(mContext).queryItem(mac);
						if(old != null){
							item.setVendor(old.getVendor());
							item.setBrand(old.getBrand());
							item.setRemark(old.getRemark());
							item.setDevicety(old.getDevicety());
							synchronized (syncMap) {
								deviceCache.put(mac, old);
							}
							if(old.getIsMatch() != 1){
								newlist.add(item);
							}
						}else {
							newlist.add(item);
						}
					}
				}
			}
		}
		if(newlist.size() > 0){
			mHandler.sendMessage(mHandler.obtainMessage(NEW_DEVICE_LIST, newlist));
		}
		// Returns every parsed entry, not only the new ones.
		return list;
	}
	
	private List<DeviceInfo> getReadDevice(){
		BufferedReader br = null;  
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        try {
        	// Columns are IP address, HW type, Flags, HW address, Mask, Device.
        	br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line = null;
            DeviceInfo info = null;
            String[] splitted = null;  
            lines:
            while ((line = br.readLine()) != null) {
                splitted = line.trim().split(" +");  
                  
                //Basic sanity check  
                if (splitted != null && splitted.length >= 4) {
                	// Skips the header row, whose first column is "IP".
                	if(splitted[0].replaceAll(" ", "").equals("IP")){
                		continue;
                	}
                	info = new DeviceInfo();
                    for(int i=0;i<splitted.length;i++){
                    	String value = splitted[i].replaceAll(" ", "");
                    	switch (i) {
						case 0:
							// Entries whose address starts with "10." are skipped.
							if(value.startsWith("10.")){
								continue lines;
							}
							info.setIpAddr(value);
							break;
						case 1:
							info.setType(value);
							break;
						case 2:
							// Flags of 0x0 skip the row; any other value is kept.
							if(value.equals("0x2") || !value.equals("0x0")){
								info.setFlags(value);
							}else{
								continue lines;
							}
							break;
						case 3:
							// An all-zero hardware address skips the row.
							if(!value.equals("00:00:00:00:00:00")){
								info.setMacAddr(value.toUpperCase());
							}else{
								continue lines;
							}
							break;
						case 4:
							info.setMask(value);
							break;
						case 5:
							info.setDevice(value);
							// An entry is added only on reaching the sixth column, so rows with
							// four or five columns are parsed but dropped.
							list.add(info);
							break;
						default:
							break;
						}
                    }
                }
            }
        } catch (FileNotFoundException e) {
        	// On a read error the entries parsed so far are still returned.
        	LogUtils.LOGE(TAG, "==getReadDevice==FileNotFoundException==" + e.getMessage());
		} catch (IOException e) {
			LogUtils.LOGE(TAG, "==getReadDevice==IOException==" + e.getMessage());
		} finally {
		    if (br != null) {
		        try {
		            br.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
	    }
        return list;
	}
	
	private void updateDevice(final List<DeviceInfo> list){
		LogUtils.LOGE(TAG, "==updateDevice==" + list.size());
		// Checked and set on the handler's thread, but cleared on the worker.
		if(isUpdateing){
			return;
		}
		isUpdateing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<list.size();i++){
					DeviceInfo item = list.get(i);
					String mac = item.getMacAddr();
					DeviceInfo old = MacExternalDao.getInstance(mContext).queryItem(mac);
					if(old != null){
						item.setVendor(old.getVendor());
						item.setBrand(old.getBrand());
						item.setDevicety(old.getDevicety());
					}
					// Marked matched even with no external record, so the next poll finds it in
					// the cache and does not report it again.
					item.setIsMatch(1);
					MacDeviceDao.getInstance(mContext).itemInsert(item);
					synchronized (syncMap) {
						deviceCache.put(mac, item);
					}
				}
				isUpdateing = false;
			}
		}).start();
		
	}
	
	/**
	 * 给设备加备注
	 * @param mac
	 * @param remark
	 */
	public void addRemark(String mac, String remark){
		LogUtils.LOGI(TAG, "==addRemark==mac==" + mac);
		synchronized (syncMap) {
			if(deviceCache.containsKey(mac)){
				DeviceInfo item = deviceCache.get(mac);
				if(item != null){
					item.setRemark(remark);
				}
			}
		}
		// The cache is changed only if it holds this MAC; the database is always written.
		MacDeviceDao.getInstance(mContext).addRemark(mac, remark);
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists before the query
	 * thread posts to it; it is bound to the Looper of the thread that constructs this object.
	 */
	private Handler mHandler = new Handler() {  
		  
        @SuppressWarnings("unchecked")
		@Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            case NEW_DEVICE_LIST:
            	List<DeviceInfo> data = (List<DeviceInfo>) msg.obj;
            	updateDevice(data);
            	break;
            case UI_DEVICE_LIST:
            	List<DeviceInfo> uidata = (List<DeviceInfo>) msg.obj;
            	// Lists are dropped when no listener is set or while clearing.
            	if(listener != null && !isClearing && uidata != null){
            		listener.onDeviceList(uidata);
            	}
            	break;
            }  
            super.handleMessage(msg);  
        }  
    };
    
}
