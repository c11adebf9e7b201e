/*
 * Collects a phone number and an SMS code, asks the server to send the code, then binds the phone
 * using the "map" and "index" extras. The server's user is stored as logged in before the screen
 * closes. Every server reply is handled in an LCallBack that shows the server's message on
 * failure.
 */
package com.vellador.kakang.activity.loginRegister;

import android.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vellador.kakang.R;
import com.vellador.kakang.activity.BaseActivity;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.ModelUser;
import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.bean.ResponseBean;

import org.json.JSONObject;

/**
 * Binds a phone to the third-party account of the "map" and "index" extras, then finishes logged
 * in with result 1.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both are bound in initView, so onClick can read them.
     */
    private EditText phone, code;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {
        super.initView();
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.sms_code);
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back always works. Every other button first needs an 11-character phone, and only submit
        // also needs a non-empty code. The phone is checked by length alone, so any 11 characters
        // pass.
        if (v.getId() == R.id.nav_back_img || v.getId() == R.id.nav_back_text) {
            finish();
        } else if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
        } else if (v.getId() == R.id.get_code) {
            // The SMS request carries just the phone; the code itself is typed in later.
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("txtMobile", phone.getText().toString());
            MyApplication.httpServer.sendSms(new RequestBean(map)).enqueue(new LCallBack<ResponseBean>(ResponseBean.class) {
                @Override
                protected void onSuccess(ResponseBean bean) {
                    // On success the server's own message becomes the tip.
                    showTipDialog(bean.getOut_msg());
                }

                @Override
                protected void onError(String msg) {
                    showToast(msg);
                }
            });
        } else if (code.getText().toString().length() == 0) {
            showTipDialog("请输入短信验证码");
        } else {
            bind();
        }
    }

    private void bind() {
        loadDialog.show();
        // The values are Objects because index is an int, unlike the String-only map of the SMS
        // request.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("txtMobile", phone.getText().toString());
        map.put("txtSmsCode", code.getText().toString());
        map.put("map", getIntent().getStringExtra("map"));
        // When the extra is absent, index falls back to 0.
        map.put("index", getIntent().getIntExtra("index", 0));
        // Empty until a push client id has been received.
        map.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        MyApplication.httpServer.bindPhone(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                // The user sits under "modelUser" here, lower-case, whereas the login reply uses
                // "ModelUser".
                ModelUser user = new Gson().fromJson(object.optJSONObject("modelUser").toString(), ModelUser.class);
                MyApplication.pref.setUser(user);
                MyApplication.pref.setLogin(true);
                // The loading dialog closes on both success and error, so it never stays up after
                // a reply.
                loadDialog.dismiss();
                // Result 1 tells the launching screen that the user is now logged in.
                setResult(1);
                finish();
            }

            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }
}
