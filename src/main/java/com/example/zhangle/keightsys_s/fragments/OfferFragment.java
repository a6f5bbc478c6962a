/*
 * Shows the quote list and refreshes it once a second. The timer sends a Product/Query4906
 * request, and the first successful reply builds the adapter while later replies refresh it.
 * Before either, dealData merges cached M1 prices into the products and marks each one as rising,
 * flat or falling. It then saves the new closes and puts the merged list into Cache, which the
 * item click reads back by position. The timer runs from init until onDestroy.
 */
package com.example.zhangle.keightsys_s.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResOffer;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.TrendActivity_;
import com.example.zhangle.keightsys_s.adapters.ProductAdapter;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.OfferBean;
import com.example.zhangle.keightsys_s.bean.PriceBean;
import com.example.zhangle.keightsys_s.caches.Cache;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 报价页面
 */
@EFragment(R.layout.fragment_offer)
public class OfferFragment extends Fragment {


    @ViewById(R.id.offer_list)
    ListView offer_list;

    ProductAdapter adapter;
    /**
     * Cleared by the first BulidAdapter, so later replies go to NotifyAdapter instead of
     * rebuilding the adapter.
     */
    private boolean isfirst=true;

    private AlterDialog alter;
    @AfterViews
    void init() {
        // The dialog stays up until dealData finds price entries in Cache, and failed requests
        // never close it.
        alter =new AlterDialog(getActivity(), R.style.custom_dialog, "正在加载数据！");
        alter.show();
        openTimer();
        offer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Reads the list that dealData cached, so the position matches the list
                        // last shown; only products that got a price can open the trend page.
                        if(Cache.getOfferBeanArrayList().get(position).isCanDeal()){
                            // Util.isShowing stops a fast double tap from starting the trend page
                            // twice; this class sets it but never clears it.
                            if(!Util.isShowing){
                                Util.isShowing=true;
                                Intent intent=new Intent(getActivity(), TrendActivity_.class);
                                intent.putExtra(Util.TheBean,Cache.getOfferBeanArrayList().get(position));
                                startActivity(intent);
                            }


                        }
            }
        });
    }

    private Timer timer;
    private MyTimer myTimer;

    private void openTimer() {
        timer = new Timer();
        myTimer = new MyTimer();
        // Runs at once, then every 1000 ms on the Timer's own thread, where the blocking HTTP
        // request also runs.
        timer.schedule(myTimer, 0, 1000);
    }

    private void closeTimer() {
        myTimer.cancel();
        timer.cancel();
    }


    @UiThread
    void BulidAdapter(ArrayList<OfferBean> list) {
        isfirst=false;
        adapter = new ProductAdapter(getActivity(), dealData(list));
        offer_list.setAdapter(adapter);
    }

    @UiThread
    void NotifyAdapter(ArrayList<OfferBean> list) {
        adapter.setList(dealData(list));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        closeTimer();
    }

    private ArrayList<PriceBean> priceBeanArrayList ;
    private  ArrayList<OfferBean> dealData(ArrayList<OfferBean> list) {

        priceBeanArrayList=Cache.getPriceBeanArrayList();
         if(priceBeanArrayList.size()>0){
           if(alter.isShowing()){
               alter.dismiss();
            }
             for (int i=0;i<list.size();i++) {
                 PriceBean bean=null;
                 for (int j=0;j<priceBeanArrayList.size();j++){
                     // A product matches the first price entry whose intime equals its table name
                     // and whose type is M1, both compared case-insensitively.
                     if(priceBeanArrayList.get(j).getIntime().equalsIgnoreCase(list.get(i).getTableName())&&priceBeanArrayList.get(j).getType().equalsIgnoreCase("M1")){
                        bean=priceBeanArrayList.get(j);
                        break;
                     }
                 }
                 if(bean==null){
                     continue;//没有这个产品的报价：不显示价格，也不能下单
                 }
                 // Compares the close saved on the last tick (0 if none) with the new close. For
                 // example, stored 10.5 and new 10.7 gives isup 1, equal values give 0, and a new
                 // 10.3 gives 2.
                 if(Util.getStoredFloat(getActivity(),list.get(i).getTableName(),0f)<bean.getClose()){
                     list.get(i).setIsup(1);
                 }else  if(Util.getStoredFloat(getActivity(),list.get(i).getTableName(),0f)==bean.getClose()){
                     list.get(i).setIsup(0);
                 }else{
                     list.get(i).setIsup(2);
                 }

                 list.get(i).setOpen(bean.getOpen());
                 list.get(i).setHigh(bean.getHigh());
                 list.get(i).setLow(bean.getLow());
                 list.get(i).setClose(bean.getClose());
                 list.get(i).setTime(bean.getTime());

                 list.get(i).setCanDeal(true);
             }
             // Saved only after the loop, so every comparison above uses the previous tick's
             // value; each product's close is saved, matched or not.
             for (int i=0;i<list.size();i++){
                 Util.setStoredFloat(getActivity(),list.get(i).getTableName(),list.get(i).getClose());
             }

        }

        // Cached even when no prices were found, so clicks look up the same list the adapter
        // holds.
        Cache.setOfferBeanArrayList(list);
        return list;
    }

    private class  MyTimer extends TimerTask{

        @Override
        public void run() {
            // Sends an empty body; a failed request is ignored and the next tick simply tries
            // again.
            MyHttpManager.getInstance().request("", "Product", "Query4906", new HttpHandler() {
                @Override
                public void success(String jsonString) {
                    Log.i("offer_result-->", jsonString);
                    ResOffer resOfferList= Util.coverClassFromJson(jsonString, ResOffer.class);
                    if(resOfferList.getCode().equalsIgnoreCase("0")){
                       if(isfirst){
                          BulidAdapter(resOfferList.getTresult());
                       }else{
                           NotifyAdapter(resOfferList.getTresult());
                       }
                    }



                }

                @Override
                public void failure(String jsonString) {

                }
            });
        }
    }
}
