/*
 * Drives the home screen inside MainActivity against the mocked API. Each test serves a homeIndex
 * reply, built from the data file and sometimes edited, then launches the activity and waits for
 * that reply to be applied. It then clicks, taps or drags with synthetic touch events and checks
 * the views or the Intent the screen started. Pagination depends on call order: homeIndex sets
 * page 1, each load-more asks for the next page, and a refresh starts again from page 2.
 */
package com.vellador.kakang;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    @Rule
    public final ApiMock api = new ApiMock();
    private MainActivity activity;

    /**
     * The reply must be registered before setup, because creating the activity sends homeIndex at
     * once. Waiting for the call also idles the main looper, so the views hold the data when this
     * returns.
     */
    private void launch(JSONObject home) throws Exception {
        api.ok("homeIndex", home);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api.waitForCalls("homeIndex", 1);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter items, not laid-out children, so rows that are off screen still count.
     */
    private int count(int id) {
        return ((AdapterView<?>) view(id)).getCount();
    }

    @Test
    public void oneReplyFillsEverySection() throws Exception {
        // The group-buy list is emptied, so the group module is expected to be hidden while every
        // other section fills.
        launch(ApiMock.data("homeIndex").put("List_product_group_buy", new JSONArray()));
        assertEquals(2, ((ViewPager) ((ViewGroup) view(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(5, count(R.id.category_grid));
        assertEquals("粮油", text(((AdapterView<?>) view(R.id.category_grid)).getChildAt(1), R.id.item_title));
        ViewGroup marquee = view(R.id.marquee_view);
        assertEquals(2, marquee.getChildCount());
        assertEquals("会员积分兑换规则更新", ((TextView) marquee.getChildAt(1)).getText().toString());
        assertEquals(4, count(R.id.hot_grid));
        assertEquals(3, ((ViewPager) view(R.id.seckill_viewpager)).getAdapter().getCount());
        // Lets the countdown tick at least once, so time_text holds a formatted remaining time
        // rather than its initial text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) view(R.id.time_text)).getText().toString().matches("距离结束：\\d+天\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, view(R.id.middle_img).getVisibility());
        assertEquals(View.GONE, view(R.id.group_module).getVisibility());
        assertEquals(6, count(R.id.goods_grid));
        assertEquals("¥59.00", text(((AdapterView<?>) view(R.id.goods_grid)).getChildAt(0), R.id.item_market_price));
        assertEquals(View.VISIBLE, view(R.id.have_msg).getVisibility());
    }

    @Test
    public void changeWalksTheHotPagesAndWraps() throws Exception {
        launch(ApiMock.data("homeIndex"));
        AdapterView<?> hot = view(R.id.hot_grid);
        // The first click shows a page of 2 items. The second click goes back to the first page,
        // which again starts with the first title.
        view(R.id.hot_change).performClick();
        assertEquals(2, hot.getCount());
        assertEquals("牛奶", ((JSONObject) hot.getItemAtPosition(0)).optString("Title"));
        view(R.id.hot_change).performClick();
        assertEquals(4, hot.getCount());
        assertEquals("东北大米", ((JSONObject) hot.getItemAtPosition(0)).optString("Title"));
    }

    /**
     * Negative dy drags upward (load more at the bottom), positive dy drags downward (refresh at
     * the top). Events are 10 ms apart, and the move is sent twice at the same y before the
     * release.
     */
    private void pull(float dy) {
        View layout = view(R.id.refreshLayout);
        long now = SystemClock.uptimeMillis();
        float[] ys = {300, 300 + dy, 300 + dy, 300 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, actions[i], 100, ys[i], 0));
        }
    }

    private void pullUp(int calls) throws Exception {
        NestedScrollView scrollView = view(R.id.scrollView);
        // Asks for a position far past the end, which is clamped to the bottom so the upward drag
        // triggers load-more instead of scrolling.
        scrollView.scrollTo(0, 100000);
        pull(-200);
        // calls is a running total for the whole test, not the number expected from this pull.
        api.waitForCalls("getProductOfGood", calls);
    }

    @Test
    public void loadMoreAppendsPagesUntilAShortOneAndRefreshAllowsItAgain() throws Exception {
        launch(ApiMock.data("homeIndex"));
        // Page 2 repeats the home reply's 6 goods, giving 6 + 6 = 12 items.
        api.ok("getProductOfGood", new JSONObject().put("List_product_good", ApiMock.data("homeIndex").getJSONArray("List_product_good")));
        pullUp(1);
        assertEquals("2", api.body("getProductOfGood").getString("pageIndex"));
        assertEquals(12, count(R.id.goods_grid));

        // The data file's page adds 15 goods: 12 + 15 = 27.
        api.ok("getProductOfGood", ApiMock.data("getProductOfGood"));
        pullUp(2);
        assertEquals("3", api.body("getProductOfGood").getString("pageIndex"));
        assertEquals(27, count(R.id.goods_grid));
        // No third call is expected after this page, so the wait runs out its full time and the
        // count stays at 2.
        pullUp(3);
        assertEquals(2, api.count("getProductOfGood"));

        // The last pull flung the content: a frame two seconds on ends it.
        NestedScrollView scrollView = view(R.id.scrollView);
        // Without settling the fling, the scroll view would still be moving and the drag at the
        // top would not be seen as a refresh.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollView.computeScroll();
        scrollView.scrollTo(0, 0);
        pull(300);
        api.waitForCalls("homeIndex", 2);
        // The refresh replaces the grid with the home reply's 6 goods. The next load-more asks for
        // page 2 again, as the third call overall.
        assertEquals(6, count(R.id.goods_grid));
        pullUp(3);
        assertEquals("2", api.body("getProductOfGood").getString("pageIndex"));
    }

    private Intent clickItem(int gridId, int position) {
        AdapterView<?> grid = view(gridId);
        // The child view, its position and a row id equal to the position are passed, as a real
        // tap would pass them.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return ApiMock.nextStarted(activity);
    }

    @Test
    public void itemsOpenTheirPagesAndLinksTheirScreens() throws Exception {
        JSONObject home = ApiMock.data("homeIndex");
        // An empty Url on the second category makes a click on it start nothing, which the null
        // check below expects.
        home.getJSONArray("lsNav").getJSONObject(1).put("Url", "");
        launch(home);
        Intent web = clickItem(R.id.goods_grid, 2);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/Product/good3.html", web.getStringExtra("url"));
        // Goods pages open with isColorTop false, while news from the marquee opens with it true.
        assertFalse(web.getBooleanExtra("isColorTop", true));
        assertNull(clickItem(R.id.category_grid, 1));
        ((ViewGroup) view(R.id.marquee_view)).getChildAt(0).performClick();
        web = ApiMock.nextStarted(activity);
        assertEquals("/News/1.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isColorTop", false));

        view(R.id.msg).performClick();
        // While logged out the message button leads to login. The same click after setLogin(true)
        // opens the message list page.
        assertEquals(LoginActivity.class.getName(), ApiMock.nextStarted(activity).getComponent().getClassName());
        MyApplication.pref.setLogin(true);
        view(R.id.msg).performClick();
        assertEquals("/Message/List.html", ApiMock.nextStarted(activity).getStringExtra("url"));

        view(R.id.more_article).performClick();
        shadowOf(getMainLooper()).idle();
        // More articles switches MainActivity to the third tab through a posted step, hence the
        // idle before the check.
        assertTrue(view(R.id.tab_3_layout).isSelected());
    }

    @Test
    public void headerButtonsWaitForTheHomeReply() throws Exception {
        // A failed home reply with code 1 leaves the data unset.
        api.reply("homeIndex", 1, "网络错误", "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api.waitForCalls("homeIndex", 1);
        view(R.id.search_bar).performClick();
        view(R.id.hot_change).performClick();
        // Search and change depend on the home data, so they start nothing. The message button
        // below still works because it only checks the login state.
        assertNull(ApiMock.nextStarted(activity));
        view(R.id.msg).performClick();
        assertEquals(LoginActivity.class.getName(), ApiMock.nextStarted(activity).getComponent().getClassName());
    }

    private void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at half the view's height form a click. The following one-second
        // idle lets the pager's scroll animation and any posted click run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void seckillSideCardComesToTheMiddleAndTheMiddleOneOpens() throws Exception {
        launch(ApiMock.data("homeIndex"));
        View background = view(R.id.seckill_viewpager_bg);
        ViewPager pager = view(R.id.seckill_viewpager);
        // The tap arrives through the background. HomeSeckillViewPager turns its screen x into a
        // page: floor((rawX - pagerLeft) / (width + pageMargin)) added to the current item. For
        // example, pagerLeft 100, width 200, margin 20 and rawX 350 give floor(250 / 220) = 1, the
        // card to the right.
        tap(background, background.getWidth() - 10);
        // Tapping a side card only scrolls it to the middle and opens nothing.
        assertEquals(1, pager.getCurrentItem());
        assertNull(ApiMock.nextStarted(activity));
        // Ends the smooth scroll, so the next tap is measured from the settled position of item 1.
        pager.computeScroll();
        tap(background, background.getWidth() / 2);
        Intent web = ApiMock.nextStarted(activity);
        assertEquals("/Product/spike2.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isColorTop", false));
    }

    @Test
    public void webActivityLoadsASitePathWithTheAppsCookies() throws Exception {
        // Puts a session cookie into the app's OkHttp cookie store for the site. WebActivity is
        // expected to copy it into the WebView's CookieManager together with a cookie carrying the
        // push client id.
        new PersistentCookieStore(MyApplication.mContext).saveFromResponse(HttpUrl.get(MyAppConst.BASE_URL),
                Collections.singletonList(Cookie.parse(HttpUrl.get(MyAppConst.BASE_URL), "session=abc")));
        MyAppConst.getuiClientIdByAndroid = "cid-7";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("url", "/Product/1.html").putExtra("isColorTop", true)).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // A relative url extra is loaded against BASE_URL.
        assertEquals(MyAppConst.BASE_URL + "/Product/1.html", shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(MyAppConst.BASE_URL);
        assertTrue(cookies, cookies.contains("session=abc") && cookies.contains("tdmall_cookie_user_name_appclientId=cid-7"));
        // isColorTop true paints the top bar with TOP_COLOR.
        assertEquals(android.graphics.Color.parseColor(MyAppConst.TOP_COLOR),
                ((ColorDrawable) web.findViewById(R.id.top_layout).getBackground()).getColor());
        web.findViewById(R.id.nav_back_img).performClick();
        assertTrue(web.isFinishing());
    }
}
