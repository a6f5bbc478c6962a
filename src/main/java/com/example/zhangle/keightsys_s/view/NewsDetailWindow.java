/*
 * Shows a full-screen popup that pages through a list of news items, one page per item, each with
 * a title, a send time and a WebView for the body. `initdata` builds every page up front, and
 * `MyAdapter` only adds and removes those stored views. `getdata` fetches the body of the current
 * page on a worker thread through `MyHttpManager` and loads the reply into that page's WebView on
 * the activity's UI thread. The pager listener and `getdata` share `index`, and the static context
 * and activity are replaced on each `getInstance` call. Callers must call `getInstance` before
 * `setView`, and closing the popup posts a `NewsEvent` with a null list and index -1.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResNewsDetail;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.activities.BaseActivity;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.bean.NewsBean;
import com.example.zhangle.keightsys_s.bean.NewsEvent;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailWindow {
    private static NewsDetailWindow instance;
    private View layout = null;
    private PopupWindow popupWindow;
    private ViewPager news_pager;
    private static Context mContext;
    private static BaseActivity av;

    ArrayList<NewsBean> newsBeanArrayList;

    private int index;
    private ArrayList<View> pageList = null;
    private ArrayList<WebView> webViews = null;

    /**
     * Each call replaces the static context and activity even when the instance already exists, so
     * replies are posted to the UI thread of whichever activity called last.
     */
    public static NewsDetailWindow getInstance(Context mcontxt, BaseActivity activity) {
        mContext = mcontxt;
        av = activity;
        if (instance == null) {
            instance = new NewsDetailWindow();
        }
        return instance;
    }

    /**
     * Each call inflates a new layout, popup and pager, so no pages are kept from an earlier
     * showing. `position` picks the first page: position 2 in a five-item list opens on the third
     * page.
     */
    public void setView(LinearLayout tv, ArrayList<NewsBean> list, int position) {
        newsBeanArrayList = list;
        index = position;
        layout = LayoutInflater.from(mContext).inflate(R.layout.news_detail, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quanalpha));
        // This must run after `layout` is inflated, because `initView` looks up the pager inside
        // it.
        initView();
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(tv);
        // The listener is added after the popup is shown. On dismiss it posts an index of -1,
        // which lies outside every valid page index.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.isShowing = false;
                NewsEvent event = new NewsEvent();
                event.setNewsBeanArrayList(null);
                event.setIndex(-1);
                EventBus.getDefault().post(event);
            }
        });
    }

    private void initView() {
        news_pager = (ViewPager) layout.findViewById(R.id.news_pager);
        // The adapter constructor calls `initdata`, so `pageList` and `webViews` are filled before
        // any fetch can reply.
        news_pager.setAdapter(new MyAdapter());
        // No change listener is set yet, so this jump does not reach `onPageSelected`. The fetch
        // started at the end of `initView` loads the starting page instead.
        news_pager.setCurrentItem(index);
        news_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Log.i("event--->", position + "");
                // The new position is stored before the fetch starts, because `getdata` reads
                // `index` to choose both the news item and the WebView to fill.
                index = position;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getdata();
                    }
                }).start();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Loads the body of the starting page, since selecting it did not trigger
        // `onPageSelected`.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getdata();
            }
        }).start();


    }

    /**
     * 内容页适配器
     */
    class MyAdapter extends PagerAdapter {

        public MyAdapter() {
            initdata();
        }

        @Override
        public int getCount() {
            return newsBeanArrayList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning `POSITION_NONE` makes the pager treat every page as changed whenever the
            // data set changes, so it rebuilds the pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(final ViewGroup container, int position, final Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Pages are not inflated here but taken from `pageList`. `destroyItem` only detaches a
            // view, so a page that scrolls back in is the same view with its loaded content.
            View view = pageList.get(position);
            container.addView(view, 0);

            return pageList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough, because `instantiateItem` returns the page view itself
            // as its key.
            return view == object;
        }

    }


    /**
     * Builds a request from the stored user id and the current item's `ID` and `Status`, then
     * sends it as `Query9608`. On success it parses the reply on the UI thread, because the
     * WebView may only be touched there.
     */
    void getdata() {
        // The page is taken once, so a reply that comes after a swipe still fills its own page.
        final int index = this.index;
        if (index >= 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                // If no user id is stored, 0 is sent.
                jsonObject.put("UserID", Util.getStoreInt(mContext, "USERID", 0));
                jsonObject.put("ID", newsBeanArrayList.get(index).getID());
                jsonObject.put("TypeName", "Metal");
                jsonObject.put("Status", newsBeanArrayList.get(index).getStatus());
            } catch (JSONException e) {
                // A JSON error is only printed, and the request still goes out with whatever
                // fields were put before it.
                e.printStackTrace();
            }

            MyHttpManager.getInstance().request(jsonObject.toString(), "System", "Query9608", new HttpHandler() {
                @Override
                public void success(final String jsonString) {
                    Log.i("news_detail-->", jsonString);
                    av.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResNewsDetail resNewsDetail = Util.coverClassFromJson(jsonString, ResNewsDetail.class);
                            // Only code "0" updates the page; any other code leaves the page as it
                            // was.
                            if (resNewsDetail.getCode().equalsIgnoreCase("0")) {
                                Log.i("news_detail-->", "报错了嘛？");
                                // A style block is prepended to the returned HTML to set the text
                                // colour for every element and to centre images. The base URL is
                                // null.
                                webViews.get(index).loadDataWithBaseURL(null, "<style>*{color:#c8c8c8;}img{margin:0 auto;}</style>" + resNewsDetail.getTresult().getContent(), "text/html", "utf-8", null);
                            }
                        }
                    });

                }

                // A failed request does nothing, so that page's WebView keeps whatever it showed
                // before.
                @Override
                public void failure(String jsonString) {

                }
            });
        }


    }

    /**
     * Builds one page and one WebView per news item in list order, so entry i of `pageList`,
     * `webViews` and `newsBeanArrayList` all belong to the same item. An empty list gives a pager
     * with no pages.
     */
    private void initdata() {
        pageList = new ArrayList<View>();
        webViews = new ArrayList<WebView>();
        for (int i = 0; i < newsBeanArrayList.size(); i++) {
            View item_view = View.inflate(mContext, R.layout.layout_webview, null);

            TextView news_tital = (TextView) item_view.findViewById(R.id.news_tital);
            TextView news_time = (TextView) item_view.findViewById(R.id.news_time);
            final WebView new_content = (WebView) item_view.findViewById(R.id.new_content);

            news_tital.setText(newsBeanArrayList.get(i).getTitle());
            news_time.setText(newsBeanArrayList.get(i).getSendTime());

            new_content.setBackgroundColor(mContext.getResources().getColor(R.color.bantoum));
            new_content.getSettings().setJavaScriptEnabled(true);
            new_content.getSettings().setBuiltInZoomControls(true);
            new_content.getSettings().setUseWideViewPort(true);
            new_content.getSettings().setLoadWithOverviewMode(true);
            new_content.getSettings().setDomStorageEnabled(true);
            new_content.getSettings().setDefaultFontSize(32);
            new_content.getSettings().setSupportZoom(false);

            // With a plain `WebViewClient` set, links open inside this WebView instead of being
            // handed to another app.
            new_content.setWebViewClient(new WebViewClient());
            webViews.add(new_content);
            pageList.add(item_view);
        }
    }

}
