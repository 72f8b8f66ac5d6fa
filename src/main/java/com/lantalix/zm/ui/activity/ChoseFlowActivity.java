/*
 * Lets the user pick a sharing mode and a price, places an order through the Billing SDK, and then
 * reports the order to a server. A tap on the pay button runs setBilling, which makes an order id,
 * picks a product and calls billing.order. It then fills flowInfo with the time, the device id,
 * the phone number and MONEY. On the SDK's success callback an SMS dialog opens. Its resend button
 * checks the order on a worker thread and posts the result to handler, which on success starts
 * flowInfoHttp to upload flowInfo and finish with a result.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.billing.main.Billing;
import com.billing.main.OnListener;
import com.billing.main.PhoneNumListener;
import com.lantalix.zm.R;
import com.lantalix.zm.common.ap.ProgressBarUtil;
import com.lantalix.zm.http.HttpDownUtil;
import com.lantalix.zm.ui.widget.WifiHFDialog;
import com.lantalix.zm.utils.Flow_Info;
import com.lantalix.zm.utils.PrefData;
import com.lantalix.zm.utils.SharedUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;

/**
 * 选择充值,以及充值类型
 */
public class ChoseFlowActivity extends Activity implements View.OnClickListener {
    Spinner choseSpin;//流量选择
    TextView choseMoney;//价格
    TextView choseTextTile;
    RadioButton choseFlowRadio;//按流量分享
    RadioButton choseTimeRadio;//按时间分享
    Button  choseFlowMoney;//去充值
    ImageView back_img;

    private Context mContext;

