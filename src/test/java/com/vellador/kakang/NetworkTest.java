/*
 * Sends userIndex through MyApplication.httpServer with an LCallBack and blocks until the callback
 * hands on either data or a message. The tests check how one reply is converted to a JSONObject, a
 * String or a ResponseBean. They then check four kinds of failure: an error code, a body that is
 * not JSON, an HTML page, and a server that has shut down. Finally they check that cookies from
 * the server go with the next request and stay in the cookie store, and that the login flag and
 * the user are still there after MyPref is built again.
 */
package com.vellador.kakang;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.base.MyPref;
import com.vellador.kakang.bean.ModelUser;
import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.bean.ResponseBean;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The API layer that every screen goes through: replies, cookies and the stored login.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @Rule
    public final ApiMock api = new ApiMock();

    /**
     * Calls userIndex and waits for what LCallBack hands on.
     */
    private <T> Object[] call(Class<T> clazz) throws Exception {
        // Slot 0 holds the success data and slot 1 the error message. A success that hands on null
        // would not end the wait.
        final Object[] result = new Object[2];
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("pageIndex", "3");
        MyApplication.httpServer.userIndex(new RequestBean(map)).enqueue(new LCallBack<T>(clazz) {
            @Override
            protected void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            protected void onError(String msg) {
                result[1] = msg;
            }
        });
        ApiMock.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || result[1] != null;
            }
        });
        return result;
    }

    @Test
    public void replyReachesOnSuccessAsTheClassAskedFor() throws Exception {
        // The same body is expected as JSONObject {a:1}, as the unchanged String, and as a
        // ResponseBean whose out_msg is "ok".
        api.ok("userIndex", "{\"a\":1}");
        assertEquals(1, ((JSONObject) call(JSONObject.class)[0]).getInt("a"));
        // The RequestBean map reaches the server as a field in the JSON body.
        assertEquals("3", api.body("userIndex").getString("pageIndex"));
        assertEquals("{\"a\":1}", call(String.class)[0]);
        assertEquals("ok", ((ResponseBean) call(ResponseBean.class)[0]).getOut_msg());
    }

    @Test
    public void errorsReachOnErrorWithTheirMessage() throws Exception {
        api.reply("userIndex", 1, "请先登录", "");
        assertEquals("请先登录", call(JSONObject.class)[1]);
        // A body that is not JSON must give an error, not a crash, when a JSONObject is asked for.
        api.ok("userIndex", "not json");
        assertNotNull(call(JSONObject.class)[1]);
        // This dispatcher does not record calls in the rule, and every reply is an HTML page.
        api.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("<html>");
            }
        });
        assertNotNull(call(ResponseBean.class)[1]);
        // With the server down, the connection failure must also reach onError.
        api.server.shutdown();
        assertNotNull(call(String.class)[1]);
    }

    @Test
    public void serverCookiesGoWithTheNextCallAndLastInTheStore() throws Exception {
        // Every reply sets sid=42 and an out_code 0 envelope. Requests are still added to
        // api.calls so that the second one can be inspected.
        api.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                api.calls.add(request);
                return new MockResponse().addHeader("Set-Cookie", "sid=42; Path=/")
                        .setBody("{\"out_code\":0,\"out_bodydata\":\"{}\"}");
            }
        });
        call(String.class);
        call(String.class);
        // The second request carries the cookie that the first reply set.
        assertEquals("sid=42", api.calls.get(1).getHeader("Cookie"));
        // A new store instance reads the cookie back, which shows it was saved and not only kept
        // in memory.
        assertEquals("sid", new PersistentCookieStore(MyApplication.mContext).getCookies().get(0).name());
    }

    @Test
    public void loginAndUserLastAcrossRestarts() {
        MyApplication.pref.setLogin(true);
        MyApplication.pref.setUser(new Gson().fromJson("{\"NICK_NAME\":\"小明\"}", ModelUser.class));
        // A second MyPref reads the login flag that the first one wrote.
        MyPref pref = new MyPref(MyApplication.mContext);
        assertTrue(pref.isLogin());
        // The user is stored as a JSON string under "user" in the private "escyPref" preferences.
        assertTrue(MyApplication.mContext.getSharedPreferences("escyPref", 0).getString("user", "").contains("小明"));
    }
}
