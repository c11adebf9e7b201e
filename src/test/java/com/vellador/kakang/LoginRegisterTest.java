/*
 * Exercises the registration, third-party login, phone binding and login screens against the
 * mocked API. Each test fills EditTexts and clicks buttons, then checks tips, toasts and the
 * fields sent in each call's JSON body. A successful login is checked the same way on each path:
 * the login flag, the stored user, the screen finishing and result code 1. This result lets a
 * screen started for result close the screen that started it.
 */
package com.vellador.kakang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellador.kakang.activity.loginRegister.BindPhoneActivity;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.activity.loginRegister.RegisterActivity;
import com.vellador.kakang.base.MyApplication;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    @Rule
    public final ApiMock api = new ApiMock();
    private Activity activity;

    private void start(Class<? extends Activity> screen, Intent intent) {
        // setup runs create, start and resume, so the screen is interactive. A null intent gives
        // the activity an empty one.
        activity = Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void assertLoggedInWithResult1() {
        assertTrue(MyApplication.pref.isLogin());
        // The stored user JSON is read from the app's preferences file, and its nick name comes
        // from the success reply's data.
        assertTrue(activity.getSharedPreferences("escyPref", Context.MODE_PRIVATE).getString("user", "").contains("卡康用户"));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void smsCodeNeedsAPhoneAndCountsDown() throws Exception {
        start(RegisterActivity.class, null);
        TextView getCode = activity.findViewById(R.id.get_code);
        // A 10-digit number is rejected with a toast before any call is made. The 11-digit number
        // below passes.
        fill(R.id.phone, "1380013800");
        click(R.id.get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        fill(R.id.phone, "13800138000");
        click(R.id.get_code);
        api.waitForCalls("sendSms", 1);
        assertEquals("13800138000", api.body("sendSms").getString("txtMobile"));
        // The button stays unclickable for the whole countdown.
        assertFalse(getCode.isClickable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The countdown starts at 120 seconds, so one second later it shows 120 - 1 = 119. After
        // another 119 seconds the original text and clickability return.
        assertEquals("119秒后获取", getCode.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void registerChecksTheFormAndTermsThenLogsIn() throws Exception {
        start(RegisterActivity.class, null);
        // Each row fills one more field and submits, expecting the tip for the next empty field:
        // phone, then SMS code, then password.
        String[][] steps = {{"phone", "1380013800", "请输入手机号"}, {"phone", "13800138000", "请输入短信验证码"},
                {"sms_code", "1234", "请输入密码"}};
        for (String[] step : steps) {
            // The field id is looked up from its resource name, as the row gives it.
            fill(activity.getResources().getIdentifier(step[0], "id", activity.getPackageName()), step[1]);
            click(R.id.submit_text);
            assertEquals(step[2], MineTest.tip());
        }
        fill(R.id.password, "secret");
        EditText password = activity.findViewById(R.id.password);
        click(R.id.see_pwd);
        // see_pwd toggles between a visible and a hidden password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(R.id.see_pwd);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        click(R.id.argee_conent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fuwu_layout).getVisibility());
        // The terms layer loads pref.ruleContents as HTML data into its WebView.
        assertEquals(MyApplication.pref.ruleContents,
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
        assertTrue(MyApplication.pref.ruleContents.contains("服务条款"));
        click(R.id.unagree_text);
        assertEquals(View.GONE, activity.findViewById(R.id.fuwu_layout).getVisibility());
        // After the terms are declined, submit only shows a tip, and no register call is made.
        click(R.id.submit_text);
        assertEquals("请阅读并同意服务条款", MineTest.tip());
        assertEquals(0, api.count("register"));

        // An error code shows the server's out_msg as a toast and leaves the user logged out. The
        // form keeps its values, so the next submit resends the same fields.
        api.reply("register", 1, "验证码错误", "");
        click(R.id.argee_img);
        click(R.id.submit_text);
        api.waitForCalls("register", 1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.pref.isLogin());

        api.ok("register", ApiMock.data("register"));
        click(R.id.submit_text);
        api.waitForCalls("register", 2);
        JSONObject body = api.body("register");
        // The body is checked as one joined string, so a mismatch in any of the three fields shows
        // them all.
        assertEquals("13800138000 1234 secret", body.getString("txtUserName") + " " + body.getString("txtSmsCode") + " " + body.getString("txtPassword"));
        assertLoggedInWithResult1();
    }

    /**
     * Hands the profile to UMShareAPI.get(activity) before the button is clicked. Gender, name and
     * openid then appear in the checkWechatLogin body.
     */
    private void thirdLogin(int button) {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "小明");
        profile.put("gender", "男");
        profile.put("openid", "o-1");
        profile.put("province", "浙江");
        profile.put("city", "杭州");
        UMShareAPI.get(activity).handProfile(profile);
        click(button);
    }

    @Test
    public void thirdPartyLoginLogsInOrAsksToBindAPhone() throws Exception {
        start(RegisterActivity.class, null);
        // With no profile handed in, the latest dialog must already be closed again.
        click(R.id.qq_layout);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Success code 0 with empty data means the account has no phone yet. The screen then
        // starts BindPhoneActivity for a result instead of logging in.
        api.reply("checkWechatLogin", 0, "请进入绑定", "{}");
        thirdLogin(R.id.wechat_layout);
        api.waitForCalls("checkWechatLogin", 1);
        // The nick name is sent as literal backslash-u escape text, not as the raw characters.
        assertEquals("\\u5c0f\\u660e", api.body("checkWechatLogin").getString("nick_name"));
        Intent bind = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // index 1 is the button used here, wechat_layout; bindPhone below uses index 0. map is the
        // profile map's string form, openid included.
        assertEquals(1, bind.getIntExtra("index", 0));
        assertTrue(bind.getStringExtra("map").contains("openid=o-1"));
        // A result of 1 from binding closes the register screen with the same result.
        shadowOf(activity).receiveResult(bind, 1, null);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        start(RegisterActivity.class, null);
        api.ok("checkWechatLogin", ApiMock.data("checkWechatLogin"));
        thirdLogin(R.id.qq_layout);
        api.waitForCalls("checkWechatLogin", 2);
        // The gender from the profile is sent as the code "1".
        assertEquals("1", api.body("checkWechatLogin").getString("sex"));
        assertLoggedInWithResult1();
    }

    @Test
    public void bindPhoneBindsTheAccountAndLogsIn() throws Exception {
        start(BindPhoneActivity.class, null);
        click(R.id.nav_back_text);
        assertTrue(activity.isFinishing());
        // Both extras are echoed back unchanged in the bindPhone body.
        start(BindPhoneActivity.class, new Intent().putExtra("map", "{openid=o-1}").putExtra("index", 0));
        fill(R.id.phone, "13800138000");
        fill(R.id.sms_code, "1234");
        click(R.id.submit_text);
        api.waitForCalls("bindPhone", 1);
        JSONObject body = api.body("bindPhone");
        assertEquals("{openid=o-1} 0 1234", body.getString("map") + " " + body.getInt("index") + " " + body.getString("txtSmsCode"));
        assertLoggedInWithResult1();
    }

    @Test
    public void loginLogsInOrLeadsToRegistration() throws Exception {
        start(LoginActivity.class, null);
        click(R.id.nav_back_text);
        assertTrue(activity.isFinishing());
        start(LoginActivity.class, null);
        click(R.id.register_text);
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // The register screen reporting 1 also closes the login screen.
        shadowOf(activity).receiveResult(register, 1, null);
        assertTrue(activity.isFinishing());

        start(LoginActivity.class, null);
        fill(R.id.phone, "13800138000");
        fill(R.id.password, "secret");
        click(R.id.submit_text);
        api.waitForCalls("login", 1);
        assertEquals("secret", api.body("login").getString("txtPassword"));
        assertTrue(MyApplication.pref.isLogin());
        assertTrue(activity.isFinishing());
    }
}
