/*
 * Watches every touch before the views see it, remembering where the gesture began, finishing the
 * screen once an edge-started drag passes the distance test, and still forwarding each event to
 * BaseActivity.
 */
package com.example.zhangle.keightsys_s.Utils;

import android.view.MotionEvent;

import com.example.zhangle.keightsys_s.activities.BaseActivity;

/**
 * 右滑返回：从屏幕左边缘(30dp 以内)按下，向右拖动超过 100dp(横向多于竖向)，关闭当前界面。
 * 在别处按下的滑动不关闭。事件照常交给 BaseActivity 和各个控件；关闭时控件收到的是取消，不再有点击。
 */
public class SwipeBackActivity extends BaseActivity {

    private float downX, downY;
    private boolean fromEdge = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Thresholds are in dp: at density 2 the edge band is 60 px and the drag must pass 200 px,
        // so down at x=40 then up at x=260 with 30 px vertical drift closes the screen.
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                fromEdge = downX <= 30 * density;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - downX;
                float dy = Math.abs(ev.getRawY() - downY);
                if (fromEdge && dx > 100 * density && dx > dy) {
                    // Cleared first so the remaining MOVE or UP events of the same gesture cannot
                    // call finish a second time.
                    fromEdge = false;
                    finish();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                fromEdge = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
