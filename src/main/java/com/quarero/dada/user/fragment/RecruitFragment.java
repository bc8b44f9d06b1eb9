/*
 * Form for a merchant store application. The confirm button checks the network, the required
 * fields, the phone number and the email, then shows a loading dialog and posts the fields with
 * request code 1. Once the phone field holds 11 characters, a phone check is posted with code 2.
 * mHandler receives both replies by that code: code 1 closes the dialog and finishes the activity
 * on success, code 2 toasts the server's msg when success is false.
 */
package com.quarero.dada.user.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quarero.dada.user.R;
import com.quarero.dada.user.dialog.LoadingDialog;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.CheckPhone;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitFragment extends Fragment {

	private View view;

	private EditText mEdMerchantName;
	private EditText mEdMerchantAddress;
	private EditText mEdContacts;
	private EditText mEdTelephone;

	private EditText mEdEmail;

	private Button mBtnConfirm;

	/**
	 * Made on the first submit and set to null when a code 1 reply arrives, so the next submit
	 * builds a fresh one.
	 */
	public LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The form is inflated and wired once; later calls return the same view with its typed
		// text.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_recruit, container, false);
			initView(view);
			initListener();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView(View v) {
		mEdMerchantName = (EditText) v.findViewById(R.id.ed_merchant_name);
		mEdMerchantAddress = (EditText) v.findViewById(R.id.ed_merchant_address);
		mEdContacts = (EditText) v.findViewById(R.id.ed_contacts);
		mEdTelephone = (EditText) v.findViewById(R.id.ed_telephone);
		mEdEmail = (EditText) v.findViewById(R.id.ed_email);
		mBtnConfirm = (Button) v.findViewById(R.id.btn_confirm);
	}

	private void initListener() {

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure with its own toast. Text is untrimmed, so a
				// field of only spaces passes the empty checks.
				if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
					WinToast.toast(getActivity(), R.string.network_error_info);
				} else if (mEdMerchantName.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "商家名称不能为空");
				} else if (mEdMerchantAddress.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "商家地址不能为空");
				} else if (mEdContacts.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "联系人不能为空");
				} else if (mEdTelephone.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "电话不能为空");
				} else if (!CheckPhone.checkPhone(mEdTelephone.getText().toString()))
					WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
				else if (mEdEmail.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "邮箱不能为空!");
				} else {
					if (!mEdEmail.getText().toString().isEmpty()) {
						String malReg = "\\w+([.+-]\\w+)*@\\w+([.-]\\w+)*\\.[A-Za-z]{2,}";
						boolean isValidEmail = mEdEmail.getText().toString().matches(malReg);
						if (!isValidEmail) {
							WinToast.toast(getActivity(), "邮箱格式不正确!");
							return;
						}
					}
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(getActivity());
					}
					loadingDialog.show();
					new VollyUtilNormal(mHandler);
					Map<String, String> map = new HashMap<String, String>();
					map.put("applyType", "0");
					map.put("name", mEdMerchantName.getText().toString());
					map.put("address", mEdMerchantAddress.getText().toString());
					map.put("contact", mEdContacts.getText().toString());
					map.put("contactPhone", mEdTelephone.getText().toString());
					map.put("email", mEdEmail.getText().toString());
					VollyUtilNormal.VollyPost("/api/Store/AddStoreApply", getActivity(), 1, map);
				}
			}
		});

		mEdTelephone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Once a full 11-digit number is typed, ask the server to check it
				if (mEdTelephone.length() == 11) {
					// Fires on every change while the length is 11, so editing inside a full
					// number can send the check again; a number CheckPhone rejects only gets a
					// toast.
					if (CheckPhone.checkPhone(mEdTelephone.getText().toString())) {
						Map<String, String> map = new HashMap<String, String>();
						new VollyUtilNormal(mHandler);
						// The number is appended raw to the query string and the body map is
						// empty.
						VollyUtilNormal.VollyPost(textPhoneUrl + mEdTelephone.getText().toString(), getActivity(), 2,
								map);
					} else
						WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment left its activity has no screen to act on.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				String json = (String) msg.obj;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				try {
					// Malformed JSON or a missing success key is logged and shown as a failure.
					boolean isSuccess = new JSONObject(json).getBoolean("success");
					if (isSuccess) {
						WinToast.toast(getActivity(), "申请成功!");
						// Success closes the whole host activity, not only this fragment.
						getActivity().finish();
					} else
						WinToast.toast(getActivity(), "申请失败!");
				} catch (JSONException e) {
					e.printStackTrace();
					WinToast.toast(getActivity(), "申请失败!");
				}
				break;
			case 2:
				String json2 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(json2);
					// success is read as text here, so a boolean false still matches; a missing
					// key throws and is only printed, with no toast.
					if (jsonObject.getString("success").equals("false")) {
						WinToast.toast(getActivity(), jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Field initializers run at construction, so this is set before any watcher callback.
	 */
	private String textPhoneUrl = "/api/Users/TestPhone?phone=";

}
