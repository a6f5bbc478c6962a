/*
 * Shows a small popup of six indicator labels below an anchor layout. Tapping a label posts a
 * `TypeEvent` whose type string matches that label's view id (MA, BOLL, MACD, KDJ, RSI or BIAS)
 * and then closes the popup. The class is a singleton whose static context is replaced on each
 * `getInstance` call. `setView` must run before any click, because it inflates the layout, binds
 * the labels and creates the popup that `onClick` dismisses.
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
import com.example.zhangle.keightsys_s.bean.TypeEvent;

import de.greenrobot.event.EventBus;

public class TypeWindow implements View.OnClickListener {
    private static TypeWindow instance;
    private View layout = null;
    private PopupWindow popupWindow;
    private static Context mContext;
    private TextView MA, BOLL, MACD, KDJ, RSI, BIAS;
    private TypeEvent event;

    public static TypeWindow getInstance(Context mcontxt) {
        mContext = mcontxt;
        if (instance == null) {
            instance = new TypeWindow();
        }
        return instance;
    }

    /**
     * Each call builds a new layout and popup, so earlier instances of the window are not reused.
     */
    public void setView(LinearLayout tv) {
        layout = LayoutInflater.from(mContext).inflate(R.layout.kline_type_window, null);
        initView();
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.quanalpha));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style2);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // The popup sits 5 pixels below the anchor, and closing it clears `Util.isShowing`.
        popupWindow.showAsDropDown(tv, 0, 5);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.isShowing = false;
            }
        });

    }


    private void initView() {
        MA = (TextView) layout.findViewById(R.id.MA);
        BOLL = (TextView) layout.findViewById(R.id.BOLL);
        MACD = (TextView) layout.findViewById(R.id.MACD);
        KDJ = (TextView) layout.findViewById(R.id.KDJ);
        RSI = (TextView) layout.findViewById(R.id.RSI);
        BIAS = (TextView) layout.findViewById(R.id.BIAS);

        // All six labels route to this object's `onClick`, which branches on the view id.
        MA.setOnClickListener(this);
        BOLL.setOnClickListener(this);
        MACD.setOnClickListener(this);
        KDJ.setOnClickListener(this);
        RSI.setOnClickListener(this);
        BIAS.setOnClickListener(this);
    }

    /**
     * Each matching case creates a new event, posts it on the default bus and then dismisses, in
     * that order. A tap on an id outside the six cases does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.MA:
                event = new TypeEvent();
                event.setType("MA");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.BOLL:
                event = new TypeEvent();
                event.setType("BOLL");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.MACD:
                event = new TypeEvent();
                event.setType("MACD");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.KDJ:
                event = new TypeEvent();
                event.setType("KDJ");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.RSI:
                event = new TypeEvent();
                event.setType("RSI");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
            case R.id.BIAS:
                event = new TypeEvent();
                event.setType("BIAS");
                EventBus.getDefault().post(event);
                popupWindow.dismiss();
                break;
        }
    }
}
