/*
 * List adapter for product quotes. Each row shows the name, a sale price of close times baseNum
 * and a buy price of that plus fixedly. Both prices are rounded to the product's scale, with the
 * decimals enlarged. Each row also shows the change and percentage change against a last value
 * kept in stored preferences, and isup chooses the background of both areas. Tapping the buy or
 * sale area of a tradable product posts an OrderEvent on the default EventBus. The static
 * Util.isShowing guards this, so only one event is posted until the flag is cleared again, as
 * ZhuCeActivity does in onPostCreate.
 */
package com.example.zhangle.keightsys_s.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.fragments.OrderEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
    private Context mContext;

    ArrayList<OfferBean> beans;

    public ProductAdapter(Context context, ArrayList<OfferBean> offerBeens) {
        mContext = context;
        beans = offerBeens;

    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setList(ArrayList<OfferBean> list) {
        beans = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position rather than the OfferBean.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_offer_item, null);
            holder = new ViewHolder();
            holder.layout_buy = (LinearLayout) convertView.findViewById(R.id.layout_buy);
            holder.layout_sale = (LinearLayout) convertView.findViewById(R.id.layout_sale);
            holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
            holder.product_buy = (TextView) convertView.findViewById(R.id.product_buy);
            holder.product_sale = (TextView) convertView.findViewById(R.id.product_sale);
            holder.product_zhangdie = (TextView) convertView.findViewById(R.id.product_zhangdie);
            holder.product_fudu = (TextView) convertView.findViewById(R.id.product_fudu);
            holder.product_count = (TextView) convertView.findViewById(R.id.product_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set on every bind, not only on inflate, so a recycled row always acts on
        // the product at its current position.
        holder.layout_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(beans.get(position).isCanDeal()) {
                   // A tap while the flag is already true is dropped; otherwise the flag is set
                   // before posting, so a second quick tap does nothing.
                   if (Util.isShowing) {
                       return;
                   } else {
                       Util.isShowing = true;
                       OrderEvent bean = new OrderEvent();
                       // Type 0 marks the buy area and type 1 (below) the sale area; the event
                       // carries the product ID.
                       bean.setType(0);
                       bean.setProductid(beans.get(position).getID());
                       EventBus.getDefault().post(bean);
                   }
               }
            }
        });
        holder.layout_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(beans.get(position).isCanDeal()) {
                    if (Util.isShowing) {
                        return;
                    } else {
                        Util.isShowing = true;
                        OrderEvent bean = new OrderEvent();
                        bean.setType(1);
                        bean.setProductid(beans.get(position).getID());
                        EventBus.getDefault().post(bean);
                    }
                }
            }
        });
        holder.product_name.setText(beans.get(position).getProductName());
        final float close = beans.get(position).getClose();
        // For example close 1.2345, baseNum 1000 and fixedly 0.5 give 1234.5 for sale and 1235.0
        // for buy before keepFloat rounds them.
        Float salePrice = close * beans.get(position).getBaseNum();
        String sale = "" + Util.keepFloat(beans.get(position).getScale(), salePrice);
        String buy = "" + Util.keepFloat(beans.get(position).getScale(), beans.get(position).getFixedly() + salePrice);
        // Enlarge the digits after the decimal point
        String[] stringsale = sale.split("\\.");
        // The span starts one past the dot. For "1234.5" k is 4, so characters from index 5 to the
        // end, here "5", are drawn 1.3 times larger; text without a dot is set unchanged.
        if (stringsale.length > 1) {
            int k = stringsale[0].length();
            SpannableString s1 = new SpannableString(sale);
            s1.setSpan(new RelativeSizeSpan(1.3f), k + 1, s1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.product_sale.setText(s1);
        } else {
            holder.product_sale.setText(sale);
        }
        String[] stringbuy = buy.split("\\.");
        // Same enlargement, applied to the buy price.
        if (stringbuy.length > 1) {
            int m = stringbuy[0].length();
            SpannableString s2 = new SpannableString(buy);
            s2.setSpan(new RelativeSizeSpan(1.3f), m + 1, s2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.product_buy.setText(s2);
        } else {
            holder.product_buy.setText(buy);
        }
        // Change is (close - last) * baseNum. last is read from the stored float keyed by
        // Util.Last plus the table name and defaults to 0.
        float zhangdie = (beans.get(position).getClose() - Util.getStoredFloat(mContext, Util.Last + beans.get(position).getTableName(), 0)) * beans.get(position).getBaseNum();
        float last = Util.getStoredFloat(mContext, Util.Last + beans.get(position).getTableName(), 0);
        // Percentage rounded to two decimals; a last of 0 gives 0 instead of dividing by zero. For
        // example close 1.01, last 1.00 and baseNum 1000 give a change of 10; 10/1000 = 0.01,
        // times 10000 rounds to 100, and divided by 100 gives 1.0.
        float fudu = last == 0 ? 0 : Math.round(zhangdie / (beans.get(position).getBaseNum() * last) * 10000) / 100f;
        // A change of exactly 0 is shown green, like a fall.
        if (zhangdie > 0) {
            holder.product_zhangdie.setTextColor(mContext.getResources().getColor(R.color.red_but));
            holder.product_fudu.setTextColor(mContext.getResources().getColor(R.color.red_but));
        } else {
            holder.product_zhangdie.setTextColor(mContext.getResources().getColor(R.color.green_but));
            holder.product_fudu.setTextColor(mContext.getResources().getColor(R.color.green_but));
        }
        holder.product_zhangdie.setText("涨跌 " + Util.keepFloat(beans.get(position).getScale(), zhangdie) + "");
        holder.product_fudu.setText("幅度 " + fudu + "%");
        // isup 0 greys both areas, 1 makes them red, and any other value makes them green.
        if (beans.get(position).getIsup() == 0) {
            holder.layout_buy.setBackgroundResource(R.drawable.gray_button);
            holder.layout_sale.setBackgroundResource(R.drawable.gray_button);
        } else if (beans.get(position).getIsup() == 1) {
            holder.layout_buy.setBackgroundResource(R.drawable.red_but_bg);
            holder.layout_sale.setBackgroundResource(R.drawable.red_but_bg);
        } else {
            holder.layout_buy.setBackgroundResource(R.drawable.green_but_bg);
            holder.layout_sale.setBackgroundResource(R.drawable.green_but_bg);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout layout_buy;
        LinearLayout layout_sale;
        TextView product_name;
        TextView product_buy;
        TextView product_sale;
        TextView product_zhangdie;
        TextView product_fudu;
        TextView product_count;
    }
}
