/*
 * Shows the about screen: a title bar with a back button, a block of text loaded once from the
 * bundled risk.txt, and a risk-status line refreshed every second. A Timer task calls UpdateState
 * on a background thread, and the @UiThread annotation posts that call to the main thread so the
 * views can be touched. UpdateState reads the shared Cache user info and colours the status line
 * by comparing the loss-warning rate with the liquidation and balance-warning rates. On status 1
 * or 3 it stops the timer and shows a dialog that can close all tracked activities, and onDestroy
 * also cancels the timer.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * <li>描述:关于界面</li>
 */
@EActivity(R.layout.activity_about)
public class AboutActivity extends SwipeBackActivity {

    /**
     * Kept as a field so the anonymous listeners and the timer path can load resources and build
     * dialogs with this activity as context.
     */
    private Context mContext = this;

    @ViewById
    TextView tital_name;

    @ViewById
    Button cancel_to_menu;

    @ViewById
    Button cancel_to_account ;

    @ViewById
    TextView user_state;

    @ViewById
    TextView content;

    /**
     * The timer and its task are both kept so that UpdateState and onDestroy can cancel them.
     */
    private Timer timer;
    private MyTimer myTimer;

    @AfterViews
    void init() {
        // Clears the shared Util.isShowing flag once the views are bound.
        Util.isShowing = false;
        // INVISIBLE rather than GONE keeps the button's space, so the title stays where the layout
        // placed it.
        cancel_to_account.setVisibility(View.INVISIBLE);
        tital_name.setText("关于");
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        timer = new Timer();
        myTimer = new MyTimer();
        // The first run has a 0 ms delay and later runs come every 1000 ms on the Timer's own
        // thread, so the status line fills in right away.
        timer.schedule(myTimer, 0, 1000);
        cancel_to_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initdata();
    }

    private void initdata(){
        // The file is read from the classpath, not through AssetManager, and try-with-resources
        // closes the stream whether or not decoding succeeds.
        try (InputStream ispath = this.getClass().getResourceAsStream("/assets/risk.txt")) {
            // The whole file is collected before decoding as UTF-8, so multi-byte characters are
            // never split between reads.
            content.setText(new String(inputStreamToByte(ispath),"UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls read() once per byte until it returns -1 for end of stream and returns everything
     * collected; an empty stream gives a zero-length array.
     */
    public byte[] inputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte data[] = bytestream.toByteArray();
        bytestream.close();
        return data;
    }

    @UiThread
    void UpdateState(){
        if(Cache.getUserInfo() != null){
            // Example with liquidation rate 50 and balance-warning rate 80: risk 30 is below 50
            // and not "0.0", so it shows 危险 in red; risk 0 shows 安全; risk 60 falls in [50, 80) and
            // shows 警告; risk 90 shows 安全.
            Float risk = Cache.getUserInfo().getLossWarnRate();

            if(risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
                // Float.toString gives "0.0" for zero, so an exact zero risk counts as safe rather
                // than dangerous.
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

            // Status 1 and status 3 are handled the same way, and polling stops first so the next
            // tick does not show the dialog again.
            if(Cache.getUserInfo().getStatus() == 1) {
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext, R.style.custom_dialog,
                        "您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        // removeALL finishes every activity registered with BaseActivityManager,
                        // not only this one.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel stops all future runs, though a task that is already running may still
        // finish.
        timer.cancel();
        myTimer.cancel();
    }

    /**
     * Runs on the Timer thread and only hands off to UpdateState.
     */
    class MyTimer extends TimerTask {

        @Override
        public void run() {
            UpdateState();
        }
    }
}
