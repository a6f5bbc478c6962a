/*
 * Shows the details of one closed order passed in through the intent and, while open, keeps
 * refreshing a risk-rate line from the cached user info. init fills every label once from the
 * HistoryBean, then starts a Timer whose task calls UpdateState once a second. Because UpdateState
 * is marked @UiThread, each tick hands its view work to the main thread. The timer stops when the
 * cached status is 1 or 3, which also shows a forced-offline dialog, or when onDestroy runs.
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
import com.example.zhangle.keightsys_s.bean.HistoryBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_history)
public class HistoryActivity extends SwipeBackActivity {
    private Context mContext = this;

    //显示
    @ViewById
    TextView user_state;
    @ViewById
    TextView product_name;
    @ViewById
    TextView open_price;
    @ViewById
    TextView market_price;
    @ViewById
    TextView order_count;
    @ViewById
    TextView direction;
    @ViewById
    TextView poundage;
    @ViewById
    TextView cangxi;
    @ViewById
    TextView netprofit;
    @ViewById
    TextView serial_number;
    @ViewById
    TextView open_time;
    @ViewById
    TextView last_time;
    @ViewById
    TextView ProfitAndLoss;

    //按钮
    @ViewById
    Button cancel_to_menu;
    @ViewById
    Button cancel_to_account;

    @ViewById
    TextView tital_name;
    /**
     * The caller must put a HistoryBean under the "History" parcelable extra; init reads it
     * without a null check before calling its getters.
     */
    private HistoryBean bean;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the shared flag that LoginActivity sets before starting a screen, so once this
        // screen is up another launch tap is accepted again.
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("历史订单详情");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        bean = getIntent().getParcelableExtra("History");
        product_name.setText(bean.getProductName());
        // Profit and loss is colored by sign: "12.5" turns red, while "0" or "-3" turns green. A
        // null value shows "--" in white, and Double.valueOf throws on text that is not a number.
        if (bean.getProfitAndLoss() != null) {
            ProfitAndLoss.setText(bean.getProfitAndLoss());
            Double PAL = Double.valueOf(bean.getProfitAndLoss());
            if (PAL > 0) {
                ProfitAndLoss.setTextColor(getResources().getColor(R.color.red_but));
            } else {
                ProfitAndLoss.setTextColor(getResources().getColor(R.color.green_but));
            }
        } else {
            ProfitAndLoss.setText("--");
            ProfitAndLoss.setTextColor(getResources().getColor(R.color.white));
        }
        open_price.setText("开仓价:" + bean.getOpenPrice());
        if (bean.getClosePrice() != null) {
            market_price.setText("平仓价:" + bean.getClosePrice());
        } else {
            market_price.setText("平仓价:--");
        }
        order_count.setText("手数:" + bean.getOrderCount());
        direction.setText("方向:" + bean.getDealName());
        if (bean.getProcessFee() != null) {
            poundage.setText("手续费:" + bean.getProcessFee());
        } else {
            poundage.setText("手续费:--");
        }
        if (bean.getInterest() != null) {
            cangxi.setText("隔夜费:" + bean.getInterest());
        } else {
            cangxi.setText("隔夜费:--");
        }
        // The text is set before the null check, so for a null net profit it is replaced below by
        // a "--" text in white; non-null values are colored by sign as above.
        netprofit.setText("实现净利:" + bean.getNetProfit());
        if (bean.getNetProfit() != null) {
            Double net = Double.valueOf(bean.getNetProfit());
            if (net > 0) {
                netprofit.setTextColor(getResources().getColor(R.color.red_but));
            } else {
                netprofit.setTextColor(getResources().getColor(R.color.green_but));
            }
        } else {
            netprofit.setText("盈亏净利:--");
            netprofit.setTextColor(getResources().getColor(R.color.white));
        }
        serial_number.setText("流水号:" + bean.getOrderNum());
        open_time.setText("开仓时间:" + bean.getOpenTime());
        last_time.setText("平仓时间:" + bean.getCloseTime());
        // A delay of 0 and a period of 1000 ms give one refresh at once and then one per second
        // until the timer is cancelled.
        timer = new Timer();
        myTimer = new MyTimer();
        timer.schedule(myTimer, 0, 1000);
    }

    @Click
    void cancel_to_menu() {
        finish();
    }

    /**
     * Runs on the main thread even though the Timer thread calls it. The loss-warning rate is
     * placed in bands against the liquidation and balance-warning rates: below liquidation it
     * reads danger in red unless it is zero, from liquidation up to the balance-warning rate it
     * reads warning, and at or above that it reads safe. With rates 50 and 80: risk 30 gives
     * danger, 60 gives warning, 90 gives safe, and 0 gives safe.
     */
    @UiThread
    void UpdateState() {
        if (Cache.getUserInfo() != null) {
            Float risk = Cache.getUserInfo().getLossWarnRate();
            if (risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
                // The string form of a Float zero is "0.0", so only a zero risk takes this branch.
                if (("" + risk).equals("0.0")) {
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
                } else {
                    user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:危险");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
                }
            } else if (risk >= Double.valueOf(Cache.getUserInfo().getLiquidationRate())
                    && risk < Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())) {
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:警告");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            } else {
                user_state.setText("风险率:" + Util.keepFloat(2, risk) + "% | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }
            // Statuses 1 and 3 end the session the same way. The timer and task are cancelled
            // first so no later tick opens another dialog, and confirming the dialog calls
            // removeALL.
            if (Cache.getUserInfo().getStatus() == 1) {
                timer.cancel();
                myTimer.cancel();
                final AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        removeALL();
                    }
                });
            } else if (Cache.getUserInfo().getStatus() == 3) {
                timer.cancel();
                myTimer.cancel();
                final AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "您已被强制下线!");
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

    //timer回调
    private Timer timer;
    private MyTimer myTimer;

    /**
     * Runs on the Timer's background thread and only forwards to UpdateState, which posts the work
     * to the main thread.
     */
    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            UpdateState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks once the screen is gone; cancelling a Timer that is already cancelled, as
        // after a forced logout, has no further effect.
        timer.cancel();
        myTimer.cancel();
    }
}
