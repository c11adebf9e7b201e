package com.vellador.kakang.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vellador.kakang.R;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sets up what every screen shares: the application context, the stored login state and the
 * server's API, whose cookies persist so that the web pages share the session.
 */
public class MyApplication extends Application {

    public static Context mContext;
    public static MyPref pref;
    public static HttpServer httpServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        MyAppConst.BASE_URL = getString(R.string.base_url);
        MyAppConst.TOP_COLOR = getString(R.string.top_color);
        pref = new MyPref(this);
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new PersistentCookieStore(this))
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        httpServer = new Retrofit.Builder()
                .baseUrl(MyAppConst.BASE_URL + "/")
                .client(client)
                // Replies reach the callbacks on the main thread, where they touch the views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpServer.class);
    }
}
