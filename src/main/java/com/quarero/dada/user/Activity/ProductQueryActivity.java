/*
 * Lets the user pick a product type and enter a keyword, then returns both to the product list
 * screen. onCreate fetches the type list; the handler puts an "全部" entry with id "0" first, fills
 * bikeTypeList and the display list in the same order, and preselects that entry. Tapping the type
 * row opens a picker over the display names and maps the chosen index back to bikeTypeList. The
 * query button finishes with result code 1 and a bundle holding id and key, which
 * ProductListActivity checks for in onActivityResult.
 */
package com.quarero.dada.user.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.BikeTypeVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.OptionsPopupWindow;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductQueryActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mLlType;
    private TextView mTvType;
    private VollyUtilNormal vollyUtilNormal;
    private String url = "/api/Bike/GetBikeType";
    /**
     * Kept in step with list: picker row i names bikeTypeList.get(i), so the two must be filled in
     * the same order.
     */
    private List<BikeTypeVO> bikeTypeList = new ArrayList<>();
    private String typeName;
    private String id;//类型 id
    private OptionsPopupWindow opWindowType;
    private ArrayList<String> list = new ArrayList<>();
    private EditText mEdKeyword;
    private Button mBtnQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_query);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.product_query);
        initView();
        initListener();
        intiData();
    }

    private void initView() {
        mLlType = (RelativeLayout) findViewById(R.id.ll_type);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mEdKeyword = (EditText) findViewById(R.id.ed_keyword);
        // The query button is the view with id btn_out_login in this layout.
        mBtnQuery = (Button) findViewById(R.id.btn_out_login);
    }

    private void initListener() {
        mLlType.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);
    }

    /**
     * The progress dialog appears only when a request is sent; the handler dismisses it after the
     * reply, whatever the outcome.
     */
    private void intiData() {
        if (!ActivityUtil.isNetWorkAvailable(ProductQueryActivity.this)) {
            WinToast.toast(ProductQueryActivity.this, R.string.network_error_info);
        } else {
            show();
            vollyUtilNormal = new VollyUtilNormal(mHandler);
            vollyUtilNormal.VollyGet(url, ProductQueryActivity.this, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_type:
                opWindowType = new OptionsPopupWindow(ProductQueryActivity.this);
                // The picker shows the display names, and its index is mapped back through
                // bikeTypeList in the listener below.
                opWindowType.setPicker(list);
                opWindowType.showAtLocation(mLlType, Gravity.BOTTOM, 0, 0);
                opWindowType.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // options1 is the chosen row: row 0 gives id "0" and the name "全部", and
                        // row 1 gives the first type from the server.
                        id = bikeTypeList.get(options1).getId();
                        typeName = bikeTypeList.get(options1).getTypeName();
                        mTvType.setText(typeName);
                    }
                });
                break;
            case R.id.btn_out_login:
                Intent intent = new Intent();
                //把返回数据存入Intent
                intent.setClass(ProductQueryActivity.this, ProductListActivity.class);
                Bundle bundle = new Bundle();
                // The "id" and "key" entries inside the "bundle" extra are the names
                // ProductListActivity.onActivityResult reads.
                bundle.putString("id", id);
                bundle.putString("key", mEdKeyword.getText().toString());
                intent.putExtra("bundle", bundle);
                //设置返回数据
                ProductQueryActivity.this.setResult(1, intent);
                //关闭Activity
                finish();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jsonObject = null;
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray array = jsonObject.getJSONArray("result");
                            if (array.length() > 0) {
                                // The type list is rebuilt from scratch on each successful
                                // non-empty reply, and the synthetic entry goes in before the
                                // server's types.
                                bikeTypeList.clear();
                                // This synthetic first entry uses id "0", the same value
                                // ProductListActivity starts with as its typeId.
                                BikeTypeVO allTypes = new BikeTypeVO();
                                allTypes.setId("0");
                                allTypes.setTypeName("全部");
                                bikeTypeList.add(allTypes);
                                list.add(bikeTypeList.get(0).getTypeName());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    BikeTypeVO bikeTypeVO = new BikeTypeVO();
                                    bikeTypeVO.setId(object.getString("id"));
                                    bikeTypeVO.setTypeName(object.getString("typeName"));
                                    bikeTypeList.add(bikeTypeVO);
                                    list.add(object.getString("typeName"));
                                }
                                // The first entry is preselected, so pressing query without
                                // picking a type sends id "0".
                                typeName = bikeTypeList.get(0).getTypeName();
                                id = bikeTypeList.get(0).getId();
                                mTvType.setText(typeName);
                            }
                        } else {
                            WinToast.toast(ProductQueryActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after success, a server error and a parse failure alike, pairing with
                    // show() in intiData.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
