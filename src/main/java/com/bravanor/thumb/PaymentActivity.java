/*
 * Shows the parking fee for one order and lets the member pay it by WeChat, Alipay or account
 * balance, with an optional coupon that lowers the amount. onCreate reads the order from the
 * launching Intent, binds the views, loads the coupons and shows the full amount. The coupon
 * picker returns a list index that setpay and getAmount turn into the amount due. The confirm
 * button picks a type code and calls paynotify, which registers the charge and then hands off to
 * WeChat or Alipay or opens the result screen. resultPayCode signs and reports the outcome, then
 * finishes the screen through the static mActivity.
 */
package com.bravanor.thumb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bravanor.thumb.listener.RequestFinishListener;
import com.bravanor.thumb.model.CompanyInfo;
import com.bravanor.thumb.model.CouponModel;
import com.bravanor.thumb.model.CouponModel.CouponResult;
import com.bravanor.thumb.model.YdtResult;
import com.bravanor.thumb.pay.AliPay;
import com.bravanor.thumb.pay.MD5Util;
import com.bravanor.thumb.pay.OrderModle;
import com.bravanor.thumb.pay.WxPay;
import com.bravanor.thumb.pay.WxPays;
import com.bravanor.thumb.pay.YouhuiPay;
import com.bravanor.thumb.util.Constant;
import com.bravanor.thumb.util.ExitApplication;
import com.bravanor.thumb.util.JsonUtils;
import com.bravanor.thumb.util.ToastUtil;
import com.bravanor.thumb.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick can finish the screen for the top-left and close view
 * ids.
 */
