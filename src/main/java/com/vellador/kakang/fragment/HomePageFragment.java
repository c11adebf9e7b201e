/*
 * Builds the home screen from one home index response: getData stores it in jsonObject, and
 * updateUI spreads it over a banner, category grid, article marquee, paged hot grid, seckill pager
 * with countdown, middle image, group grid and goods grid. Pull-to-refresh reruns getData, and
 * load-more calls getMore to append further goods pages to goodsList. The lists handed to adapters
 * in initView are refilled in place, and click handlers read URLs back from jsonObject or those
 * lists and open them in WebActivity through gotoWeb. A Handler ticks the seckill countdown once a
 * second, and EventBus delivers location and layer-close events; initView starts both and
 * onDestroyView stops them.
 */
package com.vellador.kakang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sunfusheng.marqueeview.MarqueeView;
import com.vellador.kakang.R;
import com.vellador.kakang.Util.CardTransformer;
import com.vellador.kakang.Util.DensityUtil;
import com.vellador.kakang.Util.GlideApp;
import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.adapter.HomeCategoryAdapter;
import com.vellador.kakang.adapter.HomeGroupAdapter;
import com.vellador.kakang.adapter.HomeHotAdapter;
import com.vellador.kakang.adapter.HomeSeckillPagerAdapter;
import com.vellador.kakang.base.BaseEvent;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.LocationConst;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.views.HomeSeckillViewPager;
import com.vellador.kakang.views.MyGridView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick switch serves the go-to-top image from initView
 * and every view registered at the end of setListener.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    private TextView cityText;
    private TextView timeTextView;
    private RefreshLayout refreshLayout;
    private Banner banner;
    private MyGridView categoryGrid;
    private HomeCategoryAdapter categoryAdapter;
    private List<JSONObject> categoryList = new ArrayList<>();
    private MarqueeView marqueeView;
    private List<String> marqueeList;
    private MyGridView hotGrid;
    private HomeHotAdapter hotAdapter;
    private List<JSONObject> hotList = new ArrayList<>();
    /**
     * hotList holds only the page on screen, while hotPageList holds every page of at most four
     * items built by updateUI; hotPageIndex picks the page and wraps to 0 in onClick.
     */
    private List<List<JSONObject>> hotPageList = new ArrayList<>();
    private int hotPageIndex = 0;
    private HomeSeckillViewPager seckillPager;
    private HomeSeckillPagerAdapter seckillAdapter;
    private List<JSONObject> seckillList = new ArrayList<>();
    private QMUIRadiusImageView middleImg;
    private GridView groupGrid;
    private HomeGroupAdapter groupAdapter;
    private List<JSONObject> groupList = new ArrayList<>();
    private MyGridView goodsGrid;
    private HomeHotAdapter goodsAdapter;
    /**
     * Holds the first goods page from the home response plus every page getMore appends, so goods
     * clicks index into this list rather than into jsonObject.
     */
    private List<JSONObject> goodsList = new ArrayList<>();

    /**
     * Stays null until the first successful getData; onClick guards against the null, and updateUI
     * runs only after it is set.
     */
    private JSONObject jsonObject;
    private NestedScrollView mScrollView;
    private ImageView gotopImg;
    
    @Override
    protected void initView() {
        super.initView();
        // Skipped when TOP_COLOR is empty; any other value goes to Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        if (!MyAppConst.TOP_COLOR.equals("")){
            mRootView.findViewById(R.id.color_view1).setBackgroundColor(Color.parseColor(MyAppConst.TOP_COLOR));
            mRootView.findViewById(R.id.color_view2).setBackgroundColor(Color.parseColor(MyAppConst.TOP_COLOR));
        }

        // Paired with the unregister in onDestroyView, so the @Subscribe methods receive events
        // only while this view exists.
        EventBus.getDefault().register(this);

        mScrollView = mRootView.findViewById(R.id.scrollView);
        gotopImg = mRootView.findViewById(R.id.gotop_img);
        gotopImg.setOnClickListener(this);
        // Stays hidden until the scroll listener in setListener sees scrollY above 300.
        gotopImg.setVisibility(View.GONE);
        
        cityText = mRootView.findViewById(R.id.city_text);
        timeTextView = mRootView.findViewById(R.id.time_text);
        // 刷新控件
        refreshLayout = mRootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableOverScrollDrag(false);// 过度下拉
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));// 自定义下拉样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext).setSpinnerStyle(SpinnerStyle.Scale));// 自定义上拉样式
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {            // 下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloads the whole home index; both getData callbacks end the refresh spinner, on
                // success and on error.
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // getMore ends the load-more state itself and marks no more data when a page comes
                // back short.
                getMore();
            }
        });
        // banner
        banner = mRootView.findViewById(R.id.banner);
        initBanner();
        // category
        categoryGrid = mRootView.findViewById(R.id.category_grid);
        categoryAdapter = new HomeCategoryAdapter(mContext, categoryList);
        categoryGrid.setAdapter(categoryAdapter);
        // 文章滚动
        marqueeView = mRootView.findViewById(R.id.marquee_view);
        marqueeList = new ArrayList<>();
        // Starts empty; updateUI refills this same list and restarts the marquee with it.
        marqueeView.startWithList(marqueeList);
        // 热销
        hotGrid = mRootView.findViewById(R.id.hot_grid);
        hotAdapter = new HomeHotAdapter(mContext, false, hotList);
        hotGrid.setAdapter(hotAdapter);
        // 限时购
        seckillPager = mRootView.findViewById(R.id.seckill_viewpager);
        seckillAdapter = new HomeSeckillPagerAdapter(mContext, seckillPager, seckillList);
        seckillPager.setAdapter(seckillAdapter);
        seckillPager.setPageTransformer(true, new CardTransformer());
        // Two attached pages on each side plus unclipped children let neighbouring pages stay laid
        // out and draw outside the pager's own bounds.
        seckillPager.setOffscreenPageLimit(2);
        seckillPager.setPageMargin(18);
        seckillPager.setClipChildren(false);
        seckillPager.setCurrentItem(0);
        // Forwards every touch on the background view to the pager, so a swipe that starts beside
        // the pager still moves it; the pager's return value decides whether the touch is
        // consumed.
        mRootView.findViewById(R.id.seckill_viewpager_bg).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return seckillPager.dispatchTouchEvent(event);
            }
        });
        // 中间图片
        middleImg = mRootView.findViewById(R.id.middle_img);
        // 联盟购
        groupGrid = mRootView.findViewById(R.id.group_grid);
        // Gives the grid ten fixed, unstretched columns and a width of exactly ten columns, with a
        // fixed height of dp2px(290); for example, if dp2px(mContext, 220) returns 660, the grid
        // is 6600 wide. An eleventh item would start a second row inside that fixed height.
        int w = 10 * DensityUtil.dp2px(mContext, 220);
        int colWidth = DensityUtil.dp2px(mContext, 220);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, DensityUtil.dp2px(mContext, 290));
        groupGrid.setLayoutParams(params);
        groupGrid.setColumnWidth(colWidth);
        groupGrid.setStretchMode(GridView.NO_STRETCH);
        groupGrid.setNumColumns(10);
        groupAdapter = new HomeGroupAdapter(mContext, groupList);
        groupGrid.setAdapter(groupAdapter);
        // 精选商品
        goodsGrid = mRootView.findViewById(R.id.goods_grid);
        goodsAdapter = new HomeHotAdapter(mContext, true, goodsList);
        goodsGrid.setAdapter(goodsAdapter);
        
        // 计时器
        handler.postDelayed(runnable, 1000);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void locationChangedEvent(BaseEvent.LocationChangedEvent event) {
        // ThreadMode.MAIN puts this on the main thread so the TextView can be set directly; the
        // city is read from the LocationConst singleton, not from the event.
        cityText.setText(LocationConst.getInstance().getCity());
    }

    private void initBanner(){
        // Height is the widthPixels value less dp2px(16), in a 51:20 ratio with integer division;
        // for example, 1080 and 48 give 1032 * 20 / 51 = 404.
        banner.getLayoutParams().height = (DensityUtil.widthPixels() - DensityUtil.dp2px(mContext,16)) * 20 / 51;
        banner.setBannerStyle(1);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path goes straight to Glide; updateUI supplies full URLs built with
                // MyAppConst.getUrlString.
                GlideApp.with(context).load(path).into(imageView);
            }
        });
        // Starts with no images; updateUI replaces them with the ListTopBanner images and restarts
        // the banner.
        List<String> images = new ArrayList<>();
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.Default);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        banner.start();
    }

    @Override
    protected void getData() {
        super.getData();
        RequestBean requestBean = new RequestBean();
        // Sends an empty RequestBean to homeIndex; on success the whole response replaces
        // jsonObject before updateUI reads it.
        MyApplication.httpServer.homeIndex(requestBean)
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        jsonObject = data;
                        System.out.print(data.toString());
                        updateUI();
                        refreshLayout.finishRefresh();
                        // Reopens load-more after an earlier short page had closed it with no more
                        // data.
                        refreshLayout.resetNoMoreData();
                        pageIndex = 2;
                    }

                    @Override
                    protected void onError(String msg) {
                        // jsonObject and pageIndex stay as they were, so the screen keeps the last
                        // good data.
                        showTipDialog(msg);
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    }
                });
    }

    /**
     * Starts at 2 because the first page of goods already comes with the home index response in
     * getData, and goes back to 2 when a new home index response replaces the goods.
     */
    private int pageIndex = 2;
    private void getMore(){
        ArrayMap<String, String> maps = new ArrayMap<>();
        // The page number is sent as a string; because pageIndex advances only after a full page,
        // a failed request is retried with the same number.
        maps.put("pageIndex", pageIndex+"");
        RequestBean requestBean = new RequestBean(maps);
        MyApplication.httpServer.getProductOfGood(requestBean)
                .enqueue(new LCallBack<JSONObject>(JSONObject.class) {
                    @Override
                    protected void onSuccess(JSONObject data) {
                        List<JSONObject> page = new ArrayList<>();
                        // Requires List_product_good in the response, since optJSONArray is
                        // dereferenced without a null check, once for the length and once for each
                        // item.
                        for (int i=0;i<data.optJSONArray("List_product_good").length(); i++)
                            page.add(data.optJSONArray("List_product_good").optJSONObject(i));
                        goodsList.addAll(page);
                        goodsAdapter.notifyDataSetChanged();
                        // Six items count as a full page; for example, pages of 6, 6 and 3 items
                        // request pageIndex 2, 3 and 4, and the 3-item page ends loading with no
                        // more data.
                        if (page.size() == 6){
                            pageIndex ++;
                            refreshLayout.finishLoadMore();
                        }else{
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        showTipDialog(msg);
                        // pageIndex is not advanced, and unlike a short page this leaves load-more
                        // enabled.
                        refreshLayout.finishLoadMore();
                    }
                });

    }
    
    /**
     * Requires jsonObject to be set and to hold every array read below plus a TipBanner object,
     * because each one is dereferenced without a null check.
     */
    private void updateUI(){
        // optInt gives 0 for a missing msgCount, so a missing or zero count hides the unread
        // marker and any other value shows it.
        if (jsonObject.optInt("msgCount") == 0){
            mRootView.findViewById(R.id.have_msg).setVisibility(View.GONE);
        }else{
            mRootView.findViewById(R.id.have_msg).setVisibility(View.VISIBLE);
        }
        // banner
        List<String> bannerList = new ArrayList<>();
        for (int i=0;i<jsonObject.optJSONArray("ListTopBanner").length(); i++)
            bannerList.add(MyAppConst.getUrlString(jsonObject.optJSONArray("ListTopBanner").optJSONObject(i).optString("Img")));
        banner.setImages(bannerList);
        banner.start();
        
        // category
        categoryList.clear();
        categoryList.addAll(jsonToList("lsNav"));
        categoryAdapter.notifyDataSetChanged();
        // article
        marqueeList.clear();
        for (int i=0;i<jsonObject.optJSONArray("ListArticle").length(); i++) {
            String title = jsonObject.optJSONArray("ListArticle").optJSONObject(i).optString("Title");
            marqueeList.add(title);
        }
        // Titles keep the order of ListArticle, so the marquee click position maps straight back
        // to that array.
        marqueeView.startWithList(marqueeList);
        // 热销
        hotPageList.clear();
        List<JSONObject> originalData = jsonToList("List_Product_hotsale");
        int sum = originalData.size();
        List<JSONObject> listItem = new ArrayList<>();
        int n = 0;

        // 每页4个
        for (int i = 0; i < sum; i++) {
            if (n >= 4){
                 hotPageList.add(listItem);
                 listItem = new ArrayList<>();
                 n = 0;
            }
            listItem.add(originalData.get(i));
            n ++;
        }


        // Adds the last, possibly partial page; with no hot products this is one empty page, so
        // get(0) below still finds an entry.
        hotPageList.add(listItem);
        // Each new response returns the hot grid to its first page.
        hotPageIndex = 0;
        hotList.clear();
        hotList.addAll(hotPageList.get(0));
        hotAdapter.notifyDataSetChanged();
        // 限时购
        seckillList.clear();
        seckillList.addAll(jsonToList("List_Product_spike"));
        if (seckillList.size() == 0){
            mRootView.findViewById(R.id.seckill_module).setVisibility(View.GONE);
        }else{
            mRootView.findViewById(R.id.seckill_module).setVisibility(View.VISIBLE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINESE);
            Date date = null;
            try {
                // Stores whole seconds from now until SpikeTime, parsed as yyyy/MM/dd HH:mm:ss; on
                // a ParseException, such as an empty SpikeTime, timeInterval keeps its old value.
                date = simpleDateFormat.parse(jsonObject.optString("SpikeTime"));
                Date now = new Date();
                timeInterval = date.getTime() / 1000 - now.getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        seckillAdapter.notifyDataSetChanged();
        // 中间图片
        if (jsonObject.optJSONArray("ListMiddleBanner").length()>0){
            middleImg.setVisibility(View.VISIBLE);
            String imgUrl = jsonObject.optJSONArray("ListMiddleBanner").optJSONObject(0).optString("Img");
            GlideApp.with(mContext).load(MyAppConst.getUrlString(imgUrl)).placeholder(R.mipmap.banner).into(middleImg);
        }else{
            middleImg.setVisibility(View.GONE);
        }
        // 联盟购
        groupList.clear();
        groupList.addAll(jsonToList("List_product_group_buy"));
        if (groupList.size() == 0){
            mRootView.findViewById(R.id.group_module).setVisibility(View.GONE);
        }else{
            mRootView.findViewById(R.id.group_module).setVisibility(View.VISIBLE);
        }
        groupAdapter.notifyDataSetChanged();
        // 精选商品
        goodsList.clear();
        goodsList.addAll(jsonToList("List_product_good"));
        goodsAdapter.notifyDataSetChanged();
        // 图层
        String imgUrl = jsonObject.optJSONObject("TipBanner").optString("Img");
        if (imgUrl.length()>0 && isShowLayer()){
            EventBus.getDefault().post(new BaseEvent.HomeLayerEvent(imgUrl));
        }
    }

    /**
     * Day-only string, so any two times on the same day compare equal in isShowLayer.
     */
    private static String getDateStr(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
    /**
     * True when the layerDate preference in escyPref is missing, empty or holds a day other than
     * today; false only when it equals today's string.
     */
    private boolean isShowLayer(){
        String layerDate = getDateStr(new Date());
        String lastDate = mContext.getSharedPreferences("escyPref", Context.MODE_PRIVATE).getString("layerDate", "");
        if (lastDate.isEmpty())
            return true;
        if (!layerDate.equals(lastDate))
            return true;
        return false;
    }
    
    /**
     * Copies the array under jsonKey into a new list, one optJSONObject per index; an element that
     * is not an object becomes null.
     */
    private List<JSONObject> jsonToList(String jsonKey){
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i<jsonObject.optJSONArray(jsonKey).length(); i++)
            list.add(jsonObject.optJSONArray(jsonKey).optJSONObject(i));
        return list;
    }
    
    @Override
    protected void setListener() {
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // Index i matches ListTopBanner because updateUI built the banner images in that
                // array's order.
                String url = jsonObject.optJSONArray("ListTopBanner").optJSONObject(i).optString("Url");
                gotoWeb(url);
            }
        });
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes lsNav directly, since categoryList was filled from that array in the
                // same order.
                String url = jsonObject.optJSONArray("lsNav").optJSONObject(i).optString("Url");
                gotoWeb(url);
            }
        });
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                String url = jsonObject.optJSONArray("ListArticle").optJSONObject(position).optString("Url");
                gotoWeb(url, true);
            }
        });
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from hotList because the grid position lies within the current page of
                // four, not within List_Product_hotsale.
                String url = hotList.get(i).optString("Url");
                gotoWeb(url);
            }
        });
        seckillAdapter.setItemClickListener(new HomeSeckillPagerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.e("setItemClickListener", seckillPager.getTapIndex()+"");
                // A tap on a card other than the current item only scrolls the pager to it; a tap
                // on the current card opens its URL with a coloured top.
                if (seckillPager.getCurrentItem() != seckillPager.getTapIndex()){
                    seckillPager.setCurrentItem(seckillPager.getTapIndex());                    
                }else{
                    String url = jsonObject.optJSONArray("List_Product_spike").optJSONObject(position).optString("Url");
                    gotoWeb(url, true);                    
                }
            }
        });
        
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String url = jsonObject.optJSONArray("List_product_group_buy").optJSONObject(i).optString("Url");
                gotoWeb(url);
            }
        });
        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses goodsList because items that getMore added are not in jsonObject's
                // List_product_good.
                String url = goodsList.get(i).optString("Url");
                gotoWeb(url);
            }
        });
        
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Shows the go-to-top image once scrolled more than 300 pixels down and hides it
                // at 300 or less.
                if (scrollY > 300){
                    gotopImg.setVisibility(View.VISIBLE);
                }else{
                    gotopImg.setVisibility(View.GONE);
                }
            }
        });

        // All these clicks go to onClick, which ignores most of them until jsonObject is set.
        mRootView.findViewById(R.id.search_bar).setOnClickListener(this);
        mRootView.findViewById(R.id.msg).setOnClickListener(this);
        mRootView.findViewById(R.id.more_article).setOnClickListener(this);
        mRootView.findViewById(R.id.hot_change).setOnClickListener(this);
        mRootView.findViewById(R.id.seckill_more).setOnClickListener(this);
        middleImg.setOnClickListener(this);
        mRootView.findViewById(R.id.group_more).setOnClickListener(this);
        mRootView.findViewById(R.id.goods_more).setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_homepage;
    }
    
    @Override
    public void onClick(View v) {
        // Until the home response has arrived, only the buttons that read nothing from it act.
        if (jsonObject == null && v.getId() != R.id.more_article && v.getId() != R.id.gotop_img
                && (v.getId() != R.id.msg || MyApplication.pref.isLogin()))
            return;
        switch (v.getId()){
            case R.id.search_bar:
                gotoWeb(jsonObject.optString("SearchUrl"));
                break;
            case R.id.msg:
                // Logged-in users open msgUrl; others go to LoginActivity, which the null guard
                // above lets through even before data arrives.
                if (MyApplication.pref.isLogin())
                    gotoWeb(jsonObject.optString("msgUrl"));
                else
                    startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.more_article:
                // Posts PopupCilickToFragmenIndex with 2 on EventBus and opens nothing in this
                // fragment.
                EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(2));
                break;
            case R.id.hot_change:
                // Cycles through the pages: with three pages, clicks from page 0 show 1, then 2,
                // then wrap to 0; with one page it stays on 0.
                hotPageIndex ++;
                if (hotPageIndex >= hotPageList.size())
                    hotPageIndex = 0;
                hotList.clear();
                hotList.addAll(hotPageList.get(hotPageIndex));
                hotAdapter.notifyDataSetChanged();
                break;
            case R.id.seckill_more:
                gotoWeb(jsonObject.optString("LinkSpikeUrl"));
                break;
            case R.id.middle_img:
                // Repeats the length check from updateUI, so the click does nothing when
                // ListMiddleBanner is empty.
                if (jsonObject.optJSONArray("ListMiddleBanner").length()>0){
                    String url = jsonObject.optJSONArray("ListMiddleBanner").optJSONObject(0).optString("Url");
                    gotoWeb(url, true);
                }
                break;
            case R.id.group_more:
                gotoWeb(jsonObject.optString("LinkGroupBuyUrl"));
                break;
            case R.id.goods_more:
                gotoWeb(jsonObject.optString("LinkPopGoodUrl"));
                break;
            case R.id.gotop_img:
                mScrollView.fling(0);
                mScrollView.smoothScrollTo(0, 0);
                break;
        }
    }

    private void gotoWeb(String url){
        // Plain pages open without the coloured top.
        gotoWeb(url, false);
    }
    private void gotoWeb(String url, boolean isColorTop){
        // optString returns an empty string for a missing key, so entries without a URL open
        // nothing.
        if (url.equals(""))
            return;

        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        // Marquee, seckill and middle-image clicks pass true; every other caller goes through the
        // one-argument overload.
        intent.putExtra("isColorTop", isColorTop);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeLayerCloseGo(BaseEvent.HomeLayerCloseGoEvent event) {
        // Goes on only when the current TipBanner carries a URL, and opens that URL.
        if (jsonObject.optJSONObject("TipBanner").optString("Url").length()<=0)
            return;
        gotoWeb(jsonObject.optJSONObject("TipBanner").optString("Url"));
    }
    
    /**
     * Stops the countdown and the events that initView started, so the fragment is not kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
    }

    // 限时购
    long timeInterval = 0;
    int timeout = 120;
    /**
     * Built with the fragment, so it posts to the looper of the thread that constructed the
     * fragment.
     */
    Handler handler = new Handler();
    /**
     * Runs once a second and reposts itself until the view is destroyed. Each tick takes one
     * second off timeInterval and redraws the countdown. It clamps the value at 0 and shows "已经结束"
     * once the time has run out.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            timeout -= 1;
            timeInterval -= 1;
            // With timeout at 120, each tick lowers it to 119, which is not 0, and the else branch
            // sets it back to 120, so every tick takes the branch that reposts.
            if (timeout == 0) {
                handler.removeCallbacks(runnable);
            } else {
                timeout = 120;
                if (timeInterval <= 0){
                    timeInterval = 0;
                    timeTextView.setText("已经结束");
                }else{
                    // For example, 93784 seconds gives d = 1 (86400), h = 2 (7200 of the remaining
                    // 7384), m = 3 (180 of 184) and s = 4, shown as 1天02:03:04; when d is 0 the
                    // day part is left out.
                    int d = (int)(timeInterval / (86400));
                    int h = (int)((timeInterval - d*86400) / 3600);
                    int m = (int)((timeInterval - d*86400 - h*3600) / 60);
                    int s = (int)((timeInterval - d*86400 - h*3600 - m*60));
                    if (d > 0)
                        timeTextView.setText(String.format("距离结束：%d天%02d:%02d:%02d", d, h, m, s));
                    else
                        timeTextView.setText(String.format("距离结束：%02d:%02d:%02d", h, m, s));
                }

                // The chain continues only through this repost, so onDestroyView's removeCallbacks
                // ends it.
                handler.postDelayed(this, 1000);
            }
        }
    };

}
