/*
 * Receives WeChat SDK callbacks for this app, shows a toast with the outcome of a share, then
 * closes itself. onCreate builds the API object and hands it the launching intent with this
 * activity as handler, which is how the result reaches onResp; onResume and onPause report page
 * and session timing to the Umeng analytics agent.
 */
package com.lantalix.zm.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    protected void onPause() {
        super.onPause();
        // Ends the page before pausing the session, mirroring the start-then-resume order in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The SDK reads the intent and calls back onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
        Log.e("shareUrl", "onCreate registerApp");
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        Log.e("shareUrl", "onResp:" + resp.errStr);
        // Fallback message for any error code not matched below.
        int result = R.string.unlocked;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.share_canceled;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.share_failed;
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.share_completed;
                break;
        }
        Toast.makeText(this, result,
                Toast.LENGTH_LONG).show();
        // Closes the activity once the toast is queued.
        finish();
    }

    private static final String TAG = "WXEntryActivity";
}
