package com.vellador.kakang.activity;

import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellador.kakang.R;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;

/**
 * Shows the page of the "url" extra, full or site-relative, with the app's cookies; its top takes
 * TOP_COLOR when "isColorTop" is true.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent().getBooleanExtra("isColorTop", false) && !MyAppConst.TOP_COLOR.equals("")) {
            findViewById(R.id.top_layout).setBackgroundColor(Color.parseColor(MyAppConst.TOP_COLOR));
        }
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The cookies go in before loadUrl, as the web tabs do, so the first request carries them.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookies = new PersistentCookieStore(this).getCookies();
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(MyAppConst.BASE_URL, cookie.name() + "=" + cookie.value());
        }
        cookieManager.setCookie(MyAppConst.BASE_URL, "tdmall_cookie_user_name_appclientId=" + MyApplication.pref.getClienId());
        webView.loadUrl(MyAppConst.getUrlString(getIntent().getStringExtra("url")));
    }
}
