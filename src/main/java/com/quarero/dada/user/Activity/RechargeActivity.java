/*
 * Lets the user top up a balance with either a preset amount (300, 500, 1000 or 2000) or a typed
 * amount, which is held in cash. A pair of image toggles sets mark, which chooses the payment
 * path. The pay button validates the amount and posts an order. The reply comes back on
 * moreHandler as message 1. On success the handler stores orderId and orderNo, queries that
 * order's status (message 2, shown as a toast), and then either opens WXPayEntryActivity with the
 * order id and finishes, or starts an Alipay payment for cash. isPay records whether the typed
 * field or a preset is the current source of the amount.
 */
package com.quarero.dada.user.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.alipay.Alipay;
import com.quarero.dada.user.bean.RechargeOrderVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.EtPayUtil;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

        public class RechargeActivity extends BaseActivity implements View.OnClickListener {
        private EditText et_cash;
        private Button btn_three,btn_five,btn_ten,btn_twenty,btn_pay;
        /**
         * Amount sent to the server and to the payment. Presets set it directly, getEditData
         * overwrites it from the field, and tapping the field resets it to 0.
         */
        private double cash=0.00;
        /**
         * True while the typed field is the amount source (at start and after tapping the field).
         * A preset sets it false so that btn_pay can skip the field validation.
         */
        private boolean isPay=true;
        /**
         * Outcome of getEditData: "0" for an empty field, "01" for a value equal to zero, and ""
         * for a usable amount. onClick reads it straight after the call.
         */
        private String market="";
        private ImageView zhifubao_pay,weichat_pay;
        private String uid;
        private String orderId;
        private String orderNo;
        private RechargeOrderVO rechargeOrderVO;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title,R.string.top_up);
        btn_three=(Button)findViewById(R.id.btn_three);
        btn_three.setOnClickListener(this);
        btn_five=(Button)findViewById(R.id.btn_five);
        btn_five.setOnClickListener(this);
        btn_ten=(Button)findViewById(R.id.btn_ten);
        btn_ten.setOnClickListener(this);
        btn_twenty=(Button)findViewById(R.id.btn_twenty);
        btn_twenty.setOnClickListener(this);
        et_cash=(EditText)findViewById(R.id.et_cash);
        EtPayUtil.setPricePoint(et_cash);
        et_cash.setOnClickListener(this);
        btn_pay=(Button)findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        zhifubao_pay=(ImageView)findViewById(R.id.zhifubao_pay);
        zhifubao_pay.setOnClickListener(this);
        weichat_pay=(ImageView)findViewById(R.id.weichat_pay);
        weichat_pay.setOnClickListener(this);

        }

        /**
         * Posts an order for the current cash as a query parameter with an empty form map, and the
         * reply returns as message 1. The stored userId is only checked, not sent. With no userId
         * stored, the progress from show() is dismissed and SignActivity opens instead.
         */
        private void getData(){
        show();
        uid= AppContext.getInstance().getSharedPreferences().getString("userId","");
        if (!uid.equals("")){
        Map<String,String> map=new HashMap<>();
        VollyUtil vollyUtil=new VollyUtil(moreHandler);
        vollyUtil.VollyPost("api/Orders/AddCouponOrder?amount="+cash,RechargeActivity.this,1,map);
        }else {
        dismiss();
        startActivity(new Intent(RechargeActivity.this,SignActivity.class));
        }
        }
        /**
         * Fetches the order just created by orderId. The reply is handled as message 2, which only
         * reports through a toast whether its status is "0".
         */
        private void getCoupon(){
            VollyUtil vollyUtil=new VollyUtil(moreHandler);
            vollyUtil.VollyGet("api/Orders/GetCouponOrder?oid="+orderId,RechargeActivity.this,2);
        }
        @Override
        public void onClick(View v) {
        switch (v.getId()){
            // mark 2 selects the Alipay branch in moreHandler and mark 1 selects the
            // WXPayEntryActivity branch. The two images are swapped so that one shows as selected.
            case R.id.zhifubao_pay:
                mark=2;
                zhifubao_pay.setImageResource(R.mipmap.user_rechange_singleselect_blue);
                weichat_pay.setImageResource(R.mipmap.user_rechange_singleselect_gray);
                break;
            case R.id.weichat_pay:
                mark=1;
                zhifubao_pay.setImageResource(R.mipmap.user_rechange_singleselect_gray);
                weichat_pay.setImageResource(R.mipmap.user_rechange_singleselect_blue);
                break;
        // Tapping the field clears every preset highlight and zeroes cash, so the amount must then
        // come from the text.
        case R.id.et_cash:
        changeColor(5);
        cash=0.00;
        isPay=true;
        break;
        // Each preset empties the field first, which lets the btn_pay case treat any text as typed
        // after the preset. For example, tapping btn_five gives cash 500.0 and isPay false.
        case R.id.btn_three:
        et_cash.setText("");
        changeColor(1);
        cash=300.00;
        isPay=false;
        break;
        case R.id.btn_five:
        et_cash.setText("");
        changeColor(2);
        cash=500.00;
        isPay=false;
        break;
        case R.id.btn_ten:
        et_cash.setText("");
        changeColor(3);
        cash=1000.00;
        isPay=false;
        break;
        case R.id.btn_twenty:
        et_cash.setText("");
        changeColor(4);
        cash=2000.00;
        isPay=false;
        break;
        case R.id.btn_pay:
        // A preset empties the field, so text in it was typed after the last preset.
        if (isPay||!et_cash.getText().toString().equals("")){
        getEditData();
        // getEditData has just set market. Empty text and a zero value get separate toasts, and
        // only a nonzero amount, now copied into cash, reaches getData. For example, "0.00" parses
        // to 0 and yields market "01".
        if (market.equals("0")||et_cash.getText().toString().equals("")){
        WinToast.toast(RechargeActivity.this,"请输入金额...");
        }else {
        if (market.equals("01")){
        WinToast.toast(RechargeActivity.this,"你输入的金额有误，请重新输入...");
        }else {
            getData();
        }
        }
        }else {
            // A preset is active and the field is empty, so the preset's cash is posted without
            // reading the text.
            getData();
        }
        break;

        }
        }

    /**
     * Receives the VollyUtil replies for this screen. msg.what is the code passed with the request
     * (1 for order creation, 2 for the status query), and msg.obj is cast to the String body.
     */
    private Handler moreHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    dismiss();
                    String result= (String) msg.obj;
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // success is compared as a string. A missing key throws JSONException,
                        // which is only printed, so no toast appears.
                        if (jsonObject.getString("success").equals("true")){
                            JSONObject object=jsonObject.getJSONObject("result");
                            orderId=object.getString("orderId");
                            orderNo=object.getString("orderNo");
                            // The status query is sent before either payment branch below starts.
                            getCoupon();
                            if (mark==1){
                                weixin();
                                finish();
                            }else {
                                // Alipay receives orderNo, not orderId, along with this activity,
                                // the pay button and cash turned into text by concatenation (500.0
                                // becomes "500.0").
                                new Alipay(orderNo,RechargeActivity.this,btn_pay)
                                        .pay("现金充值","现金充值",cash+"");
                                dismiss();
                            }
                        }else {
                            WinToast.toast(RechargeActivity.this,jsonObject.getString("msg")+"");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String json= (String) msg.obj;
                    rechargeOrderVO =FastJsonUtil.getFastJson(json,RechargeOrderVO.class);
                    if (rechargeOrderVO.success.equals("true")){
                        // A status of "0" is reported as unpaid, and any other value as paid.
                        if (rechargeOrderVO.result.status.equals("0")){
                            WinToast.toast(RechargeActivity.this,"该订单未支付");
                        }else {
                            WinToast.toast(RechargeActivity.this,"该订单已支付");
                        }
                    }else {
                        WinToast.toast(RechargeActivity.this,"网络错误...");
                    }

                    break;

            }
        }
    };
        /**
        *判断价格
        * */
        private void getEditData(){
        // Parses the field with Double.parseDouble. Text the parser rejects throws
        // NumberFormatException out of this method.
        if (!et_cash.getText().toString().equals("")){
        String s=et_cash.getText().toString();
        double a=Double.parseDouble(s);
        Log.i("",""+s);
        if (a==0){
        market="01";
        }else {
        market="";
        Log.i("",""+market);
        cash=Double.parseDouble(et_cash.getText().toString());
        }
        }else{
        market="0";
        }
        }
        /**
        * 改变金额颜色
        * */
        private void changeColor(int type){
        // Types 1 to 4 highlight the 300, 500, 1000 and 2000 presets with shape_blue and reset the
        // other three to shape_regist. Type 5 resets all four.
        switch (type){
        case 1:
        btn_three.setBackgroundResource(R.drawable.shape_blue);
        btn_five.setBackgroundResource(R.drawable.shape_regist);
        btn_ten.setBackgroundResource(R.drawable.shape_regist);
        btn_twenty.setBackgroundResource(R.drawable.shape_regist);
        break;
        case 2:
        btn_three.setBackgroundResource(R.drawable.shape_regist);
        btn_five.setBackgroundResource(R.drawable.shape_blue);
        btn_ten.setBackgroundResource(R.drawable.shape_regist);
        btn_twenty.setBackgroundResource(R.drawable.shape_regist);
        break;
        case 3:
        btn_three.setBackgroundResource(R.drawable.shape_regist);
        btn_five.setBackgroundResource(R.drawable.shape_regist);
        btn_ten.setBackgroundResource(R.drawable.shape_blue);
        btn_twenty.setBackgroundResource(R.drawable.shape_regist);
        break;
        case 4:
        btn_three.setBackgroundResource(R.drawable.shape_regist);
        btn_five.setBackgroundResource(R.drawable.shape_regist);
        btn_ten.setBackgroundResource(R.drawable.shape_regist);
        btn_twenty.setBackgroundResource(R.drawable.shape_blue);
        break;
        case 5:
        btn_three.setBackgroundResource(R.drawable.shape_regist);
        btn_five.setBackgroundResource(R.drawable.shape_regist);
        btn_ten.setBackgroundResource(R.drawable.shape_regist);
        btn_twenty.setBackgroundResource(R.drawable.shape_regist);
        break;
        }
        }

        @Override
        public void onDestroy() {
        super.onDestroy();
        // Pairs with the show() made before requests, in case one is still outstanding when the
        // screen closes.
        dismiss();
        }
    /**
     * Payment branch chosen in onClick and read in moreHandler: 1 (the default) opens
     * WXPayEntryActivity and 2 starts Alipay.
     */
    private int mark=1;

    /**
     * Passes the server orderId as the "id" extra and the literal "1" as the "mark" extra. The
     * caller finishes this activity straight afterwards.
     */
    private void weixin(){
        Log.i("",""+orderId);
        startActivity(new Intent(this,WXPayEntryActivity.class).putExtra("id",orderId).putExtra("mark","1"));
    }

}
