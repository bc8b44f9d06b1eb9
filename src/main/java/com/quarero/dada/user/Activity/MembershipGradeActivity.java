/*
 * Shows the member's grade, growth value and a paged log of growth-value entries. Three chained
 * GET requests do the loading, and all of their replies arrive on mHandler. initData asks for the
 * user's info (what 0); a successful reply sets the grade icons and requests the grade list (what
 * 1), whose reply fixes the bar's range and the current band's bounds and then requests the first
 * log page (what 2). Pull-to-refresh reloads or appends log pages through the same handler using
 * the shared page counter. The bar is then animated on a worker thread by run, from the fields
 * that cases 0 and 1 fill in.
 */
package com.quarero.dada.user.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.R;
import com.quarero.dada.user.adapter.TaskAdapter;
import com.quarero.dada.user.bean.GradeVO;
import com.quarero.dada.user.bean.TaskVO;
import com.quarero.dada.user.bean.UserDetail;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.ActivityUtil;
import com.quarero.dada.user.utils.AppContext;
import com.quarero.dada.user.utils.FastJsonUtil;
import com.quarero.dada.user.utils.Tools;
import com.quarero.dada.user.utils.VollyUtil;
import com.quarero.dada.user.utils.VollyUtilNormal;
import com.quarero.dada.user.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员等级成长值
 */
