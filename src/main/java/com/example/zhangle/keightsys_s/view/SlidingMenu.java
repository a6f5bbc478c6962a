/*
 * Lays out a side menu and a content pane in one horizontal scroller, with both widths taken from
 * the display. The first measure pass fixes the two children's widths, and each layout change
 * snaps the scroll to match isOpen. Both the release of a drag and controlMenu() update isOpen
 * before they scroll, so layout and gestures agree on the last requested position.
 */
package com.example.zhangle.keightsys_s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 左滑菜单。唯一的子 LinearLayout 里放两个子 View：左边的菜单(屏宽减 80dp)和内容(屏宽)。
 * 开始时是关着的(滚动到内容)，controlMenu() 打开或关闭菜单。
 */
public class SlidingMenu extends HorizontalScrollView {
    private int screenWidth;
    private int menuWidth;
    private boolean once = false;
    private boolean isOpen = false;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px screen at density 3 gives 1080 - 240 = 840 px of menu.
        menuWidth = screenWidth - (int) (80 * context.getResources().getDisplayMetrics().density);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width override runs on the first measure only; it needs a single LinearLayout child
        // holding menu then content, otherwise the cast or getChildAt fails here.
        if (!once) {
            once = true;
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            menu.getLayoutParams().width = menuWidth;
            content.getLayoutParams().width = screenWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Scroll 0 shows the menu; scrolling by menuWidth pushes it off the left edge and
            // leaves the content filling the screen.
            scrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    /**
     * 手指拖动后松开：露出一半以上的菜单就打开，否则关上。
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // With an 840 px menu, releasing at scrollX 400 opens it (400 < 420), and releasing at
            // 500 closes it.
            isOpen = getScrollX() < menuWidth / 2;
            smoothScrollTo(isOpen ? 0 : menuWidth, 0);
        }
        return result;
    }

    public void controlMenu() {
        isOpen = !isOpen;
        // Unlike the drag release, this jumps straight to the new position without animation.
        scrollTo(isOpen ? 0 : menuWidth, 0);
    }
}