    private WifiHFDialog wifiHFDialog;
    private ProgressBarUtil progressBarUtil;
    ArrayAdapter<String> spinAdapter;//下拉框
    /**
     * Paired with str_money by index: entry i of each array forms one pair in map, so "5" maps to
     * price "2" and "2" maps to price "1".
     */
    String[] str_num = {"5", "2" };//按流量分享选择
    String[] str_money = {"2", "1", };//价格
    HashMap<String, String> map;
    public static final int isVER = 104;
    /**
     * Static, so the count persists across instances for the life of the process. setBilling adds
     * 1 or 2 for each order it places, so two price-2 orders make it 4.
     */
    public static int BUM_MONEY = 0;//支付币的多少
    /**
     * Price of the latest order. setBilling sets it and initFlowInfo copies it into
     * flowInfo.amount.
     */
    public static int MONEY;//当前所要支付的人民币
    /**
     * Hides the inherited Activity.RESULT_OK inside this class, so a successful upload returns
     * result code 1001 to the caller.
     */
    private final int RESULT_OK = 1001;
    /**
     * Order kind sent back in the extra "1001". Values 1 and 3 are flow sharing at price 1 and 2;
     * values 2 and 4 are time sharing at price 1 and 2.
     */
    private int type=0;
    private String CHANNELID="";
    /**
     * Order id made by setBilling. billing.order and the later DoGetVerify call both use it, so
     * they refer to the same order.
     */
    private String linkid = "";
    private int linkid_i=0;
    Flow_Info flowInfo;
    /**
     * "-1" means no number is known yet; the SDK's phone listener or the reflection read in
     * handler replaces it. It is static, so a number stays across instances.
     */
    public static String phoneNumber = "-1";
    private RadioGroup radioGroup;
    private Billing billing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_flow);
        flowInfo = new Flow_Info();

        mContext = this;
        findViewById(R.id.rel_dyd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChoseFlowActivity.this,DydActivity.class);
                startActivity(intent);
            }
        });
        // map must exist before the spinner's selection listener runs, because that listener reads
        // prices from it.
        initMap();
        initView();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        choseSpin = (Spinner) findViewById(R.id.chose_spin);
        choseMoney = (TextView) findViewById(R.id.chose_money);
        choseTextTile = (TextView) findViewById(R.id.title_text);
        back_img = (ImageView) findViewById(R.id.back_btn);
        choseFlowMoney = (Button) findViewById(R.id.chose_click);

        choseFlowRadio = (RadioButton) findViewById(R.id.chose_function_flower);
        choseTimeRadio = (RadioButton) findViewById(R.id.chose_function_timer);
        radioGroup = (RadioGroup) findViewById(R.id.chose_function_grup);

        choseFlowMoney.setOnClickListener(this);
        spinAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, str_num);
        // 设定下拉列表的风格
        spinAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        choseSpin.setAdapter(spinAdapter);
        // Each selection shows the matching price. For example, position 1 is "2", which map turns
        // into price "1".
        choseSpin.setOnItemSelectedListener(new SpinnerSelectedListener());

        choseTextTile.setText(getString(R.string.chose_title));
        back_img.setOnClickListener(this);
        // Switching mode rebuilds the adapter from the same str_num, so both modes offer the same
        // options and prices.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Date d=new Date();
                int nowMonth=d.getMonth();//当前月份

                d.setDate(1);
                d.setHours(0);
                d.setMinutes(0);
                d.setSeconds(0);

                d.setMonth(nowMonth+1);

                spinAdapter = new ArrayAdapter<String>(ChoseFlowActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, str_num);

                choseSpin.setAdapter(spinAdapter);
            }
        });
        // Makes flow sharing the default mode when the screen opens.
        choseFlowRadio.setChecked(true);

    }

    /**
     * 配置键值对
     */
    public void initMap() {
        // Builds the price lookup from the paired arrays. str_money must be at least as long as
        // str_num, or the loop throws.
        map = new HashMap<String, String>();
        for (int i = 0; i < str_num.length; i++) {
            map.put(str_num[i], str_money[i]);
        }
        // SDK init errors are caught and shown as a toast, so the activity keeps running. The
        // listeners below are set either way.
        try{
            billing = Billing.getInstance();
            CHANNELID =SharedUtil.getChannelId(mContext);//渠道ID
            //初始化计费SDK
            billing.init(mContext, "http://203.0.113.10:8088/", "YOUR_APP_KEY", "YOUR_APP_ID", CHANNELID);
        }catch (Exception e){
            Toast.makeText(mContext, "计费初始失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // success is the only path that opens the SMS dialog; faile and cancel only show a toast,
        // so no upload follows them.
        billing.setBillingListener(new OnListener() {
            @Override
            public void success(String code, String phonenum) {
                //渠道验证成功，显示短信弹出层
                showHFDialog();
            }

            @Override
            public void faile(String code, String phonenum) {
                Toast.makeText(mContext, "失败状态码： " + code + "|手机号:" + phonenum, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void cancel() {
                Toast.makeText(mContext, "已取消购买", Toast.LENGTH_SHORT).show();
            }
        });
        // Stores the number the SDK reports; initFlowInfo later copies it into flowInfo.phone.
        billing.setPhoneNumListener(new PhoneNumListener() {
            @Override
            public void success(String phonenum) {
                phoneNumber = phonenum;
            }

            @Override
            public void faile(String msg) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();

    }




    /**
     * 返回或去充值
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // Sends RESULT_CANCELED back to the caller before closing.
                setResult(RESULT_CANCELED);
                finish();
                break;
            // setBilling must run first because it sets MONEY, which initFlowInfo then copies into
            // flowInfo.amount. If the price text is neither "1" nor "2", no order is placed and
            // amount keeps the earlier MONEY.
            case R.id.chose_click:
                //计费方法
                setBilling();
                //拼接数据，发送服务器
                initFlowInfo(flowInfo);
                break;
        }
    }

    /**
     * 显示短信弹出层
     */
    private void showHFDialog(){
        // The dialog is built once and sized to the full display width. Later calls reuse it and
        // only attach the click listener again.
        if (wifiHFDialog == null) {
            wifiHFDialog = new WifiHFDialog(mContext,
                    R.style.open_net_dialog);
            Window win = wifiHFDialog.getWindow();
            WindowManager wm = getWindowManager();
            win.setWindowAnimations(R.style.share_dialog_sty);
            Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
            android.view.WindowManager.LayoutParams lp = wifiHFDialog
                    .getWindow().getAttributes();
            lp.width = d.getWidth(); // 设置宽度
            wifiHFDialog.getWindow().setAttributes(lp);
        }
        wifiHFDialog.setOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.hf_resms:
                        if (progressBarUtil == null) {
                            progressBarUtil = new ProgressBarUtil();
                        }
                        progressBarUtil.showProgressBar(mContext,
                                "请稍候...");
                        // Uses linkid from the last setBilling call. The check runs off the main
                        // thread and its result arrives in handler.
                        DoGetVerify(linkid);// 发送指令，读取验证信息
                        break;
                    case R.id.hf_cancel:
                        if (wifiHFDialog != null && wifiHFDialog.isShowing()) {
                            wifiHFDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        wifiHFDialog.show();
    }


    /**
     * Runs HttpDownUtil.getVerify on a new thread and posts its int result as arg1 of an isVER
     * message. If the call throws, the exception is dropped and no message is posted.
     */
    private void DoGetVerify(final String vid) {
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    int result = 2;
                    result = HttpDownUtil.getVerify(vid);
                    Message msg = new Message();
                    msg.what = isVER;
                    msg.arg1 = result;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                }
            }
        };
        th.start();
    }

    /**
     * Created without a looper argument, so it runs on the activity's creating thread and may
     * touch dialogs and toasts. arg1 equal to 1 means the order passed the check; any other value
     * only shows a toast asking the user to reply to the SMS.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == isVER) {
                if (progressBarUtil != null)
                    progressBarUtil.closeProgressBar();
                if (msg.arg1 == 1 ) {
                        if (wifiHFDialog != null && wifiHFDialog.isShowing()) {
                            wifiHFDialog.dismiss();
                        }
                    try {
                        // Errors from clockDialog are ignored so that the phone read and the
                        // upload still run.
                        billing.clockDialog(mContext);
                    }catch (Exception e){

                    }

                    //通过反射读取计费SDK中的手机号
                    try{
                        // Reads the SDK's private field phonenum. It fills phoneNumber and
                        // flowInfo.phone only when no number was reported earlier, so a number
                        // from the phone listener takes precedence.
                        Field f = billing.getClass().getDeclaredField(
                                "phonenum");
                        f.setAccessible(true);
                        String tempID = (String) f.get(billing);
                        if (phoneNumber.equals("-1")) {
                            phoneNumber = tempID;
                            flowInfo.phone = phoneNumber;
                        }


                    }catch (NoSuchFieldException e){
                        e.printStackTrace();
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                    }
                  // The upload runs on a new thread because it does network work. flowInfoHttp
                  // sets the result and finishes the activity itself.
                  new Thread(flowInfoHttp).start();

                } else {
                    Toast.makeText(mContext, "订购短信已下发至您的手机，为了您更好的体验产品权益，请尽快回复手机短信",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

    /**
     * 设置billing基本信息
     */
    public void setBilling(){
        // Makes a fresh order id for each tap. The checked radio and the price text then choose
        // the product id and type; for example, time sharing at price "2" gives type 4, MONEY 2,
        // and adds 2 to BUM_MONEY.
        linkid = PrefData.getInstance().getID(new Date());
        if (choseFlowRadio.isChecked()) {
            if (choseMoney.getText().toString() != null && choseMoney.getText().equals("1")) {
                type = 1;
                BUM_MONEY++;
                MONEY =1;
                billing.order("http://203.0.113.10:8088/", mContext, "14444434848614050", linkid, "WIFI共享精灵",Color.parseColor(getString(R.color.bg_dialog)));
            } else if(choseMoney.getText().toString() != null && choseMoney.getText().equals("2")) {
                type=3;
                BUM_MONEY=BUM_MONEY+2;
                MONEY=2;
                billing.order("http://203.0.113.10:8088/", mContext, "14616529117194620", linkid, "WIFI共享精灵",Color.parseColor(getString(R.color.bg_dialog)));
            }
        }
        if (choseTimeRadio.isChecked()) {
            if (choseMoney.getText().toString() != null && choseMoney.getText().equals("1")) {
                type = 2;
                BUM_MONEY++;
                MONEY =1;
                billing.order("http://203.0.113.10:8088/", mContext, "14444434848614050", linkid, "WIFI共享精灵",Color.parseColor(getString(R.color.bg_dialog)));
            } else if(choseMoney.getText().toString() != null && choseMoney.getText().equals("2")) {
                type=4;
                BUM_MONEY=BUM_MONEY+2;
                MONEY=2;
                billing.order("http://203.0.113.10:8088/", mContext, "14616529411424814", linkid, "WIFI共享精灵",Color.parseColor(getString(R.color.bg_dialog)));
            }
        }
    }

    /**
     * 选择流量
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * position indexes str_num directly because the adapter was built from that array in the
         * same order.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            int ration = position;
            choseMoney.setText(map.get(str_num[ration]));
            parent.setVisibility(View.VISIBLE);

        }


        public void onNothingSelected(AdapterView<?> parent) {

        }
    }



    /**
     * 上传支付信息到服务器
     */
    Runnable flowInfoHttp = new Runnable() {
        @Override
        public void run() {
            // A result of 1 from HttpFlowClient returns code 1001 with extras "1001" = type and
            // "result" = 1. Any other value sets RESULT_CANCELED and finishes.
            int result = -1;
            result = HttpDownUtil.HttpFlowClient(flowInfo,mContext);
            if (result == 1) {
                Intent intent = new Intent();
                intent.putExtra("1001",type);
                intent.putExtra("result",1);
                setResult(RESULT_OK,intent);
                finish();
            } else {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED);
                intent.putExtra("1001",type);
                intent.putExtra("result",0);
                finish();
            }
        }
    };

    /**
     * 返回服务器结构体
     * dateandtime 支付日期和时间
     * IMEI   设备唯一ID
     * phone  电话号码，可能为空
     * amount，支付额度,为int类型
     */
    public void initFlowInfo(Flow_Info flowInfo){
        // Takes its values at tap time. amount is the MONEY that setBilling set just before, and
        // phone may still be "-1" until handler fills it.
        flowInfo.dateandtime = SharedUtil.getDataAndTime();
        flowInfo.IMEI = SharedUtil.getIMSI(mContext);
        flowInfo.phone = phoneNumber;
        flowInfo.amount = MONEY;
    }


    private void loadData() {
    }
}
