/*
 * Shows a price chart screen for one product, drawing candle history plus a live quote and
 * refreshing once per second. init reads the product from the intent, wires KLineView and
 * TargetView to each other and to DealData, registers for EventBus, and starts a Timer whose
 * MyTimer tick does all periodic work. Each tick refreshes the account risk line and re-finds the
 * selected product in Cache. It then repaints the buy and sell prices, and either redraws from
 * KDataCache or calls getData when that cache is empty. Interval, indicator and product popups
 * report back through EventBus, and Util.isShowing keeps a second popup from opening while one is
 * flagged as showing.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.DealData;
import com.example.zhangle.keightsys_s.Utils.SwipeBackActivity;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.bean.ProductEvent;
import com.example.zhangle.keightsys_s.bean.TimeEvent;
import com.example.zhangle.keightsys_s.bean.TypeEvent;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.caches.KDataCache;
import com.example.zhangle.keightsys_s.manager.MySocketManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.KLineView;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.example.zhangle.keightsys_s.view.NewOrderWindow;
import com.example.zhangle.keightsys_s.view.ProductWindow;
import com.example.zhangle.keightsys_s.view.TargetView;
import com.example.zhangle.keightsys_s.view.TimeWindow;
import com.example.zhangle.keightsys_s.view.TypeWindow;

import de.greenrobot.event.EventBus;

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
 * 行情走势
 */
@EActivity(R.layout.activity_trend)
public class TrendActivity  extends SwipeBackActivity {
//widgets******************************************************
    @ViewById TextView tital_name;
    @ViewById Button cancel_to_menu,cancel_to_account;
    @ViewById KLineView kline;
    @ViewById TargetView Targetline;

    @ViewById TextView choose_time,choose_type,choose_product;
    @ViewById LinearLayout layout_choose_time,layout_choose_type;
    @ViewById LinearLayout suoxiao,kuoda,to_left,to_right;

    @ViewById TextView kdata_date,kdata_open,kdata_high,kdata_low,kdata_close,kdata_zhanghu,kdata_zhangdie;
    @ViewById
    Button entrust_order;
    @ViewById LinearLayout layout_buy,layout_sale,main_tital;
    @ViewById TextView product_buy,product_sale,user_state;

//    other object*************************************************
    private Context mContext = this;
    /**
     * Replaced on every tick: set to null, then to the cached quote matching this product and
     * interval, if any.
     */
    private PriceBean livePrice = new PriceBean();
    /**
     * Rebuilt as a fresh list before each redraw, so DealData always receives a new list built
     * from the cache.
     */
    private ArrayList<PriceBean> beans;

