/*
 * Lets the user pick a preset deposit amount or type one, choose WeChat or Alipay, and start
 * payment for a deposit order created on the server. onClick keeps cash, isPay and mark in step
 * with the selection. On pay, getEditData checks the typed text, and getData posts the amount with
 * what code 1, or opens SignActivity when no userId is stored. moreHandler takes orderId and
 * orderNo from the reply and requests the order status through getCoupon (what code 2). It then
 * either opens WXPayEntryActivity and finishes, or hands orderNo and the amount to Alipay.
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

public class DepositActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_three;
	private Button btn_five;
	private Button btn_ten;
	private Button btn_twenty;
	private EditText et_cash;
	private Button btn_pay;
	private ImageView weichat_pay;
	private ImageView zhifubao_pay;

	/**
	 * Amount that will be sent: a preset sets it, tapping the field resets it to 0, and
	 * getEditData overwrites it with a nonzero typed value.
	 */
	private double cash = 0;
	/**
	 * Result code written by getEditData: "0" for an empty field, "01" for a typed value equal to
	 * zero, and "" for a usable nonzero amount.
	 */
	private String market = "";
	/**
	 * True after the field was tapped, false after a preset was chosen; onClick reads it to decide
	 * whether the field must be checked.
	 */
	private boolean isPay = true;
	private String uid;
	/**
	 * Payment channel: 1 is WeChat (the default), 2 is Alipay.
	 */
	private int mark = 1;
	private RechargeOrderVO rechargeOrderVO;
	private String orderNo;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.d_up);

		btn_three = (Button) findViewById(R.id.btn_three);
		btn_three.setOnClickListener(this);
		btn_five = (Button) findViewById(R.id.btn_five);
		btn_five.setOnClickListener(this);
		btn_ten = (Button) findViewById(R.id.btn_ten);
		btn_ten.setOnClickListener(this);
		btn_twenty =  (Button) findViewById(R.id.btn_twenty);
		btn_twenty.setOnClickListener(this);
		et_cash = (EditText) findViewById(R.id.et_cash);
		EtPayUtil.setPricePoint(et_cash);
		et_cash.setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		zhifubao_pay = (ImageView) findViewById(R.id.zhifubao_pay);
		zhifubao_pay.setOnClickListener(this);
		weichat_pay = (ImageView) findViewById(R.id.weichat_pay);
		weichat_pay.setOnClickListener(this);

	}

	private void getData() {
		show();
		uid = AppContext.getInstance().getSharedPreferences().getString("userId", "");
		// With no stored userId the dialog is closed and the sign-in screen opens instead of
		// posting.
		if (!uid.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			new VollyUtil(moreHandler);
			// The amount goes in the query string and the map stays empty; because cash is a
			// double, a 300 preset is sent as "amount=300.0".
			VollyUtil.VollyPost("api/Orders/AddDepositCouponOrder?amount=" + cash, this, 1, map);
		} else {
			dismiss();
			startActivity(new Intent(this, SignActivity.class));
		}
	}

	private void getCoupon() {
		new VollyUtil(moreHandler);
		VollyUtil.VollyGet("api/Orders/GetCouponOrder?oid=" + orderId, this, 2);
	}

	private Handler moreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismiss();
				String result = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("success").equals("true")) {
						JSONObject object = jsonObject.getJSONObject("result");
						orderId = object.getString("orderId");
						orderNo = object.getString("orderNo");
						// The status request is sent as soon as the order exists, so its case-2
						// toast reports the state of the order at that moment.
						getCoupon();
						if (mark == 1) {
							weixin();
							finish();
						} else {

							Alipay alipay = new Alipay(orderNo, DepositActivity.this, btn_pay);
							String subject = "现金充值";
							String body = "现金充值";

							// The amount string is the double's text, for example "500.0" for the
							// 500 preset.
							alipay.pay(subject, body, cash + "");
							dismiss();
						}
					} else {
						WinToast.toast(DepositActivity.this, jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					WinToast.toast(DepositActivity.this, "网络错误...");
				}
				break;
			case 2:
				String json = (String) msg.obj;
				rechargeOrderVO = FastJsonUtil.getFastJson(json, RechargeOrderVO.class);
				if (rechargeOrderVO.success.equals("true")) {
					// Status "0" gives the unpaid toast; any other status gives the paid toast.
					if (rechargeOrderVO.result.status.equals("0")) {
						WinToast.toast(DepositActivity.this, "该订单未支付");
					} else {
						WinToast.toast(DepositActivity.this, "该订单已支付");
					}
				} else {
					WinToast.toast(DepositActivity.this, "网络错误...");
				}
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 支付宝支付
		case R.id.zhifubao_pay:
			mark = 2;
			zhifubao_pay.setImageResource(R.mipmap.user_rechange_singleselect_blue);
			weichat_pay.setImageResource(R.mipmap.user_rechange_singleselect_gray);
			break;
		// 微信支付
		case R.id.weichat_pay:
			mark = 1;
			zhifubao_pay.setImageResource(R.mipmap.user_rechange_singleselect_gray);
			weichat_pay.setImageResource(R.mipmap.user_rechange_singleselect_blue);
			break;
		// 编辑框
		case R.id.et_cash:
			changeColor(5);
			cash = 0;
			isPay = true;
			break;
		// 300元
		case R.id.btn_three:
			et_cash.setText("");
			changeColor(1);
			cash = 300;
			isPay = false;
			break;
		// 500元
		case R.id.btn_five:
			et_cash.setText("");
			changeColor(2);
			cash = 500;
			isPay = false;
			break;
		// 1000元
		case R.id.btn_ten:
			et_cash.setText("");
			changeColor(3);
			cash = 1000;
			isPay = false;
			break;
		// 2000元
		case R.id.btn_twenty:
			et_cash.setText("");
			changeColor(4);
			cash = 2000;
			isPay = false;
			break;
		// 充值
		case R.id.btn_pay:
			// A preset empties the field, so text in it was typed after the last preset.
			if (isPay || !et_cash.getText().toString().equals("")) {
				// Trace: preset 500 then typed "20" gives cash 20; a typed "0" sets market to "01"
				// and shows the wrong-amount toast; tapping the field and leaving it empty sets
				// market to "0" and shows the enter-amount toast.
				getEditData();
				if (!market.equals("0") && !et_cash.getText().toString().equals("")) {
					if (!market.equals("01")) {// 判断输入框的值不能为0
						getData();
					} else {
						WinToast.toast(this, "你输入的金额有误，请重新输入...");
					}
				} else {
					WinToast.toast(this, "请输入金额...");
				}
			} else {
				getData();
			}

			break;
		}

	}

	// 获取输入框的值
	private void getEditData() {
		if (!et_cash.getText().toString().equals("")) {
			String s = et_cash.getText().toString();
			double d = Double.parseDouble(s);
			Log.i("", "" + s);
			// Numeric comparison, so "0", "0.0" and "00" all count as zero.
			if (d == 0) {
				market = "01";
			} else {
				market = "";
				Log.i("", "" + market);
				cash = Double.parseDouble(et_cash.getText().toString());
			}
		} else {
			market = "0";
		}
	}

	// 按钮颜色的切换
	private void changeColor(int i) {
		// Values 1–4 highlight the matching preset and grey the rest; 5 greys all four; any other
		// value changes nothing.
		switch (i) {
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
		// Closes the progress dialog if it was still showing from getData when the activity is
		// destroyed.
		dismiss();
	}

	private void weixin() {
		Log.i("", "" + orderId);
		// Passes orderId under "id" and the string "1" under "mark" to the WeChat payment screen.
		startActivity(new Intent(this, WXPayEntryActivity.class).putExtra("id", orderId).putExtra("mark", "1"));
	}
}
