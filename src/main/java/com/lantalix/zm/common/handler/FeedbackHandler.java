/*
 * Sends a user feedback message, together with device identifiers, to the server and reports the
 * reply through the DataHandler result mechanism. The constructor collects the identifiers once.
 * startNetWork adds the message and contact, builds the request and passes it to startNetwork. The
 * reply text or the error code is then forwarded under the feedback result keys, and feedParse
 * turns the reply text into success or failed.
 */
package com.lantalix.zm.common.handler;

import android.content.Context;

import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.helper.DataHandler;
import com.lantalix.zm.common.network.HttpAction;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.TxNetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackHandler extends DataHandler {

    private static final String TAG = FeedbackHandler.class.getSimpleName();

    private String userid;
    private String mac;
    private String deviceid;
    private String productid;
    private String version;
    private String content;
    private String contact;

    /**
     * The identifiers are read from TxNetworkUtil once, so every feedback sent through this
     * instance carries the same values; deviceid reuses the IMEI-based user id.
     */
    public FeedbackHandler(Context context) {
        userid = TxNetworkUtil.getIMEIId(context);
        mac = TxNetworkUtil.getLocalMacAddress(context);
        deviceid = userid;
        // Holds the characters %20 literally, which is the URL-encoded form of a space.
        productid = "wifi%20share";
        version = TxNetworkUtil.getAppVersionName(context);
    }

    /**
     * All seven values are sent as body parameters rather than in the query string; content and
     * contact are passed through exactly as given.
     */
    public void startNetWork(String content, String contact) {

        HttpAction httpAction = new HttpAction(1);
        List<NameValuePair> extraParams = new ArrayList<NameValuePair>();

        extraParams.add(new BasicNameValuePair("content", content));
        extraParams.add(new BasicNameValuePair("userid", userid));
        extraParams.add(new BasicNameValuePair("deviceid", deviceid));
        extraParams.add(new BasicNameValuePair("productid", productid));
        extraParams.add(new BasicNameValuePair("version", version));
        extraParams.add(new BasicNameValuePair("mac", mac));
        extraParams.add(new BasicNameValuePair("contact", contact));

        httpAction.addBodyParam(extraParams);
        httpAction.setUri(ConstantPool.SERVER_URL + ConstantPool.FEEDBACK);
        startNetwork(httpAction);
    }

    @Override
    protected void onNetReceiveOk(byte[] data) {
        // Decoded with the platform default charset, and the raw text is forwarded unparsed so the
        // receiver can call feedParse on it.
        String result = new String(data);
        LogUtils.LOGE(TAG, "==FeedbackHandler===onNetReceiveOk>" + result);
        sendResult(ConstantPool.GET_FEEDBACK_KEY_OK, result);
    }

    @Override
    protected void onNetReceiveError(int err) {
        sendResult(ConstantPool.GET_FEEDBACK_KEY_ERROR, err);
    }

    /**
     * 意见反馈结果解析
     */
    public static String feedParse(String result) {
        LogUtils.LOGE(TAG, "==意见反馈解析===>" + result);
        // Only an exact "1" counts as success; null, "0", or "1" with surrounding whitespace all
        // give failed.
        if ("1".equals(result)) {
            return "success";
        } else {
            return "failed";
        }
    }
}
