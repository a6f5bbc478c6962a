/*
 * Shows a small popup of nine time-frame labels just below an anchor layout. Tapping a label posts
 * a `TimeEvent` with a short code and closes the popup. The code depends on the clicked view's id:
 * `one_minute` gives M1, `five_minute` M5, `fifteen_minute` M15, `halfhour` M30, `one_hour` H1,
 * `four_minute` H4, `one_day` D1, `one_week` W1 and `one_month` MN. The class is a singleton whose
 * static context is replaced on each `getInstance` call, and `setView` must be called before any
 * click, because the layout is inflated there.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.TimeEvent;

import de.greenrobot.event.EventBus;

public class TimeWindow implements View.OnClickListener {
    private static TimeWindow instance;
    private View layout = null;
    private PopupWindow popupWindow;
    private static Context mContext;
    private TextView one_minute, five_minute, fifteen_minute, halfhour, one_hour, four_hour, one_day, one_week, one_month;
    private TimeEvent event;

    public static TimeWindow getInstance(Context mcontxt) {
        mContext = mcontxt;
        if (instance == null) {
            instance = new TimeWindow();
        }
        return instance;
    }

    /**
     * Each call inflates a fresh layout and popup and rebinds all nine labels, so click handling
     * always refers to the popup that is currently shown.
     */
    public void setView(LinearLayout tv) {
        layout = LayoutInflater.from(mContext).inflate(R.layout.kline_time_window, null);
        initView();
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quanalpha));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style4);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The popup is placed 5 pixels below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(tv, 0, 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.isShowing = false;
            }
        });
    }

    private void initView() {
        one_minute = (TextView) layout.findViewById(R.id.one_minute);
        five_minute = (TextView) layout.findViewById(R.id.five_minute);
        fifteen_minute = (TextView) layout.findViewById(R.id.fifteen_minute);
        halfhour = (TextView) layout.findViewById(R.id.halfhour);
        one_hour = (TextView) layout.findViewById(R.id.one_hour);
        // The `four_hour` field is bound to the view with id `four_minute`, and `onClick` matches
        // that same id to post H4.
        four_hour = (TextView) layout.findViewById(R.id.four_minute);
        one_day = (TextView) layout.findViewById(R.id.one_day);
        one_week = (TextView) layout.findViewById(R.id.one_week);
        one_month = (TextView) layout.findViewById(R.id.one_month);

        // All nine labels share this object as their listener, so a single `switch` on the view id
        // decides the code.
        one_minute.setOnClickListener(this);
        five_minute.setOnClickListener(this);
        fifteen_minute.setOnClickListener(this);
        halfhour.setOnClickListener(this);
        one_hour.setOnClickListener(this);
        four_hour.setOnClickListener(this);
        one_day.setOnClickListener(this);
        one_week.setOnClickListener(this);
        one_month.setOnClickListener(this);
    }

    /**
     * A new event is created for each tap and the field keeps only the last one. An id that
     * matches no case posts nothing and leaves the popup open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_minute:
                event = new TimeEvent();
                event.setTime("M1");
                EventBus.getDefault().post(event);
                // Posting comes before dismissing, so subscribers get the choice before the
                // dismiss listener clears `Util.isShowing`.
                popupWindow.dismiss();
                break;
            case R.id.five_minute:
                event = new TimeEvent();
                event.setTime("M5");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.fifteen_minute:
                event = new TimeEvent();
                event.setTime("M15");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.halfhour:
                event = new TimeEvent();
                event.setTime("M30");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.one_hour:
                event = new TimeEvent();
                event.setTime("H1");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.four_minute:
                event = new TimeEvent();
                event.setTime("H4");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.one_day:
                event = new TimeEvent();
                event.setTime("D1");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.one_week:
                event = new TimeEvent();
                event.setTime("W1");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.one_month:
                event = new TimeEvent();
                event.setTime("MN");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
        }
    }
}
