/*
 * Lists ConsumptionRecordVO entries from consumption_record_list_item. Each row gets an icon
 * chosen from the record's type and order number, the description, a signed amount and a relative
 * time built from the stored creation date. Rows are reused through a ViewHolder kept in the row's
 * tag, and every field is read again from the list by position on each bind.
 */
package com.quarero.dada.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.dada.user.R;
import com.quarero.dada.user.bean.ConsumptionRecordVO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConsumptionRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ConsumptionRecordVO> consumptionRecordList;

    public ConsumptionRecordAdapter(Context context, List<ConsumptionRecordVO> consumptionRecordList) {
        super();
        this.context = context;
        this.consumptionRecordList = consumptionRecordList;
    }

    @Override
    public int getCount() {
        return consumptionRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return consumptionRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.consumption_record_list_item, null);
            mHolder.mIvHead = (ImageView) convertView.findViewById(R.id.iv_head);
            mHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Type codes "0" to "5" each pick an icon, with "2", "3" and "5" sharing the same one.
        if(consumptionRecordList.get(position).getType().equals("0")){
            mHolder.mIvHead.setImageResource(R.mipmap.shopper_bike_zu);
        }else if(consumptionRecordList.get(position).getType().equals("1")){
            mHolder.mIvHead.setImageResource(R.mipmap.balance_cutpayment);
        }else if(consumptionRecordList.get(position).getType().equals("2")){
            mHolder.mIvHead.setImageResource(R.mipmap.integral__);
        }else if(consumptionRecordList.get(position).getType().equals("3")){
            mHolder.mIvHead.setImageResource(R.mipmap.integral__);
        }else if(consumptionRecordList.get(position).getType().equals("4")){
            mHolder.mIvHead.setImageResource(R.mipmap.balance_rechange);
        }else if(consumptionRecordList.get(position).getType().equals("5")){
            mHolder.mIvHead.setImageResource(R.mipmap.integral__);
        }
        // Checked after the type chain, so an order number of exactly "1" replaces whatever icon
        // the type chose.
        if(consumptionRecordList.get(position).getOrderNo().equals("1")){
            mHolder.mIvHead.setImageResource(R.mipmap.carbon_dollars);
        }
        mHolder.mTvTitle.setText(consumptionRecordList.get(position).getDescription());
        // A non-negative amount gets a leading "+", while a negative one already carries its "-".
        // So "5.00" shows "+5.00", "0" shows "+0" and "-3.5" stays "-3.5". The stored text is
        // shown, not the parsed number.
        if(Double.parseDouble(consumptionRecordList.get(position).getAmount())>=0){
            mHolder.mTvPrice.setText("+"+consumptionRecordList.get(position).getAmount());
        }else{
            mHolder.mTvPrice.setText(consumptionRecordList.get(position).getAmount());
        }
        // The stored date must match this pattern to parse, and parsing uses the device's default
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date curDate = new Date(System.currentTimeMillis());
            Date createdDate = df.parse(consumptionRecordList.get(position).getCreatedDate());
            long diff = curDate.getTime() - createdDate.getTime();
            // Each unit is truncated separately from the same millisecond difference. So 47 hours
            // gives days 1 and hours 47, which falls through to "昨天", while 48 to 71 hours gives
            // days 2 and "前天".
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff / (60 * 60 * 1000));
            long minutes = (diff / (60 * 1000));
            // More than two full days shows the stored date without its trailing ":ss". A two-day
            // difference shows "前天", and 24 hours or more shows "昨天". For example, 24.5 hours
            // gives "昨天", 90 minutes gives "1小时前", and exactly one minute gives "刚刚".
            if (days - 2 > 0) {
                String str =  consumptionRecordList.get(position).getCreatedDate();
                mHolder.mTvTime.setText(str.substring(0,str.length()-3));
            } else if (days - 1 > 0) {
                mHolder.mTvTime.setText("前天");
            } else if (hours - 24 >= 0) {
                mHolder.mTvTime.setText("昨天");
            } else if (minutes - 60 > 0) {
                // Reached only above 60 minutes, so exactly 60 minutes falls to the next branch
                // and shows "60分钟前", while 61 minutes gives hours 1 and "1小时前".
                mHolder.mTvTime.setText(hours + "小时前");
            } else if (minutes - 1 > 0) {
                mHolder.mTvTime.setText(minutes + "分钟前");
            } else {
                // Reached for one minute or less, including a negative difference when the stored
                // time lies in the future.
                mHolder.mTvTime.setText("刚刚");
            }
        } catch (Exception exception) {
            // A missing or unreadable date is shown as stored, so a reused row keeps no old time.
            mHolder.mTvTime.setText(consumptionRecordList.get(position).getCreatedDate());
        }
        return convertView;
    }

    /**
     * Caches the icon and three text views found once per inflated row.
     */
    private class ViewHolder {
        private ImageView mIvHead;
        private TextView mTvTitle;
        private TextView mTvPrice;
        private TextView mTvTime;
    }

}
