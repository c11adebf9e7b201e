/*
 * Converts dp to pixels and reads the screen width in pixels.
 */
package com.vellador.kakang.Util;

import android.content.Context;

import com.vellador.kakang.base.MyApplication;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int widthPixels() {
        // Reads the context that MyApplication.onCreate stores, so it can only run after that.
        return MyApplication.mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
