/*
 * Lists order history fetched from the server with pull-to-refresh and opens a detail screen for a
 * tapped row. After the views are bound, init registers for events and loads once, and each later
 * pull or page-2 event reloads. getHistory runs off the main thread, shows the loading dialog and
 * sends the query. Both reply paths dismiss the dialog and stop the spinner, and a reply with code
 * 0 replaces the adapter through BulidAdapter on the main thread.
 */
package com.example.zhangle.keightsys_s.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResHistory;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.HistoryActivity_;
import com.example.zhangle.keightsys_s.adapters.HistoryAdapter;
import com.example.zhangle.keightsys_s.bean.EventBean;
import com.example.zhangle.keightsys_s.bean.HistoryBean;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.example.zhangle.keightsys_s.view.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_history)
public class HistoryFragment extends Fragment {

    @ViewById
    XListView history_list;
    HistoryAdapter adapter;
    private MyLoadingDialog myLoadingDialog;

    @AfterViews
    void init() {
        myLoadingDialog = new MyLoadingDialog(getActivity(), R.style.custom_dialog);
        // Registration makes EventBus call onEventMainThread on the main thread; it has to be
        // undone in onDestroy, or EventBus keeps a reference to this fragment.
        EventBus.getDefault().register(this);
        history_list.setPullRefreshEnable(true);
        history_list.setPullLoadEnable(false);
        getHistory();
        history_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getHistory();
            }

            @Override
            public void onLoadMore() {

            }
        });
        history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Util.isShowing is a shared flag that blocks further taps once a detail screen is
                // being opened; this code only sets it, so something else has to clear it before
                // another row can open.
                if (!Util.isShowing) {
                    Util.isShowing = true;
                    // The adapter index is one less than the list position, which assumes one row
                    // sits above the data; tapping position 1 opens item 0.
                    HistoryBean bean = (HistoryBean) adapter.getItem(position-1);
                    Intent intent = new Intent(getActivity(), HistoryActivity_.class);
                    intent.putExtra("History",bean);
                    startActivity(intent);
                }
            }
        });
    }

    public void onEventMainThread(EventBean bean) {
        Log.i("bean.getPage() -->",bean.getPage()+"");
        // Only events for page 2 trigger a reload; events for other pages are logged and ignored.
        if (bean.getPage()==2){
            getHistory();
        }
    }

    @Background
    void getHistory() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myLoadingDialog.show();
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // Asks for page 1 with up to 1000 rows, so the whole history arrives in one request
            // and load-more stays disabled; the user ID falls back to 2 when none is stored.
            jsonObject.put("PageIndex", 1);
            jsonObject.put("PageSize", 1000);
            jsonObject.put("UserID", Util.getStoreInt(getActivity(), "USERID", 2));
            jsonObject.put("TypeID", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpManager.getInstance().request(jsonObject.toString(), "Order", "Query5809", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myLoadingDialog.isShowing()){
                            myLoadingDialog.dismiss();
                        }
                        history_list.stopRefresh();
                    }
                });
                Log.i("entrustdata--->", jsonString);
                ResHistory resHistory = Util.coverClassFromJson(jsonString,ResHistory.class);
                // Any code other than 0 leaves the current list unchanged, although the dialog has
                // already been dismissed above.
                if (resHistory.getCode().equalsIgnoreCase("0")){
                    BulidAdapter(resHistory.getTresult().getResult());
                    Log.i("resorder--->",resHistory.getTresult().getResult().size()+"-----"+resHistory.getTresult().getTotalCount());
                }
            }

            @Override
            public void failure(String jsonString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myLoadingDialog.isShowing()){
                            myLoadingDialog.dismiss();
                        }
                        history_list.stopRefresh();
                    }
                });
            }
        });
    }

    @UiThread
    void BulidAdapter(ArrayList<HistoryBean> beans) {
        adapter = new HistoryAdapter(getActivity(),beans);
        history_list.setAdapter(adapter);
        history_list.stopRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
