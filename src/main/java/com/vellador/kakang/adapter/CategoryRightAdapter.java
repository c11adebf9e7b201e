package com.vellador.kakang.adapter;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows the children of the selected category.
 */
public class CategoryRightAdapter extends HomeCategoryAdapter {

    public CategoryRightAdapter(Context context, List<JSONObject> list) {
        super(context, list);
    }
}
