/*
 * Reuses HomeHotAdapter's binding with the category layout and the market price hidden.
 */
package com.vellador.kakang.adapter;

import android.content.Context;

import com.vellador.kakang.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows categories: "Img" over "Title".
 */
public class HomeCategoryAdapter extends HomeHotAdapter {

    public HomeCategoryAdapter(Context context, List<JSONObject> list) {
        super(context, false, list);
        // Replacing layoutId after super works because getView reads it only when it inflates a
        // view.
        layoutId = R.layout.item_home_category;
    }
}
