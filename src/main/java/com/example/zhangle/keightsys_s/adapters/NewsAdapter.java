/*
 * Shows a list of NewsBean items in a ListView, each row giving the title and the send time. Row
 * views are recycled, with their two text views cached in a ViewHolder tag, so only a view's first
 * use pays for inflation and lookup. The list is kept by reference with no setter, so changes to
 * it appear only after notifyDataSetChanged.
 */
package com.example.zhangle.keightsys_s.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.bean.NewsBean;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NewsBean> newsBeans;

    public NewsAdapter(Context context, ArrayList<NewsBean> list) {
        mContext = context;
        newsBeans = list;
    }

    @Override
    public int getCount() {
        // A null list throws here, so the constructor needs a real list, empty when there is
        // nothing to show.
        return newsBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return newsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_news_item, null);
            holder = new ViewHolder();
            holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
            holder.news_time = (TextView) convertView.findViewById(R.id.news_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.news_title.setText(newsBeans.get(position).getTitle());
        holder.news_time.setText(newsBeans.get(position).getSendTime());
        return convertView;
    }

    private class ViewHolder {
        TextView news_title;
        TextView news_time;
    }
}