public class PaymentActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout rl_coupon;
    private TextView Mcoupid;
    private TextView mintime;
    private TextView longtime;
    private TextView carnum;
    private TextView youhui;
    private TextView pays;
    private TextView pay;
    private TextView top_center;
    private ImageView top_left;
    private RadioButton weibutton, yuebutton, zhifubao;
    private Button querenpay, wodeyuezhifu, wodezhifu;
    private TextView myingpay;
    private TextView close;
    private TextView retun;
    private Dialog dialog;
    private int itemposition;
    /**
     * Set to true when a WeChat payment starts with a coupon that leaves a positive amount. It is
     * public and static so other classes can read it, and nothing in this class resets it.
     */
    public static boolean isCouponPay = false;
    private String amount = null, content, carportid, intime;
    /**
     * Static because the static resultPayCode signs with it. It holds the order id from the
     * launching Intent, while paynotify's success handler uses its own local orderId taken from
     * the server response.
     */
    private static String orderId = null;
    /**
     * The car plate and park company id from the launching Intent. Both are sent with the charge
     * request and with the coupon status reports, and the park id also selects the WeChat settings
     * in checkispay.
     */
    private static String mCarPlate = null;
    private static String mParkId = null;
    private LinearLayout weixin_pay, my_money, alipay;
    private int id;
    private TextView mymoney;
    private String yuemoney;
    private YouhuiPay youhuipay;
    /**
     * The member's coupons sorted by end time, earliest first. It stays null until getCouponList
     * loads a non-empty list, and every non-negative mPosition is an index into it.
     */
    private List<CouponResult> mCouponResults;
    /**
     * Only the first page is requested, so a member sees at most 50 coupons here.
     */
    private int page = 1;
    private int pageSize = 50;
    private boolean isCoupon = false;
    private TextView myouhuitext;
    private IWXAPI api;
    /**
     * Sent by sendCouponStatus. It is set to 1 only when the type is "2"; otherwise it keeps its
     * last value, which starts at 0.
     */
    private int status;
    /**
     * The amount still due after the chosen coupon, as computed by getAmount. The parameters of
     * paynotify and checkispay shadow it inside those methods.
     */
    private double paycouponAmount;
    /**
     * Static reference to the running instance, assigned in onCreate, so that the static
     * resultPayCode can set a result and finish the screen.
     */
    public static PaymentActivity mActivity;
    private ListView coupon_list;
    private Spinner youhuispinner;
    private TextView text;
    private int youhuiid;
    private Handler mHandler;
    /**
     * Index of the chosen coupon in mCouponResults, or -1 for no coupon. setpay(-1) in onCreate
     * replaces its default of 0 before any click can read it.
     */
    private int mPosition;
    private static final String TAG = "PaymentActivity";
    private RelativeLayout youhuiquanzhifulayout;
    private RelativeLayout relativeLayout3;
    private EditText input_money;
    private String pay_moneypay;
    private ProgressDialog dialogs;
    private boolean canclick = true;
    /**
     * Blocks a second charge request while one is in flight. paynotify sets it, and both of its
     * callbacks clear it so the user can try again.
     */
    private boolean isPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        ExitApplication.getInstanse().addActivity(this);
        dialogs = new ProgressDialog(this);
        // The amount is kept as the raw string. getAmount and paynotify parse it with
        // Double.valueOf each time they need the number.
        amount = getIntent().getStringExtra("amount");
        content = getIntent().getStringExtra("content");
        orderId = getIntent().getStringExtra("orderId");// 订单号
        intime = getIntent().getStringExtra("intime");
        carportid = getIntent().getStringExtra("id");// 车位信息
        mActivity = this;
        mCarPlate = getIntent().getStringExtra("carPlate");// 车牌号
        mParkId = getIntent().getStringExtra("parkId");// 公司id

        initView();
        // Starts loading the coupons. The list is filled only inside its success callback, which
        // calls setpay(-1) again once coupons arrive.
        getCouponList();
        settext();
        // While no coupons are loaded, setpay(-1) marks that no coupon is chosen and shows the
        // full amount.
        if (mCouponResults == null) {
            setpay(-1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1008) {
            getposition();
        } else if (resultCode == 1009) {
            // The picker sends the chosen index as a string extra, and it is used directly as an
            // index into the sorted mCouponResults. For example, "2" selects
            // mCouponResults.get(2), and the label then shows that coupon's amount in yuan.
            String positions = data.getStringExtra("position");// 优惠券的位置
            mPosition = Integer.valueOf(positions);
            Mcoupid.setText("优惠券" + mCouponResults.get(Integer.valueOf(positions)).getAmount() + "元");
            pay_moneypay = pay.getText().toString();
            // Recomputes the amount due and switches layouts for the new coupon.
            setpay(Integer.valueOf(positions));
        }
    }

    /**
     * 删掉优惠券面值后金额
     * @param position
     */
    public void setpay(int position) {

        // Stores the choice first, because getAmount and the confirm button both read mPosition.
        mPosition = position;
        Log.i("TAG", "===myingpay.getText()===" + myingpay.getText());
        paycouponAmount = getAmount(mPosition);
        // Example: amount "20" with a 25 yuan coupon gives max(0, 20 - 25) = 0, so the coupon-only
        // layout shows and the normal payment layout hides. A 5 yuan coupon gives 15.0 and the
        // opposite layout choice.
        if (paycouponAmount <= 0) {
            pay.setText("0元");
            pays.setText("应付：0" + "元");
            youhuiquanzhifulayout.setVisibility(View.VISIBLE);
            relativeLayout3.setVisibility(View.GONE);
        } else{
            pay.setText(paycouponAmount + "元");
            pays.setText("应付：" + paycouponAmount + "元");
            relativeLayout3.setVisibility(View.VISIBLE);
            youhuiquanzhifulayout.setVisibility(View.GONE);
        }

    }

    /**
     * Registers the charge with the server before any payment provider runs, then acts on type:
     * "0" for WeChat, "1" for Alipay, "3" when the coupon covers the whole fee, and "10" for
     * balance.
     */
    private void paynotify(final double paycouponAmount, final String type, final String couponId, final String couponAmount) {
        if(isPaying){
            ToastUtil.showLong(getApplicationContext(), "正在加载支付，请稍后");
        }else{
            isPaying = true;
            dialogs.setMessage("正在支付，请稍后...");
            dialogs.show();
            // couponDiscount is the part of the original amount covered by the coupon, for example
            // 20 - 15.0 = 5.0; with no coupon it is 0.0. This value, not the couponAmount
            // argument, is what the request sends as couponAmount.
            double coupon =  Double.valueOf(amount) - paycouponAmount;
            final String couponDiscount = String.valueOf(coupon);
            // The member id comes from stored preferences under "id".
            final String memberId = String.valueOf(Tools.getInt(mActivity, "id"));
            final String amountText = String.valueOf(paycouponAmount);
            HttpUtils utils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("memberId", memberId);
            params.addQueryStringParameter("amount", amountText);
            // payType 4 and orginType 5 are fixed for every charge from this screen; only type
            // changes with the chosen method.
            params.addQueryStringParameter("payType", "4");
            params.addQueryStringParameter("type", type);
            params.addQueryStringParameter("orginType", "5");
            // 车牌
            params.addQueryStringParameter("carPlate", mCarPlate);
            // 停车公司Id
            params.addQueryStringParameter("parkId", mParkId);
            params.addQueryStringParameter("couponId", couponId);
            params.addQueryStringParameter("couponAmount", couponDiscount);

            System.out.println("地址：http://www.carpark-service.example/ydtu/app/charge/save.htm?" + "&memberId=" + memberId + "&amount="
                    + amountText + "&payType=" + 4 + "&type=" + type + "&orginType=" + 5 + "&carPlate="
                    + mCarPlate + "&parkId=" + mParkId + "&couponId=" + couponId + "&couponAmount="
                    + couponDiscount);

            utils.send(HttpMethod.GET, "http://www.carpark-service.example/ydtu/app/charge/save.htm?", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String msg) {
                    // Both callbacks clear isPaying and dismiss the progress dialog before doing
                    // anything else.
                    isPaying = false;
                    dialogs.dismiss();
                    Log.i("TAG", "发送支付请求失败" + msg);
                    Tools.shortToast(getApplicationContext(), "支付失败请检查网络等问题");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    isPaying = false;
                    dialogs.dismiss();
                    ToastUtil.showLong(getApplicationContext(), "正在支付，请稍后");

                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        // Continues only when "result" is "SUCCESS". The server's data.orderId is
                        // passed to the provider, while the static orderId used by resultPayCode
                        // keeps the value from the Intent.
                        if (obj.getString("result").equals("SUCCESS")) {
                            JSONObject datajson = obj.getJSONObject("data");
                            String orderId = datajson.getString("orderId");// 返回订单号
                            Log.i("TAG", "==orderId=" + datajson.getString("orderId"));
                            // type and couponId are compared by reference. Every caller passes
                            // string literals, which Java interns, so the same literal matches
                            // here.
                            if (type == "0") {
                                // 微信---PAY
                                Log.d("payment", "微信---支付:" + paycouponAmount);
                                gotopay(paycouponAmount, orderId);
                            } else if (type == "1") {
                                // couponId is "" exactly when no coupon is chosen, which matches
                                // what the confirm button passes.
                                if (couponId == "") {
                                    // 支付宝---PAY
                                    Log.d("payment", "支付宝---支付:" + String.valueOf(paycouponAmount));
                                    alipay(String.valueOf(paycouponAmount), mPosition, orderId);
                                }else if(couponId != ""){
                                    // Recomputes the amount from mPosition when the response
                                    // arrives instead of using paycouponAmount. The two agree
                                    // unless the coupon choice changed while the request was
                                    // running.
                                    String paymoney = String.valueOf(getAmount(mPosition));
                                    // 支付宝+优惠券---PAY
                                    Log.d("payment", "支付宝+优惠券---支付:" + paymoney);
                                    alipay(paymoney, mPosition, orderId);
                                }

                            } else if (type == "3") {
                                // Types "3" and "10" have no provider step here: a successful
                                // charge request goes straight to PayResultActivity.
                                Log.d("payment", "优惠券---支付:" + Double.valueOf(amount));
                                Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                            }else if(type == "10"){
                                if (couponId == "") {
                                    // 余额---PAY
                                    Log.d("payment", "余额---支付");
                                    Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                                }else if(couponId != ""){
                                    // 余额+优惠券---PAY
                                    Log.d("payment", "余额+优惠券---支付");
                                    Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                                }
                            }

                        } else {
                            // A non-success result only shows a toast; nothing is retried and
                            // isPaying is already cleared.
                            Tools.shortToast(getApplicationContext(), "return===");
                        }
                    } catch (JSONException e) {
                        Tools.shortToast(getApplicationContext(), "JSONException===" + e);
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Entry point for the WeChat path. It first looks up which WeChat settings the park uses.
     */
    protected void gotopay(final double paycouponAmount, final String number) {
        checkispay(paycouponAmount, number);
    }

    /**
     * 查询是否开发了微信支付功能
     */
    private void checkispay(final double paycouponAmount, final String number) {
        // The lookup uses a 3000 ms connection timeout. On failure it only shows a toast, and no
        // WeChat payment starts.
        HttpUtils utils = new HttpUtils(3000);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", mParkId);
        System.out.println("地址：" + Constant.CHECKWXPAY + "id=" + mParkId);
        utils.send(HttpMethod.GET, Constant.CHECKWXPAY, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Tools.shortToast(getApplicationContext(), "网络连接失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CompanyInfo mCompanyInfo = JsonUtils.shareJsonUtils().parseJson2Obj(responseInfo.result, CompanyInfo.class);
                // If the park's company record cannot be parsed, the default WxPay is used.
                // Otherwise the three credential fields decide between WxPay and WxPays.
                if (mCompanyInfo == null) {
                    WxPay.getInstance(PaymentActivity.this).Pay(paycouponAmount, number);
                    Log.i("TAG", "去支付");
                } else {
                    String apikey = mCompanyInfo.getApikey();
                    String appid = mCompanyInfo.getAppid();
                    String partnet = mCompanyInfo.getPartner();
                    // The non-short-circuit & still checks all three fields, and the result is the
                    // same as with &&. Only a park with all three empty uses WxPay; if even one
                    // field is set, it goes to WxPays with its own values.
                    if (TextUtils.isEmpty(apikey) & TextUtils.isEmpty(appid) & TextUtils.isEmpty(partnet)) {
                        WxPay.getInstance(PaymentActivity.this).Pay(paycouponAmount, number);
                    } else {
                        WxPays.getInstance(PaymentActivity.this).Pay(paycouponAmount, number, apikey, appid, partnet);

                    }
                }

            }
        });

    }

    /**
     * Fills the order views from the Intent values. Both amount labels start at the full amount,
     * for example "20元".
     */
    private void settext() {
        mintime.setText(intime);
        longtime.setText(content);
        carnum.setText(mCarPlate);
        myingpay.setText(amount + "元");
        pay.setText(amount + "元");
        pays.setText("应付：" + amount + "元");
    }

    private void getposition() {

    }

    private void initView() {
        mymoney = (TextView) findViewById(R.id.pay_mymoney);
        mintime = (TextView) findViewById(R.id.intime);
        longtime = (TextView) findViewById(R.id.longtime);
        carnum = (TextView) findViewById(R.id.carnum);
        youhui = (TextView) findViewById(R.id.youhui);
        pays = (TextView) findViewById(R.id.paysshifujing);
        pay = (TextView) findViewById(R.id.haixueyaopay);
        youhuiquanzhifulayout = (RelativeLayout) findViewById(R.id.youhuiquanzhifulayout);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        Mcoupid = (TextView) findViewById(R.id.coupid);

        weibutton = (RadioButton) findViewById(R.id.weixinradio);
        yuebutton = (RadioButton) findViewById(R.id.yueradio);
        zhifubao = (RadioButton) findViewById(R.id.zhifubaoradio);
        querenpay = (Button) findViewById(R.id.querenpay);
        youhuispinner = (Spinner) findViewById(R.id.spinner1);

        myingpay = (TextView) findViewById(R.id.yingpay);
        myouhuitext = (TextView) findViewById(R.id.youhuitext);
        // A balance stored as the text "null" is treated as 0.0. yuemoney is parsed later with
        // Double.valueOf in the balance check.
        if (Tools.getString(getApplicationContext(), "balance").equals("null")) {
            yuemoney = "0.0";
        } else {
            yuemoney = Tools.getString(getApplicationContext(), "balance");
        }

        close = (TextView) findViewById(R.id.close);
        close.setOnClickListener(this);
        retun = (TextView) findViewById(R.id.textView8);
        // Opens the coupon picker with request code 1007. onActivityResult picks up its answer by
        // the result code 1009.
        Mcoupid.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentActivity.this, CoupAcitivity.class);
                startActivityForResult(intent, 1007);
            }
        });

        retun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Replaces the earlier listener on close. Besides finishing, it opens Home_Activity.
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(PaymentActivity.this, Home_Activity.class));
            }
        });
        // Shows the stored balance text exactly as saved, without the "null" substitution used for
        // yuemoney.
        mymoney.setText("您的账户余额:" + Tools.getString(getApplicationContext(), "balance"));
        wodeyuezhifu = (Button) findViewById(R.id.yuezhifu);
        alipay = (LinearLayout) findViewById(R.id.alipay);

        querenpay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matches only when the label reads "0.0元", which settext writes when the amount
                // extra is exactly "0.0".
                if (myingpay.getText().equals("0.0元")) {
                    Toast.makeText(PaymentActivity.this, "你不需要付任何费用", Toast.LENGTH_SHORT).show();
                } else if (weibutton.isChecked()) {
                    // 微信
                    OrderModle.getInstance().setType(1);
                    paycouponAmount = getAmount(mPosition);
                    // With no coupon, the full amount is charged as type "0". With a coupon, a
                    // positive remainder goes to WeChat along with the coupon id, and a zero
                    // remainder becomes a coupon-only type "3" charge.
                    if(mPosition < 0){
                        paycouponAmount = getAmount(mPosition);
                        Log.d("payment", "微信---支付:" + paycouponAmount);
                        paynotify(paycouponAmount, "0", "","");
                    }else {
                        paycouponAmount = getAmount(mPosition);
                        if(paycouponAmount > 0){
                            Log.d("payment", "微信+优惠券---支付:" + paycouponAmount);
                            isCouponPay = true;
                            paynotify(paycouponAmount, "0", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                        }else{
                            paynotify(paycouponAmount, "3", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                        }
                    }
                } else if (zhifubao.isChecked()) {
                    // 支付宝
                    if (mPosition < 0) {
                        paynotify(paycouponAmount, "1", "", "");
                    } else {
                        paycouponAmount = getAmount(mPosition);
                        if(paycouponAmount > 0){
                            paynotify(paycouponAmount, "1", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                        }else{
                            // Unchecks Alipay when the coupon covers the whole fee, since no
                            // Alipay step follows.
                            zhifubao.setChecked(false);
                            paynotify(paycouponAmount, "3", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                        }
                    }
                } else if (yuebutton.isChecked()) {

                    // The balance must cover the amount after the coupon. For example, a balance
                    // of 10.0 against a 15.0 remainder shows the shortage toast and sends no
                    // request.
                    if (Double.valueOf(yuemoney) < getAmount(mPosition)) {

                        Toast.makeText(PaymentActivity.this, " 余额不足，请换其他方式支付", Toast.LENGTH_SHORT).show();
                    } else {
                        // 余额支付
                        if (mPosition == -1) {
                            paynotify(paycouponAmount, "10", "", "");
                        }else{
                            paycouponAmount = getAmount(mPosition);
                            if(paycouponAmount > 0 ){
                                paynotify(paycouponAmount, "10", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                            }else{
                                paynotify(paycouponAmount, "3", String.valueOf(mCouponResults.get(mPosition).getId()),String.valueOf(mCouponResults.get(mPosition).getAmount()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the member's first coupon page. On a non-empty result it keeps the list, sorted
     * with the soonest-ending coupons first, then resets to no coupon through setpay(-1).
     */
    public void getCouponList() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

        params.put("memberId", Tools.getInt(getApplicationContext(), "id"));// 会员id
        params.put("pageNo", page);
        params.put("pageSize", pageSize);
        try {
            com.bravanor.thumb.util.HttpUtils.AsyncHttpGet(new RequestFinishListener() {

                @Override
                public void onsuccess(String json) {

                    Log.d("test", json);
                    CouponModel mCouponModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, CouponModel.class);
                    // A missing or empty list only clears isCoupon. mCouponResults and the coupon
                    // label stay as they were.
                    if (mCouponModel.getMsg() == null || mCouponModel.getMsg().size() == 0) {
                        isCoupon = false;
                    } else {
                        isCoupon = true;
                        mCouponResults = mCouponModel.getMsg();
                        if (mCouponResults == null) {
                            Mcoupid.setText("暂无优惠券");
                        } else {
                            youhuipay = new YouhuiPay(mCouponResults, PaymentActivity.this);
                            // Sorts in place, ascending by getEndTime(), so the indices returned
                            // by the picker refer to this order.
                            Collections.sort(mCouponResults, new Comparator<CouponResult>() {
                                public int compare(CouponResult lhs, CouponResult rhs) {
                                    return lhs.getEndTime().compareTo(rhs.getEndTime());
                                }
                            });
                            Mcoupid.setText("请选择优惠券");
                        }
                        Log.i("TAG", "=====spinnersetadapter();");
                        setpay(-1);
                    }
                }

                @Override
                public void onFail(String json) {
                    isCoupon = false;
                    if (json != null) {
                        Log.d("PaymentActivity", json);
                    } else {
                        Log.d("PaymentActivity", "服务器异常");
                    }
                }

            }, Constant.COUPON_LIST, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报优惠券使用状态
     * @param type
     */
    public void sendCouponStatus(final String type) {
        // Reports use of the coupon at mPosition, so the list must be loaded and mPosition
        // non-negative. The order id sent comes from AliPay.getOutTradeNo(), not from the server's
        // charge response.
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("id", mCouponResults.get(mPosition).getId());
        if (type.equals("2")) {
            status = 1;
        }
        params.put("status", status);
        params.put("orderId", AliPay.getOutTradeNo());
        params.put("amount", amount);
        params.put("orderTime", Tools.getDate());
        params.put("type", type);
        params.put("result", 1);
        params.put("tMemberId", mCouponResults.get(mPosition).getMemberId());
        params.put("payType ", 3);
        params.put("carPlate", mCarPlate); // 车牌号
        params.put("parkId", mParkId); // 停车公司id
        com.bravanor.thumb.util.HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {

                Log.d("PaymentActivity", "使用优惠券成功+++" + json);
                // Only for type "3" does a successful report also send the payment result, close
                // the progress dialog and open the result screen.
                if (type.equals("3")) {
                    resultPayCode(type, "SUCCESS");
                    dialogs.cancel();
                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Log.d("PaymentActivity", json);
                } else {
                    Log.d("PaymentActivity", "服务器异常");
                }
            }

        }, Constant.SEND_COUPON, params);
    }

    /**
     * Sends the same report as sendCouponStatus, but for an explicit position and with status
     * fixed at 2. alipay calls it with type "1", so from there its type "3" branch does not run.
     */
    public void sendCouponStatusaipay(final String type, final int position) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("id", mCouponResults.get(position).getId());
        params.put("status", 2);
        params.put("orderId", AliPay.getOutTradeNo());
        params.put("amount", amount);
        params.put("orderTime", Tools.getDate());
        params.put("type", type);
        params.put("result", 1);
        params.put("tMemberId", mCouponResults.get(position).getMemberId());
        params.put("payType ", 3);
        params.put("carPlate", mCarPlate); // 车牌号
        params.put("parkId", mParkId); // 停车公司id
        com.bravanor.thumb.util.HttpUtils.AsyncHttpGet(new RequestFinishListener() {

            @Override
            public void onsuccess(String json) {
                Log.d("PaymentActivity", "使用优惠券成功+++" + json);
                if (type.equals("3")) {
                    resultPayCode(type, "SUCCESS");
                    dialogs.cancel();
                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                }

            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Log.d("PaymentActivity", json);
                } else {
                    Log.d("PaymentActivity", "服务器异常");
                }
            }

        }, Constant.SEND_COUPON, params);
    }

    /**
     * 发送支付结果
     */
    public static void resultPayCode(String payType, String code) {
        // The signature is the uppercase MD5 of code, orderId and payType joined in this fixed
        // order with the key appended. Changing any name, order or separator gives a different
        // hash.
        String sign1 = "code=" + code + "&orderId=" + orderId + "&payType=" + payType
                + "&key=YOUR_SIGN_KEY";
        String sign = MD5Util.MD5Encode(sign1, "utf-8").toUpperCase();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("orderId", orderId);
        params.put("code", code);
        params.put("payType", payType);
        params.put("sign", sign);
        com.bravanor.thumb.util.HttpUtils.AsyncHttpYdt(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // The reply is accepted only if its sign equals the uppercase MD5 of "result="
                // plus its result and the same key. The screen then finishes with result code 1003
                // for the caller.
                YdtResult mResult = JsonUtils.shareJsonUtils().parseJson2Obj(json, YdtResult.class);
                Log.d("PaymentActivity", json);
                String sign1 = "result=" + mResult.getResult() + "&key=YOUR_SIGN_KEY";
                String sign = MD5Util.MD5Encode(sign1, "utf-8").toUpperCase();// md5加密
                if (mResult.sign.equals(sign)) {
                    Log.d("PaymentActivity", "结果通知成功");
                    mActivity.setResult(1003);
                    mActivity.finish();
                } else {
                    Log.d("PaymentActivity", "加密验证失败");
                }

            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    Log.d("PaymentActivity", json);
                } else {
                    Log.d("PaymentActivity", "服务器异常");
                }
            }

        }, Constant.PAY_MENT_RESULT, params);
    }

    /**
     * Both branches pay the server's order id through AliPay. On success they report SUCCESS with
     * payType "1" and open the result screen, and the coupon branch also marks the coupon at
     * position as used. The failure callbacks do nothing.
     */
    private void alipay(String payAmount, final int position, final String orderId) {

        if (position < 0) {
            AliPay.getInstance(this).pay(orderId, payAmount, new RequestFinishListener() {

                @Override
                public void onsuccess(String json) {
                    resultPayCode("1", "SUCCESS");
                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                }

                @Override
                public void onFail(String json) {
                }
            });
        } else {
            AliPay.getInstance(this).pay(orderId, payAmount, new RequestFinishListener() {

                @Override
                public void onsuccess(String json) {
                    resultPayCode("1", "SUCCESS");
                    sendCouponStatusaipay("1", position);
                    startActivity(new Intent(PaymentActivity.this, PayResultActivity.class));
                }

                @Override
                public void onFail(String json) {

                }
            });
        }
    }

    /**
	 * 计算扣除优惠券后的应付金额
	 * @return
	 */
	private double getAmount(int position) {
		double amounts =0;
		// -1 returns the full amount and, as a side effect, resets both amount labels to it.
		if(position == -1){
			pay.setText(amount+"元");
		    pays.setText("应付："+amount+"元");
		    amounts =  Double.valueOf(amount);
		}else{
			// Any other position is an index, and the result is clamped at 0. For example, 20 - 5
			// gives 15.0, and 20 - 25 gives 0.
			amounts =  Math.max(0, Double.valueOf(amount) - mCouponResults.get(position).getAmount());
		}
		return amounts;
	}

    @Override
    public void onClick(View v) {
        // Handles only the views that use the activity itself as their listener.
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;
            case R.id.close:
                finish();
                startActivity(new Intent(PaymentActivity.this, Home_Activity.class));
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Sets the three payment radio buttons visible again while the activity is being
        // destroyed.
        weibutton.setVisibility(View.VISIBLE);
        yuebutton.setVisibility(View.VISIBLE);
        zhifubao.setVisibility(View.VISIBLE);
    }

}
