/*
 * Drops a list popup under a `TextView`, as wide as that view, with one row per string given to
 * `setView`. Tapping a row posts a `ProductEvent` carrying that row's string and closes the popup.
 * The class is a singleton whose static context is replaced on each `getInstance` call. `setView`
 * must store the strings and inflate the layout before `initView`, because the adapter reads
 * `strings` and the list is looked up in `layout`.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.ProductEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProductWindow {
    private static ProductWindow instance;
    private View layout = null;
    private PopupWindow popupWindow;
    private static Context mContext;
    private ProdcutAdapter adapter;
    private ListView product_list;
    private ArrayList<String> strings;
    private ProductEvent event;

    public static ProductWindow getInstance(Context mcontxt) {
        mContext = mcontxt;
        if (instance == null) {
            instance = new ProductWindow();
        }
        return instance;
    }

    public void setView(TextView tv, ArrayList<String> recordset) {
        // The list is stored as given, and the adapter reads it on each call, so later changes to
        // it show up when the list redraws.
        strings = recordset;
        layout = LayoutInflater.from(mContext).inflate(R.layout.klien_product_window, null);
        initView();
        // The width follows the anchor. `getWidth` returns 0 for a view that has not been laid out
        // yet.
        popupWindow = new PopupWindow(layout, tv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quanalpha));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style3);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(tv, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.isShowing = false;
            }
        });
    }


    private void initView() {
        product_list = (ListView) layout.findViewById(R.id.product_list);
        adapter = new ProdcutAdapter();
        product_list.setAdapter(adapter);
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event is posted before dismissing. Dismissing then runs the listener that
                // clears `Util.isShowing`.
                event = new ProductEvent();
                event.setProductName(strings.get(position));
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Row views are recycled by the `ListView`. Every row shows `strings.get(position)`, so row n
     * shows the nth product name.
     */
    class ProdcutAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return strings.size();
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when there is nothing to recycle. Its holder is kept in
            // the tag, so a reused row skips `findViewById`.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.product_list_item, null);
                holder.list_item = (TextView) convertView.findViewById(R.id.list_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.list_item.setText(strings.get(position));

            return convertView;
        }
    }

    class ViewHolder {
        TextView list_item;
    }


}
