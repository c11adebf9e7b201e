/*
 * Gives fragments a shared view lifecycle. A subclass names its layout in setLayoutId,
 * onCreateView inflates it into mRootView, and onViewCreated then runs the hooks initData,
 * initView, setListener and getData in that order; all four are empty here. Attaching stores the
 * context and builds two QMUITipDialogs, a loading one and a plain tip one, for the helpers and
 * for subclasses.
 */
package com.vellador.kakang.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    protected abstract int setLayoutId();

    public Context mContext;
    protected void initView()
    {

    }
    protected void getData()
    {

    }

    protected void initData()
    {

    }
    QMUITipDialog tipDialog;
    protected void setListener()
    {

    }
    RelativeLayout navigationBar;
    LayoutInflater inflater;
    protected void fillView(View mRootView) {

    }
    protected void showToast(String msg)
    {
        // The toast is centred and uses mContext, which is only set in onAttach, so this needs the
        // fragment to be attached.
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    protected QMUITipDialog loadDialog;
    /**
     * All messages share the one tipDialog built in onAttach: it is retitled and then hidden 1500
     * ms later through a Handler on the calling thread's looper.
     */
    protected void showTipDialog(String msg)
    {
        tipDialog.setTitle(msg);
        tipDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        },1500);
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        // When the host is an activity, the support Fragment's super.onAttach(Context) calls
        // onAttach(Activity). The dialogs built there are replaced by these, so loadDialog ends up
        // with a tip word.
        super.onAttach(context);
        this.mContext = context;
        loadDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后")
                .create();
        tipDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        loadDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
        tipDialog = new QMUITipDialog.Builder(mContext)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
                .create();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        mRootView = inflater.inflate(setLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before setListener and getData, so the views exist before listeners are
        // wired to them and before data fills them.
        initData();
        initView();
        setListener();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
