package com.lantalix.zm.http;

import android.content.Context;

import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.infos.BannerBean;
import com.lantalix.zm.utils.Flow_Info;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.SharedUtil;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.TxNetworkUtil;
import com.lantalix.zm.utils.Wifi_Close_Info;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's server. Every call blocks, so callers run it off the main thread. Answers
 * are JSON; a failed call gives 0, an empty list or null, as each method says.
 */
public class HttpDownUtil {

	private static final String TAG = "HttpDownUtil";
	/**
	 * When this system property is set (for example http://127.0.0.1:8099), it replaces the
	 * scheme, host and port of every fixed server address; paths stay.
	 */
	public static final String SERVER_PROPERTY = "zm.server";

	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || !StringUtil.isNotNull(server)) {
			return url;
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
	}

	public static boolean isConnectInent(Context context) {
		return TxNetworkUtil.isNetConnected(context);
	}

	public static boolean isNoteIntent(Context context) {
		return isConnectInent(context);
	}

	/** The server's newest version code, 0 when it cannot be read. */
	public static int getClientInfo(Context context) {
		JSONObject object = getObject("getClientInfo", "channel", TxNetworkUtil.getChannelID());
		return object == null ? 0 : object.optInt("versioncode");
	}

	/** 1 when paid features are on for this app's channel. */
	public static int ctrlSdk(Context context) {
		JSONObject object = getObject("ctrlSdk", "channel", SharedUtil.getChannelId(context));
		return object == null ? 0 : object.optInt("ctrl");
	}

	/** This device's stored records (atype 1 share, 2 auto-close); empty on failure. */
	public static ArrayList<Wifi_Close_Info> getInfos(Context context) {
		ArrayList<Wifi_Close_Info> list = new ArrayList<Wifi_Close_Info>();
		JSONArray array = getArray(get("getInfos", "imei", SharedUtil.getIMSI(context)));
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Wifi_Close_Info info = new Wifi_Close_Info();
			info.wififreenum = o.optInt("wififreenum");
			info.monthfree_nextstartime = o.optLong("monthfree_nextstartime");
			info.monthfree_nextendtime = o.optLong("monthfree_nextendtime");
			info.monthCX_nextStart = o.optLong("monthCX_nextStart");
			info.monthCX_nextEnd = o.optLong("monthCX_nextEnd");
			info.wifibuynum = o.optInt("wifibuynum");
			info.isMonthBao = o.optBoolean("isMonthBao");
			info.monthBao_endTime = o.optLong("monthBao_endTime");
			info.doubleBao = o.optBoolean("doubleBao");
			info.doubleBao_endTime = o.optLong("doubleBao_endTime");
			info.atype = o.optInt("atype");
			info.imei = o.optString("imei");
			list.add(info);
		}
		return list;
	}

	/** Stores one record for this device under its atype; 1 on success. */
	public static int updateInfo(Wifi_Close_Info info, Context context, int atype) {
		return result(post("updateInfo", "imei", SharedUtil.getIMSI(context), "atype", atype,
				"wififreenum", info.wififreenum, "monthfree_nextstartime", info.monthfree_nextstartime,
				"monthfree_nextendtime", info.monthfree_nextendtime, "monthCX_nextStart", info.monthCX_nextStart,
				"monthCX_nextEnd", info.monthCX_nextEnd, "wifibuynum", info.wifibuynum,
				"isMonthBao", info.isMonthBao, "monthBao_endTime", info.monthBao_endTime,
				"doubleBao", info.doubleBao, "doubleBao_endTime", info.doubleBao_endTime));
	}

	/** Bought sharing uses. */
	public static int getT1(String imsi) {
		JSONObject object = getObject("getT1", "imsi", imsi);
		return object == null ? 0 : object.optInt("num");
	}

	/** Bought auto-close uses. */
	public static int getT2(String imsi) {
		JSONObject object = getObject("getT2", "imsi", imsi);
		return object == null ? 0 : object.optInt("num");
	}

	public static int UpdateT1(String imsi, int num) {
		return result(get("UpdateT1", "imsi", imsi, "num", num));
	}

	public static int UpdateT2(String imsi, int num) {
		return result(get("UpdateT2", "imsi", imsi, "num", num));
	}

	/** 1 when the payment vid is confirmed. */
	public static int getVerify(String vid) {
		return result(request(serverUrl(ConstantPool.RepothttpUrl) + query("vid", vid), null));
	}

	/** Uploads a payment record; 1 on success. */
	public static int HttpFlowClient(Flow_Info info, Context context) {
		return result(post("HttpFlowClient", "IMEI", info.IMEI, "dateandtime", info.dateandtime,
				"phone", info.phone, "amount", info.amount));
	}

	/** The flow packages of this device, null when they cannot be read. */
	public static ArrayList<Flow_Info> getDataByGet(String imsi) {
		JSONArray array = getArray(get("getDataByGet", "imsi", imsi));
		if (array == null) {
			return null;
		}
		ArrayList<Flow_Info> list = new ArrayList<Flow_Info>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			Flow_Info info = new Flow_Info();
			info.IMEI = o.optString("IMEI");
			info.wnumber = o.optString("wnumber");
			info.state = o.optString("state");
			info.edatetime = o.optString("edatetime");
			info.amount = o.optInt("amount");
			info.phone = o.optString("phone");
			info.dateandtime = o.optString("dateandtime");
			list.add(info);
		}
		return list;
	}

	/** The state of one package, empty when it cannot be read. */
	public static String getDataByGet(String imsi, String wnumber) {
		JSONObject object = getObject("getDataByGet", "imsi", imsi, "wnumber", wnumber);
		return object == null ? "" : object.optString("state");
	}

	/** Sets the state of one package (2 claims it) and gives the state the server holds. */
	public static String getDataByGet(String imsi, String wnumber, String state) {
		JSONObject object = getObject("getDataByGet", "imsi", imsi, "wnumber", wnumber, "state", state);
		return object == null ? "" : object.optString("state");
	}

	/** The banners of the more screen, empty on failure. */
	public static List<BannerBean> getMoreBannerData(Context context) {
		List<BannerBean> list = new ArrayList<BannerBean>();
		JSONArray array = getArray(get("getMoreBannerData", "channel", TxNetworkUtil.getChannelID()));
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			BannerBean bean = new BannerBean();
			bean.setA_id(o.optInt("a_id"));
			bean.setA_title(o.optString("a_title"));
			bean.setA_imgurl(o.optString("a_imgurl"));
			bean.setA_type(o.optInt("a_type"));
			bean.setA_isredirect(o.optInt("a_isredirect"));
			bean.setA_redirecturl(o.opt("a_redirecturl"));
			bean.setA_datetime(o.optString("a_datetime"));
			list.add(bean);
		}
		return list;
	}

	private static String get(String path, Object... params) {
		return request(serverUrl(ConstantPool.httpUrl) + path + query(params), null);
	}

	private static String post(String path, Object... params) {
		return request(serverUrl(ConstantPool.httpUrl) + path, query(params).substring(1));
	}

	private static JSONObject getObject(String path, Object... params) {
		try {
			String text = get(path, params);
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==" + path + "==" + e);
			return null;
		}
	}

	private static JSONArray getArray(String text) {
		try {
			return text == null ? null : new JSONArray(text);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==getArray==" + e);
			return null;
		}
	}

	private static int result(String text) {
		try {
			return text == null ? 0 : new JSONObject(text).optInt("result");
		} catch (Exception e) {
			return 0;
		}
	}

	/** "?k1=v1&k2=v2" from name, value pairs. */
	private static String query(Object... params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==query==" + e);
		}
		return sb.length() == 0 ? "?" : sb.toString();
	}

	/** GET, or POST of an URL-encoded form when form is not null; null on any failure. */
	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "==request==" + url + "==" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
