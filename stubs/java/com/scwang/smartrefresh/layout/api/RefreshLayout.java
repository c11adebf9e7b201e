// Stand-in for SmartRefreshLayout's RefreshLayout interface (SmartRefreshLayout 1.x).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * These methods return void in this stub; the library's return the RefreshLayout, so calls can
 * chain.
 */
public interface RefreshLayout {
    void setEnableOverScrollDrag(boolean enabled);

    void setRefreshHeader(View header);

    void setRefreshFooter(View footer);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void finishRefresh();

    void finishLoadMore();

    void finishLoadMoreWithNoMoreData();

    void resetNoMoreData();
}
