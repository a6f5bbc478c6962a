/*
 * Adds a pull-to-refresh header above a ListView by resizing a header TextView while touch moves
 * arrive. DOWN records the finger's raw Y, and each MOVE grows or shrinks the header by a damped
 * share of the movement. The release either snaps the header to refreshHeight, marks refreshing
 * and calls the listener, or collapses the header. While refreshing is true no pull is taken,
 * until the owner calls stopRefresh().
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView。头部是列表的 header view(位置 0)，所以条目的位置比数据下标大 1。
 * 在顶部下拉超过 60dp 后松手：头部显示"正在刷新..."并回调 onRefresh()，stopRefresh() 收起头部。
 * 上拉加载没有用到(调用者都关掉了)，只记下开关。
 */
public class XListView extends ListView {
    private TextView header_text;
    private int headerHeight = 0;
    private int refreshHeight;
    /**
     * -1 means no finger position is recorded; MOVE seeds it when no DOWN came first.
     */
    private float lastY = -1;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = false;
    private boolean refreshing = false;
    private IXListViewListener listener;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header_text = new TextView(context);
        header_text.setGravity(Gravity.CENTER);
        header_text.setTextColor(0xff888888);
        // The text starts 0 px tall, so the header takes no space until a pull resizes it.
        header.addView(header_text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Passing false makes the header row non-selectable, so taps on it are not item clicks.
        addHeaderView(header, null, false);
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, so pushing the finger back up past the start closes the
        // header.
        headerHeight = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header_text.getLayoutParams();
        lp.height = headerHeight;
        header_text.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                // dy is measured from the previous event, not from DOWN, so the header follows the
                // finger step by step.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || dy > 0)) {
                    // Example: a 39 px move adds (int)(39 / 1.8) = 21 px, so ten such moves give
                    // 210 px; each step truncates on its own.
                    setHeaderHeight(headerHeight + (int) (dy / 1.8f));
                    header_text.setText(headerHeight > refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the list pinned at its top while the header grows.
                    setSelection(0);
                    ev.setAction(MotionEvent.ACTION_CANCEL); // a pull is no tap: the row under the finger lets go
                    super.onTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_MOVE);
                    return true;
                }
                break;
            // Every action other than DOWN and MOVE lands here, UP and CANCEL included, so each of
            // them ends the pull.
            default:
                lastY = -1;
                if (!refreshing && headerHeight > 0) {
                    // The comparison is strict: a header exactly refreshHeight tall collapses
                    // without a refresh.
                    if (headerHeight > refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        header_text.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Moves that are not pulls, and every DOWN and release, still reach ListView for scrolling
        // and item clicks.
        return super.onTouchEvent(ev);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
