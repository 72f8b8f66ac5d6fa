/*
 * Collects the app's fixed values in one class of public static finals: base server addresses,
 * keys each paired with a default page in the bundled assets, dotted action names, numbered type
 * and result codes, and share settings. Nothing here is computed at run time; the chained int
 * codes and the concatenated scope string are both folded into constants by the compiler.
 */
package com.lantalix.zm.common.constant;

public class ConstantPool
{
    /**
     * The base address ends in a slash, so anything appended to it must not start with one.
     */
    public static final String SERVER_URL = "http://203.0.113.1:8090/";
    public static final String AP_NAME = "apName";
    public static final String AP_PWD = "apPWD";
    public static final String AGREEMENTURL = "agreementUrl";//协议地址
    public static final String DEFAULT_AGREEMENTURL_URL = "file:///android_asset/html/yhxy.html";
    public static final String PRIVACYURL = "privacyUrl";//隐私权政策
    public static final String DEFAULT_PRIVACYURL_URL = "file:///android_asset/html/yszc.html";
    public static final String QUESTIONURL = "questionUrl";//常见问题
    public static final String DEFAULT_QUESTION_URL = "file:///android_asset/html/cjwt.html";
    public static final String UPDATECLIENT = "updateclient";//升级
    public static final String FEEDBACK = "sendfeedback";//反馈

    /**
     * A second host on two ports: httpUrl is a base ending in a slash, while RepothttpUrl already
     * holds a complete path to one endpoint rather than a base.
     */
    public static final String httpUrl = "http://203.0.113.2:8088/";
    public static final String RepothttpUrl = "http://203.0.113.2:8089/getVerify.do";

    public static final String wifi_sharewifi = "sharewifi";
    public static final String wifi_closeauto = "closeauto";
    public static final String newCode1 = "15838234275847188";//WIFI共享专用码
    public static final String newCode2 = "15838234040313226";//网络连接码
    public static final String newCode3 = "15838231529847655";//更新服务器码


    public static final String zeroCode = "14444435369387057";
    public static final String oneCode = "14444434848614050";
    public static final String twoCode = "14616529117194620";
    public static final String threeCode = "14616529411424814";

    public static final String share_url = "http://www.share-app.example";
    public static final String FLOW_SPEED = "dynamic_flow_speed";
    public static final String FLOW_VALUE = "dynamic_flow_value";

    public static final String invite_url = "https://www.lenovomm.com/appdetail/com.lantalix.zm/33";

    /***1是有流量(流量为0，但是有购买记录),2是没有流量****/
    public static final String BUY_ZERO = "buyzero";
    public static final String BUY_DATE_TIMER = "buydate_timer";
    public static final String BUY_DATE_END_TIMER = "buydate_end_timer";
    public static final String BUY_DATE_FLOW = "buydate_flow";
    public static final String BUY_DATE_END_FLOW = "buydate_end_flow";
    public static final String IS_ONCE_TIMER = "isonce_timer";
    public static final String IS_ONCE_FLOW = "isonce_flow";
    /**
     * Action names use the com.lantalix.fd prefix, not this package's com.lantalix.zm, so anything
     * matching them has to use these exact strings.
     */
    public static final String ACTION_DYNAMIC_FLOW = "com.lantalix.fd.dynamic_flow";
    public static final String ACTION_CONTROL_FLOW = "com.lantalix.fd.control_flow";

    /**累积流量**/
    public static final String ACTION_MAX_FLOW = "com.lantalix.fd.max_flow";

    public static final String ACTION_HTTP_UPGRADE_HAND = "com.lantalix.fd.hand_upgrade_apk";
    public static final String ACTION_RECEIVER_UPGRADE_DOWN = "com.lantalix.fd.receiver_upgrade";
    public static final String ACTION_SERVICE_UPGRADE_DOWN = "com.lantalix.fd.service_upgrade";
    public static final String DOWNLOAD_HAND_KEY = "download_hand_apk";
    public static final String DOWNLOAD_HIDE_KEY = "download_hide_apk";
    /**
     * The stored key is the upper-case string DOWNLOAD_APK_PROGESS, spelled as shown, and differs
     * from the constant's name; code reading the value must go through the constant.
     */
    public static final String PROGRESS_PERCENT = "DOWNLOAD_APK_PROGESS";

    public static final String SERVICE_DOWNLOAD_APK = "com.lantalix.fd.download_apk";
    public static final String SERVICE_DOWNLOAD_APK_ING = "com.lantalix.fd.download_apking";


    /**
     * Chained so the download types come out as AUTO = 1, HAND = 2, WIFI = 3; inserting a new one
     * in the middle shifts every later value.
     */
    public static final int DOWNLOAD_TYPE_AUTO = 1;
    public static final int DOWNLOAD_TYPE_HAND = DOWNLOAD_TYPE_AUTO + 1;
    public static final int DOWNLOAD_TYPE_WIFI = DOWNLOAD_TYPE_HAND + 1;
    /**
     * A separate chain from 1: update OK = 1, error = 2, feedback OK = 3, error = 4, MAC device OK
     * = 5, error = 6. These overlap the download types, so 1 can mean either and the two sets
     * should not share one switch.
     */
    public static final int GET_UPDATE_KEY_OK = 1;
    public static final int GET_UPDATE_KEY_ERROR = GET_UPDATE_KEY_OK + 1;
    public static final int GET_FEEDBACK_KEY_OK = GET_UPDATE_KEY_ERROR + 1;
    public static final int GET_FEEDBACK_KEY_ERROR = GET_FEEDBACK_KEY_OK + 1;
    public static final int GET_MAC_DEVICE_OK = GET_FEEDBACK_KEY_ERROR + 1;
    public static final int GET_MAC_DEVICE_ERROR = GET_MAC_DEVICE_OK + 1;

    public static final String UPGRADE_MODEL = "upgrade_model";
    public static final String IS_WIFI_OPEN = "is_wifi_open";

    public static final String ACTION_SETTING_CLOSE_NOTIFI = "com.lantalix.fd.timer_close_notifi";

    public static final String ACTION_SHOW_WIFIAP = "com.lantalix.fd.show_wifiap";

    public static final String ACTION_CLEAR_WIFIAP = "com.lantalix.fd.clear_wifiap";

    public static final String ACTION_TIMER_CLOSE_WIFIAP = "com.lantalix.fd.timer_close_wifiap";

    public static final String ACTION_TIMER_START_WIFIAP = "com.lantalix.fd.timer_start_wifiap";

    /**
     * 设备的id
     **/
    public static final String SP_DEVICES_ID = "sp_devices_id_wifi";


    public static final String ACTION_WIFIAP_TIMER_ALARM = "com.lantalix.fd.receiver.timer_alarm";

    // 新浪微博应用id(十进制)
    public static final String SINA_ID = "YOUR_SINA_APP_KEY";
    // 新浪微博回调地址
    public static final String SINA_REDIRECT_URL = "http://app.callback-host.example/callback/wifi";
    /**
     * One comma-separated list with no spaces; a new scope added at the end needs a trailing comma
     * on the line before it.
     */
    public static final String SCOPE = "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";


    /**
     * QQ空间分享
     **/
    public static final String SHARE_TO_QQ_TARGET_URL = "http://www.share-app.example";
    public static final String SHARE_TO_QQ_IMAGE_URL = "http://www.share-app.example";
    public static final String QQ_ID = "YOUR_QQ_APP_ID";

    /**
     * 微信分享
     **/
    public static final String WXAPP_ID = "YOUR_WX_APP_ID";
    public static final String APPID = "YOUR_APP_ID";
    public static final String SPID = "YOUR_SP_ID";
}
