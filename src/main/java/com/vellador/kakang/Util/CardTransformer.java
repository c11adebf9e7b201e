/*
 * Scales each pager page down by up to 15% as it moves away from the centre slot.
 */
package com.vellador.kakang.Util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the cards beside the current one.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Clamping |position| to 1 sets the floor: position 0 gives 1.0, ±0.5 gives 0.925, and ±1
        // or farther gives 0.85.
        float scale = 1 - Math.min(Math.abs(position), 1) * 0.15f;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
