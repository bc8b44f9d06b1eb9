/*
 * Lists growth-task records as rows showing a description, the experience gained and a time. Each
 * row view is inflated once, and its three TextViews are cached in a ViewHolder stored as the
 * view's tag, so recycled rows are refilled without new lookups. The adapter reads the caller's
 * list directly, and each item id is simply its position.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.TaskVO;

import java.util.List;

/**
 * 成长任务记录: 说明, 获得的经验值和时间.
 */
public class TaskAdapter extends BaseAdapter {

    private Context context;
    private List<TaskVO> taskList;

    public TaskAdapter(Context context, List<TaskVO> taskList) {
        super();
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // There is no recycled row to reuse, so one is inflated and its TextViews are remembered
        // in the tag for later binds.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, null);
            mHolder.mTvDescription = (TextView) convertView.findViewById(R.id.tv_task_description);
            mHolder.mTvExperience = (TextView) convertView.findViewById(R.id.tv_task_experience);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_task_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        TaskVO item = taskList.get(position);
        mHolder.mTvDescription.setText(item.getDescription());
        // The experience text gets a leading plus sign, so "10" is shown as "+10"; the value is
        // never parsed, only prefixed.
        mHolder.mTvExperience.setText("+" + item.getExperience());
        // createdDate is shown as the server sent it, with no reformatting.
        mHolder.mTvTime.setText(item.getCreatedDate());
        return convertView;
    }

    private class ViewHolder {
        private TextView mTvDescription;
        private TextView mTvExperience;
        private TextView mTvTime;
    }
}
