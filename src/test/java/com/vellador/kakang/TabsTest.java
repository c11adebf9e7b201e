/*
 * Robolectric tests for the Category, Find and Cart tabs of a new MainActivity. Category loads
 * getCategory into a list of entries on the left and a grid of the selected entry's children on
 * the right, and tapping a child opens WebActivity. Find and Cart are WebViews. openWebTab puts a
 * session cookie in the OkHttp cookie store and sets a push client id, then checks that the loaded
 * URL and the WebView's CookieManager carry both. follow and callBridge check how links inside
 * these pages are routed, and how the appHost JavaScript bridge sends the app back to the first
 * tab.
 */
package com.vellador.kakang;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Category, Find and Cart tabs inside MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public final ApiMock api = new ApiMock();
    /**
     * Each test builds its own activity in setUp, so no tab state carries over.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the main-thread work the click posted, so that the assertions see the new tab.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void categoryShowsTheSelectedEntrysChildren() throws Exception {
        click(R.id.tab_2_layout);
        api.waitForCalls("getCategory", 1);
        RecyclerView left = activity.findViewById(R.id.recycle);
        AdapterView<?> right = activity.findViewById(R.id.grid_view);
        TextView title = activity.findViewById(R.id.tag_text);
        // The default getCategory reply is expected to give two entries, and the first entry's
        // three children are shown from the start.
        assertEquals(2, left.getAdapter().getItemCount());
        assertEquals(3, right.getCount());
        assertEquals("生鲜水果", title.getText().toString());

        // Selecting the second entry swaps the grid to its two children and its title, and moves
        // the selection mark from the first row.
        left.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, right.getCount());
        assertEquals("粮油调味", title.getText().toString());
        assertTrue(left.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertFalse(left.findViewHolderForAdapterPosition(0).itemView.isSelected());

        // Tapping the second child opens its category page in WebActivity with a colored top bar.
        right.performItemClick(right.getChildAt(1), 1, 1);
        Intent web = ApiMock.nextStarted(activity);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/Category/21.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isColorTop", false));

        // The back control on the category tab selects the first tab.
        click(R.id.nav_back_text);
        assertTrue(activity.findViewById(R.id.tab_1_layout).isSelected());
    }

    @Test
    public void categoryEntryWithoutChildrenShowsAnEmptyGrid() throws Exception {
        // The only entry has a Title and no child list, so the grid must come up empty, not fail.
        api.ok("getCategory", new JSONObject().put("modelList", new JSONArray().put(new JSONObject().put("Title", "空"))));
        click(R.id.tab_2_layout);
        api.waitForCalls("getCategory", 1);
        assertEquals(0, ((AdapterView<?>) activity.findViewById(R.id.grid_view)).getCount());
        assertEquals("空", ((TextView) activity.findViewById(R.id.tag_text)).getText().toString());
    }

    /**
     * Opens a web tab with a stored cookie and a client id, and checks its page and cookies.
     */
    private WebView openWebTab(int tab, String path) {
        // The cookie is stored before the tab opens, so the tab must copy it from this store into
        // the WebView.
        new PersistentCookieStore(MyApplication.mContext).saveFromResponse(HttpUrl.get(MyAppConst.BASE_URL),
                Collections.singletonList(Cookie.parse(HttpUrl.get(MyAppConst.BASE_URL), "session=s1")));
        MyAppConst.getuiClientIdByAndroid = "cid-9";
        click(tab);
        // Only tab_3_layout maps to the Find fragment; any other tab is read from the cart
        // fragment.
        WebView webView = (tab == R.id.tab_3_layout ? activity.findFragment : activity.shopCarFragment)
                .getView().findViewById(R.id.web_view);
        assertEquals(MyAppConst.BASE_URL + path, shadowOf(webView).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(MyAppConst.BASE_URL);
        // The cookie string is the failure message, so a failed check shows which cookies were
        // set.
        assertTrue(cookies, cookies.contains("session=s1") && cookies.contains("tdmall_cookie_user_name_appclientId=cid-9"));
        return webView;
    }

    private String follow(WebView webView, String url) {
        // The WebViewClient must take over every URL followed here. The helper returns the started
        // screen's short class name and url extra, or null if nothing started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        shadowOf(getMainLooper()).idle();
        Intent started = ApiMock.nextStarted(activity);
        return started == null ? null : started.getComponent().getShortClassName() + " " + started.getStringExtra("url");
    }

    private void callBridge(WebView webView, String method) throws Exception {
        // Switching to the category tab first makes the bridge's return to tab 1 visible.
        click(R.id.tab_2_layout);
        Object bridge = shadowOf(webView).getJavascriptInterface("appHost");
        Method call = bridge.getClass().getMethod(method, int.class);
        // setAccessible lets the reflective call work even if the bridge's class is not public.
        call.setAccessible(true);
        call.invoke(bridge, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tab_1_layout).isSelected());
    }

    @Test
    public void findTabShowsTheNewsPageAndSendsLinksOut() throws Exception {
        WebView webView = openWebTab(R.id.tab_3_layout, "/News/List.html");
        // A login link opens LoginActivity without a url, and any other shop link opens
        // WebActivity with the full URL.
        assertEquals(".activity.loginRegister.LoginActivity null", follow(webView, "http://shop/User/Login.html"));
        assertEquals(".activity.WebActivity http://shop/News/3.html", follow(webView, "http://shop/News/3.html"));
        callBridge(webView, "gobackLast");
    }

    @Test
    public void cartTabShowsTheCartPageAndSendsLinksOut() throws Exception {
        // The user is logged in, yet a login link in the cart still leads to LoginActivity.
        MyApplication.pref.setLogin(true);
        WebView webView = openWebTab(R.id.tab_4_layout, "/Shoppingcart/Index.html");
        // The path is in upper case, so the login link is expected to match regardless of case.
        assertEquals(".activity.loginRegister.LoginActivity null", follow(webView, "http://shop/User/LOGIN.html"));
        assertEquals(".activity.WebActivity http://shop/Product/1.html", follow(webView, "http://shop/Product/1.html"));
        // The home page starts no activity and selects the first tab instead.
        assertEquals(null, follow(webView, "http://shop/Home.html"));
        assertTrue(activity.findViewById(R.id.tab_1_layout).isSelected());
        callBridge(webView, "goback");
    }
}