    private MyLoadingDialog myLoadingDialog;
    private OfferBean offerBean;
    /**
     * Filled from Cache on each timer tick; choose_product() reads its product names from this
     * list.
     */
    private ArrayList<OfferBean> offerBeanArrayList;
    private ArrayList<PriceBean> priceBeanArrayList;
    /**
     * Replaced as a pair by initTimer() and cancelled as a pair in onDestroy() and on forced
     * logout.
     */
    private Timer timer;private MyTimer myTimer;
    /**
     *  M1 M5 M15  M30  H1  H4  D1  W1  MN
     */
    private String time = "M1";
    /**
     * Filled in init in a fixed order (date, open, high, low, close, zhanghu, zhangdie), and
     * handed to every DealData call.
     */
    private ArrayList<TextView> textViews=new ArrayList<>();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and clears the shared popup flag, so this screen's popup buttons are
        // not blocked by a flag left set elsewhere.
        Util.isShowing=false;

    }
    @AfterViews
    void init(){
        // 4 is the style that setMain_style applies for MA, and 0 is the style setStyle applies
        // for MACD, so the chart starts as MA over MACD.
        Util.mainshowStyle=4;
        Util.showStyle=0;
        EventBus.getDefault().register(this);
        // The product must come in the intent; the lines below and every later method dereference
        // offerBean.
        offerBean=getIntent().getParcelableExtra(Util.TheBean);
        myLoadingDialog=new MyLoadingDialog(mContext,R.style.custom_dialog);
        tital_name.setText("行情走势");
         cancel_to_account.setVisibility(View.VISIBLE);
        cancel_to_menu.setBackgroundResource(R.drawable.cancel_bg);
        choose_product.setText(offerBean.getProductName());
        //数据
        textViews.add(kdata_date);
        textViews.add(kdata_open);
        textViews.add(kdata_high);
        textViews.add(kdata_low);
        textViews.add(kdata_close);
        textViews.add(kdata_zhanghu);
        textViews.add(kdata_zhangdie);
        kline.setScollListener(new KLineView.ScollListener() {
            @Override
            public void scroll(int Pindex) {
                // Integer division halves the scroll step and drops small moves: Pindex 5 scrolls
                // by 2, Pindex -3 by -1, and Pindex 1 or -1 gives 0 and scrolls nothing.
                if (Pindex/2!=0){
                    DealData.getInstance(mContext,TrendActivity.this,textViews).Scoll(Pindex/2);
                }
            }
        });
        kline.setTouchListener(new KLineView.TouchListener() {
            @Override
            public void setIndex(int Pindex) {
                // A touch on the candle chart moves the indicator view's marker to the same index
                // and fills the text views with that bar's values.
                Targetline.setindex(Pindex);
                DealData.getInstance(mContext,TrendActivity.this,textViews).update(Pindex);
            }
        });
        Targetline.setTouchListener(new TargetView.TouchListener() {
            @Override
            public void setIndex(int Pindex,float x) {
                // The mirror of the candle chart listener: a touch on the indicator view moves the
                // candle chart's marker to the same index and x position.
                kline.setindex(Pindex,x);
                DealData.getInstance(mContext,TrendActivity.this,textViews).update(Pindex);
            }
        });

        Targetline.setScollListener(new TargetView.ScollListener() {
            @Override
            public void scroll(int pointIndex) {
                if (pointIndex/2!=0){
                    DealData.getInstance(mContext,TrendActivity.this,textViews).Scoll(pointIndex/2);
                }
            }
        });


        to_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DealData.getInstance(mContext,TrendActivity.this,textViews).Longtoleft(to_left);
                // Returning false leaves the long press unconsumed, so lifting the finger also
                // delivers the normal click to to_left().
                return false;
            }
        });


        to_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DealData.getInstance(mContext,TrendActivity.this,textViews).Longtoright(to_right);
                return false;
            }
        });
        // Paints the prices once before the first tick; the schedule below uses delay 0 and a 1000
        // ms period, so the first tick follows at once.
        updateUI();
        timer=new Timer();
        myTimer=new MyTimer();
        // MyTimer runs on the Timer's own thread; its view work goes through the @UiThread methods
        // updateUI, UpdateState and getData.
        timer.schedule(myTimer,0,1000);
    }

    @UiThread
    void updateUI(){
        // The buy price is close*baseNum+fixedly and the sale price is close*baseNum, both rounded
        // to scale digits. For example, close 1.2, baseNum 100 and fixedly 0.5 give buy 120.5 and
        // sale 120.
        product_buy.setText(Util.keepFloat(offerBean.getScale(),offerBean.getClose()*offerBean.getBaseNum()+offerBean.getFixedly())+"");
        product_sale.setText(Util.keepFloat(offerBean.getScale(),offerBean.getClose()*offerBean.getBaseNum())+"");
        // isup 0 paints both buttons gray, 1 paints them red, and any other value paints them
        // green.
        if (offerBean.getIsup()==0){
            layout_buy.setBackgroundResource(R.drawable.gray_button);
            layout_sale.setBackgroundResource(R.drawable.gray_button);
        }else if (offerBean.getIsup()==1){
            layout_buy.setBackgroundResource(R.drawable.red_but_bg);
            layout_sale.setBackgroundResource(R.drawable.red_but_bg);
        }else {
            layout_buy.setBackgroundResource(R.drawable.green_but_bg);
            layout_sale.setBackgroundResource(R.drawable.green_but_bg);
        }
    }
    @Click
    void cancel_to_menu(){
        finish();
    }
    @Click
    void layout_choose_type(){
        // The popup opens only while the shared flag is clear; the flag is set here and cleared
        // elsewhere.
        if (!Util.isShowing){
            Util.isShowing=true;
            TypeWindow.getInstance(mContext).setView(layout_choose_type);
        }
    }
    @Click void  cancel_to_account(){
        // Asks KDataCache to refresh the series for the current product table and interval.
        KDataCache.getinstance().refreshData(offerBean.getTableName(),time);
    }
    @Click
    void layout_choose_time(){
        if (!Util.isShowing){
            Util.isShowing=true;
            TimeWindow.getInstance(mContext).setView(layout_choose_time);
        }
    }

    @Click
    void to_left(){
        Log.i("contacts","to_left--->");
        // Direction 0 moves left; to_right passes 1.
        DealData.getInstance(mContext,TrendActivity.this,textViews).single_move(0);
    }
    @Click
    void suoxiao(){
        Log.i("contacts","suoxiao--->");
        // Passes 0 for shrink and 1 for enlarge; both buttons go along with the direction
        // argument.
        DealData.getInstance(mContext,TrendActivity.this,textViews).single_suofang(0,kuoda,suoxiao);
    }
    @Click
    void kuoda(){
        Log.i("contacts","kuoda--->");
        DealData.getInstance(mContext,TrendActivity.this,textViews).single_suofang(1,kuoda,suoxiao);
    }
    @Click
    void to_right(){
        Log.i("contacts","to_right--->");
        DealData.getInstance(mContext,TrendActivity.this,textViews).single_move(1);
    }
    @Click
    void entrust_order(){
        if (!Util.isShowing){
            Util.isShowing=true;
            // The entrust button passes 2,0, the buy area passes 1,0 and the sale area passes 1,1,
            // each with the current product ID.
            NewOrderWindow.getWindow(mContext,this).setView(tital_name,main_tital,offerBean.getID(),2,0);
        }
    }

    @Click
    void layout_buy(){
        if (!Util.isShowing){
            Util.isShowing=true;
            NewOrderWindow.getWindow(mContext,this).setView(tital_name,main_tital,offerBean.getID(),1,0);
        }
    }
    @Click
    void layout_sale(){
        if (!Util.isShowing){
            Util.isShowing=true;
            NewOrderWindow.getWindow(mContext,this).setView(tital_name,main_tital,offerBean.getID(),1,1);
        }
    }
    @Click
    void choose_product(){
        // The names follow the order of offerBeanArrayList as read on the last tick.
        ArrayList<String> strings=new ArrayList<>();
        for (int i = 0; i <offerBeanArrayList.size() ; i++) {
            strings.add(offerBeanArrayList.get(i).getProductName());
        }
        if (!Util.isShowing){
            Util.isShowing=true;
            ProductWindow.getInstance(mContext).setView(choose_product,strings);
        }
    }
    public void onEventMainThread(TimeEvent timeEvent) {
        // Choosing the interval already in use does nothing, and an unknown code leaves time
        // unchanged. A recognised code updates the label and the field, then restarts the timer so
        // a tick runs at once. If the cache has no bars for the new interval, that tick calls
        // getData.
        if (!timeEvent.getTime().equalsIgnoreCase(time)){
            if (timeEvent.getTime().equalsIgnoreCase("M1")){
                choose_time.setText("1分钟");
                time = "M1";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("M5")){
                choose_time.setText("5分钟");
                time = "M5";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("M15")){
                choose_time.setText("15分钟");
                time = "M15";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("M30")){
                choose_time.setText("30分钟");
                time = "M30";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("H1")){
                choose_time.setText("1小时");
                time = "H1";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("H4")){
                choose_time.setText("4小时");
                time = "H4";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("D1")){
                choose_time.setText("1天");
                time = "D1";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("W1")){
                choose_time.setText("1周");
                time = "W1";
                initTimer();
            }else if(timeEvent.getTime().equalsIgnoreCase("MN")){
                choose_time.setText("1月");
                time = "MN";
                initTimer();
            }
        }
    }
    public void initTimer(){
        // A cancelled Timer cannot schedule again and a TimerTask cannot be rescheduled, so both
        // are cancelled and replaced by new instances.
        timer.cancel();
        myTimer.cancel();
        timer=new Timer();
        myTimer=new MyTimer();
        timer.schedule(myTimer,0,1000);  // 重新启动定时器
    }
    public void onEventMainThread(TypeEvent typeEvent) {
        // MA and BOLL set the main chart style to 4 and 5; MACD, KDJ, RSI and BIAS set the
        // sub-chart style to 0 through 3. Either path then redraws. An unknown type changes
        // nothing.
        if (typeEvent.getType().equalsIgnoreCase("MA")){
            choose_type.setText("MA");
            setMain_style(4);
        }else if(typeEvent.getType().equalsIgnoreCase("BOLL")){
            choose_type.setText("BOLL");
            setMain_style(5);
        }else if(typeEvent.getType().equalsIgnoreCase("MACD")){
            choose_type.setText("MACD");
            setStyle(0);
        }else if(typeEvent.getType().equalsIgnoreCase("KDJ")){
            choose_type.setText("KDJ");
            setStyle(1);
        }else if(typeEvent.getType().equalsIgnoreCase("RSI")){
            choose_type.setText("RSI");
            setStyle(2);
        }else if(typeEvent.getType().equalsIgnoreCase("BIAS")){
            choose_type.setText("BIAS");
            setStyle(3);
        }
    }
    public void onEventMainThread(ProductEvent productEvent) {
        // Only the label changes here; the restarted timer's next tick finds offerBean by matching
        // this label against product names.
        choose_product.setText(productEvent.getProductName());
        initTimer(); // 重新启动定时器
    }
    @UiThread
    void UpdateState(){
        if (Cache.getUserInfo()!=null){
            // The rate is compared with the liquidation rate and the balance warning rate. With a
            // liquidation rate of 50 and a balance warning rate of 80: 30 shows danger, 60 shows
            // warning, and 90 shows safe. A rate of exactly zero is below 50, but is shown as
            // safe.
            Float sy=Cache.getUserInfo().getLossWarnRate();
            if ( sy< Double.valueOf(Cache.getUserInfo().getLiquidationRate())){   //危险
                // A Float zero prints as "0.0", so this branch catches a zero rate that fell into
                // the danger case.
                if ((sy+"").equals("0.0")) {
                    user_state.setText("风险率:"+Util.keepFloat(2,sy)+"%" + " | 状态:安全");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
                }else {
                    user_state.setText("风险率:"+Util.keepFloat(2,sy)+"%" + " | 状态:危险");
                    user_state.setTextColor(mContext.getResources().getColor(R.color.red_but));
                }
            }
            else if (sy>=Double.valueOf(Cache.getUserInfo().getLiquidationRate()) && sy<Double.valueOf(Cache.getUserInfo().getBalanceWarnRate())){ // 警告
                user_state.setText("风险率:"+Util.keepFloat(2,sy)+"%" + " | 状态:警告");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }else { // 安全
                user_state.setText("风险率:"+Util.keepFloat(2,sy)+"%" + " | 状态:安全");
                user_state.setTextColor(mContext.getResources().getColor(R.color.text_color_blue));
            }
            // Status 1 and status 3 take the same path. Periodic updates stop, a forced-offline
            // dialog is shown, and its button calls removeALL.
            if (Cache.getUserInfo().getStatus()==1){
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext,R.style.custom_dialog,"您已被强制下线!");
                alterDialog.show();
                alterDialog.setClickListener(new AlterDialog.ClickListener() {
                    @Override
                    public void tryAgain() {
                        removeALL();
                    }
                });
            }else  if (Cache.getUserInfo().getStatus()==3){
                timer.cancel();
                myTimer.cancel();
                AlterDialog alterDialog = new AlterDialog(mContext,R.style.custom_dialog,"您已被强制下线!");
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
    @UiThread
    void getData(){
        // The loading dialog stays up until the callback dismisses it. buildString gives, for
        // table T and interval M5, "action=gethistory|code=T|interval=M5|count=2000".
        myLoadingDialog.show();
        String kdata=buildString();
            MySocketManager.getInstance().PostShortSocket(kdata, new MySocketManager.MyShortSocketHandler() {
                @Override
                public void success(String result) {
                    Log.e("kline_history-->", result+"");
                    // A null reply only closes the dialog; nothing is redrawn.
                    if (result==null)myLoadingDialog.dismiss();
                    else   {
                        try {
                           JSONObject jsonObject =new JSONObject(result);
                            // When the reply flag is true, content holds records split by ";".
                            // Each record is split by "," into open, high, low, close and time.
                            // Only D1, W1 and MN times pass through Util.SimpleData; other
                            // intervals keep the raw string.
                            if (Util.isTrue(jsonObject.getString("result"))){
                                String data=jsonObject.getString("content");  //kline_history包含的数据
                                String[] temps=data.split(";");
                                ArrayList<PriceBean> priceBeans=new ArrayList<PriceBean>();
                                for (int i = 0; i < temps.length; i++) {
                                    // open,high,low,close,time
                                    String[] temp=temps[i].split(",");
                                            PriceBean priceBean=new PriceBean();
                                            priceBean.setOpen(Float.valueOf(temp[0]));
                                            priceBean.setHigh(Float.valueOf(temp[1]));
                                            priceBean.setLow(Float.valueOf(temp[2]));
                                            priceBean.setClose(Float.valueOf(temp[3]));
                                            if (time.equalsIgnoreCase("D1")  ||time.equalsIgnoreCase("W1")  ||  time.equalsIgnoreCase("MN")){
                                                priceBean.setTime(Util.SimpleData(temp[4]));
                                            }else {
                                                priceBean.setTime(temp[4]);
                                            }
                                                priceBeans.add(priceBean);

                                }
                                // Parsed bars reach the cache only when the whole reply parses.
                                // JSON or number errors are caught, and the code below still
                                // redraws from whatever the cache holds.
                                KDataCache.getinstance().addALLData(offerBean.getTableName(),time,priceBeans);
                            }
                        } catch (JSONException | RuntimeException e) {
                            e.printStackTrace();
                        }
                        // The redraw runs whether or not the reply flag was true. If the cache is
                        // still empty, the next tick calls getData again.
                        beans=new ArrayList<PriceBean>();
                        beans.addAll(KDataCache.getinstance().getPoints(offerBean.getTableName(),time));
                        DealData.getInstance(mContext,TrendActivity.this,textViews).initData(beans,kline,Targetline,offerBean.getBaseNum());
                        myLoadingDialog.dismiss();
                    }
                }
                @Override
                public void faild(final String fail) {
                    // The failure callback moves to the UI thread before dismissing the dialog and
                    // showing the failure text as a toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myLoadingDialog.dismiss();
                            Toast.makeText(mContext, fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from touching this screen's views after destroy.
        // Unregistering pairs with the register call in init.
        myTimer.cancel();
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    private String buildString(){
        // The interval comes from the current time field, so a call after an interval change asks
        // for the new interval.
        return "action=gethistory|code="+offerBean.getTableName()+"|interval="+time+"|count=2000";
    }
    private void setMain_style(int style){
        // Sets the shared main chart style, then has DealData redraw the chart.
        Util.mainshowStyle=style;
        DealData.getInstance(mContext,TrendActivity.this,textViews).canvasKline();
    }
    private void setStyle(int style){
        // Sets the shared sub-chart style, then has DealData redraw the chart.
        Util.showStyle=style;
        DealData.getInstance(mContext,TrendActivity.this,textViews).canvasKline();
    }
    class MyTimer extends TimerTask {
        @Override
        public void run() {
            // Risk state is refreshed first, on the UI thread, before the product lookup.
            UpdateState();
                /********************************取商品详情****************************************/
            offerBeanArrayList=Cache.getOfferBeanArrayList();
            for (int i = 0; i <offerBeanArrayList.size() ; i++) {  //定时更新
                if (choose_product.getText().toString().equalsIgnoreCase(offerBeanArrayList.get(i).getProductName())){
                    offerBean=offerBeanArrayList.get(i);
                    break;
                }
            }
            updateUI();
//                    缓存取时时数据
            priceBeanArrayList=Cache.getPriceBeanArrayList();
            // If no quote matches this product and interval, livePrice stays null.
            livePrice=null;
            for (int i = 0; i < priceBeanArrayList.size(); i++) {
                // A quote matches when its getIntime equals the product's table name and its
                // getType equals the current interval, both ignoring case.
                if (priceBeanArrayList.get(i).getIntime().equalsIgnoreCase(offerBean.getTableName()) && priceBeanArrayList.get(i).getType().equalsIgnoreCase(time)){
                    livePrice=priceBeanArrayList.get(i);
                    break;
                }
            }
            // Cached history is the precondition for drawing. When there is none, getData is
            // posted to the UI thread and the timer keeps running, so each tick asks again until
            // bars arrive.
            if ( KDataCache.getinstance().getPoints(offerBean.getTableName(),time).size()>0){
                beans=new ArrayList<>();
                beans.addAll(KDataCache.getinstance().getPoints(offerBean.getTableName(),time));
                // The live quote, when there is one, is appended as the newest bar on every tick,
                // on top of the cached history.
                if (livePrice!=null) beans.add(livePrice);
                // Each tick redraws the whole chart from the rebuilt list, using the current
                // product's base number.
                DealData.getInstance(mContext,TrendActivity.this,textViews).initData(beans,kline,Targetline,offerBean.getBaseNum());
            }else {
                getData();
            }
        }
    }
}
