/*
 * Shows one news item: the title and time come from the NewsBean passed in through setData, and
 * the body is fetched from the server and rendered as HTML in a WebView. setData has to run before
 * the view is created, because initView reads newsBean straight away. initView configures the
 * WebView, fills the text fields and starts a thread that sends the detail query. A reply with
 * code 0 is parsed and loaded on the main thread, and a failure leaves the body empty.
 */
package com.example.zhangle.keightsys_s.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResNewsDetail;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends Fragment {

    private NewsBean newsBean;

    TextView news_tital;
    TextView news_time;
    WebView new_content;
    /**
     * Defaults to Metal, but setData overwrites it with whatever the bundle holds under typename,
     * which is null when that key is missing.
     */
    private String typename ="Metal";
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.layout_webview,container,false);
        initView();
        Log.i("contacts","初始化fragment");
        return view;
    }

    void initView(){
        news_tital = (TextView)view.findViewById(R.id.news_tital);
        news_time = (TextView)view.findViewById(R.id.news_time);
        new_content = (WebView)view.findViewById(R.id.new_content);
        new_content.setBackgroundColor(getActivity().getResources().getColor(R.color.bantoum));
        new_content.getSettings().setJavaScriptEnabled(true);
        new_content.getSettings().setBuiltInZoomControls(true);
        new_content.getSettings().setUseWideViewPort(true);
        new_content.getSettings().setLoadWithOverviewMode(true);
        new_content.getSettings().setDomStorageEnabled(true);
        new_content.getSettings().setDefaultFontSize(32);
        new_content.getSettings().setSupportZoom(true);
        new_content.setWebViewClient(new WebViewClient());
        new_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        news_tital.setText(newsBean.getTitle());
        news_time.setText(newsBean.getSendTime());
        // The request runs on a plain thread to keep the network call off the main thread; the
        // success handler then moves its view work to the main thread with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getdata();
            }
        }).start();
    }

    public void setData(Bundle bundle){
        newsBean = bundle.getParcelable("NewsDetail");
        typename = bundle.getString("typename");
    }

    void getdata(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Here the user ID falls back to 0, unlike the two list screens, which use 2; ID and
            // Status are taken from the NewsBean.
            jsonObject.put("UserID", Util.getStoreInt(getActivity(),"USERID",0));
            jsonObject.put("ID",newsBean.getID());
            jsonObject.put("TypeName",typename);
            jsonObject.put("Status",newsBean.getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpManager.getInstance().request(jsonObject.toString(), "System", "Query9608", new HttpHandler() {
            @Override
            public void success(final String jsonString) {
                Log.i("news_detail-->",jsonString);
                // A reply that comes after the screen was left has nothing to show on.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResNewsDetail resNewsDetail = Util.coverClassFromJson(jsonString, ResNewsDetail.class);
                        if (resNewsDetail.getCode().equalsIgnoreCase("0")) {
                            // The prepended style rule turns all text light gray and gives images
                            // automatic side margins; the server's HTML follows it unchanged, and
                            // the base URL is null.
                            new_content.loadDataWithBaseURL(null, "<style>*{color:#c8c8c8;}img{margin:0 auto;}</style>" + (resNewsDetail.getTresult()).getContent(), "text/html", "utf-8", null);
                        }
                    }
                });

            }

            @Override
            public void failure(String jsonString) {
            }
        });
    }
}
