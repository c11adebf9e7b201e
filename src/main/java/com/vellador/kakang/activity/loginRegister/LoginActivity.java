/*
 * Checks a phone and password, posts them to the login API, and on success stores the returned
 * user as logged in and closes. Registration is started for result with request code 1. A result
 * of 1 from it also closes this screen, since the user is then already stored.
 */
package com.vellador.kakang.activity.loginRegister;

import android.content.Intent;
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

import org.json.JSONObject;

/**
 * Logs the user in with phone and password, or leads to registration, whose result 1 closes this
 * screen logged in.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound in initView and read on every submit.
     */
    private EditText phone, password;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
        findViewById(R.id.register_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views without a case here do nothing.
        switch (v.getId()) {
            case R.id.nav_back_img:
            case R.id.nav_back_text:
                finish();
                break;
            case R.id.submit_text:
                login();
                break;
            case R.id.register_text:
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
        }
    }

    private void login() {
        // Only the lengths are checked. The phone needs exactly 11 characters, and the password
        // must not be empty.
        if (phone.getText().toString().length() != 11) {
            showTipDialog("请输入手机号");
            return;
        }
        if (password.getText().toString().length() == 0) {
            showTipDialog("请输入密码");
            return;
        }
        // Shown before the request; each callback branch dismisses it.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtUserName", phone.getText().toString());
        map.put("txtPassword", password.getText().toString());
        // Holds an empty string if the push client id has not arrived yet.
        map.put("getuiClientIdByAndroid", MyAppConst.getuiClientIdByAndroid);
        MyApplication.httpServer.login(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                // The reply's "ModelUser" object becomes the stored user; if the key is absent,
                // optJSONObject gives null here.
                ModelUser user = new Gson().fromJson(object.optJSONObject("ModelUser").toString(), ModelUser.class);
                MyApplication.pref.setUser(user);
                MyApplication.pref.setLogin(true);
                loadDialog.dismiss();
                // No result is set, since this screen was opened by plain navigation.
                finish();
            }

            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration and third-party login return 1 once the user is stored and logged in.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }
    }
}
