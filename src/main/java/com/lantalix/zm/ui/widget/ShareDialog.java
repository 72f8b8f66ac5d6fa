/*
 * Dialog offering ways to share a hotspot's name and password, both passed in by the caller. The
 * drop-down image closes it. The SMS image opens a messaging app with the text filled in and then
 * closes it. Clicks on the other images reach the default case.
 */
package com.lantalix.zm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lantalix.zm.R;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String apName;// 热点名
    private String apPwd;// 密码
    private ImageView dropDownImageView;// 下拉
    private ImageView smsImageView;// 短信
    private ImageView qqImageView;// QQ
    private ImageView weChatImageView;// 微信

    /**
     * Both strings are stored as given and are only read when the SMS option is tapped.
     */
    public ShareDialog(Context context, String apName, String apPwd) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        this.apName = apName;
        this.apPwd = apPwd;
        initView();
    }

    private void initView() {
        dropDownImageView = (ImageView) findViewById(R.id.drop_down_img);
        smsImageView = (ImageView) findViewById(R.id.share_sms_img);
        qqImageView = (ImageView) findViewById(R.id.share_qq_img);
        weChatImageView = (ImageView) findViewById(R.id.share_wechat_img);
        dropDownImageView.setOnClickListener(this);
        smsImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        weChatImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drop_down_img:
                // 关闭对话框
                dismiss();
                break;
            case R.id.share_sms_img:
                // 短信分享
                Uri uri = Uri.parse("smsto:");
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                shareIntent.putExtra("address", "");
                shareIntent.putExtra("sms_body", "热点名：" + apName + "，密码：" + apPwd);
                context.startActivity(shareIntent);
                // 关闭对话框
                dismiss();
                break;
            default:
                break;
        }
    }

}
