/*
 * Lets the user pick one of three payment channels for an order that already exists, confirms that
 * choice with the server, hands the order to the chosen channel and then reports the outcome. The
 * caller passes the order and address JSON as intent extras, which initValue parses into ORDER and
 * ADDRESS. When the confirm task replies, ORDER is replaced by that reply, and every later step
 * reads from its "Data" object. Tapping a row sets payment, the pay button starts
 * ConfirmPayOrderTask, and handler routes the reply to runPay. Results come back three ways:
 * pay_handler for Alipay, onActivityResult for UnionPay, and onResume reading a stored WeChat
 * code; each path posts a PayCallBackTask and shows a PayDialog.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.dialog.PayDialog;
import com.welretra.ylxc.pay.PayOrder;
import com.welretra.ylxc.pay.PayType;
import com.welretra.ylxc.pay.ZTEPayFactory;
import com.welretra.ylxc.task.ConfirmPayOrderTask;
import com.welretra.ylxc.task.PayCallBackTask;
import com.welretra.ylxc.util.FontUtil;
import com.welretra.ylxc.util.SharedPreferencesUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPayActivity extends BaseActivity {

    LinearLayout ll_weixin;
    LinearLayout ll_unpay;
    LinearLayout ll_alipay;
    TextView tv_order, tv_amount;
    TextView tvPrice;
    CheckBox iv_weixin, iv_unpay, iv_alipay;
    Button btn_pay_bill;

    /**
     * ORDER first holds the caller's order and later the confirm reply. ADDRESS supplies the name,
     * tel and address shown in the result dialog. If a parse in initValue fails, the later steps
     * that read these hit their catch blocks.
     */
    JSONObject ORDER = null;
    JSONObject ADDRESS = null;
    /**
     * This is the channel code sent to the server. 0 means nothing is chosen yet and blocks the
     * pay button. runPay maps 14 to Alipay, 97 to UnionPay and 16 to WeChat.
     */
    int payment = 0;

    /**
     * Non-null while a confirm request is running, which stops repeated taps from starting a
     * second one; stopAllTask clears it.
     */
    ConfirmPayOrderTask confirmPayOrderTask = null;
    private PayCallBackTask payCallBackTask = null;

    /**
     * Becomes true only when the user presses the button on a success dialog, and onBackPressed
     * hands it back to the caller.
     */
    boolean SUCCESS = false;

    /**
     * Request code whose result onActivityResult reads as a UnionPay outcome.
     */
    private static final int REQUEST_UNIPAY = 0x0a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay);
        mContext = this;
        initTopView();
        initView();
        initValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so a WeChat result stored while another
        // screen was in front is reported when this one returns.
        checkNeedWeixinPayCallBack();
    }

    @Override
    protected void initTopView() {
        findViewById(R.id.img_top_back_back).setOnClickListener(this);
        findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_top_title)).setText(getString(R.string.pay_confirm));
        FontUtil.setFont(((TextView) findViewById(R.id.tv_top_title)), mContext, "fonts/zhunyuan.ttf");
    }

    private void initView() {

        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_unpay = (LinearLayout) findViewById(R.id.ll_unpay);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        iv_weixin = (CheckBox) findViewById(R.id.iv_weixin);
        iv_unpay = (CheckBox) findViewById(R.id.iv_unpay);
        iv_alipay = (CheckBox) findViewById(R.id.iv_alipay);
        ll_weixin.setOnClickListener(this);
        ll_unpay.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        LinearLayout viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
        // Hides the shared bottom bar's select-all checkbox and its tip, leaving only the price
        // and the pay button.
        viewBottom.findViewById(R.id.chChoise).setVisibility(View.GONE);
        viewBottom.findViewById(R.id.tv_all_tip).setVisibility(View.GONE);
        btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
        btn_pay_bill.setText(getString(R.string.common_confirm));
        btn_pay_bill.setOnClickListener(this);
        tvPrice = (TextView) findViewById(R.id.tvPrice);

        FontUtil.setFont(ll_weixin, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(ll_unpay, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(ll_alipay, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_order, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_amount, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(viewBottom, mContext, "fonts/zhunyuan.ttf");
    }

    private void initValue() {
        try {
            // A malformed extra makes this parse throw; the catch then leaves ORDER or ADDRESS
            // null and the labels unset.
            ORDER = new JSONObject(getIntent().getStringExtra("order"));
            ADDRESS = new JSONObject(getIntent().getStringExtra("address"));

            System.out.println("ORDER=" + ORDER);
            System.out.println("ADDRESS=" + ADDRESS);

            tv_order.setText("待支付订单号:  " + ORDER.getJSONObject("Data").getString("payOrdeNo"));
            // payAmount is held in hundredths of the unit and divided by 100 for display, so 1250
            // shows as 12.5 after the yuan unit.
            tv_amount.setText("待支付订单金额:  " + getString(R.string.SortSaleActivity_unit_yuan) + ORDER.getJSONObject("Data").getDouble("payAmount") / 100);
            ((TextView) findViewById(R.id.tvPrice)).setText(getString(R.string.SortSaleActivity_unit_yuan) + ORDER.getJSONObject("Data").getDouble("payAmount") / 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row checks its own box, unchecks the other two and records its channel code in
            // payment.
            case R.id.ll_weixin:
                System.out.println("ll_weixin");
                iv_weixin.setChecked(true);
                iv_unpay.setChecked(false);
                iv_alipay.setChecked(false);
                payment = 16;
                break;
            case R.id.ll_unpay:
                System.out.println("ll_unpay");
                iv_weixin.setChecked(false);
                iv_unpay.setChecked(true);
                iv_alipay.setChecked(false);
                payment = 97;
                break;
            case R.id.ll_alipay:
                System.out.println("ll_alipay");
                iv_weixin.setChecked(false);
                iv_unpay.setChecked(false);
                iv_alipay.setChecked(true);
                payment = 14;
                break;
            case R.id.img_top_back_back:
                onBackPressed();
                break;
            case R.id.btn_pay_bill:
                // Only the three codes set above are accepted, so the initial 0 shows a warning
                // instead of contacting the server.
                if (payment == 16 || payment == 14 || payment == 97) {
                    runConfirmPayOrderTask();
                } else {
                    Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the order number and the channel code. handler dismisses the loading dialog shown
     * here, whatever the reply.
     */
    private void runConfirmPayOrderTask() {
        try {
            if (confirmPayOrderTask == null) {
                LoadingDialog.showProgressDialog(mContext, handler);
                confirmPayOrderTask = new ConfirmPayOrderTask(mContext, handler);
                String[] par = {ORDER.getJSONObject("Data").getString("payOrdeNo"), String.valueOf(payment)};
                confirmPayOrderTask.execute(par);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the confirm task's reply. what 539 carries the server JSON; when handleHttpResult
     * accepts it, that JSON replaces ORDER and runPay starts. what 0 shows the timeout toast. The
     * finally block clears both task references so that the pay button can send a new request.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 539:
                        if (handleHttpResult(new JSONObject(msg.obj.toString()), true, true)) {
                            // This must happen before runPay, which reads status, payment, tn and
                            // ExtendData from the new Data object.
                            ConfirmPayActivity.this.ORDER = new JSONObject(msg.obj.toString());

                            runPay();
                        }
                        break;

                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                stopAllTask();
            }
        }
    };

    /**
     * Receives the Alipay result through the WeakReference passed in runPay; only what 100 is
     * handled.
     */
    Handler pay_handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the callback parameters from ORDER's Data and the message. An arg2 of 9000 becomes
     * status "1" and any other value "2"; msg.obj's text is sent as the last parameter and also
     * shown in the dialog.
     */
    private void runAliPayCallBack(Message msg) {
        try {
            String status = "2";
            if (msg.arg2 == 9000) {
                status = "1";
            }
            JSONObject value = ORDER.getJSONObject("Data");
            payCallBackTask = new PayCallBackTask();
            // payOrdeNo fills both the first and the third place, and the time is the current
            // local time as yyyy-MM-dd HH:mm:ss.
            String[] par = {value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"), (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()), "", msg.obj.toString()};
            payCallBackTask.execute(par);
            showPayDialog(status, msg.obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the confirmed order. A status of "3003" skips every channel and shows the success
     * dialog at once with the card_pay_success text. Otherwise a PayOrder is built with Alipay as
     * its first type, and the payment field picks the channel. Any JSON error falls into the
     * catch, which shows Pay_None.
     */
    private void runPay() {
        try {
            JSONObject value = ORDER.getJSONObject("Data");
            // The button label changes to Pay after any accepted confirm reply, whatever happens
            // below.
            btn_pay_bill.setText(getString(R.string.Pay));
            if(value.getString("status").equals("3003")) {
                showPayDialog("1", getString(R.string.card_pay_success));
            } else {
                PayOrder orderInfo = new PayOrder(value.getString("payOrdeNo"), value.getString("payTitle"), value.getDouble("payAmount") / 100, value.getString("payReamrk"), "", PayType.ALIPAY,
                        value.getString("tn"), value.getString("backUrl"), value.getString("frontUrl"));
                int type = value.getInt("payment");
                if (type == 14) {
                    orderInfo.setPayType(PayType.ALIPAY);
                    ZTEPayFactory.getPay(PayType.ALIPAY).pay(ConfirmPayActivity.this, new WeakReference<>(pay_handler), orderInfo, false);
                }else if (type == 97) {
                    // UnionPay needs a non-empty tn; without one, the server's payReamrk text is
                    // shown instead.
                    if(value.getString("tn")!=null && value.getString("tn").length()>0){
                        orderInfo.setPayType(PayType.UNIONPAY);
                        String tn = value.getString("tn");
                        // Keeps only what follows the first "tn=", so "x&tn=ABC" gives "ABC". If
                        // "tn=" is absent, indexOf gives -1 and substring(2) drops the first two
                        // characters.
                        orderInfo.setTn(tn.substring(tn.indexOf("tn=")+3));
                        ZTEPayFactory.getPay(PayType.UNIONPAY).pay(ConfirmPayActivity.this, null, orderInfo, false);
                    }else{
                        Toast.makeText(mContext, value.getString("payReamrk"), Toast.LENGTH_SHORT).show();
                    }
                }else if(type == 16) {
                    sendPayReq(value);
                }else{
                    Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills a WeChat PayReq from the server's ExtendData object, reading one key per field. A
     * missing key throws JSONException to runPay's catch, which shows Pay_None. Nothing is
     * returned here; the result reaches this screen through the stored code checked in
     * checkNeedWeixinPayCallBack.
     */
    private void sendPayReq(JSONObject json) throws JSONException{
        JSONObject jsonParams = json.getJSONObject("ExtendData");
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        PayReq req = new PayReq();
        req.appId			= jsonParams.getString("appid");
        req.partnerId		= jsonParams.getString("partnerid");
        req.prepayId		= jsonParams.getString("prepayid");
        req.nonceStr		= jsonParams.getString("noncestr");
        req.timeStamp		= jsonParams.getString("timestamp");
        req.packageValue	= jsonParams.getString("package");
        req.sign			= jsonParams.getString("sign");
        api.sendReq(req);
    }

    /**
     * Shows a result dialog that cannot be dismissed by back, listing the address, amount and
     * order number. Status "1" shows success, and info is used as the second line only when it
     * equals the card_pay_success text; the dialog's button sets SUCCESS and leaves the screen.
     * Any other status shows the fail image with info as the second line, and its button only
     * closes the dialog.
     */
    private void showPayDialog(String status, String info) throws Exception {

        JSONObject value = ORDER.getJSONObject("Data");
        value.getString("payOrdeNo");
        final PayDialog mDialog = new PayDialog(mContext);
        mDialog.setCancelable(false);
        mDialog.setTvNameContent(ADDRESS.getString("name"));
        mDialog.setTvTelContent(ADDRESS.getString("tel"));
        mDialog.setTvAddressContent(ADDRESS.getString("address"));
        mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble("payAmount")/100));
        mDialog.setTvOrderNoContent(value.getString("payOrdeNo"));

        if (status.equals("1")) {
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
            if(info != null && info.equals(mContext.getString(R.string.card_pay_success))){
                mDialog.setSecondLineContent(info);
            }else{
                mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
            }
            mDialog.setButtonNum(1);
            mDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                    ConfirmPayActivity.this.SUCCESS = true;
                    onBackPressed();
                }
            });
        } else {
            mDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.cancel();
                }
            });
            mDialog.setImageBackground(R.drawable.pay_fail);
            mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
            mDialog.setSecondLineContent(info);
            mDialog.setButtonNum(1);
        }

        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only REQUEST_UNIPAY is handled here, and it needs data and its extras to be non-null.
        switch (requestCode) {
            case REQUEST_UNIPAY:

                runUnionPayCallBack(data.getExtras().getString("pay_result"));
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the UnionPay result string, ignoring case: "success" gives status "1", while "fail" or
     * null give Pay_Fail and "cancel" gives Pay_Cancel. Any other text keeps status "2" with an
     * empty message. The chosen message is sent as the last callback parameter and is also shown
     * in the dialog.
     */
    private void runUnionPayCallBack(String data) {
        try {
            String status = "2";
            String msg = "";

            if (data == null) {

                msg = getString(R.string.Pay_Fail);

            } else if (data.equalsIgnoreCase("success")) {

                msg = getString(R.string.Pay_Success);
                status = "1";
            } else if (data.equalsIgnoreCase("fail")) {

                msg = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("cancel")) {

                msg = getString(R.string.Pay_Cancel);
            }

            JSONObject value = ORDER.getJSONObject("Data");

            payCallBackTask = new PayCallBackTask();
            String[] par = {value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"), (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()), "", msg};
            payCallBackTask.execute(par);
            showPayDialog(status, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and clears both tasks so that their null checks allow a new run; handler calls this
     * after every confirm reply.
     */
    private void stopAllTask() {
        if (payCallBackTask != null) {
            payCallBackTask.cancel(true);
            payCallBackTask = null;
        }
        if (confirmPayOrderTask != null) {
            confirmPayOrderTask.cancel(true);
            confirmPayOrderTask = null;
        }
    }


    // Reports a pending WeChat pay result (stored by the WeChat callback) once, then resets the marker to 1
    private void checkNeedWeixinPayCallBack(){
        Log.i("weixin dk", "weixinErrCode = "+SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode"));
        if(SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode") != 1){
            runWeixinPayCallBack(SharedPreferencesUtil.getInstance(this).getIntegerValue("weixinErrCode"));
            SharedPreferencesUtil.getInstance(this).putIntegerValue("weixinErrCode",1);
        }
    }

    /**
     * Maps the WeChat code: 0 gives status "1", -1 failure and -2 cancel, and any other code keeps
     * status "2" with an empty message. Unlike the other two callbacks, the last parameter sent is
     * the whole Data object as text, not the message.
     */
    private void runWeixinPayCallBack(int weixinErrCode) {
        try {
            Log.i("weixin", "runWeixinPayCallBack weixinErrCode = "+weixinErrCode);
            String status = "2";
            String msg = "";

            if (weixinErrCode == 0) {
                msg = "支付成功";
                status = "1";
            } else if (weixinErrCode == -1) {
                msg = "支付失败";
            } else if (weixinErrCode == -2) {
                msg = "支付取消";
            }

            JSONObject value = ORDER.getJSONObject("Data");

            payCallBackTask = new PayCallBackTask();
            String[] par = {value.getString("payOrdeNo"), value.getString("tn"), value.getString("payOrdeNo"), status, value.getString("payAmount"), value.getString("payment"), (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()), "", value.toString()};
            payCallBackTask.execute(par);
            showPayDialog(status, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The result is always RESULT_OK, so the caller tells success from the boolean "pay" extra.
     * That extra stays false unless the success dialog's button was pressed, and the top back
     * button also ends up here.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("pay", SUCCESS);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

}
