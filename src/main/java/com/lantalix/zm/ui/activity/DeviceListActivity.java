/*
 * Displays a list of devices passed in by the starting Intent and reports page visits to the
 * analytics agent. onCreate builds the views and the adapter first, then refreshList fills the
 * adapter, so initView must run before refreshList.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lantalix.zm.R;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;

/**
 * 设备列表页面
 */
public class DeviceListActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DeviceListActivity";
    /**
     * 返回按钮
     */
    private ImageView backBtn;

    /**
     * 页面主题
     */
    private TextView titleText;

    /**
     * 设备列表
     */
    private ListView deviceView;

    /**
     * 设备列表适配器
     */
    private DeviceListAdapter deviceAdapter;

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationPool.getInstance().addActivity(this);
        setContentView(R.layout.activity_device_list);
        initView();
        refreshList();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.device_list_text);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        deviceView = (ListView) findViewById(R.id.device_listview);
        deviceAdapter = new DeviceListAdapter(this);
        deviceView.setAdapter(deviceAdapter);
    }

    /**
     * 刷新列表页面
     */
    private void refreshList() {
        // The list arrives as a Serializable extra under "deviceList" and goes to the adapter
        // without checks; getSerializableExtra gives null when the extra is absent.
        ArrayList deviceList = (ArrayList) getIntent().getSerializableExtra("deviceList");
        deviceAdapter.setDeviceList(deviceList);

    }

    /*
     * 点击事件的处理
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end is logged on pause and the page start on resume, so each visit is paired
        // under TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(DeviceListActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(DeviceListActivity.this);
    }

}
