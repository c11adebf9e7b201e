/*
 * A LinearLayoutManager with the default vertical layout and no behaviour of its own.
 */
package com.vellador.kakang.Util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The category list's layout manager.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }
}
