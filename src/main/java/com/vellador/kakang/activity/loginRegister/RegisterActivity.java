/*
 * Runs the phone-number sign-up screen. The user enters a phone number, requests an SMS code,
 * types the code and a password and submits them to the register call, or signs in through QQ or
 * WeChat instead. A successful register call or third-party check stores the returned ModelUser in
 * MyApplication.pref, marks the user logged in and finishes with result code 1. When the
 * third-party check answers 请进入绑定, BindPhoneActivity is started for request 1, and its result 1 is
 * passed back the same way. The SMS countdown uses handler and runnable, which share the timeout
 * field with getCode.
 */
package com.vellador.kakang.activity.loginRegister;

import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellador.kakang.R;
import com.vellador.kakang.activity.BaseActivity;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.ModelUser;
import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.bean.ResponseBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText phone, code, password, invitCode;
    private TextView getCode;
    private ImageView seePwdImg, agreeImg;
    /**
     * Whether the password field currently shows plain text; the see_pwd click flips it.
     */
    boolean isSeePassword;
    /**
     * Starts true, so submit passes the terms check unless the user unticks it; both onClick and
     * argeeClick change it.
     */
    private boolean agree = true;

    /**
     * Seconds left on the SMS countdown; getCode resets it to 120 on each successful request, so
     * the count restarts from full.
     */
    int timeout = 120;
    /**
     * Created with the activity on the main thread, so runnable's label updates run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Countdown for the SMS button. Each run lowers timeout by one, so from 120 the label reads
     * 119 one second after sending and reaches 0 after 120 seconds. It reschedules itself until 0,
     * then makes the button clickable again. onDestroy stops it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeout--;
            if (timeout == 0) {
                // Removes any other queued copy of runnable before the button is enabled again.
                handler.removeCallbacks(runnable);
                getCode.setClickable(true);
                getCode.setText("获取验证码");
            } else {
                handler.postDelayed(this, 1000);
                getCode.setText(timeout + "秒后获取");
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(back);
        findViewById(R.id.nav_back_text).setOnClickListener(back);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        password = findViewById(R.id.password);
        invitCode = findViewById(R.id.invit_code);
        getCode = findViewById(R.id.get_code);
        seePwdImg = findViewById(R.id.see_pwd);
        agreeImg = findViewById(R.id.argee_img);
        isSeePassword = false;
        findViewById(R.id.argee_conent).setOnClickListener(argeeClick);
        findViewById(R.id.argee_text).setOnClickListener(argeeClick);
        findViewById(R.id.argee_img).setOnClickListener(argeeClick);
        // The terms panel starts hidden; argeeClick on argee_conent opens it, and agree_text or
        // unagree_text close it again.
        findViewById(R.id.fuwu_layout).setVisibility(View.GONE);

        // The onClick below handles the SMS button, the eye icon, submit, both third-party buttons
        // and the agree and unagree buttons inside the terms panel.
        getCode.setOnClickListener(this);
        seePwdImg.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
        findViewById(R.id.qq_layout).setOnClickListener(this);
        findViewById(R.id.wechat_layout).setOnClickListener(this);

        findViewById(R.id.agree_text).setOnClickListener(this);
        findViewById(R.id.unagree_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code: //获取验证码
                // Only the length is checked: an 11-character entry is sent, while a 10-digit
                // entry stops here with a toast.
                if (phone.getText().toString().length() != 11) {
                    showToast("请输入手机号");
                    return;
                }
                getCode();
                break;
            case R.id.see_pwd:
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows the characters and
                // TYPE_TEXT_VARIATION_PASSWORD masks them again, with the icon switched to match.
                isSeePassword = !isSeePassword;
                if (isSeePassword) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd2);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    seePwdImg.setImageResource(R.mipmap.see_pwd);
                }
                break;
            case R.id.submit_text:
                submit();
                break;
            case R.id.qq_layout://qq登录注册
                // thirdLogin maps 0 to QQ and any other value to WeChat, and checkLogin uses the
                // same index to choose the appid.
                thirdLogin(0);
                break;
            case R.id.wechat_layout://微信登录注册
                thirdLogin(1);
                break;
            // Agreeing or declining from the panel closes it and sets agree outright, unlike the
            // checkbox, which toggles it.
            case R.id.agree_text:
                findViewById(R.id.fuwu_layout).setVisibility(View.GONE);
                agree = true;
                agreeImg.setImageResource(R.mipmap.selected);
                break;
            case R.id.unagree_text:
                findViewById(R.id.fuwu_layout).setVisibility(View.GONE);
                agree = false;
                agreeImg.setImageResource(R.mipmap.select);
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // The countdown starts only after the server accepts the request; on error the button
        // stays clickable so the user can retry at once.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        MyApplication.httpServer.sendSms(new RequestBean(map)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean bean) {
                loadDialog.dismiss();
                // Resetting to 120 and posting after one second makes the first label read 119,
                // and turning off clicks keeps a second request from starting a second countdown.
                timeout = 120;
                getCode.setClickable(false);
                handler.postDelayed(runnable, 1000);
                showTipDialog(bean.getOut_msg());
            }

            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    /**
     * 注册
     */
    private void submit() {
        // Checks run in this order and stop at the first failure, each with its own dialog: phone
        // length, SMS code present, password present, terms accepted.
        if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if (code.getText().toString().length() == 0) {
            showTipDialog("请输入短信验证码");
            return;
        }
        if (password.getText().toString().length() == 0) {
            showTipDialog("请输入密码");
            return;
        }
        if (!agree) {
            showTipDialog("请阅读并同意服务条款");
            return;
        }
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The phone number is sent as the user name.
        map.put("txtUserName", phone.getText().toString());
        map.put("txtSmsCode", code.getText().toString());
        map.put("txtPassword", password.getText().toString());
        map.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        MyApplication.httpServer.register(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                // The register response holds the user under ModelUser with a capital M, while the
                // third-party check uses modelUser; Gson maps that object onto ModelUser.
                ModelUser user = new Gson().fromJson(object.optJSONObject("ModelUser").toString(), ModelUser.class);
                MyApplication.pref.setUser(user);
                MyApplication.pref.setLogin(true);
                loadDialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Result code 1 is the same value that onActivityResult here expects back from
                // BindPhoneActivity.
                setResult(1, intent);
                finish();
            }

            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    /**
     * 服务条款展开和关闭
     */
    View.OnClickListener argeeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The terms link only opens the panel, and a tap while it is visible does nothing; the
            // checkbox image and its labels toggle agree instead.
            if (v.getId() == R.id.argee_conent) {
                if (findViewById(R.id.fuwu_layout).getVisibility() == View.GONE) {
                    // The HTML in pref.ruleContents is then loaded with a null base URL and UTF-8
                    // encoding.
                    findViewById(R.id.fuwu_layout).setVisibility(View.VISIBLE);
                    ((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null, MyApplication.pref.ruleContents, "text/html", "UTF-8", null);
                }
            } else {
                agree = !agree;
                if (agree) {
                    agreeImg.setImageResource(R.mipmap.selected);
                } else {
                    agreeImg.setImageResource(R.mipmap.select);
                }
            }
        }
    };

    View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 第三方登录
     *
     * @param index index == 0 为QQ登录，否则为微信登录
     */
    private void thirdLogin(final int index) {
        // The loading dialog shown here is dismissed on error or cancel, and otherwise by
        // checkLogin's callbacks; onStart does nothing.
        UMShareAPI mShareAPI = UMShareAPI.get(RegisterActivity.this);
        SHARE_MEDIA platform;
        if (index == 0) {
            platform = SHARE_MEDIA.QQ;
        } else {
            platform = SHARE_MEDIA.WEIXIN;
        }
        loadDialog.show();
        mShareAPI.getPlatformInfo(RegisterActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.e("getPlatformInfo", String.valueOf(share_media));
                // The map holds the platform's profile fields, which checkLogin reads by key.
                checkLogin(map, index);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                loadDialog.dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                loadDialog.dismiss();
            }
        });
    }

    /**
     * 第三方登录结果检查
     */
    private void checkLogin(final Map<String, String> map, final int index) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("img", map.get("profile_image_url"));
        // name, province and city go through MyAppConst.gbEncoding before sending, while the other
        // fields are forwarded as returned.
        params.put("nick_name", MyAppConst.gbEncoding(map.get("name")));
        params.put("openid", map.get("openid"));
        params.put("province", MyAppConst.gbEncoding(map.get("province")));
        params.put("city", MyAppConst.gbEncoding(map.get("city")));
        params.put("access_token", map.get("access_token"));
        params.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        // sex becomes 1 only when gender equals 男; any other value sends 0.
        params.put("sex", map.get("gender").equals("男") ? "1" : "0");
        // QQ sends an empty unionid, while WeChat forwards the unionid from the profile map.
        if (index == 0){
            params.put("appid", "YOUR_QQ_APP_ID");
            params.put("unionid", "");
        } else {
            params.put("appid", "YOUR_WECHAT_APP_ID");
            params.put("unionid", map.get("unionid") );
        }
        MyApplication.httpServer.checkWechatLogin(new RequestBean(params)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
            @Override
            protected void onSuccess(ResponseBean bean) {
                Log.e("checkWechatLogin", bean.toString());
                loadDialog.dismiss();
                try {
                    // The body is parsed before the message is checked, so a body that is not JSON
                    // ends in the 检查错误 dialog even on the bind path.
                    JSONObject object = new JSONObject(bean.getOut_bodydata());
                    // The branch depends on the exact text of out_msg; 请进入绑定 leads to binding a
                    // phone, anything else to logging in.
                    if (bean.getOut_msg().equals("请进入绑定")) {
                        Intent intent = new Intent(RegisterActivity.this, BindPhoneActivity.class);
                        // The profile map goes over as its toString text, together with the same
                        // index.
                        intent.putExtra("map", map.toString());
                        intent.putExtra("index", index);
                        // Request code 1 is matched in onActivityResult below.
                        startActivityForResult(intent, 1);
                    } else {
                        // In this response the user object is under modelUser.
                        ModelUser user = new Gson().fromJson(object.optJSONObject("modelUser").toString(), ModelUser.class);
                        MyApplication.pref.setUser(user);
                        MyApplication.pref.setLogin(true);
                        Intent intent = new Intent(MyApplication.mContext, LoginActivity.class);
                        setResult(1, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    showTipDialog("检查错误");
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(String msg) {
                Log.e("checkWechatLogin Error", msg);
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick so runnable does not update getCode after the activity
        // is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result 1 from request 1 is passed on to this activity's caller as result 1, and the
        // screen closes.
        if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            setResult(1, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to UMShareAPI, which delivers the QQ or WeChat authorisation result to
        // the listener given in thirdLogin.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
