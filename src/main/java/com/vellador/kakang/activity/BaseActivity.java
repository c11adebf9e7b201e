/*
 * Gives every screen a common start. onCreate sets the subclass's layout, builds a loading dialog
 * and a tip dialog, then calls initView, so subclasses can find views and use both dialogs there.
 * It also offers a short centred toast and a tip that closes itself.
 */
package com.vellador.kakang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base for the app's activities, in BaseFragment's manner: a subclass supplies the layout id and
 * initView binds it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The id returned here goes to setContentView before initView runs.
     */
    protected abstract int setLayoutId();

    protected QMUITipDialog loadDialog;
    private QMUITipDialog tipDialog;

    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayoutId());
        loadDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后")
                .create();
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .create();
        // This runs last, so the layout and both dialogs exist when subclasses use them.
        initView();
    }

    protected void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The tip closes after 1500 ms.
     */
    protected void showTipDialog(String msg) {
        tipDialog.setTitle(msg);
        tipDialog.show();
        // A Handler built without a looper uses the calling thread's looper, so this must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }
}
