/*
 * Binds a list of OrderBean rows to a ListView, one list_entrust_item per row, showing product,
 * direction, depute name and price, count and creation time. Row views are recycled: a new view
 * looks up its text views once and keeps them in a ViewHolder tag, and later uses only rebind the
 * text. The adapter keeps the caller's list itself, not a copy.
 */
package com.example.zhangle.keightsys_s.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.bean.OrderBean;

import java.util.ArrayList;

public class EntrustAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<OrderBean> beans;

    /**
     * Swaps in the new list and notifies the ListView to redraw; the list must not be null, since
     * getCount calls size on it.
     */
    public void setdata(ArrayList<OrderBean> list) {
        beans = list;
        notifyDataSetChanged();
    }

    public EntrustAdapter(Context context, ArrayList<OrderBean> list) {
        mContext = context;
        beans = list;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_entrust_item, null);
            holder = new ViewHolder();
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.direction = (TextView) convertView.findViewById(R.id.direction);
            holder.depute_name = (TextView) convertView.findViewById(R.id.depute_name);
            holder.depute_price = (TextView) convertView.findViewById(R.id.depute_price);
            holder.deal_volume = (TextView) convertView.findViewById(R.id.deal_volume);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean bean = beans.get(position);
        holder.product_name.setText(bean.getProductName());
        holder.direction.setText(bean.getDealName());
        holder.depute_name.setText(bean.getDeputeName());
        holder.depute_price.setText(bean.getDeputePrice());
        // Appending "" turns the count into text; an int passed straight to setText would be taken
        // as a string resource id.
        holder.deal_volume.setText(bean.getOrderCount() + "");
        holder.create_time.setText(bean.getCreateTime());
        return convertView;
    }

    private class ViewHolder {
        TextView product_name;
        TextView direction;
        TextView depute_name;
        TextView depute_price;
        TextView deal_volume;
        TextView create_time;
    }
}
