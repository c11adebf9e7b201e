/*
 * Lists categories by their "Title". The row at selectIndex is marked selected, so the layout can
 * style it apart; setSelectIndex moves the mark and redraws.
 */
package com.vellador.kakang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellador.kakang.R;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The list of categories; the selected one stands out.
 */
public class CategoryLeftAdapter extends MultiItemTypeAdapter<JSONObject> {
    /**
     * The first row is selected until setSelectIndex is called.
     */
    private int selectIndex = 0;

    public CategoryLeftAdapter(Context context, int layoutId, List<JSONObject> datas) {
        super(context, layoutId, datas);
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // Rebinds every row, so both the old and the new selection update.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(View itemView, JSONObject item, int position) {
        TextView title = itemView.findViewById(R.id.item_title);
        title.setText(item.optString("Title"));
        // Only the row whose position matches is selected; the rest are cleared, which matters
        // when views are reused.
        title.setSelected(position == selectIndex);
    }
}
