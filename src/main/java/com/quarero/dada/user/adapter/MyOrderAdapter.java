/*
 * Lists the user's OrderVO entries inside MyOrderActivity and lets each row cancel or delete its
 * order through VollyUtil. A status code from "0" to "4" sets the row's label and decides whether
 * the action button shows and what it says. A tap opens the pay screen or the message screen, and
 * a long press opens the details screen for a result. The button stores the row position, shows
 * the activity's progress and sends a request whose reply reaches mHandler, which on success calls
 * the activity's initData and redraws, and ends both cases by dismissing the progress.
 */
package com.quarero.dada.user.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.Activity.MyOrderActivity;
import com.quarero.dada.user.Activity.OrderDetailsActivity;
import com.quarero.dada.user.Activity.OrderMessageActivity;
import com.quarero.dada.user.Activity.PayOrderActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.OrderVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * Typed as MyOrderActivity rather than Context because the adapter calls its show, dismiss and
     * initData methods and starts OrderDetailsActivity for a result from it.
     */
    private MyOrderActivity context;
    private List<OrderVO> orderList;
    /**
     * Holds the position of the last row whose button was tapped. The delete reply removes this
     * index, so a second tap before the first reply arrives replaces it.
     */
    private int pendingPosition;
    /**
     * A new instance is made on every button tap, each one given mHandler.
     */
    private VollyUtil vollyUtil;

    public MyOrderAdapter(MyOrderActivity context, List<OrderVO> orderList) {
        super();
        this.context = context;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_order_list_item, null);
            holder.mLlOrderItem = (LinearLayout) convertView.findViewById(R.id.ll_order_item);
            holder.mTvOrderTitle = (TextView) convertView.findViewById(R.id.tv_order_title);
            holder.mTvRentalTime = (TextView) convertView.findViewById(R.id.tv_rental_time);
            holder.mTvCarTime = (TextView) convertView.findViewById(R.id.tv_car_time);
            holder.mTvIdentification = (TextView) convertView.findViewById(R.id.tv_identification);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.mBtnNavigation = (Button) convertView.findViewById(R.id.btn_navigation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderVO item = orderList.get(position);
        holder.mTvOrderTitle.setText(item.getTitle());
        // A blank start time or the literal text "null" shows as empty, so a missing value never
        // prints "null". The same rule applies to the end time below.
        if (item.getStartTime().toString().equals("") || item.getStartTime().toString().equals("null")) {
            holder.mTvRentalTime.setText("");
        } else {
            holder.mTvRentalTime.setText(item.getStartTime());
        }
        if (item.getEndTime().toString().equals("") || item.getEndTime().toString().equals("null")) {
            holder.mTvCarTime.setText("");
        } else {
            holder.mTvCarTime.setText(item.getEndTime());
        }
        // Statuses "0", "3" and "4" show the button, labelled for cancel or delete, while "1" and
        // "2" hide it. The button text is set only where the button is visible.
        if (item.getStatus().equals("0")) {
            holder.mTvIdentification.setText("待确认");
            holder.mBtnNavigation.setText("取消");
            holder.mBtnNavigation.setVisibility(View.VISIBLE);
        } else if (item.getStatus().equals("1")) {
            holder.mTvIdentification.setText("进行中");
            holder.mBtnNavigation.setVisibility(View.GONE);
        } else if (item.getStatus().equals("2")) {
            holder.mTvIdentification.setText("待付款");
            holder.mBtnNavigation.setVisibility(View.GONE);
        } else if (item.getStatus().equals("3")) {
            holder.mTvIdentification.setText("取消");
            holder.mBtnNavigation.setText("删除");
            holder.mBtnNavigation.setVisibility(View.VISIBLE);
        } else if (item.getStatus().equals("4")) {
            holder.mTvIdentification.setText("完成");
            holder.mBtnNavigation.setText("删除");
            holder.mBtnNavigation.setVisibility(View.VISIBLE);
        }
        holder.mTvPrice.setText(item.getAmount());
        holder.mLlOrderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "2" opens PayOrderActivity, and every other status opens
                // OrderMessageActivity, both with the order id.
                if (item.getStatus().equals("2")) {
                    context.startActivity(new Intent(context, PayOrderActivity.class).putExtra("id", item.getId()));
                } else {
                    context.startActivity(new Intent(context, OrderMessageActivity.class).putExtra("id", item.getId()));
                }
            }
        });
        // 长按打开订单详情；取消或删除后以结果码 1 或 2 回到 MyOrderActivity.onActivityResult
        holder.mLlOrderItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                context.startActivityForResult(new Intent(context, OrderDetailsActivity.class).putExtra("id", item.getId()), 1);
                return true;
            }
        });
        holder.mBtnNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only for the statuses that show the button. "0" cancels by POST, and "3"
                // and "4" delete by DELETE, each with an empty parameter map and the order id in
                // the query string.
                if (item.getStatus().equals("0")) {
                    // Stored before the request so the reply handler knows which row the reply
                    // belongs to.
                    pendingPosition = position;
                    context.show();
                    vollyUtil = new VollyUtil(mHandler);
                    Map<String, String> map = new HashMap<String, String>();
                    // The 0 here and the 1 in the delete call are the same numbers mHandler
                    // switches on.
                    vollyUtil.VollyPost("/api/Orders/CancelUserOrder?oid=" + item.getId().toString(), context, 0,map);
                } else if (item.getStatus().equals("3") || item.getStatus().equals("4")) {
                    pendingPosition = position;
                    context.show();
                    vollyUtil = new VollyUtil(mHandler);
                    Map<String, String> map = new HashMap<String, String>();
                    vollyUtil.VollyDelete("/api/Orders/DeleteUserOrder?oid=" + item.getId().toString(), context, 1,map);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout mLlOrderItem;
        private TextView mTvOrderTitle;
        private TextView mTvRentalTime;
        private TextView mTvCarTime;
        private TextView mTvIdentification;
        private TextView mTvPrice;
        private Button mBtnNavigation;
    }

    /**
     * Created without a Looper, so it handles messages on the looper of the thread that builds the
     * adapter. The lint suppression covers this inner Handler holding a reference to the adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 取消
                case 0:
                    // The reply is read as a JSON string whose "success" flag picks the path. On
                    // failure, the server's "msg" text is shown in a toast.
                    String json0 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json0);
                        if (jsonObject.getBoolean("success")) {
                            // After a cancel the row stays in the local list, and only initData on
                            // the activity and a redraw follow.
                            context.initData();
                            notifyDataSetChanged();
                        } else {
                            WinToast.toast(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the progress is still dismissed
                        // after the catch.
                        e.printStackTrace();
                    }
                    context.dismiss();
                    break;
                // 删除
                case 1:
                    String json1 = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json1);
                        if (jsonObject.getBoolean("success")) {
                            // Removes the index stored by the last button tap from the list shared
                            // with the caller, before initData and the redraw.
                            orderList.remove(pendingPosition);
                            context.initData();
                            notifyDataSetChanged();
                        } else {
                            WinToast.toast(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    context.dismiss();
                    break;
            }
        }
    };

}
