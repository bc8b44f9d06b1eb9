/*
 * Form for a riding-friend application. Confirm validates network, name, address, contact, phone
 * and email in turn, then shows a loading dialog and posts applyType 0 with the fields to the
 * store-apply endpoint as request code 1. When the phone field reaches 11 characters, a phone
 * check goes out as code 2. mHandler sorts replies by that code: code 1 dismisses the dialog and
 * finishes the activity on success, code 2 toasts the server's msg when success is false.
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

public class RidingFriendsFragment extends Fragment {

	private View view;

	private EditText mEdRideFriendlyName;
	private EditText mEdRideFriendlyAddress;
	private EditText mEdContacts;
	private EditText mEdTelephone;

	private EditText mEdEmail;
	private Button mBtnConfirm;

	/**
	 * Created on the first submit and cleared by the code 1 reply, so each later submit creates a
	 * new dialog.
	 */
	public LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; a recreated view returns the same widgets with their typed text and
		// listeners.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_riding_friends, container, false);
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
		mEdRideFriendlyName = (EditText) v.findViewById(R.id.ed_ride_friendly_name);
		mEdRideFriendlyAddress = (EditText) v.findViewById(R.id.ed_ride_friendly_address);
		mEdContacts = (EditText) v.findViewById(R.id.ed_contacts);
		mEdTelephone = (EditText) v.findViewById(R.id.ed_telephone);
		mEdEmail = (EditText) v.findViewById(R.id.ed_email);
		mBtnConfirm = (Button) v.findViewById(R.id.btn_confirm);
	}

	private void initListener() {
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at the first failed check with its own toast. Text is not trimmed, so
				// spaces alone pass the empty checks.
				if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
					WinToast.toast(getActivity(), R.string.network_error_info);
				} else if (mEdRideFriendlyName.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "骑友名称不能为空");
				} else if (mEdRideFriendlyAddress.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "骑友地址不能为空");
				} else if (mEdContacts.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "联系人不能为空");
				} else if (mEdTelephone.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "电话不能为空");
				} else if (!CheckPhone.checkPhone(mEdTelephone.getText().toString()))
					WinToast.toast(getActivity(), "该号码不是手机号，请重新输入!");
				else if (mEdEmail.getText().toString().isEmpty()) {
					WinToast.toast(getActivity(), "邮箱不能为空");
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
					// The handler is handed over before the post on every submit, the same order
					// used by the phone check.
					new VollyUtilNormal(mHandler);
					Map<String, String> map = new HashMap<String, String>();
					map.put("applyType", "0");
					map.put("name", mEdRideFriendlyName.getText().toString());
					map.put("address", mEdRideFriendlyAddress.getText().toString());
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
					// Runs on each change while the length is exactly 11, so an edit inside a full
					// number re-sends the check; a rejected number only toasts.
					if (CheckPhone.checkPhone(mEdTelephone.getText().toString())) {
						Map<String, String> map = new HashMap<String, String>();
						new VollyUtilNormal(mHandler);
						// Phone goes raw into the query string; the body map stays empty.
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
					// A JSON error here is printed and shown as a failure; the dialog has
					// already been dismissed.
					boolean isSuccess = new JSONObject(json).getBoolean("success");
					if (isSuccess) {
						WinToast.toast(getActivity(), "申请成功!");
						// Success finishes the host activity, closing this form with it.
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
					// Reading success with getString lets a boolean false match the text false; a
					// JSON error is printed with no toast.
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
	 * Instance field initializers run during construction, so the path exists before the watcher
	 * can fire.
	 */
	private String textPhoneUrl = "/api/Users/TestPhone?phone=";

}
