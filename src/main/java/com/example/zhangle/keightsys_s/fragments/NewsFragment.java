/*
 * Lists news items of one of two types, Metal or Economy, chosen with two buttons, and opens a
 * detail screen for a tapped item. requesttype holds the current type: init and each pull reload
 * it, and a button tap switches it, recolours the buttons through initStatus and reloads. getData
 * runs off the main thread, shows the dialog and sends the query. On success, initAdapter runs on
 * the main thread and swaps in the new list or shows the server message; both reply paths dismiss
 * the dialog and stop the refresh spinner.
 */
package com.example.zhangle.keightsys_s.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResDate;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.NewsDetailActivity_;
import com.example.zhangle.keightsys_s.adapters.NewsAdapter;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.example.zhangle.keightsys_s.view.XListView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_news)
public class NewsFragment extends Fragment {


    /**
     * The current news type; it is sent to the server as TypeName and is also passed to the detail
     * screen.
     */
    String requesttype = "Metal";
    /**
     * Each successful load replaces this list, and the whole list is handed to the detail screen
     * together with the tapped index.
     */
    ArrayList<NewsBean>newsBeanArrayList;
    private MyLoadingDialog dialog;
    NewsAdapter adapter;

    @ViewById
    XListView news_list;
    @ViewById
    Button gold_but,world_but;

    private ArrayList<View> pageList = null;
    private ArrayList<WebView> webViews = null;

    @AfterViews
    void init(){
        dialog = new MyLoadingDialog(getActivity(), R.style.custom_dialog);
        news_list.setPullRefreshEnable(true);
        news_list.setPullLoadEnable(false);
        initStatus();
        getData(requesttype);
        news_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getData(requesttype);
            }

            @Override
            public void onLoadMore() {

            }
        });

        news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // As in the history list, the shared Util.isShowing flag stops a second tap
                    // from opening another detail screen; it is only set here.
                    if (!Util.isShowing){
                        Util.isShowing = true;
                        Intent intent =  new Intent(getActivity(),NewsDetailActivity_.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("NewsList",newsBeanArrayList);
                        // The list position is reduced by one to index newsBeanArrayList, which
                        // assumes one row above the data; position 1 maps to item 0.
                        bundle.putInt("position",position-1);
                        bundle.putString("typename",requesttype);
                        intent.putExtra("Bundle",bundle);
                        startActivity(intent);
                        // The same animation is used for both the entering and the exiting screen.
                        getActivity().overridePendingTransition(R.anim.open_enter,R.anim.open_enter);
                    }

            }
        });

    }

    @Background
    void getData(String type){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            // Requests 20 items, and load-more is disabled, so nothing beyond them is fetched; the
            // user ID falls back to 2 when none is stored.
            jsonObject.put("PageSize",20);
            jsonObject.put("UserID", Util.getStoreInt(getActivity(),"USERID",2));
            jsonObject.put("TypeName",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpManager.getInstance().request(jsonObject.toString(), "System", "Query9606", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                initAdapter(jsonString);
            }

            @Override
            public void failure(String jsonString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        news_list.stopRefresh();
                    }
                });
            }
        });
    }

    @UiThread
    void initAdapter(String result){
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        Log.i("getdate_result--->",result);
        ResDate resDate = Util.coverClassFromJson(result,ResDate.class);
        // A non-zero code keeps the previous list and adapter and shows the server's message as a
        // toast.
        if (resDate.getCode().equalsIgnoreCase("0")){
            newsBeanArrayList = resDate.getTresult();
            adapter = new NewsAdapter(getActivity(),newsBeanArrayList);
            news_list.setAdapter(adapter);
        }else{
            Toast.makeText(getActivity(),resDate.getMessage(),Toast.LENGTH_SHORT).show();
        }

        news_list.stopRefresh();
    }

    @Click
    void gold_but(){
        // A tap on the button for the type already shown does nothing, so repeated taps do not
        // resend the request.
        if (!requesttype.equalsIgnoreCase("Metal")){
            requesttype = "Metal";
            initStatus();
            getData(requesttype);
        }

    }

    @Click
    void world_but(){
        if (!requesttype.equalsIgnoreCase("Economy")){
            requesttype = "Economy";
            initStatus();
            getData(requesttype);
        }

    }

    void initStatus(){
        // The selected type's button turns blue and the other one gray; any value other than Metal
        // is shown as Economy.
        if (requesttype.equalsIgnoreCase("Metal")){
            gold_but.setTextColor(getActivity().getResources().getColor(R.color.text_color_blue));
            world_but.setTextColor(getActivity().getResources().getColor(R.color.text_color_gray));
        }else{
            gold_but.setTextColor(getActivity().getResources().getColor(R.color.text_color_gray));
            world_but.setTextColor(getActivity().getResources().getColor(R.color.text_color_blue));
        }

    }
}
