/*
 * Hosts the app's five bottom tabs and swaps one fragment per tab inside a single container; the
 * fourth and fifth tabs open the login screen when no user is logged in. Every tab change runs
 * through onClick, whether it comes from a touch, an EventBus event or a gotoFragmentIndex extra
 * on the launching intent. On start it sets up the push SDK, asks for location permission, and
 * asynchronously compares the installed version name with the server's. When the server's version
 * is newer it offers a download, and the APK is installed only if its package and signatures match
 * this app. A home-page overlay image appears when a HomeLayerEvent arrives and is hidden by its
 * close button or by tapping the image.
 */
package com.vellador.kakang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.kakang.Util.GlideApp;
import com.vellador.kakang.Util.HProgressDialogUtils;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.base.BaseEvent;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.LocationConst;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.base.UpdateAppHttpUtil;
import com.vellador.kakang.bean.RequestBean;
import com.vellador.kakang.fragment.CategoryFragment;
import com.vellador.kakang.fragment.FindWebFragment;
import com.vellador.kakang.fragment.HomePageFragment;
import com.vellador.kakang.fragment.MineFragment;
import com.vellador.kakang.fragment.ShopCarWebFragment;
import com.vellador.kakang.service.KIntentService;
import com.vellador.kakang.service.KPushService;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.ExceptionHandlerHelper;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bottom tab buttons; after each tab switch exactly one of them is marked selected, matching
     * the visible fragment.
     */
    private RelativeLayout tab1Layout = null;
    private RelativeLayout tab2Layout = null;
    private RelativeLayout tab3Layout = null;
    private RelativeLayout tab4Layout = null;
    private RelativeLayout tab5Layout = null;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Its starting value of
     * 0 makes the first press only show the hint.
     */
    private long exitTime = 0;

    private FragmentManager fManager;
    /**
     * Each tab's fragment is created on its first selection and afterwards only hidden or shown,
     * so a null field means that tab has never been opened.
     */
    HomePageFragment homeFragment;
    CategoryFragment categoryFragment;
    FindWebFragment findFragment;
    ShopCarWebFragment shopCarFragment;
    MineFragment mineFragment;
    static final String TAG = "tag";
    private RelativeLayout showLayout;
    private QMUIRadiusImageView tipImg;
    /**
     * Last image URL received from a HomeLayerEvent; homeLayer writes it and nothing in this class
     * reads it.
     */
    private String webViewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not restored: the tab clicks below add fresh ones, and restored
        // ones would stay underneath them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Registration has to happen before any event can reach this activity; onDestroy undoes
        // it.
        EventBus.getDefault().register(this);

        fManager = getSupportFragmentManager();
        // Views must be bound before the click below, because onClick reads the tab fields.
        bindViews();
        // Going through onClick opens the first tab as the default screen and creates its
        // fragment.
        tab1Layout.performClick();

        // Runs after the default tab is opened, so an index extra in the launching intent can
        // replace it.
        getNewIntent();
        initGetui();

        //检测版本更新
        checkVersion();

        LocationConst.getInstance();
    }

    /**
     * Starts the push SDK with KPushService and routes its messages to KIntentService. It is
     * called from both onCreate and onResume, so it runs again on every resume.
     */
    private void initGetui() {
        // 初始化个推服务
        PushManager.getInstance().initialize(this.getApplicationContext(), KPushService.class);
        // 注册 KIntentService, sdk 会将消息转发到 KIntentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), KIntentService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initGetui();

        //判断客户是否授予我们定位的权限
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for both location permissions when either one is missing, and the answer
            // arrives in onRequestPermissionsResult. Because this sits in onResume, the request
            // repeats on each resume until both are granted.
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        }
    }

    private void bindViews() {
        tab1Layout = findViewById(R.id.tab_1_layout);
        tab2Layout = findViewById(R.id.tab_2_layout);
        tab3Layout = findViewById(R.id.tab_3_layout);
        tab4Layout = findViewById(R.id.tab_4_layout);
        tab5Layout = findViewById(R.id.tab_5_layout);

        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
        tab5Layout.setOnClickListener(this);

        // 首页弹层区域
        showLayout = findViewById(R.id.show_layout);
        // The overlay background takes clicks so they do not reach the tabs beneath it; onClick
        // then ignores them.
        showLayout.setOnClickListener(this);
        tipImg = findViewById(R.id.tip_img);
        tipImg.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }


    /**
     * Clears the selected state of all five tabs; onClick then selects only the tapped one.
     */
    private void setSelected() {
        tab1Layout.setSelected(false);
        tab2Layout.setSelected(false);
        tab3Layout.setSelected(false);
        tab4Layout.setSelected(false);
        tab5Layout.setSelected(false);
    }

    /**
     * Hides every tab fragment created so far, so the one shown or added afterwards in the same
     * transaction is the only one visible.
     */
    private void hideAllFragment(FragmentTransaction fragmentTransaction) {
        if (homeFragment != null)
            fragmentTransaction.hide(homeFragment);
        if (categoryFragment != null)
            fragmentTransaction.hide(categoryFragment);
        if (findFragment != null)
            fragmentTransaction.hide(findFragment);
        if (shopCarFragment != null)
            fragmentTransaction.hide(shopCarFragment);
        if (mineFragment != null)
            fragmentTransaction.hide(mineFragment);
    }

    @Override
    public void onClick(View v) {
        //弹层背景拦截点击，不做处理
        if (v.getId() == R.id.show_layout) {
            return;
        }
        //关闭
        if (v.getId() == R.id.close) {
            showLayout.setVisibility(View.GONE);
            return;
        }
        //启动跳转
        if (v.getId() == R.id.tip_img) {
            // Posts an event for the home page, which opens the TipBanner's page, and hides the
            // overlay.
            EventBus.getDefault().post(new BaseEvent.HomeLayerCloseGoEvent(""));
            showLayout.setVisibility(View.GONE);
            return;
        }
        //当tab 4  或 tab 5 没有登录的时候跳转至登录页
        if ((v.getId() == R.id.tab_4_layout || v.getId() == R.id.tab_5_layout) && (!MyApplication.pref.isLogin())) {
            // Tabs four and five need a logged-in user. Without one no transaction runs, so the
            // current tab stays visible and selected while LoginActivity opens.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Hide-all, deselect-all, then add-or-show the chosen tab, all committed together in
            // one transaction.
            FragmentTransaction mTransaction = fManager.beginTransaction();
            hideAllFragment(mTransaction);
            setSelected();
            switch (v.getId()) {
                case R.id.tab_1_layout:
                    tab1Layout.setSelected(true);
                    // The first visit adds the fragment to ly_content; later visits only show the
                    // existing instance.
                    if (homeFragment == null) {
                        homeFragment = new HomePageFragment();
                        mTransaction.add(R.id.ly_content, homeFragment);
                    } else {
                        mTransaction.show(homeFragment);
                    }
                    break;
                case R.id.tab_2_layout:
                    tab2Layout.setSelected(true);
                    if (categoryFragment == null) {
                        categoryFragment = new CategoryFragment();
                        mTransaction.add(R.id.ly_content, categoryFragment);
                    } else {
                        mTransaction.show(categoryFragment);
                    }
                    break;
                case R.id.tab_3_layout:
                    tab3Layout.setSelected(true);
                    if (findFragment == null) {
                        findFragment = new FindWebFragment();
                        mTransaction.add(R.id.ly_content, findFragment);
                    } else {
                        mTransaction.show(findFragment);
                    }
                    break;
                case R.id.tab_4_layout:
                    tab4Layout.setSelected(true);
                    if (shopCarFragment == null) {
                        shopCarFragment = new ShopCarWebFragment();
                        mTransaction.add(R.id.ly_content, shopCarFragment);
                    } else {
                        mTransaction.show(shopCarFragment);
                    }
                    break;
                case R.id.tab_5_layout:
                    tab5Layout.setSelected(true);
                    if (mineFragment == null) {
                        mineFragment = new MineFragment();
                        mTransaction.add(R.id.ly_content, mineFragment);
                    } else {
                        mTransaction.show(mineFragment);
                    }
                    break;
            }
            mTransaction.commit();
        }
    }

    /**
     * Request code passed with the location permission request in onResume.
     */
    static final int LOCATION_CODE = 111;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the location permission is granted, LocationConst starts listening.
        LocationConst.getInstance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popupGoFragmentClick(BaseEvent.PopupCilickToFragmenIndex click) {
        // Maps indices 0 to 4 onto the five tabs through performClick, so the login check in
        // onClick still applies to indices 3 and 4. Any other value is ignored.
        switch (click.getFragmenIndex()) {
            case 0:
                tab1Layout.performClick();
                break;
            case 1:
                tab2Layout.performClick();
                break;
            case 2:
                tab3Layout.performClick();
                break;
            case 3:
                tab4Layout.performClick();
                break;
            case 4:
                tab5Layout.performClick();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent lets getNewIntent read the new extras instead of the ones
        // the activity was first started with.
        setIntent(intent);
        // Intents flagged notifyNews leave the current tab as it is.
        if (!intent.getBooleanExtra("notifyNews", false)) {
            getNewIntent();
        }
    }

    private void getNewIntent() {
        // A missing extra gives -1 and matches no case, leaving the tab unchanged; this switch
        // handles only indices 0 to 3.
        switch (getIntent().getIntExtra("gotoFragmentIndex", -1)) {
            case 0:
                tab1Layout.performClick();
                break;
            case 1:
                tab2Layout.performClick();
                break;
            case 2:
                tab3Layout.performClick();
                break;
            case 3:
                tab4Layout.performClick();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses less than 3000 ms apart kill the whole process; a press outside
            // that window only records the time and shows a hint. Returning true stops the default
            // back handling from finishing the activity.
            if ((System.currentTimeMillis() - exitTime) < 3000) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                exitTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus no longer delivers to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void checkVersion() {
        // The request runs asynchronously. A failed request is ignored, so the app carries on
        // without an update prompt.
        MyApplication.httpServer.checkAndroidVersion(new RequestBean()).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject jObject) {
                Log.e("checkVersion", jObject.toString());

                try {
                    PackageManager packageManager = Objects.requireNonNull(MyApplication.mContext).getPackageManager();
                    // Reads the installed version name of the hard-coded package through the
                    // application context.
                    PackageInfo packInfo = packageManager.getPackageInfo("com.vellador.kakang", 0);
                    // 逐段比较本地版本号与服务端版本号
                    String[] localParts = packInfo.versionName.split("\\.");
                    // A missing version field gives an empty string, whose single empty segment
                    // makes parseInt throw; the catch below turns that into no dialog.
                    String[] remoteParts = jObject.optString("version").split("\\.");
                    int min = Math.min(localParts.length, remoteParts.length);
                    int index = 0;
                    int diff = 0;
                    // Compares numeric segments pairwise up to the shorter length and stops at the
                    // first difference. For local 1.2.3 against remote 1.3, the second segment
                    // gives 2 - 3 = -1.
                    for (; index < min; index++) {
                        diff = Integer.parseInt(localParts[index]) - Integer.parseInt(remoteParts[index]);
                        if (diff != 0) {
                            break;
                        }
                    }
                    int result;
                    if (diff == 0) {
                        // 公共段相同时，比较多出的段
                        result = 0;
                        for (int j = index; j < localParts.length; j++) {
                            if (Integer.parseInt(localParts[j]) > 0) {
                                result = 1;
                            }
                        }
                        for (; index < remoteParts.length; index++) {
                            if (Integer.parseInt(remoteParts[index]) > 0) {
                                result = -1;
                            }
                        }
                    } else {
                        // Only the sign of the first differing segment matters, and segments
                        // compare as numbers, so 1.10 counts as newer than 1.9.
                        result = diff > 0 ? 1 : -1;
                    }
                    // Only a remote version newer than the local one shows the dialog; equal or
                    // older versions do nothing.
                    if (result < 0) {
                        showUpdateDialog(jObject);
                    }
                } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                    // A package that cannot be found, or a non-numeric segment such as 1.2-beta,
                    // ends the check without a dialog.
                    e.printStackTrace();
                }
            }

            @Override
            protected void onError(String msg) {

            }
        });


    }

    /**
     * Offers the update named by the server's version field. The positive button downloads the APK
     * from its url field, and the negative button just closes the dialog.
     */
    private void showUpdateDialog(JSONObject bean) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(String.format("是否升级到%s版本？", bean.optString("version")))
                .setMessage("发现新版本")
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        //设置 apk 的下载地址
                        updateAppBean.setApkFileUrl(bean.optString("url"));
                        String targetPath = "";
                        //设置apk 的保存路径
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                                Environment.isExternalStorageRemovable()) {
                            // The internal cache is used only when external storage is both not
                            // mounted and removable.
                            targetPath = getCacheDir().getAbsolutePath();
                        } else {
                            try {
                                // getExternalCacheDir can return null; requireNonNull then throws,
                                // the catch leaves targetPath empty, and the public Downloads
                                // directory is used instead.
                                targetPath = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(targetPath)) {
                                targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                        .getAbsolutePath();
                            }
                        }
                        updateAppBean.setTargetPath(targetPath);

                        //实现网络接口
                        updateAppBean.setHttpManager(new UpdateAppHttpUtil());

                        //直接下载
                        UpdateAppManager.download(MainActivity.this, updateAppBean, new DownloadService.DownloadCallback() {
                            @Override
                            public void onStart() {
                                HProgressDialogUtils.showHorizontalProgressDialog(MainActivity.this, "下载进度", false);
                                Log.d(TAG, "onStart() called");
                            }

                            @Override
                            public void onProgress(float progress, long totalSize) {
                                // Progress arrives as a fraction and is scaled to a whole percent,
                                // so 0.456 becomes 46.
                                HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                Log.d(TAG, "onProgress() called with: progress = [" + progress + "], totalSize = [" + totalSize + "]");
                            }

                            @Override
                            public void setMax(long totalSize) {
                                Log.d(TAG, "setMax() called with: totalSize = [" + totalSize + "]");
                            }

                            @Override
                            public boolean onFinish(File file) {

                                Log.d(TAG, "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                                // The downloaded file must carry this app's package name and the
                                // same signing certificates before any install step runs; on a
                                // mismatch the method returns false.
                                if (!hasSameSignature(file)) {
                                    Log.e(TAG, "onFinish() apk package or signature does not match: file = [" + file.getAbsolutePath() + "]");
                                    return false;
                                }
                                // On API 28 and above this activity starts the installer itself
                                // and returns false. On older versions it returns true and hands
                                // the file back to UpdateAppManager.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    try {
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                            // The file is shared through a FileProvider whose
                                            // authority is the package name plus .fileProvider;
                                            // getUriForFile throws if no provider with that
                                            // authority is declared.
                                            myIntent.setDataAndType(FileProvider.getUriForFile(
                                                    MainActivity.this,
                                                    getApplicationContext().getPackageName() + ".fileProvider", file),
                                                    "application/vnd.android.package-archive");
                                        } else {
                                            Uri uri = Uri.fromFile(file);
                                            myIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                        }
                                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(myIntent, 0);
                                        // The installer is started only when some activity can
                                        // handle the intent, which avoids an
                                        // ActivityNotFoundException.
                                        if (resInfoList.size() > 0) {
                                            startActivityForResult(myIntent, 99);
                                        }
                                    } catch (Exception e) {
                                        // Errors go to the library's global exception handler when
                                        // one is set; otherwise they are dropped.
                                        ExceptionHandler exceptionHandler = ExceptionHandlerHelper.getInstance();
                                        if (exceptionHandler != null) {
                                            exceptionHandler.onException(e);
                                        }
                                    }
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            public void onError(String msg) {
                                Log.e(TAG, "onError() called with: msg = [" + msg + "]");
                            }

                            @Override
                            public boolean onInstallAppAndAppOnForeground(File file) {
                                Log.d(TAG, "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                                return false;
                            }
                        });
                        // Closes the prompt once the download has been started; progress then
                        // shows in its own dialog.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂不升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Touches outside the prompt do not dismiss it, but the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeLayer(BaseEvent.HomeLayerEvent layerEvent) {
        // Loads the event's image, resolved through MyAppConst.getUrlString, into the overlay and
        // makes the overlay visible.
        webViewUrl = layerEvent.getUrl();
        GlideApp.with(MyApplication.mContext).load(MyAppConst.getUrlString(webViewUrl)).into(tipImg);
        showLayout.setVisibility(View.VISIBLE);
        // 存储修改当前时间
        String str = getDateStr(new Date());
        // Stores today's date in yyyy-MM-dd form under layerDate in the escyPref preferences;
        // apply writes it asynchronously.
        MyApplication.mContext.getSharedPreferences("escyPref", Context.MODE_PRIVATE).edit().putString("layerDate", str).apply();
    }

    /**
     * Returns true only when the APK parses, declares this app's package name, and has a signer
     * set equal to the installed app's. Comparing sets ignores order. An unparseable file, missing
     * signatures or any exception gives false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Formats with the device's default locale and time zone, creating a new formatter on each
     * call.
     */
    private static String getDateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

}
