/*
 * List adapter for open orders. Each row shows an OrderBean's product, deal name and count, plus a
 * floating profit worked out from the latest quote. The quote is found by scanning
 * Cache.getOfferBeanArrayList for a product-name match that ignores case. Interest and processing
 * fee are then added, the total is rounded to that product's scale, and it is coloured red above
 * zero and green otherwise. setdata swaps in a new list and refreshes.
 */
package com.example.zhangle.keightsys_s.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.bean.OrderBean;
import com.example.zhangle.keightsys_s.caches.Cache;

import java.util.ArrayList;

public class PostionAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<OrderBean> beans;
    private ArrayList<OfferBean> offerBeens;
    /**
     * Scale of the last matched quote. It carries over between rows, so a row with no matching
     * quote is rounded with the previous row's scale, or with 2 before any match.
     */
    private int Scale = 2;

    public void setdata(ArrayList<OrderBean> list) {
        beans = list;
        notifyDataSetChanged();
    }

    public PostionAdapter(Context context, ArrayList<OrderBean> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_postion_item, null);
            holder = new ViewHolder();
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.direction = (TextView) convertView.findViewById(R.id.direction);
            holder.deal_volume = (TextView) convertView.findViewById(R.id.deal_volume);
            holder.ProfitAndLoss = (TextView) convertView.findViewById(R.id.ProfitAndLoss);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.product_name.setText(beans.get(position).getProductName());
        holder.direction.setText(beans.get(position).getDealName());
        holder.deal_volume.setText(beans.get(position).getOrderCount() + "");
        float profitAndLoss = 0;
        // A deal name containing 买 is priced as a buy: priceDiff = baseNum*close - openPrice. For
        // example close 1.5, baseNum 1000 and open 1490 give 10; with contract 10 and count 2 the
        // result is 200.
        if (beans.get(position).getDealName().contains("买")) {
            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (beans.get(position).getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    float priceDiff = Util.keepFloat(Scale, offerBeens.get(i).getBaseNum() * offerBeens.get(i).getClose() - Float.valueOf(beans.get(position).getOpenPrice()));
                    profitAndLoss = Util.keepFloat(Scale, priceDiff * offerBeens.get(i).getContract()*beans.get(position).getOrderCount());
                    break;
                }
            }
        } else {
            // Otherwise the position is priced against close*baseNum plus fixedly, which is the
            // buy price ProductAdapter shows. For example open 1500, close 1.49, baseNum 1000 and
            // fixedly 2 give 1500 - 1490 - 2 = 8.
            offerBeens = Cache.getOfferBeanArrayList();
            for (int i = 0; i < offerBeens.size(); i++) {
                if (beans.get(position).getProductName().equalsIgnoreCase(offerBeens.get(i).getProductName())) {
                    Scale = offerBeens.get(i).getScale();
                    float priceDiff = Util.keepFloat(Scale, Float.valueOf(beans.get(position).getOpenPrice()) - offerBeens.get(i).getClose() * offerBeens.get(i).getBaseNum() - offerBeens.get(i).getFixedly());
                    profitAndLoss = Util.keepFloat(Scale, priceDiff * offerBeens.get(i).getContract()*beans.get(position).getOrderCount());
                    break;
                }
            }
        }
        // Interest and process fee are parsed from strings and added to the price result; with no
        // matching quote the row shows only interest plus fee.
        profitAndLoss=Util.keepFloat(Scale,Float.valueOf(beans.get(position).getInterest())+(profitAndLoss+Float.valueOf(beans.get(position).getProcessFee())));
        if (profitAndLoss > 0) {
            holder.ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.red_but));
        } else {
            holder.ProfitAndLoss.setTextColor(mContext.getResources().getColor(R.color.green_but));
        }
        holder.ProfitAndLoss.setText(profitAndLoss+"");
        return convertView;
    }

    private class ViewHolder {
        TextView product_name;
        TextView direction;
        TextView deal_volume;
        TextView ProfitAndLoss;
    }
}
