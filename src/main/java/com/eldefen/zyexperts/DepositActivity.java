/*
 * Shows a deposit order and lets the user pay it through BeeCloud by WeChat or Alipay. onCreate
 * wires the views, registers a finish broadcast, sets up BeeCloud and WeChat, and starts a thread
 * that loads the order through InterviewHttp; mHandler then fills the amount, title and order code
 * on the main thread. Once the agreement box is checked, btn_yes opens a popup whose itemsOnClick
 * copies the order into mapOptional and starts an async payment, and bcCallback reports the
 * outcome. A WeChat success only sets the static RegularIP.change_money, which onPause or onResume
 * turn into the up flag so that onResume finishes the screen; an Alipay success finishes it at
 * once.
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.Money;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.http.InterviewHttp;
import com.eldefen.zyexperts.point.FinanPicPopupWindow;
import com.eldefen.zyexperts.util.SuccinctProgress;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保证金缴付界面
 *
 */
public class DepositActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the current instance in onCreate; bcCallback and onResume call finish through this
     * reference.
     */
    public static DepositActivity depositActivity;
    /**
     * Request code used when opening the protocol screen.
     */
    private static final Integer CALLBACK=235;
    private static final String TAG = "DepositActivity";
    private Button btn_yes;
    private Button btn_protocol;
    private ImageView imv_deposit;
    private CheckBox m_checkBox;
    private Intent intent;
    private TextView tv_deposit;
    private TextView tv_money;
    private TextView tv_shop;
    private TextView tv_number;
    FinanPicPopupWindow menuWindow;
    /**
     * Extra from the launching intent, passed unchanged to InterviewHttp.getJsonData to choose the
     * order.
     */
    private String again;
    /**
     * Null until the loader thread gets data; written by that thread and by mHandler, and read by
     * itemsOnClick, which does nothing while it is null or empty.
     */
    private List<Money> list;
    /**
     * Records the chosen channel, "wx" or "ali", before the request, so bcCallback knows whether
     * to finish now or leave it to onResume.
     */
    private String wx_ali;
    BroadcastControl receiver;
    private Map<String, String> mapOptional;
    /**
     * Turns true once change_money "9" is seen in onPause or onResume; onResume then finishes the
     * activity and clears it.
     */
    private Boolean up = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deposit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        depositActivity = this;
        // The receiver stays registered for FINISH_ACTIVITY until onDestroy unregisters it.
        receiver = new BroadcastControl(this, this);
        receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

        imv_deposit = (ImageView) findViewById(R.id.imv_deposit);
        btn_yes = (Button) findViewById(R.id.btn_yes);
        btn_protocol = (Button) findViewById(R.id.btn_protocol);
        m_checkBox = (CheckBox) findViewById(R.id.et_register_check_id);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        tv_money = (TextView) findViewById(R.id.tv_deposit_money);
        tv_shop = (TextView) findViewById(R.id.tv_shoping);
        tv_number = (TextView) findViewById(R.id.tv_number);
        //监听
        imv_deposit.setOnClickListener(this);
        btn_yes.setOnClickListener(this);
        btn_protocol.setOnClickListener(this);
        //缴纳微信保证金请在此添加提供的Appid
        final String appId = "YOUR_WECHAT_APP_ID";
        //beecloud注册
        BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
                "YOUR_BEECLOUD_APP_SECRET");
        // Returns an error text or null; a failure only shows a toast, and the WeChat button later
        // checks support again before paying.
        String err = BCPay.initWechatPay(this, appId);
        if (err != null){
            Toast.makeText(this, "微信初始化失败：" + err, Toast.LENGTH_LONG).show();
        }

        Intent intent = getIntent();
        String moneytitle = intent.getStringExtra("moneytitle");
        again = intent.getStringExtra("again");
        tv_deposit.setText(moneytitle);
        Thread mThread = new Thread() {
            // This field initializer runs on the UI thread when the thread object is built; if
            // getJsonData throws, msg.obj stays null.
            Message msg = mHandler.obtainMessage();
            public void run() {
                try {
                    list = InterviewHttp.getJsonData(again);
                    msg.obj = list;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on success and failure alike; with a null obj mHandler returns and the
                // views keep their layout text.
                mHandler.sendMessage(msg);
            }
        };
        mThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.deposit, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imv_deposit:
                // The back image closes the screen with RESULT_OK.
                setResult(RESULT_OK,intent);
                DepositActivity.this.finish();
                break;
            case R.id.btn_protocol:
                Intent intent = new Intent(DepositActivity.this,ReadProcotolActivity.class);
                startActivityForResult(intent, CALLBACK);
                break;
            case R.id.btn_yes:
                // The payment popup opens only after the agreement is ticked; when this is false
                // the else-if below always holds.
                if (m_checkBox.isChecked()){
                    //此处是微信和支付宝的缴纳金额以及判断
                    //注册触发事件
                    menuWindow = new FinanPicPopupWindow(DepositActivity.this, itemsOnClick);
                    //显示窗口
                    menuWindow.showAtLocation((View) DepositActivity.this.findViewById(R.id.main_deposit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                }else if (!m_checkBox.isChecked()){
                    Toast.makeText(DepositActivity.this,"请阅读协议条款",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the views.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            //没有订单数据时不刷新界面
            if (msg.obj == null) {
                return;
            }
            list = (List<Money>) msg.obj;
            // Each entry overwrites the same three views, so the last order in the list is the one
            // shown.
            for (Money v:list){
                // orderfee is a string counted in cents and must parse as an int. For "12345" this
                // gives 12345f, and 12345f/100 rounded to two places is 123.45, shown as
                // "￥123.45元".
                float money =Float.parseFloat(Integer.valueOf(v.getOrderfee())+"");
                //四舍五入
                float total_money = new BigDecimal(money/100).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                // The pattern keeps two decimals: a fee of "100" gives 1.0, which prints as
                // "1.00".
                DecimalFormat df = new DecimalFormat("0.00");
                tv_money.setText("￥"+df.format(total_money)+"元");
                tv_shop.setText(v.getTitle());
                tv_number.setText(v.getOrdercode());
            }
        };
    };

    /**
     * 调用微信和支付宝支付接口的处理
     */

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before any checks, so it disappears even when there is no order.
            menuWindow.dismiss();
            // Without an order from the server there is nothing to pay.
            if (list == null || list.isEmpty()) {
                return;
            }
            switch (v.getId()) {
                case R.id.ll_wx:
                    wx_ali = "wx";
                    String str = "加载数据中···";
                    // Only the WeChat path shows this progress; it is dismissed below when WeChat
                    // is unusable, or else in bcCallback.
                    SuccinctProgress.showSuccinctProgress(DepositActivity.this, str, 3, false, true);
                    mapOptional = new HashMap<String, String>();
                    // As in mHandler, later entries overwrite earlier ones, so the request uses
                    // the last order, the same one the screen shows.
                    for(Money money:list){
                        mapOptional.put("orderfee", money.getOrderfee());
                        mapOptional.put("title", money.getTitle());
                        mapOptional.put("ordercode", money.getOrdercode());
                    }

                    if (!(BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported())){
                        Toast.makeText(DepositActivity.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
                        SuccinctProgress.dismiss();
                    }else{
                        // The amount goes to BeeCloud in cents as an Integer; a non-numeric
                        // orderfee throws NumberFormatException here.
                        BCPay.getInstance(DepositActivity.this).reqWXPaymentAsync(
                                mapOptional.get("title"), //订单标题
                                Integer.valueOf(mapOptional.get("orderfee")),// 订单金额(分)
                                mapOptional.get("ordercode"), //订单流水号
                                null, //扩展参数(可以null)
                                bcCallback); //支付完成后回调入口
                        // Set as soon as the request is sent, before any result arrives.
                        RegularIP.change = "2";
                    }
                    break;
                case R.id.ll_ali:
                    wx_ali = "ali";
                    mapOptional = new HashMap<String, String>();
                    for(Money money:list){
                        mapOptional.put("orderfee", money.getOrderfee());
                        mapOptional.put("title", money.getTitle());
                        mapOptional.put("ordercode", money.getOrdercode());
                    }
                    // The Alipay request shows no progress; the dismiss in bcCallback is still
                    // called.
                    BCPay.getInstance(DepositActivity.this).reqAliPaymentAsync(
                            mapOptional.get("title"), //订单标题
                            Integer.valueOf(mapOptional.get("orderfee")),// 订单金额(分)
                            mapOptional.get("ordercode"), //订单流水号
                            null, //扩展参数(可以null)
                            bcCallback); //支付完成后回调入口
                    break;
                default:
                    break;
            }

        }
    };

    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            // done may run off the main thread, so the cast result is handled inside runOnUiThread
            // to show toasts safely.
            final BCPayResult bcPayResult = (BCPayResult) bcResult;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The WeChat request showed the progress dialog; any answer ends it.
                    SuccinctProgress.dismiss();
                    String result = bcPayResult.getResult();

                    if (result.equals("SUCCESS")){
                        Toast.makeText(DepositActivity.this, "用户支付成功", Toast.LENGTH_LONG).show();
                        // A WeChat success does not finish here; change_money "9" is picked up by
                        // onPause or onResume, and onResume closes the screen.
                        if (wx_ali.equals("wx")){
                            RegularIP.change_money="9";
                        }else if (wx_ali.equals("ali")){
                            RegularIP.change="2";
                            depositActivity.finish();
                        }


                    }else if (result.equals("CANCEL")){
                        Toast.makeText(DepositActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
                    }else if (result.equals("FAIL")){
                        String toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() +
                                " # " + bcPayResult.getErrMsg() +
                                " # " + bcPayResult.getDetailInfo();

                        Log.i("@@@@", "支付失败, 原因: " + bcPayResult.getErrCode() +
                                " # " + bcPayResult.getErrMsg() +
                                " # " + bcPayResult.getDetailInfo());
                        // When Alipay parameters are not set, this fixed explanation replaces the
                        // raw error text in the toast.
                        if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                                && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                            toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                        }

                        Toast.makeText(DepositActivity.this, toastMsg, Toast.LENGTH_LONG).show();
                        Log.e(TAG, toastMsg);
                        if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
                            // The message has no obj, so mHandler returns at once and the views
                            // stay as they are.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }else if (result.equals("UNKNOWN")){
                        Toast.makeText(DepositActivity.this, "订单状态未知", Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(DepositActivity.this, "invalid return", Toast.LENGTH_LONG).show();
                    }

                    // The bill id is logged whenever BeeCloud returns one, whatever the result.
                    if (bcPayResult.getId() != null) {
                        Log.w(TAG, "bill id retrieved : " + bcPayResult.getId());
                    }
                }
            });
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        if (RegularIP.change_money == "9"){
            RegularIP.change_money="10";
            up = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked here as well, so the flag is caught whether the WeChat result arrives before the
        // pause or after it.
        if (RegularIP.change_money == "9"){
            RegularIP.change_money="10";
            up = true;
        }
        if (up){
            RegularIP.change="2";
            // Finishes through the static reference after RegularIP.change is set, then clears up
            // for any later resume.
            depositActivity.finish();
            up = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, then BCPay.clear and detachWechat release the
        // payment callbacks.
        receiver.unregistBroad();
        //解除回调
        BCPay.clear();
        BCPay.detachWechat();
    }

}
