/*
 * Shows the account figures (money, net value, margin, available funds, profit and loss, order
 * counts) together with the same risk-status line as the other screens. The first values come from
 * the UserInfo parcel in the launching intent. After that, a one-second Timer task replaces the
 * userInfo field with Cache.getUserInfo() and calls initData, which @UiThread runs on the main
 * thread. The position and entrust buttons post an OrderEvent of type 2 or 3 to the default
 * EventBus and close the screen. Status 1 or 3 stops the timer and shows a dialog whose callback
 * finishes every tracked activity.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.UserInfo;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.fragments.OrderEvent;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * <li>描述:账户activity</li>
 */
@EActivity(R.layout.activity_account)
public class AccountActivity extends SwipeBackActivity {

    /**
     * Context used for resource lookups and for building dialogs.
     */
    private Context mContext = this;

    @ViewById
    TextView tital_name;

    @ViewById
    Button position_order;

    @ViewById
    Button entrust_order;

    @ViewById
    TextView user_name;

    @ViewById
    TextView user_type;

    @ViewById
    TextView AccountMoney;

    @ViewById
    TextView AccountNet;

    @ViewById
    TextView MarginOccupied;

    @ViewById
    TextView AvailableOccupied;

    @ViewById
    TextView ProfitAndLoss;

    @ViewById
    TextView ProfitAndLossNet;

    @ViewById
    TextView LossWarnRate;

    @ViewById
    TextView OnlineOrder;

    @ViewById
    TextView EntrustOrder;

    @ViewById
    TextView user_state;

    @ViewById
    Button cancel_to_menu;

    @ViewById
    Button cancel_to_account ;

    /**
     * Written by the timer thread and read by initData on the main thread.
     */
    UserInfo userInfo;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the shared flag after creation completes, as the other screens do.
        Util.isShowing = false;
    }

    @AfterViews
    void init(){
        // The key is BaseActivity's UserInfo field, whose value is "UserInfo". A missing extra
        // leaves null, and initData then shows nothing until the first timer tick fills the field
        // from the cache.
        userInfo = getIntent().getParcelableExtra(UserInfo);
        // Shows the stored user name, or nothing after the prefix if no name was saved.
        user_name.setText("用户名:"+Util.getStoredString(mContext, "UserName", ""));
        // Any stored login type that contains 实盘 counts as a live account; every other value,
        // including an empty one, shows 模拟.
        if(Util.getStoredString(mContext, LoginType,"").contains("实盘")){
            user_type.setText(": 实盘");
        }else{
            user_type.setText(": 模拟");
        }
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("账户信息");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        // The first render uses the intent data; the timer below starts at once and switches the
        // screen to cached data.
        initData();
        timer = new Timer();
        myTimer = new MyTimer();
        // Runs with a 0 ms delay and then every 1000 ms on the Timer thread.
        timer.schedule(myTimer, 0, 1000);
    }

    @UiThread
    void initData(){
        // One snapshot for the whole redraw, as the timer thread may replace the field meanwhile.
        final UserInfo userInfo = this.userInfo;
        // While no user info is available nothing is redrawn, so the views keep their previous
        // text.
        if(userInfo != null){
            AccountMoney.setText(": "+userInfo.getAccountMoney());
            AccountNet.setText(": "+userInfo.getAccountNet());
            MarginOccupied.setText(": "+userInfo.getMarginMoney());
            AvailableOccupied.setText(": "+userInfo.getAvailableMoney());
            LossWarnRate.setText(": "+userInfo.getLossWarnRate());
            ProfitAndLoss.setText(": "+userInfo.getProLoss());
            ProfitAndLossNet.setText(": "+userInfo.getProfitAndLossNet());
            OnlineOrder.setText(": "+userInfo.getBilling());
            EntrustOrder.setText(": "+userInfo.getDeleCount());

            Float risk = userInfo.getLossWarnRate();

            // The thresholds match the other screens: with liquidation 50 and balance warning 80,
            // risk 30 gives 危险 in red, 0 gives 安全, 60 gives 警告 and 90 gives 安全.
            if(risk < Double.valueOf(userInfo.getLiquidationRate())) {
                if((risk+"").equals("0.0")) {
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
                }else{
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:危险");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
                }
            }else if(risk >= Double.valueOf(userInfo.getLiquidationRate()) && risk < Double.valueOf(userInfo.getBalanceWarnRate())){
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:警告");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }else{
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }

            // The timer is stopped before the dialog appears, so later ticks do not stack more
            // dialogs.
            if(userInfo.getStatus() == 1) {
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog,
                        "您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        // Closes every activity registered with BaseActivityManager.
                        removeALL();
                    }
                });
            } else if(userInfo.getStatus() == 3){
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

    @Click
    void position_order(){
        OrderEvent orderEvent = new OrderEvent();
        // Type 2 belongs to the position-order button and type 3 to the entrust button.
        // Subscribers on the default bus receive the event, and then this screen closes.
        orderEvent.setType(2);
        EventBus.getDefault().post(orderEvent);
        finish();
    }

    @Click
    void entrust_order(){
        OrderEvent orderEvent = new OrderEvent();
        orderEvent.setType(3);
        EventBus.getDefault().post(orderEvent);
        finish();
    }

    @Click
    void cancel_to_menu(){
        finish();
    }

    /**
     * Declared here but created in init and cancelled in initData and onDestroy.
     */
    private Timer timer;
    private MyTimer myTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future ticks; Timer.cancel still lets a task that is already running finish.
        timer.cancel();
        myTimer.cancel();
    }

    class MyTimer extends TimerTask {

        @Override
        public void run() {
            // Refreshes from the shared cache each second. The assignment happens on the Timer
            // thread before initData hands the redraw to the main thread.
            userInfo = Cache.getUserInfo();
            initData();
        }
    }
}
