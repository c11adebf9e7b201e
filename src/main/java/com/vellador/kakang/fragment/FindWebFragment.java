/*
 * Hosts a WebView that shows the site's news list page and hands every link the page follows to
 * other activities. initView registers a script bridge named "appHost" and turns on JavaScript and
 * DOM storage. It then copies the stored HTTP cookies plus a client id cookie into the WebView's
 * cookie jar and loads BASE_URL + "/News/List.html". The WebViewClient sends URLs ending in
 * "login.html" to LoginActivity and any other URL to WebActivity, so the WebView itself stays on
 * the list page. The page reloads on each resume, and the WebView is torn down in onDestroy.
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

public class FindWebFragment extends BaseFragment {
    private WebView webView;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        webView = mRootView.findViewById(R.id.web_view);
        // The bridge is registered before loadUrl so that scripts on the first page can already
        // call appHost.
        webView.addJavascriptInterface(new JSObject(), "appHost");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String url = MyAppConst.BASE_URL + "/News/List.html";
        // Cookies are copied before loadUrl so the first request carries them.
        syncCookie(mContext, MyAppConst.BASE_URL);
        webView.loadUrl(url);
    }

    // Copies the stored HTTP client cookies and the client id into the WebView's cookie jar
    private void syncCookie(Context context, String url) {
        // createInstance must come before the CookieSyncManager.getInstance call below, which
        // fails if no instance exists.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first. Each stored cookie is then set for url as a bare
        // name=value pair, so two stored cookies plus the client id give three setCookie calls.
        cookieManager.removeSessionCookie();
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(context);
        List<Cookie> cookieList = persistentCookieStore.getCookies();
        for (int i = 0; i < cookieList.size(); i++) {
            Cookie cookie = cookieList.get(i);
            cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
        }
        cookieManager.setCookie(url, "tdmall_cookie_user_name_appclientId" + "=" + MyApplication.pref.getClienId());
        CookieSyncManager.getInstance().sync();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("BrowserActivity", "onPageFinished  " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("BrowserActivity", "shouldOverrideUrlLoading  " + url);
            // The match is case-insensitive and checks only the end, so ".../Login.html" opens
            // LoginActivity while "login.html?x=1" opens WebActivity.
            if (url.toLowerCase().endsWith("login.html")) {
                startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            // Returning true cancels the WebView's own navigation, so the list page stays loaded
            // underneath.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is removed before destroy, and webView is set to null afterwards.
        webView.removeJavascriptInterface("appHost");
        webView.destroy();
        webView = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after initView's load, so returning
        // from a launched WebActivity or LoginActivity shows a fresh copy.
        webView.reload();
    }

    // Exposed to page scripts as "appHost"
    @NotProguard
    private final class JSObject {
        @JavascriptInterface
        @NotProguard
        public void gobackLast(int arg) {
            // Posts index 0 on the default EventBus, the same event the category back controls
            // send. JavascriptInterface calls arrive on a WebView thread, not the UI thread.
            EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(0));
        }
    }
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_web;
    }
}
