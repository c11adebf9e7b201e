/*
 * Shows the shopping-cart web page from MyAppConst.BASE_URL inside a WebView, logged in through
 * cookies copied from the app's HTTP cookie store before the first load. The page's own navigation
 * never runs in this WebView: login links open LoginActivity, home links post a
 * PopupCilickToFragmenIndex(0) event, and any other link opens in WebActivity. Scripts in the page
 * can post that same event through the "appHost" JavaScript object. The page reloads on each
 * resume, and the WebView is torn down in onDestroy.
 */
package com.vellador.kakang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellador.kakang.R;
import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.base.BaseEvent;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.base.NotProguard;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;

import org.greenrobot.eventbus.EventBus;

public class ShopCarWebFragment extends BaseFragment {

    private WebView webView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initView() {
        super.initView();
        webView = mRootView.findViewById(R.id.web_view);
        // The page reaches JSObject's methods as window.appHost.
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // setWebContentsDebuggingEnabled only exists from API 19. Only a debuggable build allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The cart page sits at a fixed path under BASE_URL.
        String url = MyAppConst.BASE_URL + "/Shoppingcart/Index.html";

        // The cookies must be in place before loadUrl, or the first request goes out without them.
        syncCookie(mContext, MyAppConst.BASE_URL);

        webView.loadUrl(url);

    }


    // Copies the stored HTTP cookies and the client id into the WebView's cookie store
    private void syncCookie(Context context, String url) {

        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies left in the WebView are removed first, so only the cookies copied below,
        // along with any persistent ones, stay for the page.
        cookieManager.removeSessionCookie();

        List<Cookie> cookies = new PersistentCookieStore(context).getCookies();

        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            // Only name=value is written, so each cookie's own domain, path and expiry are
            // dropped; every cookie is bound to the given url instead.
            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
        }

        // The client id from MyApplication.pref is added as one more cookie next to the copied
        // ones.
        cookieManager.setCookie(url, "tdmall_cookie_user_name_appclientId=" + MyApplication.pref.getClienId());
        CookieSyncManager.getInstance().sync();

    }


    @NotProguard
    private final class JSObject {
        @JavascriptInterface
        @NotProguard
        public void gobackLast(int style) {
            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
        }

        @JavascriptInterface
        @NotProguard
        public void goback(int num) {
            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interface is removed and the WebView destroyed before the field is cleared, so no
        // call from the page reaches this fragment afterwards.
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the page, so cart changes made elsewhere, for example in a
        // WebActivity this fragment opened, show up on return.
        webView.reload();
    }

    /**
     * Returning true from shouldOverrideUrlLoading in every branch stops this WebView from
     * following any link itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("BrowserActivity", "shouldOverrideUrlLoading  " + url);

            // The check ignores case, so a link ending in "Login.html" is also sent to
            // LoginActivity.
            if (url.toLowerCase().endsWith("login.html")) {
                startActivity(new Intent(mContext, LoginActivity.class));
                return true;
            }

            if (url.toLowerCase().endsWith("/home.html")) {
                EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
                return true;
            }
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url",  url);
            startActivity(intent);

            return true;

        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };

    /**
     * An empty WebChromeClient, so every browser-chrome event keeps its default handling.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
    };


}
