/*
 * Process-wide store over the private "Configuration" SharedPreferences file. Its typed read and
 * write helpers each open the file and commit synchronously, while saveMe and readMe persist the
 * two public server fields. Wifi_Close_Info objects are kept as Java-serialized, Base64-encoded
 * strings under caller-chosen keys. getID turns a Date into a second-precision epoch-millisecond
 * string.
 */
package com.lantalix.zm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

public class PrefData {

	private PrefData() {

	}

	public static PrefData instance = null;
	private static final String SYS_CONF = "Configuration";
	public String SERVER_IP;
	public String SERVER_PORT;

	/**
	 * Creates the single instance on first call; all state lives in the preferences file except
	 * SERVER_IP and SERVER_PORT, which change only through readMe or direct assignment.
	 */
	public static PrefData getInstance() {
		if (instance == null) {
			instance = new PrefData();
		}
		return instance;
	}

	public boolean containKey(Context ctx, String key) {
		return ctx.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE)
				.contains(key);
	}

	public void clear(Context ctx) {
	}

	/**
	 * Writes whatever the two fields hold, so call readMe or set them first or stored values are
	 * overwritten; a null field removes its key, since putString with null acts as remove.
	 */
	public void saveMe(Context ctx) {
		Editor editor = ctx.getSharedPreferences(SYS_CONF, Context.MODE_PRIVATE)
				.edit();
		editor.putString("serverip", SERVER_IP);
		editor.putString("serverport", SERVER_PORT);
		editor.commit();
	}

	public void readMe(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		// Missing keys read back as empty strings, not null.
		SERVER_IP = pref.getString("serverip", "");
		SERVER_PORT = pref.getString("serverport", "");
	}

	public int readSpDataInt(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public void saveSpDataInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public long readSpDataLong(Context context, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}

	public void saveSpDataLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveSpDataBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean readSpDataBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	public String readSpDataString(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public void saveSpDataString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getID(Date date){
		// Formatting to yyyyMMddHHmmss and parsing back drops milliseconds: a time at …:56.789
		// yields millis ending in 000. If parsing fails, the formatted digits are returned instead
		// of millis.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String beginApt = sdf.format(date);
		try {
			date = sdf.parse(beginApt);
			return date.getTime()+"";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return beginApt;
	}
    public void saveFreeClose(Context context,Wifi_Close_Info freeInfo,String key){
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		Log.d("uimei", " saveFreeClose key= "+key+"saveFreeClose info="+freeInfo.toString());
    	// writeObject needs freeInfo to be Serializable; on IOException the error is only printed,
    	// and the bytes the stream holds so far are still encoded and committed.
    	ByteArrayOutputStream stream = new ByteArrayOutputStream();  
        try {           
            ObjectOutputStream oos;  
            oos = new ObjectOutputStream(stream);  
            oos.writeObject(freeInfo);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } 
		String productBase64 = new String(Base64.encodeBase64(stream.toByteArray()));    		
		editor.putString(key,productBase64);
		editor.commit();
    }
    public Wifi_Close_Info readFreeClose(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(SYS_CONF,
				Context.MODE_PRIVATE);
		Wifi_Close_Info info=null;
		if (sp != null)
		{
	    	String productBase64 = sp.getString(key, "");
	    	// An absent key yields a fresh object with zero, false and null fields rather than
	    	// null.
	    	if("".equals(productBase64)){
 	    	   	return new Wifi_Close_Info();
	    	}
	    	byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());  
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
            try {  
                ObjectInputStream ois;  
                ois = new ObjectInputStream(bais);  
                Object obj=ois.readObject();  
                if(obj!=null){
                	 info = (Wifi_Close_Info) obj;  
                } 
          	    Log.d("uimei", " readFreeClose key= "+key+"readFreeClose info="+info.toString());

            } catch (Exception e) {  
                // Bad Base64, a class mismatch or a null object (info.toString in the log then
                // throws) all land here, leaving info null for the caller.
                e.printStackTrace();  
            } 
		}
        return info;
    }

}
