// Stand-in for SmartRefreshLayout (SmartRefreshLayout 1.x): a pull down at the top of its content
// refreshes, a pull up at its end loads more unless no more data is marked.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private View header, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData = false;
    private boolean overScrollDrag = true;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether the content follows the finger while pulled.
     */
    @Override
    public void setEnableOverScrollDrag(boolean enabled) {
        overScrollDrag = enabled;
    }

    @Override
    public void setRefreshHeader(View header) {
        this.header = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    @Override
    public void setRefreshFooter(View footer) {
        this.footer = footer;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        // In this stub the header hides at once, while SmartRefreshLayout animates it back out of
        // view.
        header.setVisibility(GONE);
    }

    @Override
    public void finishLoadMore() {
        footer.setVisibility(GONE);
    }

    @Override
    public void finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        footer.setVisibility(GONE);
    }

    @Override
    public void resetNoMoreData() {
        noMoreData = false;
    }

    private boolean canPull(float dy) {
        View content = getChildAt(0);
        // Loading more starts only from a pull in this stub, while SmartRefreshLayout by default
        // also loads more by itself when the content scrolls to its end.
        return dy > touchSlop && !content.canScrollVertically(-1)
                || dy < -touchSlop && !content.canScrollVertically(1) && !noMoreData;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (overScrollDrag && canPull(dy)) {
                    getChildAt(0).setTranslationY(dy / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                getChildAt(0).setTranslationY(0);
                // In this stub any release past the touch slop refreshes or loads, while
                // SmartRefreshLayout acts only once the pull passes the header's or footer's
                // trigger height.
                if (!canPull(dy)) {
                    break;
                }
                if (dy > 0 && refreshListener != null) {
                    header.setVisibility(VISIBLE);
                    refreshListener.onRefresh(this);
                } else if (dy < 0 && loadMoreListener != null) {
                    footer.setVisibility(VISIBLE);
                    loadMoreListener.onLoadMore(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getChildAt(0).setTranslationY(0);
                break;
        }
        return true;
    }
}
