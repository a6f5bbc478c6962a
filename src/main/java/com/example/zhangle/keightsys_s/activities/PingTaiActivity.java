/*
 * Lists platform articles under two tabs, announcements and analysis, and opens the tapped article
 * in NewsDetailActivity_. requesttype holds the chosen tab. init and the tab clicks colour the
 * buttons through initStatus and then call getData. getData runs in the background, posts a JSON
 * query and hands the reply to initAdapter on the UI thread, which rebuilds the list. A loading
 * dialog appears only until the first reply is handled, and pull-to-refresh re-queries the current
 * tab. A one-second Timer drives the same risk-rate banner and forced-offline check as the detail
 * screens.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResDate;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.adapters.NewsAdapter;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.example.zhangle.keightsys_s.view.XListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_ping_tai)
public class PingTaiActivity extends SwipeBackActivity {
    @ViewById
    Button cancel_to_menu;
    @ViewById
    Button cancel_to_account;
    @ViewById
    TextView tital_name;
    @ViewById
    LinearLayout main_tital;
    @ViewById
    TextView user_state;
    @ViewById
    Button Announce_but;
    @ViewById
    Button Analysis_but;
    @ViewById
    XListView news_list;
    NewsAdapter adapter;
    private Context mContext = this;
    private MyLoadingDialog dialog;
    /**
     * Stays true until initAdapter runs once; while it is true, getData shows the loading dialog.
     */
    private boolean isfirst = true;
    private Timer timer ;
    private MyTimer myTimer;
    private ArrayList<View> pageList = null;
    private ArrayList<WebView> webViews=null;
    /**
     * Each successful reply replaces this list whole, and it is passed as is to the detail screen.
     */
    ArrayList<NewsBean> newsBeanArrayList;
    /**
     * The tab key is sent as TypeName. Only "Announce" and "Analysis" are ever assigned, and
     * initStatus treats anything other than "Announce" as analysis.
     */
    String requesttype="Announce";
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        dialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
        news_list.setPullRefreshEnable(true);
        // Only pull-down refresh is enabled; each query asks for a single page of 20 items.
        news_list.setPullLoadEnable(false);
        tital_name.setText("平台专栏");
        cancel_to_account.setVisibility(View.GONE);
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        initStatus();
        getData(requesttype);
        news_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads whichever tab is chosen at that moment and replaces the list.
                getData(requesttype);
            }

            @Override
            public void onLoadMore() {

            }
        });
        news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Util.isShowing stops a second quick tap from starting another detail screen
                // before NewsDetailActivity's onPostCreate clears the flag.
                if (!Util.isShowing) {
                    Util.isShowing = true;
                    // NewsDetailActivity_ is the subclass AndroidAnnotations generates for
                    // @EActivity, and that generated class is the one that must be started.
                    Intent intent = new Intent(mContext, NewsDetailActivity_.class);
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList("NewsList",newsBeanArrayList);
                    // The list position is lowered by one to become the pager index, so position 3
                    // opens the bean at index 2.
                    bundle.putInt("position",position-1);
                    bundle.putString("typename",requesttype);
                    intent.putExtra("Bundle",bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.open_enter, R.anim.open_enter);
                }
            }
        });
        timer = new Timer();
        myTimer = new MyTimer();
        // Starts the banner ticks right away, then repeats them every 1000 ms until onDestroy or a
        // forced-offline status.
        timer.schedule(myTimer, 0, 1000);
    }

    @Click
    void cancel_to_menu() {
        finish();
    }

    @Background
    void getData(String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isfirst) {
                    dialog.show();
                }
            }
        });
        JSONObject jsonObject = new JSONObject();
        // If building the query throws, the catch only logs it and the request still goes out with
        // the fields already set.
        try {
            jsonObject.put("PageSize", 20);
            jsonObject.put("UserID",Util.getStoreInt(mContext,"USERID",2));
            jsonObject.put("TypeName",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks receive the reply as a JSON string.
        MyHttpManager.getInstance().request(jsonObject.toString(), "System", "Query9606", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                // A reply for a tab that is no longer chosen is dropped.
                if (type.equalsIgnoreCase(requesttype)) initAdapter(jsonString);
            }

            @Override
            public void failure(String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure clears the loading state but keeps the current list and leaves
                        // isfirst unchanged. If no query has succeeded yet, the next one shows the
                        // dialog again.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        news_list.stopRefresh();
                    }
                });
            }
        });
    }

    @UiThread
    void initAdapter(String result) {
        // isfirst is cleared even when the code is not "0", so later queries do not show the
        // loading dialog.
        isfirst = false;
        Log.i("getdate_result--->", result);
        ResDate resDate = Util.coverClassFromJson(result, ResDate.class);
        // A code of "0" means success, and the reply's list and a new NewsAdapter replace the old
        // ones. Any other code shows the server message in a toast and leaves the old list on
        // screen.
        if (resDate.getCode().equalsIgnoreCase("0")) {
            newsBeanArrayList=resDate.getTresult();
            adapter=new NewsAdapter(mContext,newsBeanArrayList);
            news_list.setAdapter(adapter);
        } else {
            Toast.makeText(mContext, resDate.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Both outcomes end the pull-refresh state and close the loading dialog.
        news_list.stopRefresh();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    @Click
    void Announce_but(){
        // Tapping the tab already chosen does nothing. requesttype changes before getData, so the
        // check in success keeps only this tab's reply. For example, if the user switches from
        // Announce to Analysis quickly, a late Announce reply is dropped.
        if (!requesttype.equalsIgnoreCase("Announce")){
            requesttype="Announce";
            initStatus();
            getData(requesttype);
        }
    }
    @Click
    void Analysis_but(){
        if (!requesttype.equalsIgnoreCase("Analysis")){
            requesttype="Analysis";
            initStatus();
            getData(requesttype);
        }
    }
    /**
     * Colours the chosen tab blue and the other one gray.
     */
    void initStatus(){
        if (requesttype.equalsIgnoreCase("Announce")){
            Announce_but.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            Analysis_but.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
        }else{
            Announce_but.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
            Analysis_but.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
        }
    }
    @UiThread
    void UpdateState(){
        if (Cache.getUserInfo()!=null){
            Float risk= Cache.getUserInfo().getLossWarnRate();
            if (risk<Double.valueOf(Cache.getUserInfo().getLiquidationRate())){
                if ((""+risk).equals("0.0")){
                    user_state.setText("风险率:"+ Util.keepFloat(2,risk)+"% | 状态:安全");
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
            // On status 1 or 3, polling stops before the forced-offline dialog opens, so only one
            // dialog appears; confirming it calls removeALL.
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
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so UpdateState does not run against this activity after it is destroyed.
        timer.cancel();
        myTimer.cancel();
    }
    /**
     * Called on the Timer thread each second and forwards the tick to UpdateState.
     */
    private class MyTimer extends TimerTask {
        @Override
        public void run() {
            UpdateState();
        }
    }
}