public class MembershipGradeActivity extends BaseActivity {
    private PullToRefreshScrollView mMembershipPull;
    private ProgressBar mProgressBar;
    private ImageView mIvGrade;
    private TextView mTvGrowthValue;
    private TextView mTvLevel;
    private MyListView list;
    private UserDetail userDetail;
    private VollyUtil vollyUtil;
    /**
     * Relative path; initData appends the user id from shared preferences, or an empty string if
     * none is stored.
     */
    private String userUrl = "/api/Users/GetUserInfo/";
    /**
     * 1-based page of the growth log: reset by pull-down, incremented by pull-up, and read again
     * in case 2 to decide whether to clear taskList.
     */
    private int page = 1;
    /**
     * Backing list handed to adapter; case 2 changes it in place and then notifies, so it must
     * stay the same list object.
     */
    private List<TaskVO> taskList = new ArrayList<>();
    private TaskAdapter adapter;
    private List<GradeVO> gradeList;
    /**
     * Experience at which the user's current band starts, set in case 1 from the grade list.
     */
    private int shang;//上边界
    /**
     * Experience at which the current band ends; it stays at the last grade's need unless a lower
     * grade bounds the band.
     */
    private int xia;//下边界
    /**
     * Zero-based grade index (gradeLevel minus 1) set in case 0; in run each index is worth one
     * sixth of the bar.
     */
    private int GrowthGrade;
    /**
     * Bar position shared with run; nothing here resets it, so a later run continues from where
     * the previous one stopped and a lower target leaves the bar as it is.
     */
    private int grade = 0;
    private ImageView iv_v0, iv_v1, iv_v2, iv_v3, iv_v4, iv_v5, iv_v6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_grade);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.membership_grade);
        initView();
        initData();
        implementList();
    }

    private void initView() {
        //刷新
        mMembershipPull = (PullToRefreshScrollView) findViewById(R.id.membership_pull);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        list = (MyListView) findViewById(R.id.list);
        list.setFocusable(false);
        mIvGrade = (ImageView) findViewById(R.id.iv_grade);
        mTvGrowthValue = (TextView) findViewById(R.id.tv_growth_value);
        mTvLevel = (TextView) findViewById(R.id.tv_level);
        iv_v0 = (ImageView) findViewById(R.id.iv_v0);
        iv_v1 = (ImageView) findViewById(R.id.iv_v1);
        iv_v2 = (ImageView) findViewById(R.id.iv_v2);
        iv_v3 = (ImageView) findViewById(R.id.iv_v3);
        iv_v4 = (ImageView) findViewById(R.id.iv_v4);
        iv_v5 = (ImageView) findViewById(R.id.iv_v5);
        iv_v6 = (ImageView) findViewById(R.id.iv_v6);

    }

    //获取数据
    private void initData() {
        // With no network only a toast is shown and the request chain never starts, so grade, bar
        // and bounds stay unset; a later pull still loads the log, but case 2 then skips the
        // animation.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            WinToast.toast(this, R.string.network_error_info);
        } else {
            // The loading indicator shown here is dismissed in case 0.
            show();
            vollyUtil = new VollyUtil(mHandler);
            vollyUtil.VollyGet(userUrl + AppContext.getInstance().getSharedPreferences().getString("userId", ""), this
                    , 0);
        }
    }

    //获取成长任务
    private void getData() {
        // Replaces the vollyUtil field shared with initData; the reply comes back to mHandler as
        // what 2.
        show();
        vollyUtil = new VollyUtil(mHandler);
        vollyUtil.VollyGet("/api/Users/GetExperienceLog?pageindex=" + page + "&pagesize=20", this, 2);
    }

    /**
     * 实现列表
     */
    private void implementList() {
        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
        mMembershipPull.setMode(PullToRefreshBase.Mode.BOTH);
        new Tools().inits(mMembershipPull);
        adapter = new TaskAdapter(this, taskList);
        list.setAdapter(adapter);

        mMembershipPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                getData();
                // The refresh header is closed after a fixed second by FinishRefresh, not when the
                // reply arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request, even if the previous page came back empty.
                page++;
                getData();
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Sleeps one second off the UI thread, then closes the refresh header in onPostExecute on the
     * UI thread; an interrupt is swallowed and only ends the wait early.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mMembershipPull.onRefreshComplete();
        }
    }

    /**
     * 处理解析
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // User info reply; the grade list is requested only on success, so a failed or
                // unparsable reply ends the chain here.
                case 0: {
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            userDetail = FastJsonUtil.getFastJson(json, UserDetail.class);
                            String gradeLevel = userDetail.result.gradeLevel;
                            // Levels "1" to "7" give GrowthGrade 0 to 6 and highlight the matching
                            // icons; any other value sets no icon and leaves GrowthGrade at its
                            // previous value, 0 at first.
                            if (gradeLevel.equals("1")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v0);
                                iv_v0.setImageResource(R.mipmap.blue_v0);
                            } else if (gradeLevel.equals("2")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v1);
                                iv_v1.setImageResource(R.mipmap.blue_v1);
                            } else if (gradeLevel.equals("3")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v2);
                                iv_v2.setImageResource(R.mipmap.blue_v2);
                            } else if (gradeLevel.equals("4")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v3);
                                iv_v3.setImageResource(R.mipmap.blue_v3);
                            } else if (gradeLevel.equals("5")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v4);
                                iv_v4.setImageResource(R.mipmap.blue_v4);
                            } else if (gradeLevel.equals("6")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v5);
                                iv_v5.setImageResource(R.mipmap.blue_v5);
                            } else if (gradeLevel.equals("7")) {
                                GrowthGrade = Integer.parseInt(gradeLevel) - 1;
                                mIvGrade.setImageResource(R.mipmap.organge_v6);
                                iv_v6.setImageResource(R.mipmap.blue_v6);
                            }
                            mTvGrowthValue.setText(userDetail.result.experience);
                            //获取等级成长值
                            VollyUtilNormal vollyUtilNormal = new VollyUtilNormal(mHandler);
                            // Uses VollyUtilNormal rather than VollyUtil; what 1 routes the reply
                            // to the grade list case.
                            vollyUtilNormal.VollyGet("/api/System/GetGradeList", MembershipGradeActivity.this, 1);
                        } else {
                            WinToast.toast(MembershipGradeActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WinToast.toast(MembershipGradeActivity.this, "网络错误...");
                    }
                    // Closed whatever the reply; getData shows it again for the log.
                    dismiss();
                    break;
                }
                // Grade list reply; the last entry's needExperience is taken as the top of the
                // scale, so the list is read as ordered by rising needExperience.
                case 1: {
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            gradeList = new ArrayList<>();
                            JSONArray result = jsonObject.getJSONArray("result");
                            // An empty list leaves the bar, bounds and label untouched and skips
                            // getData, so the log then loads only on a pull.
                            if (result.length() > 0) {
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    GradeVO vo = new GradeVO();
                                    vo.setId(object.getString("id"));
                                    vo.setGradeName(object.getString("gradeName"));
                                    vo.setNeedExperience(object.getString("needExperience"));
                                    vo.setLevel(object.getString("level"));
                                    gradeList.add(vo);
                                }
                                // Example: needs 0, 100, 500 and 1000 give a bar maximum of 1000
                                // and the label "/1000" until the loop below changes it.
                                mProgressBar.setMax(Integer.parseInt(gradeList.get(gradeList.size() - 1).getNeedExperience
                                        ()));
                                mTvLevel.setText("/" + gradeList.get(gradeList.size() - 1).getNeedExperience());
                                //确定上边界
                                shang = Integer.parseInt(gradeList.get(0).getNeedExperience());
                                xia = Integer.parseInt(gradeList.get(gradeList.size() - 1).getNeedExperience());
                                // Finds the first grade not yet reached. With needs 0, 100, 500,
                                // 1000 and experience 300, i stops at 2: shang becomes 100, xia
                                // 500 and the label "/500". At 1000 or more nothing matches, so
                                // shang stays 0 and xia 1000.
                                for (int i = 0; i < gradeList.size(); i++) {
                                    if (Integer.parseInt(userDetail.result.experience) < Integer.parseInt(gradeList.get(i)
                                            .getNeedExperience())) {
                                        shang = Integer.parseInt(gradeList.get(i - 1).getNeedExperience());
                                        mTvLevel.setText("/" + gradeList.get(i).getNeedExperience());
                                        if (i != gradeList.size() - 1) {
                                            xia = Integer.parseInt(gradeList.get(i).getNeedExperience());
                                        }
                                        break;
                                    }
                                }
                                // The first log page is requested only after the bounds are set,
                                // so the animation started in case 2 has its inputs.
                                getData();
                            }
                        } else {
                            WinToast.toast(MembershipGradeActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Log page reply; entries are appended for later pages and replace the list for
                // page 1.
                case 2: {
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray result = jsonObject.getJSONArray("result");
                            if (result.length() > 0) {
                                // Cleared only when page 1 returns entries, so an empty first page
                                // keeps the old list.
                                if (page == 1) {
                                    taskList.clear();
                                }
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    TaskVO vo = new TaskVO();
                                    vo.setId(object.getString("id"));
                                    vo.setExperience(object.getString("experience"));
                                    vo.setType(object.getString("type"));
                                    vo.setDescription(object.getString("description"));
                                    vo.setCreatedDate(object.getString("createdDate"));
                                    taskList.add(vo);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The animation runs off the UI thread so its 10 ms sleeps do not
                            // block it.
                            // The bar needs the user info and grade list; a pull can come before them.
                            if (gradeList != null && gradeList.size() > 0) {
                                // Each reply starts a new thread; run is synchronized on the one
                                // Runnable, so threads take turns moving the bar instead of
                                // racing.
                                new Thread(run).start();
                            }
                        } else {
                            WinToast.toast(MembershipGradeActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Closes the indicator opened by getData, on success and on failure alike.
                    dismiss();
                    break;
                }
            }
        }
    };
    /**
     * 绘制进度条
     */
    Runnable run = new Runnable() {
        @Override
        public synchronized void run() {
            // Each grade fills one sixth of the bar's maximum, plus the earned fraction of the
            // current band. Example: maximum 6000, GrowthGrade 2, shang 1000, xia 2000, experience
            // 1500 give 2*1000 + 0.5*1000 = 2500.
            double target = GrowthGrade * (Integer.parseInt(gradeList.get(gradeList.size() - 1).getNeedExperience())
                    / 6.0) + (double) (Integer.parseInt(userDetail.result.experience) - shang) / (xia - shang) * (Integer
                    .parseInt(gradeList.get(gradeList.size() - 1).getNeedExperience()) / 6.0);
            // Raises the bar by 1 every 10 ms up to target, so reaching 250 from 0 takes about 2.5 s.
            while (grade <= target) {
                mProgressBar.setProgress(grade);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                grade++;
            }
        }
    };
}
