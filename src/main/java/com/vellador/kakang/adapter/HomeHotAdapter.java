/*
 * A list adapter over JSON goods. getView inflates layoutId when there is no view to reuse, then
 * fill binds the image, title and prices. fill is static and package-visible, so the seckill pager
 * binds its cards the same way. Subclasses change only layoutId and isGood.
 */
package com.vellador.kakang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellador.kakang.R;
import com.vellador.kakang.Util.GlideApp;
import com.vellador.kakang.base.MyAppConst;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows goods of the home reply: "Img", "Title", "Price" and, for the selected goods, the struck
 * "MarketPrice".
 */
public class HomeHotAdapter extends BaseAdapter {
    protected Context context;
    private List<JSONObject> list;
    /**
     * When true, the struck market price is shown; when false it is hidden.
     */
    private boolean isGood;
    /**
     * Protected so that subclasses can swap in another item layout before any view is inflated.
     */
    protected int layoutId = R.layout.item_home_goods;

    public HomeHotAdapter(Context context, boolean isGood, List<JSONObject> list) {
        this.context = context;
        this.isGood = isGood;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when there is none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // The view is refilled every time, since a reused view still holds the previous item's
        // data.
        fill(context, convertView, list.get(position), isGood);
        return convertView;
    }

    /**
     * Fills an item view; views that its layout lacks are left out.
     */
    static void fill(Context context, View view, JSONObject item, boolean isGood) {
        // getUrlString puts BASE_URL before a site path, so "Img" may be a full URL or a relative
        // one.
        GlideApp.with(context).load(MyAppConst.getUrlString(item.optString("Img")))
                .placeholder(R.mipmap.banner).into((ImageView) view.findViewById(R.id.item_img));
        ((TextView) view.findViewById(R.id.item_title)).setText(item.optString("Title"));
        TextView price = view.findViewById(R.id.item_price);
        // A layout without item_price skips both prices. Any layout that has one must also have
        // item_market_price.
        if (price != null) {
            price.setText("¥" + item.optString("Price"));
            TextView marketPrice = view.findViewById(R.id.item_market_price);
            // GONE frees the space, so a hidden market price takes no room.
            marketPrice.setVisibility(isGood ? View.VISIBLE : View.GONE);
            marketPrice.setText("¥" + item.optString("MarketPrice"));
            // OR adds the strike and keeps the other paint flags; setting it again on a reused
            // view changes nothing.
            marketPrice.setPaintFlags(marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
