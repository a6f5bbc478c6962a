/*
 * Lists the user's entrusted orders and refreshes them every second. A Timer task first queues the
 * risk-status update and then sends an Order/Query5909 request for page 1 with up to 1000 rows.
 * The first successful reply builds the EntrustAdapter, and later replies only replace its data. A
 * loading dialog shown in init is dismissed by the first reply, whether it succeeds or fails.
 * Tapping a row opens EntrustDetailActivity_ with that row's OrderBean, and onDestroy stops
 * polling.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResOrder;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.adapters.EntrustAdapter;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.OrderBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>描述:委托单界面</li>
 */
@EActivity(R.layout.activity_entrust)
public class EntrustActivity extends SwipeBackActivity {

    private Context mContext = this;

    @ViewById
    TextView tital_name;

    @ViewById
    TextView user_state;

    @ViewById
    Button cancel_to_menu;

    @ViewById
    Button cancel_to_account ;

    @ViewById
    ListView postion_list;

    /**
     * Created only in BulidAdapter; notifyAdapter depends on it already existing.
     */
    EntrustAdapter adapter;

    /**
     * Shown in init and dismissed when the first response arrives or when the screen is destroyed.
     */
    private MyLoadingDialog myLoadingDialog;

    private Timer timer;
    private MyTimer myTimer;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Resets the shared flag once creation finishes, as the other screens do.
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        // Hidden but still taking layout space, which keeps the title in place.
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("委托订单");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
        myLoadingDialog.show();
        postion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is taken from the adapter by position and passed to the detail
                // screen under the key "OrderBean".
                OrderBean orderBean = (OrderBean)adapter.getItem(position);
                Intent intent = new Intent(mContext,EntrustDetailActivity_.class);
                intent.putExtra("OrderBean", orderBean);
                startActivity(intent);
            }
        });

        // Starts polling with no delay.
        openTimer();
    }

    @Click
    void cancel_to_menu(){
        finish();
    }

    /**
     * Stays true until the first adapter is built and decides between building and updating. It
     * changes on the main thread inside BulidAdapter, not when a response arrives.
     */
    private boolean isfirst = true;

    /**
     * Posted to the main thread because it is called from the HTTP callback.
     */
    @UiThread
    void BulidAdapter(ArrayList<OrderBean> beans) {
        isfirst = false;
        adapter = new EntrustAdapter(mContext, beans);
        postion_list.setAdapter(adapter);
    }

    @UiThread
    void notifyAdapter(ArrayList<OrderBean> beans) {
        // Reuses the adapter already set on the ListView, so BulidAdapter must have run before
        // this.
        adapter.setdata(beans);
    }

    private void openTimer() {
        timer = new Timer();
        myTimer = new MyTimer();
        // The first tick comes at 0 ms and later ticks every 1000 ms on the Timer thread.
        timer.schedule(myTimer, 0, 1000);
    }

    private void closeTimer() {
        // Stops all future runs, though a run already in progress still finishes.
        myTimer.cancel();
        timer.cancel();
    }

    @UiThread
    void UpdateState(){
        if(Cache.getUserInfo() != null){
            Float risk = Cache.getUserInfo().getLossWarnRate();
            // Example with liquidation 50 and balance warning 80: risk 30 shows 危险 in red, 0 shows
            // 安全 because it prints as "0.0", 60 shows 警告 and 90 shows 安全.
            if(risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
                if((risk+"").equals("0.0")) {
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
                }else{
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:危险");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
                }
            }else if(risk >= Double.valueOf(Cache.getUserInfo().getLiquidationRate()) && risk < Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())){
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:警告");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }else{
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }

            // Polling stops before the dialog appears, so later ticks queue no more dialogs or
            // requests.
            if(Cache.getUserInfo().getStatus() == 1) {
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog,
                        "您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        // Finishes every activity registered with BaseActivityManager.
                        removeALL();
                    }
                });
            } else if(Cache.getUserInfo().getStatus() == 3){
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog,
                        "您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        removeALL();
                    }
                });
            }
        }
    }

    /**
     * Cancels polling so no request is sent after the screen is gone, and closes the loading dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeTimer();
        myLoadingDialog.dismiss();
    }

    class MyTimer extends TimerTask {
        @Override
        public void run() {
            // Queued to the main thread; the request below is built on the Timer thread without
            // waiting for that update.
            UpdateState();
            // 查询委托订单
            JSONObject jsonObject = new JSONObject();
            try {
                // Always asks for the first page with up to 1000 orders, so the list shows at most
                // 1000 rows.
                jsonObject.put("PageIndex", 1);
                jsonObject.put("PageSize", 1000);
                // The user id comes from stored settings, with 2 as the default when none is
                // stored.
                jsonObject.put("UserID", Util.getStoreInt(mContext, "USERID", 2));
                jsonObject.put("TypeID", 2);
            } catch (JSONException e) {
                // A failed put is only logged, and the request is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }
            MyHttpManager.getInstance().request(jsonObject.toString(),"Order",
                    "Query5909", new HttpHandler() {
                @Override
                public void success(String jsonString) {
                    Log.i("entrustdata--->",jsonString);
                    // Dismissal is posted to the main thread because the code assumes nothing
                    // about the thread that runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myLoadingDialog.isShowing()) {
                                myLoadingDialog.dismiss();
                            }
                        }
                    });
                    // Parsing runs on whatever thread delivers the callback; only the adapter
                    // changes are posted to the main thread.
                    ResOrder resOrder = Util.coverClassFromJson(jsonString,ResOrder.class);
                    // Only a code of "0", compared without regard to case, counts as success; any
                    // other reply leaves the list unchanged.
                    if(resOrder.getCode().equalsIgnoreCase("0")){
                        if(isfirst) {
                            BulidAdapter(resOrder.getTresult().getResult());
                            // Logs the number of rows received next to the server's total count.
                            Log.i("resorder--->", resOrder.getTresult().getResult().size()+"-----"+resOrder.getTresult().getTotalCount());
                        }else {
                            notifyAdapter(resOrder.getTresult().getResult());
                        }
                    }
                }

                @Override
                public void failure(String jsonString) {
                    // After a failure the list keeps its last contents, and only the loading
                    // dialog is closed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myLoadingDialog.isShowing()) {
                                myLoadingDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }
}
