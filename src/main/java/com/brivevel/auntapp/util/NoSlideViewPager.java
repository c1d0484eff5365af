/*
 * A ViewPager whose finger swiping is disabled until setScanScroll(true) is called. While the flag
 * is false, both touch methods return false without calling the parent's logic; setCurrentItem
 * still changes pages from code.
 */
package com.brivevel.auntapp.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideViewPager extends ViewPager {

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    //标识位，控制是否允许滑动
    private boolean isCanScroll = false;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Returning false means the pager never intercepts, so touches go straight to its child
        // views.
        return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the event lets it fall back to the parent view instead of dragging pages.
        return isCanScroll ? super.onTouchEvent(ev) : false;
    }

    public void setScanScroll(boolean isCanScroll){
        this.isCanScroll = isCanScroll;
    }

    /**
     * Delegates unchanged; the scroll flag does not block scrolling from code.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item){
        super.setCurrentItem(item);
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

}
