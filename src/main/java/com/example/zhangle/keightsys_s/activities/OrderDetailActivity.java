/*
 * Shows a history-order detail screen whose only live content is the risk-rate banner, refreshed
 * every second from Cache's user info. initview sets the title, hides the account button and
 * starts a Timer. The Timer's task calls UpdateState, which the @UiThread annotation runs on the
 * main thread. When the cached status is 1 or 3, the timer stops and a forced-offline dialog
 * appears; onDestroy also cancels the timer.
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
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_detail)
public class OrderDetailActivity extends SwipeBackActivity{
    @ViewById
    TextView tital_name;
    @ViewById
    TextView user_state;
    @ViewById
    Button cancel_to_account;
    @ViewById
    Button cancel_to_menu;
    private Context mContext = this;
    private Timer timer ;
    private MyTimer myTimer;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears Util.isShowing, the flag PingTaiActivity sets before it launches a screen, so
        // later taps there can launch again.
        Util.isShowing = false;
    }
    @AfterViews
    void initview(){
        // INVISIBLE keeps the button's space in the title bar, whereas NewsDetailActivity uses
        // GONE.
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("历史订单详情");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        timer = new Timer();
        myTimer = new MyTimer();
        // With a delay of 0 and a period of 1000 ms, the banner is filled right away and redrawn
        // every second.
        timer.schedule(myTimer, 0, 1000);
    }
    @Click
    void cancel_to_menu(){
        finish();
    }
    @UiThread
    void UpdateState(){
        if (Cache.getUserInfo()!=null){
            Float risk= Cache.getUserInfo().getLossWarnRate();
            if (risk<Double.valueOf(Cache.getUserInfo().getLiquidationRate())){
                // The string comparison singles out a zero risk, which is shown as safe instead of
                // danger.
                if ((""+risk).equals("0.0")){
                    user_state.setText("风险率:"+Util.keepFloat(2,risk)+"% | 状态:安全");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
                }else{
                    user_state.setText("风险率:"+Util.keepFloat(2,risk)+"% | 状态:危险");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
                }
            }else if(risk>=Double.valueOf(Cache.getUserInfo().getLiquidationRate())&&risk<Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())){
                user_state.setText("风险率:"+Util.keepFloat(2,risk)+"% | 状态:警告");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }else{
                user_state.setText("风险率:"+Util.keepFloat(2,risk)+"% | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }
            // Cancelling both the timer and the task stops further ticks, so the dialog is not
            // rebuilt every second while it is open.
            if (Cache.getUserInfo().getStatus()==1){
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog=new AlterDialog(mContext,R.style.custom_dialog,"您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        removeALL();
                    }
                });
            }else if (Cache.getUserInfo().getStatus()==3){
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog=new AlterDialog(mContext,R.style.custom_dialog,"您已被强制下线!");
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
    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            UpdateState();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, ticks would keep posting updates to the views of a finished activity.
        timer.cancel();
        myTimer.cancel();
    }
}
