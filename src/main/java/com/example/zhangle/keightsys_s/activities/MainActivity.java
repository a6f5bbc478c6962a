/*
 * Runs the main trading screen. After views are injected, init registers with EventBus, opens a
 * long-lived price socket, shows the first of four tab fragments and starts a one-second timer
 * that polls user info over HTTP. Socket messages are parsed into the price caches. User-info
 * results update order counts and the risk line on the UI thread, and a status of 1 or 3 stops
 * polling and shows a forced-logout dialog. Tab clicks and type-2 OrderEvents go through setTab,
 * post an EventBean with the page index and highlight the matching bottom label.
 */
package com.example.zhangle.keightsys_s.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResUser;
import com.example.zhangle.keightsys_s.Utils.DealData;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.EventBean;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.NewsEvent;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.caches.KDataCache;
import com.example.zhangle.keightsys_s.fragments.HistoryFragment_;
import com.example.zhangle.keightsys_s.fragments.NewsFragment_;
import com.example.zhangle.keightsys_s.fragments.OfferFragment_;
import com.example.zhangle.keightsys_s.fragments.OrderEvent;
import com.example.zhangle.keightsys_s.fragments.PositionFragment_;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.manager.MySocketManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.NewOrderWindow;
import com.example.zhangle.keightsys_s.view.NewsDetailWindow;
import com.example.zhangle.keightsys_s.view.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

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

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * Replaced by a new list for every tick message in the socket handler, then handed whole to
     * Cache.setPriceBeanArrayList.
     */
    ArrayList<PriceBean> beans;
    private Context mContext = this;
    private Timer timer;//用户信息查询
    private FragmentTransaction transaction;
    private FragmentManager manager;
    /**
     * Lazily created tab fragments indexed 0 offer, 1 position, 2 history, 3 news; a slot stays
     * null until setTab first shows that index.
     */
    private Fragment fragments[] = null;
    private MyUserTimer myUserTimer;
    /**
     * Bottom tab labels in the same index order as fragments; changeStyle walks all of them to
     * move the highlight.
     */
    private TextView[] textViews;
    /**
     * Starts at 29 so the first getUserInfo call raises it to 30 and sends the Query9100 request
     * at once. After that it is sent on every 30th call, which is about every 30 seconds with the
     * one-second timer.
     */
    private int time_index = 29;//系统服务时间查询 30秒询问一次

    @ViewById
    RelativeLayout menu_show_main, menu_show_account, menu_show_hangqing, menu_show_entrust
            , menu_show_pintai, menu_show_about, menu_show_logout;//悬浮列表
    @ViewById
    TextView tital_name, main_user_name, show_hangqing_frag, show_postion_frag//用户名称 点击行情按钮左下角按钮
            , show_history_frag, show_news_frag, tv_entrust, user_state;
    @ViewById
    SlidingMenu main_menu;//左滑菜单
    @ViewById
    FrameLayout the_fragment;//frament容器
    @ViewById
    LinearLayout main_tital;//主要标题
    @ViewById
    Button cancel_to_menu, cancel_to_account;//菜单标题，用来弹出或退入菜单，资料标题，进入资料界面

    @AfterViews
    void init() {
        // Raised here and lowered in onDestroy, so other code can tell whether this screen is
        // alive.
        Util.isRunning = true;
        main_user_name.setText(Util.getStoredString(mContext, "UserName", "示例用户"));
        // Registration comes before setTab and the socket so the onEventMainThread handlers can
        // receive OrderEvent and NewsEvent posts from the first fragment.
        EventBus.getDefault().register(this);
        openSocket();
        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        fragments = new Fragment[4];
        textViews = new TextView[4];
        textViews[0] = show_hangqing_frag;
        textViews[1] = show_postion_frag;
        textViews[2] = show_history_frag;
        textViews[3] = show_news_frag;
        // Shows the offer tab. The highlight is not applied here, so no bottom label is pressed
        // until a tab is clicked.
        setTab(0);

        // Zero delay and a 1000 ms period, so the first user-info poll fires immediately and then
        // once per second until cancelled.
        timer = new Timer();
        myUserTimer = new MyUserTimer();
        timer.schedule(myUserTimer, 0, 1000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the shared flag that the menu handlers set before starting another activity;
        // while it is true those handlers start nothing.
        Util.isShowing = false;
    }

    /**
     * Only fragments already created are hidden, so the one setTab then shows is the only one
     * visible in the container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0; i < 4; i++) {
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
    }

    /**
     * 初始化界面显示
     *
     * @param index
     */
    private void setTab(int index) {
        Log.i("show_fragment-->", "" + index);
        // Uses a fresh transaction for each call, so every tab switch is committed on its own.
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0://行情
                // First visit adds a new instance to the_fragment; later visits only show the kept
                // instance, so a fragment's state survives tab switches. An index outside 0 to 3
                // hides every fragment and shows none.
                if (fragments[0] == null) {
                    fragments[0] = new OfferFragment_();
                    transaction.add(R.id.the_fragment, fragments[0]);
                } else {
                    transaction.show(fragments[0]);
                }
                break;
            case 1://持仓
                if (fragments[1] == null) {
                    fragments[1] = new PositionFragment_();
                    transaction.add(R.id.the_fragment, fragments[1]);
                } else {
                    transaction.show(fragments[1]);
                }
                break;
            case 2:
                if (fragments[2] == null) {
                    fragments[2] = new HistoryFragment_();
                    transaction.add(R.id.the_fragment, fragments[2]);
                } else {
                    transaction.show(fragments[2]);
                }
                break;
            case 3:
                if (fragments[3] == null) {
                    fragments[3] = new NewsFragment_();
                    transaction.add(R.id.the_fragment, fragments[3]);
                } else {
                    transaction.show(fragments[3]);
                }
                break;
        }
        // Commits even if the activity's state has already been saved, in which case the change
        // can be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    //菜单列表---------------------------------------------------------------------------------
    @Click
    void cancel_to_menu() {
        main_menu.controlMenu();
    }

    @Click
    void cancel_to_account() {
        // Every launcher below follows this guard: the flag is set before startActivity, so
        // repeated taps start at most one screen until something clears the flag.
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, AccountActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void menu_show_main() {
        main_menu.controlMenu();
    }

    @Click
    void menu_show_account() {//进入账户界面
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, AccountActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void menu_show_hangqing() {//进入行情界面
        // Opens the trend screen for the first cached offer; before any offer is cached the tap
        // does nothing.
        if (!Util.isShowing && Cache.getOfferBeanArrayList().size() > 0) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, TrendActivity_.class);
            intent.putExtra(Util.TheBean, Cache.getOfferBeanArrayList().get(0));
            startActivity(intent);
        }
    }

    @Click
    void menu_show_entrust() {//进入委托界面
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, EntrustActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void menu_show_pintai() {//进入平台简介界面
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, PingTaiActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void menu_show_about() {//进入关于界面
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, AboutActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void menu_show_logout() {//用户退出
        // Finishing the activity triggers onDestroy, which is where the socket is closed and the
        // logout request is sent.
        finish();
    }

    @Background
    void logout() {//退出
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", Util.getStoreInt(mContext, "USERID", -1));
            jsonObject.put("PlatformName", "K8S_android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpManager.getInstance().request(jsonObject.toString(), "User", "Query1002", null);
    }

    //主界面列表-----------------------------------------------------------------------------

    @Click
    void show_hangqing_frag() {//行情界面
        // Each tab handler does three steps in order: switch the fragment, broadcast the page
        // index as an EventBean, then move the label highlight.
        setTab(0);
        EventBean bean = new EventBean();
        bean.setPage(0);
        EventBus.getDefault().post(bean);
        changeStyle(R.id.show_hangqing_frag);
    }

    @Click
    void show_postion_frag() {//持仓界面
        setTab(1);
        EventBean bean = new EventBean();
        bean.setPage(1);
        EventBus.getDefault().post(bean);
        changeStyle(R.id.show_postion_frag);
    }

    @Click
    void show_history_frag() {
        setTab(2);
        EventBean bean = new EventBean();
        bean.setPage(2);
        EventBus.getDefault().post(bean);
        changeStyle(R.id.show_history_frag);
    }

    @Click
    void show_news_frag() {//新闻界面
        setTab(3);
        EventBean bean = new EventBean();
        bean.setPage(3);
        EventBus.getDefault().post(bean);
        changeStyle(R.id.show_news_frag);
    }

    //订单操作 接收 管理 订单-------------------------------------------------------
    public void onEventMainThread(OrderEvent event) {
        // Types 0 and 1 open the same order window with the product id and differ only in the last
        // argument, 0 versus 1.
        if (event.getType() == 0) {//下单
            Log.i("contacts--->", event.getProductid() + "---");
            NewOrderWindow.getWindow(mContext, MainActivity.this).setView(tital_name, main_tital, event.getProductid(), 1, 0);
        } else if (event.getType() == 1) {//平仓
            NewOrderWindow.getWindow(mContext, MainActivity.this).setView(tital_name, main_tital, event.getProductid(), 1, 1);
        } else if (event.getType() == 2) {//切换到持仓界面
            // Type 2 repeats show_postion_frag's steps after calling controlMenu on the sliding
            // menu.
            main_menu.controlMenu();
            setTab(1);
            EventBean bean = new EventBean();
            bean.setPage(1);
            EventBus.getDefault().post(bean);
            changeStyle(R.id.show_postion_frag);
        } else if (event.getType() == 3) {
            // Unlike the menu launchers, this path does not check or set Util.isShowing.
            Intent intent = new Intent(mContext, EntrustActivity_.class);
            startActivity(intent);
        } else {
            // Any type other than 0 to 3 restores the default title.
            tital_name.setText(mContext.getText(R.string._the_name));
        }
    }

    public void onEventMainThread(NewsEvent event) {//显示新闻详情
        // A null list is the signal to restore the default title instead of opening the detail
        // window at the given index.
        if (event.getNewsBeanArrayList() != null) {
            NewsDetailWindow.getInstance(mContext, MainActivity.this).
                    setView(main_tital, event.getNewsBeanArrayList(), event.getIndex());
            tital_name.setText("新闻资讯");
        } else {
            tital_name.setText(mContext.getText(R.string._the_name));
        }
    }

    private void changeStyle(int the_id) {
        // The label whose id matches gets the pressed background, and every other label has its
        // background cleared with resource 0.
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i].getId() == the_id) {
                textViews[i].setBackgroundResource(R.mipmap.bottom_icon_press);
            } else {
                textViews[i].setBackgroundResource(0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super, so it cannot close this screen; it only calls
        // controlMenu and reports the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main_menu.controlMenu();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //socket连接--获取历史--更新当天
    public void openSocket() {
        // The login message is one string of key=value pairs joined by '|', built from the stored
        // user name, token and account.
        String data = "action=validate|userName=" + Util.getStoredString(mContext, "UserName", "示例用户6")
                + "|password=111111|token=" + Util.getStoredString(mContext, token, "") + "|account="
                + Util.getStoredString(mContext, Account, "") + "|enabled=1|ptname=android";
        MySocketManager.getInstance().PostLongSocket(data, new MySocketManager.MyLongSocketHandler() {
            @Override
            public void success(String jsonresult) {
                Log.i("intime-->", jsonresult);
                try {
                    JSONObject jsonObject = new JSONObject(jsonresult);
                    if (Util.isTrue(jsonObject.getString("result"))) {
                        // Content is split on the full-width colon '：' into a tag and a payload.
                        // LastClose and History get their own branches, and anything else is
                        // treated as a price tick batch.
                        String[] type = jsonObject.getString("content").split("：");
                        if (type[0].contains("LastClose")) {//获取最近交易日收盘价LastClose：Au(T+_D)=280.1;Au(NY)=1071.2;打包返回
                            // Payload entries are name=value pairs separated by ';'. For example,
                            // Au(NY)=1071.2 is stored as the float 1071.2 under Util.Last +
                            // "Au(NY)".
                            String[] totaldata = type[1].split(";");
                            for (int i = 0; i < totaldata.length; i++) {
                                Log.e("totaldata[i]--->", totaldata[i]+"");
                                Util.setStoredFloat(mContext, Util.Last + totaldata[i].split("=")[0], Float.valueOf(totaldata[i].split("=")[1]));
                            }
                        } else if (type[0].contains("History")) {//获取历史K线
                            // Each ';' record has seven comma fields in this order: intime, type,
                            // open, high, low, close, time. Dashes in the time are turned into
                            // slashes, so a-b-c becomes a/b/c.
                            String[] totaldata = type[1].split(";");
                            for (int i = 0; i < totaldata.length; i++) {
                                String[] intimedata = totaldata[i].split(",");
                                PriceBean bean = new PriceBean();
                                bean.setIntime(intimedata[0]);
                                bean.setType(intimedata[1]);
                                bean.setOpen(Float.valueOf(intimedata[2]));
                                bean.setHigh(Float.valueOf(intimedata[3]));
                                bean.setLow(Float.valueOf(intimedata[4]));
                                bean.setClose(Float.valueOf(intimedata[5]));
                                bean.setTime(intimedata[6].replace("-", "/"));
                                // A bar is appended only when KDataCache already holds points for
                                // that intime and type, so history for a series that was never
                                // loaded is dropped.
                                if (KDataCache.getinstance().getPoints(bean.getIntime(),bean.getType()).size()>0){//如果存在的话
                                    KDataCache.getinstance().AddKdataBean(bean.getIntime(),bean.getType(),bean);
                                }
                            }
                        } else {//获取跳动数值
                            // Tick records use a different field order from History: intime, open,
                            // high, low, close, time, type.
                            String[] totaldata = type[1].split(";");
                            beans = new ArrayList<>();
                            for (int i = 0; i < totaldata.length; i++) {
                                String[] intimedata = totaldata[i].split(",");
                                PriceBean bean = new PriceBean();
                                bean.setIntime(intimedata[0]);
                                bean.setOpen(Float.valueOf(intimedata[1]));
                                bean.setHigh(Float.valueOf(intimedata[2]));
                                bean.setLow(Float.valueOf(intimedata[3]));
                                bean.setClose(Float.valueOf(intimedata[4]));
                                bean.setTime(intimedata[5]);
                                bean.setType(intimedata[6]);
                                beans.add(bean);
                            }
                            Cache.setPriceBeanArrayList(beans);
                        }
                    } else {
                        Toast.makeText(MainActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void faild(String reason) {
                // Reconnects at once with no delay or attempt limit, registering a new handler
                // through openSocket each time.
                MySocketManager.getInstance().closeSocket();
                openSocket();
                Log.i("contacts", reason);
            }
        });
    }

    //销毁之前-------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Teardown order: socket closed, logout queued in the background, both timers cancelled,
        // EventBus unregistered, then both caches and the chart's zoom and position cleared.
        super.onDestroy();
        MobclickAgent.onProfileSignOff();
        Util.isRunning = false;
        MySocketManager.getInstance().closeSocket();
        logout();
        myUserTimer.cancel();
        timer.cancel();
        EventBus.getDefault().unregister(this);
        Cache.Clear();
        KDataCache.getinstance().Clear();
        // Released only when an instance exists.
        if (DealData.dealData != null) DealData.dealData.release();
    }

    //查询用户信息
    @Background
    void getUserInfo(String data) {
        // A response with code "0" replaces the cached user info and schedules updateUI on the UI
        // thread. Any other code, and failures, leave the cache and screen unchanged.
        MyHttpManager.getInstance().request(data, "User", "Query1911", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                Log.i("User_result-->", jsonString);
                ResUser resUser = Util.coverClassFromJson(jsonString, ResUser.class);
                if (resUser.getCode().equalsIgnoreCase("0")) {
                    Cache.setUserInfo(resUser.getTresult());
                    updateUI();
                }
            }

            @Override
            public void failure(String jsonString) {

            }
        });
        // The counter advances on every call whether or not the user-info request succeeds.
        time_index++;
        if (time_index >= 30) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", Util.getStoredString(mContext, token, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyHttpManager.getInstance().request(jsonObject.toString(), "System", "Query9100", null);
            // Resetting to 0 means the next request goes out after 30 more calls.
            time_index = 0;
        }

    }

    @UiThread
    void updateUI() {
        // Nothing is drawn until the first successful Query1911 response has filled the cache.
        if (Cache.getUserInfo() != null) {
            tv_entrust.setText("委托订单" + "(" + Cache.getUserInfo().getDeleCount() + ")");

            show_postion_frag.setText("在手订单" + "(" + Cache.getUserInfo().getBilling() + ")");

            Float risk = Cache.getUserInfo().getLossWarnRate();
            // Risk is graded against two thresholds. For example, with a liquidation rate of 50
            // and a balance warning rate of 80: a risk of 0 shows safe in blue, 20 shows danger in
            // red, 60 shows warning in blue, and 90 shows safe in blue.
            if (risk < Double.valueOf(Cache.getUserInfo().getLiquidationRate())) {
                // The check compares the float's text with "0.0", so only an exact positive zero
                // counts as safe in this branch.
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
            // Statuses 1 and 3 take identical steps. Both the Timer and its task are cancelled so
            // polling stops, and the dialog's tryAgain callback calls removeALL.
            if (Cache.getUserInfo().getStatus() == 1) {
                timer.cancel();
                myUserTimer.cancel();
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
                myUserTimer.cancel();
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

    class MyUserTimer extends TimerTask {

        @Override
        public void run() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ID", Util.getStoreInt(mContext, "USERID", 2));
                jsonObject.put("PlatformName", "K8S_android");
                getUserInfo(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
