/*
 * Shows a swipeable series of news items passed in through the launching intent, with one
 * NewsDetailFragment per page, and opens at the item that was tapped. initview reads the list, the
 * start index and the type name from the intent's bundle. It then builds the pager adapter over
 * that list and starts a one-second Timer. Each tick runs UpdateState on the UI thread, which
 * redraws the risk-rate banner from Cache's user info. When the status is 1 or 3, UpdateState
 * stops the timer and shows a forced-offline dialog. onDestroy also cancels the timer.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.fragments.NewsDetailFragment;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news_detail2)
public class NewsDetailActivity extends SwipeBackActivity{
    private Context mContext = this;
    @ViewById
    ViewPager news_pager;
    ArrayList<NewsBean> newsBeanArrayList;
    int index=0;
    private MyAdapter adapter;
    private String typename;
    @ViewById
    TextView tital_name;
    @ViewById
    TextView user_state;
    @ViewById
    Button cancel_to_account;
    @ViewById
    Button cancel_to_menu;
    private Timer timer ;
    private MyTimer myTimer;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the flag that PingTaiActivity sets just before it launches this screen, so a tap
        // in that list can open a detail screen again once this one is up.
        Util.isShowing = false;
    }
    @AfterViews
    void initview(){
        // The launcher must put a bundle under "Bundle" that holds "NewsList", "position" and
        // "typename"; PingTaiActivity fills exactly these keys.
        Bundle bundle=getIntent().getBundleExtra("Bundle");
        newsBeanArrayList=bundle.getParcelableArrayList("NewsList");
        index=bundle.getInt("position");
        typename=bundle.getString("typename");
        tital_name.setText("详情");
        cancel_to_account.setVisibility(View.GONE);
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        // The list has to be read before the adapter is set, because getCount and getItem read
        // newsBeanArrayList.
        adapter=new MyAdapter(getSupportFragmentManager());
        news_pager.setAdapter(adapter);
        // The pager opens on the page the user tapped rather than on page 0.
        news_pager.setCurrentItem(index);
        timer = new Timer();
        myTimer = new MyTimer();
        // The first tick runs at once, then one runs every 1000 ms. TimerTask.run executes on the
        // Timer's own thread, and the @UiThread annotation on UpdateState moves the view work to
        // the main thread.
        timer.schedule(myTimer, 0, 1000);
    }
    @UiThread
    void UpdateState(){
        if (Cache.getUserInfo()!=null){
                Float risk= Cache.getUserInfo().getLossWarnRate();
                if (risk<Double.valueOf(Cache.getUserInfo().getLiquidationRate())){
                    // A zero float prints as "0.0", so only a zero risk takes this branch and
                    // reads as safe.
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
            // Status 1 and status 3 are handled the same way. Polling stops first so the dialog
            // opens only once, and confirming the dialog calls removeALL.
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
    @Click
    void cancel_to_menu(){
        finish();
    }
    /**
     * Pages come straight from newsBeanArrayList, one per bean. getItem is called when the pager
     * needs a fragment for a position it has not created yet.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public NewsDetailFragment getItem(int i) {
            // Each page gets a new fragment that carries the bean at i and the shared type name in
            // a bundle handed over through setData.
            NewsDetailFragment newsDetailFragment=new NewsDetailFragment();
            Bundle bundle=new Bundle();
            bundle.putParcelable("NewsDetail",newsBeanArrayList.get(i));
            bundle.putString("typename",typename);
            newsDetailFragment.setData(bundle);
            return newsDetailFragment;
        }
        @Override
        public int getCount() {
            return newsBeanArrayList.size();
        }
    }
    /**
     * Bridges the Timer thread to UpdateState once per tick.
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
        // Stops the ticks so that UpdateState no longer touches this activity's views after it is
        // destroyed.
        timer.cancel();
        myTimer.cancel();
    }

}
