package com.vellador.kakang.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The time-limited sale's cards. It notes the page under each tap, the cards beside the current
 * one included, whose taps reach it from the background around it.
 */
public class HomeSeckillViewPager extends ViewPager {
    private int tapIndex = 0;

    public HomeSeckillViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Screen coordinates, the same whether the tap came straight here or from the background.
            int[] location = new int[2];
            getLocationOnScreen(location);
            tapIndex = getCurrentItem() + (int) Math.floor((ev.getRawX() - location[0]) / (getWidth() + getPageMargin()));
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getTapIndex() {
        return tapIndex;
    }
}
