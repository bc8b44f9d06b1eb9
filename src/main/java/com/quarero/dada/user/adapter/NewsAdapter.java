/*
 * Shows the user's messages as swipeable rows, each with a delete menu behind it. generateView
 * inflates a row, and fillValues binds a NewsVO to it on every showing: a title picked from the
 * type code, the time, the text and an unread marker. A delete tap stores the row's position,
 * shows the activity's progress and sends a delete request through VollyUtil with mHandler. The
 * handler parses the reply, removes the stored position on success and refreshes, and in case 0
 * always ends by dismissing the progress.
 */
package com.quarero.dada.user.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.dada.user.Activity.NewsActivity;
import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.NewsVO;
import com.quarero.dada.user.dialog.WinToast;
import com.quarero.dada.user.swipe.SimpleSwipeListener;
import com.quarero.dada.user.swipe.SwipeLayout;
import com.quarero.dada.user.swipe.adapters.BaseSwipeAdapter;
import com.quarero.dada.user.utils.VollyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseSwipeAdapter {

    private NewsActivity context;
    private List<NewsVO> newsList;

    /**
     * The list is kept by reference, so removals in the handler also change the list the caller
     * passed in.
     */
    public NewsAdapter(NewsActivity context,
                       List<NewsVO> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    /**
     * Each row view's swipe layout is kept here once, when the row is first bound. Row views are
     * reused for other positions, so after a delete the handler closes them all.
     */
    private List<SwipeLayout> slideDeleteArrayList = new ArrayList<>();

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // With a null root, the layout_ attributes on the item's root view are not applied.
        final View v = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ImageView mIvImage = (ImageView) convertView.findViewById(R.id.iv_image);
        TextView mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        // fillValues runs on every rebind of a reused row, so the contains check keeps each swipe
        // layout in the list once.
        if (!slideDeleteArrayList.contains(swipeLayout)) {
            slideDeleteArrayList.add(swipeLayout);
        }
        LinearLayout deleteBtn = (LinearLayout) convertView.findViewById(R.id.ll_menu);
        final NewsVO item = newsList.get(position);

        // Types "0" and "1" get fixed titles; any other type leaves the title as it was, which on
        // a reused row is the earlier item's.
        if (item.getType().equals("0")) {
            mTvTitle.setText("系统通知");
        }else if (item.getType().equals("1")) {
            mTvTitle.setText("维护通知");
        }
        mTvTime.setText(item.getCreatedDate());
        mTvContent.setText(item.getMessage());

        // The flag is a string, and the marker is hidden only when it is exactly "true".
        if (item.getIsRead().equals("true")) {
            mIvImage.setVisibility(View.GONE);
        } else {
            mIvImage.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so it always holds this bind's position and item.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingPosition = position;
                context.show();
                new VollyUtil(mHandler);
                Map<String, String> map = new HashMap<String, String>();
                VollyUtil.VollyDelete("/api/Users/DeleteUserMessage/" + item.getId().toString(), context, 0, map);
            }
        });

    }

    /**
     * Written by each delete tap and read when the reply arrives, so it holds the position of the
     * latest tap.
     */
    private int pendingPosition;
    /**
     * Made with the no-argument Handler constructor, it runs on the looper of the thread that
     * builds the adapter; only message 0 is handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A reply whose success field is missing or not readable as a boolean
                        // throws here and goes to the catch, leaving the list unchanged.
                        if (jsonObject.getBoolean("success")) {
                            WinToast.toast(context, "删除成功!");
                            // The row is dropped from the data before the list is refreshed, and
                            // the rows are closed as they now show shifted items. When the last row
                            // goes, the activity reloads its data.
                            newsList.remove(pendingPosition);
                            for (SwipeLayout swipeLayout : slideDeleteArrayList) {
                                swipeLayout.close();
                            }
                            if (newsList.size() == 0) {
                                context.initData();
                            }
                            notifyDataSetChanged();
                        } else {
                            WinToast.toast(context, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Dismissed after the try, so the progress closes on success, on failure and
                    // on unparsable replies alike.
                    context.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
