/*
 * Sends a complaint or suggestion typed by the user to the server and closes the screen once the
 * server accepts it. onClick rejects empty text, shows the progress dialog and posts the text as
 * "content" through VollyUtil with what code 1. moreHandler dismisses the dialog on each parsed
 * reply. It then either toasts a receipt message and finishes, or shows the server's msg.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsSuggestionsActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_ad;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaints_suggestions);
		btnBack(R.id.ll_top_left);
		topTitle(R.id.tv_top_title, R.string.proposed_complaint);
		initView();
	}

	private void initView() {
		et_ad = (EditText) findViewById(R.id.et_ad);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String content = et_ad.getText().toString();
			if (TextUtils.isEmpty(content)) {
				WinToast.toast(this, "你输入的问题不能为空");
			} else {
				show();
				Map<String, String> map = new HashMap<>();
				map.put("content", content);
				// The new instance is not kept; it is built with moreHandler right before the
				// static VollyPost call, and the reply comes back to that handler as msg.what 1.
				new VollyUtil(moreHandler);
				VollyUtil.VollyPost("api/Users/AddAddvice", this, 1, map);
			}
			break;
		}

	}

	private Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;

				try {
					JSONObject jsonObject = new JSONObject(result);
					// Compared as text, so a boolean true or the string "true" both pass, because
					// getString turns the boolean into "true".
					if (jsonObject.getString("success").equals("true")) {
						dismiss();
						WinToast.toast(ComplaintsSuggestionsActivity.this, "您的问题已经收到，我们会及时处理");
						finish();
					} else {
						dismiss();
						WinToast.toast(ComplaintsSuggestionsActivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismiss();
					WinToast.toast(ComplaintsSuggestionsActivity.this, "网络错误...");
				}
				break;

			}
		}
	};
}
