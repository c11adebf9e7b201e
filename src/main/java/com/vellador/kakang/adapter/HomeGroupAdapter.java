/*
 * HomeHotAdapter unchanged: the goods layout with the market price hidden.
 */
package com.vellador.kakang.adapter;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows the group buys.
 */
public class HomeGroupAdapter extends HomeHotAdapter {

    public HomeGroupAdapter(Context context, List<JSONObject> list) {
        super(context, false, list);
    }
}
