/*
 * Asks the server whether a newer client is available and parses the answer into a Software
 * object. The constructor fixes the request fields, with only the channel coming from
 * TxNetworkUtil. startNetWork posts these fields as body parameters to the update endpoint. The
 * raw reply text or the error code is then forwarded under the update result keys. upgradeParse is
 * called separately on that text and returns null whenever the reply offers no download address.
 */
package com.lantalix.zm.common.handler;

import android.content.Context;

import com.lantalix.zm.common.constant.ConstantPool;
import com.lantalix.zm.common.helper.DataHandler;
import com.lantalix.zm.common.network.HttpAction;
import com.lantalix.zm.infos.Software;
import com.lantalix.zm.utils.LogUtils;
import com.lantalix.zm.utils.StringUtil;
import com.lantalix.zm.utils.TxNetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级handler
 *
 */
public class UpgradeHandler extends DataHandler {

    private static final String TAG = UpgradeHandler.class.getSimpleName();

    private String channel;
    private String productid;
    private String deviceidtype;
    private String os;

    /**
     * Only the channel varies between installs, and it is also written to the app log through
     * putLog.
     */
    public UpgradeHandler(Context context) {
        this.channel = TxNetworkUtil.getChannelID();
        this.deviceidtype = "mb";
        this.os = "android";
        this.productid = "wifishare";

        LogUtils.putLog(context, "===升级接口获得渠道ID:" + channel);
    }

    public void startNetWork() {
        // The joined string is used only for the log line below; the request sends the four values
        // as separate body parameters.
        String paramStr = channel + "|" + deviceidtype + "|" + os + "|" + productid;
        LogUtils.LOGI(TAG, "检测更新==paramStr=>" + paramStr);
        HttpAction httpAction = new HttpAction(1);
        List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
        extraParams.add(new BasicNameValuePair("channel", channel));
        extraParams.add(new BasicNameValuePair("deviceidtype", deviceidtype));
        extraParams.add(new BasicNameValuePair("os", os));
        extraParams.add(new BasicNameValuePair("productid", productid));
        httpAction.addBodyParam(extraParams);
        httpAction.setUri(ConstantPool.SERVER_URL + ConstantPool.UPDATECLIENT);
        startNetwork(httpAction);
    }

    @Override
    protected void onNetReceiveOk(byte[] data) {
        // Forwards the unparsed text with the platform default charset; upgradeParse is what
        // interprets it.
        String result = new String(data);
        LogUtils.LOGE(TAG, "==upgradeParse===onNetReceiveOk>" + result);
        sendResult(ConstantPool.GET_UPDATE_KEY_OK, result);
    }

    @Override
    protected void onNetReceiveError(int err) {
        LogUtils.LOGE(TAG, "==upgradeParse===onNetReceiveError>" + err);
        sendResult(ConstantPool.GET_UPDATE_KEY_ERROR, err);
    }


    /**
     * 解析升级信息,无下载地址时返回null
     */
    public static Software upgradeParse(String json) {
        LogUtils.LOGE(TAG, "==upgradeParse===>" + json);
        // Null or empty input, as judged by StringUtil.isNotNull, means there is no update to
        // report.
        if (!StringUtil.isNotNull(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optString gives an empty string for a missing key, so a reply without downloadurl
            // returns null instead of a Software with no link.
            String downloadurl = object.optString("downloadurl");
            if (!StringUtil.isNotNull(downloadurl)) {
                return null;
            }
            Software software = new Software();
            software.setUpdateUrl(downloadurl);
            software.setInfo(object.optString("message"));
            // optInt falls back to 0 when a key is missing or not numeric; {"downloadurl":"a"}
            // yields versionCode 0, forceUpd 0 and upgradeMode 0.
            software.setVersionCode(object.optInt("versioncode"));
            software.setVersionName(object.optString("ver"));
            software.setForceUpd(object.optInt("forceupdate"));
            software.setUpgradeMode(object.optInt("upgradeMode"));
            return software;
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "upgradeParse===>" + e.getMessage());
        }
        return null;
    }
}
