/*
 * A ViewPager adapter whose card for each product is built and bound by HomeHotAdapter.fill. Cards
 * are added to and removed from the container as the pager asks. A tap reports the card's list
 * position to the listener, if one is set.
 */
package com.vellador.kakang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellador.kakang.R;
import com.vellador.kakang.views.HomeSeckillViewPager;

import org.json.JSONObject;

import java.util.List;

/**
 * One card a time-limited product; a tap on a card reports its position.
 */
public class HomeSeckillPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Used only as the parent when inflating, so the cards get layout params that fit the pager.
     */
    private HomeSeckillViewPager viewPager;
    private List<JSONObject> list;
    /**
     * May be null; taps are then ignored.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public HomeSeckillPagerAdapter(Context context, HomeSeckillViewPager viewPager, List<JSONObject> list) {
        this.context = context;
        this.viewPager = viewPager;
        this.list = list;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own view, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Passing false leaves attaching to the addView call below.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_goods, viewPager, false);
        // False keeps the market price hidden on the cards.
        HomeHotAdapter.fill(context, view, list.get(position), false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position was fixed when the card was built. Because getItemPosition
                    // makes every card rebuild after a change, it stays current.
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // The pager expects the view in the container before instantiateItem returns.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key object is the view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Rebuilds every card after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
