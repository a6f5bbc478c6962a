/*
 * List adapter that shows one HistoryBean per row in the list_postion_item layout: product name,
 * deal name, order count and net profit. The profit is drawn in the red colour when above zero and
 * in green otherwise, and rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.example.zhangle.keightsys_s.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.bean.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Context mContext;

    public HistoryAdapter(Context context,ArrayList<HistoryBean> beanArrayList) {
        mContext = context;
        // Keeps the caller's list itself rather than a copy; a null list makes getCount throw.
        historyBeen=beanArrayList;
    }

    private ArrayList<HistoryBean> historyBeen;



    @Override
    public int getCount() {
        return historyBeen.size();
    }

    @Override
    public Object getItem(int position) {
        return historyBeen.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four TextViews are looked up once; a recycled row gets
        // them back from its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_postion_item, null);
            holder = new ViewHolder();
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.direction = (TextView) convertView.findViewById(R.id.direction);
            holder.deal_volume = (TextView) convertView.findViewById(R.id.deal_volume);
            holder.ProfitAndLoss =(TextView) convertView.findViewById(R.id.ProfitAndLoss);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.product_name.setText(historyBeen.get(position).getProductName());
        holder.direction.setText(historyBeen.get(position).getDealName());
        holder.deal_volume.setText(historyBeen.get(position).getOrderCount()+"");
        holder.ProfitAndLoss.setText(historyBeen.get(position).getNetProfit());
        // NetProfit is a string parsed with Float.valueOf, so a non-numeric value throws. Exactly
        // 0 falls to the green branch: "12.5" is red, while "0" and "-3" are green.
        if(Float.valueOf(historyBeen.get(position).getNetProfit())>0){
            holder.ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.red_but));
        }else{
            holder.ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.green_but));
        }
        return convertView;
    }


    private class ViewHolder {
            TextView product_name;
            TextView direction;
            TextView deal_volume;
            TextView ProfitAndLoss;
    }
}
