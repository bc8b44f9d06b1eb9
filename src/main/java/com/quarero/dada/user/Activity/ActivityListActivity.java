/*
 * Fetches the first page of up to 20 activities once in onCreate and shows them in a ListView. The
 * adapter is built over the list field, so the handler refills that same list in place and calls
 * notifyDataSetChanged rather than building a new adapter. An empty result reveals the no-result
 * text.
 */
package com.quarero.dada.user.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.ActivityListAdapter;
import com.quarero.dada.user.bean.ShakyVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtilNormal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActivityListActivity extends BaseActivity {

    private TextView tv_noresult;
    private ActivityListAdapter adapter;
    /**
     * Shared by reference with ActivityListAdapter, so it has to be changed in place rather than
     * reassigned for the adapter to see new rows.
     */
    private List<ShakyVO> list = new ArrayList<ShakyVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_activity_list);
        tv_noresult = (TextView) findViewById(R.id.tv_noresult);
        adapter = new ActivityListAdapter(this, list);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        show();
        new VollyUtilNormal(mHandler);
        // Paging is fixed at page 1 with 20 items, and no further pages are requested.
        VollyUtilNormal.VollyGet("api/System/GetActivityList?pageindex=1&pagesize=20", this, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            // Clearing first makes the list hold exactly the rows of this reply.
                            list.clear();
                            for (int i = 0; i < result.length(); i++) {
                                // getString throws JSONException when any of the four keys is
                                // missing, which stops the loop, leaves the rows added so far in
                                // the list and skips notifyDataSetChanged.
                                JSONObject object = result.getJSONObject(i);
                                ShakyVO shakyVO = new ShakyVO();
                                shakyVO.setId(object.getString("id"));
                                shakyVO.setTitle(object.getString("title"));
                                shakyVO.setIntroduction(object.getString("introduction"));
                                shakyVO.setImageUrl(object.getString("imageUrl"));
                                list.add(shakyVO);
                            }
                            adapter.notifyDataSetChanged();
                            // Example: a result of [] leaves the list empty, so tv_noresult
                            // becomes VISIBLE; a result of three items hides it.
                            tv_noresult.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            WinToast.toast(ActivityListActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    break;
            }
        }
    };
}
