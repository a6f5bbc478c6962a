/*
 * Shows the user's open positions. A one-second timer sends Order/Query5711 for up to 1000 orders
 * of the stored user. The first successful reply builds the list adapter and later replies replace
 * its data. EventBus page events start polling when page 1 is shown and stop it for any other
 * page, and onDestroy stops polling and unregisters. The loading dialog closes after any reply,
 * whether it parses or not, and tapping an order opens its detail page with the OrderBean as an
 * extra.
 */
package com.example.zhangle.keightsys_s.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResOrder;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.PositionDetailActivity_;
import com.example.zhangle.keightsys_s.adapters.PostionAdapter;
import com.example.zhangle.keightsys_s.bean.EventBean;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.OrderBean;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持仓页面
 */
@EFragment(R.layout.fragment_postion)
public class PositionFragment extends Fragment {

    @ViewById
    ListView postion_list;
    PostionAdapter adapter;
    private MyLoadingDialog myLoadingDialog;
    @AfterViews
    void init() {
         myLoadingDialog=new MyLoadingDialog(getActivity(), R.style.custom_dialog);
         myLoadingDialog.show();
         // Registered before the timer starts so that page events can switch polling on and off;
         // onDestroy unregisters it.
         EventBus.getDefault().register(this);
        openTimer();
        postion_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The shared Util.isShowing guard keeps a double tap from opening two detail
                    // pages; this class does not clear it.
                    if(!Util.isShowing){
                        Util.isShowing=true;
                        OrderBean orderBean= (OrderBean) adapter.getItem(position);
                        Intent intent=new Intent(getActivity(), PositionDetailActivity_.class);
                        intent.putExtra("OrderBean",orderBean);
                        startActivity(intent);
                    }

            }
        });
    }
    private boolean isfirst=true;
    @UiThread
    void BulidAdapter(ArrayList<OrderBean> list) {
         // Cleared on the UI thread when the post runs, and this flag decides whether a reply
         // builds or updates the adapter.
         isfirst=false;
        adapter = new PostionAdapter(getActivity(), list);
        postion_list.setAdapter(adapter);
    }

    @UiThread
    void notifyAdapter(ArrayList<OrderBean> orderBeanArrayList){
        adapter.setdata(orderBeanArrayList);
    }

    /**
     * EventBus calls this on the main thread for each posted EventBean. Page 1 restarts polling
     * with a fresh timer, and any other page stops it.
     */
    public void onEventMainThread(EventBean eventBean){
         if(eventBean.getPage()==1){
             openTimer();
         }else{
             closeTimer();
         }
    }

    private Timer timer;
    private MyTimer myTimer;

    private void openTimer() {
        if (timer != null) {
            // Cancelling first keeps only one timer polling; without it, each page-1 event would
            // add another one-second request loop.
            closeTimer();//页面再次打开时先停掉之前的定时器
        }
        timer = new Timer();
        myTimer = new MyTimer();
        timer.schedule(myTimer, 0, 1000);
    }

    /**
     * Expects openTimer to have run, since it cancels the current timer and task.
     */
    private void closeTimer() {
        myTimer.cancel();
        timer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeTimer();
        EventBus.getDefault().unregister(this);
    }

     class  MyTimer extends TimerTask{
        @Override
        public void run() {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("PageIndex",1);
                jsonObject.put("PageSize",1000);
                // Uses the stored USERID, or 2 when none is saved; PageIndex 1 with PageSize 1000
                // asks for all orders in a single page.
                jsonObject.put("UserID",Util.getStoreInt(getActivity(),"USERID",2));
                jsonObject.put("TypeID",2);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyHttpManager.getInstance().request(jsonObject.toString(), "Order", "Query5711", new HttpHandler() {
                @Override
                public void success(String jsonString) {
                    Log.i("postiondata--->",jsonString);
                    try{
                        ResOrder resOrder= Util.coverClassFromJson(jsonString,ResOrder.class);
                        // Code "0" marks success; any other code leaves the list unchanged but
                        // still closes the dialog below.
                        if(resOrder.getCode().equalsIgnoreCase("0")){
                            if(isfirst){
                                BulidAdapter(resOrder.getTresult().getResult());
                                Log.i("resorder--->",resOrder.getTresult().getResult().size()+"-----"+resOrder.getTresult().getTotalCount());
                            }else{
                                notifyAdapter(resOrder.getTresult().getResult());
                            }

                        }
                        // Runs after both a success and a non-zero code, so the dialog never waits
                        // for a second reply.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(myLoadingDialog.isShowing()){
                                    myLoadingDialog.dismiss();
                                }

                            }
                        });

                    }catch (Exception e){
                        // Skipped once the fragment is detached, because failure calls
                        // getActivity().runOnUiThread.
                        if(getActivity()!=null){
                            failure(jsonString);//回复解析不了：和请求失败一样关掉加载框
                        }
                    }



                }

                @Override
                public void failure(String jsonString) {
                    // Called from the timer thread, so it posts to the UI thread before touching
                    // the dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(myLoadingDialog.isShowing()){
                                myLoadingDialog.dismiss();
                            }

                        }
                    });
                }
            });
        }
    }


}
