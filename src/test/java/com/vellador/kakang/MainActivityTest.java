/*
 * Covers MainActivity's shell: tab switching and its login gate, tab selection from intents and
 * events, the back-key prompt, the update check and APK download, the once-a-day layer, the
 * located city, and push setup. Each launch waits for one more homeIndex call than before, so a
 * test can start the activity several times against the same ApiMock. Tab state is read from the
 * selected tab views and from which fragments are shown or hidden.
 */
package com.vellador.kakang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vellador.kakang.activity.WebActivity;
import com.vellador.kakang.activity.loginRegister.LoginActivity;
import com.vellador.kakang.base.BaseEvent;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.fragment.CategoryFragment;
import com.vellador.kakang.fragment.HomePageFragment;
import com.vellador.kakang.fragment.MineFragment;
import com.vellador.kakang.service.KIntentService;
import com.vellador.kakang.service.KPushService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okio.Buffer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ApiMock api = new ApiMock();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch(Intent intent) throws Exception {
        // Calls are counted before the launch because earlier launches in the same test have
        // already called homeIndex.
        int loads = api.count("homeIndex");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        api.waitForCalls("homeIndex", loads + 1);
    }

    private int selectedTab() {
        // Returns the index of the first selected tab layout, or -1 when none is selected.
        int[] tabs = {R.id.tab_1_layout, R.id.tab_2_layout, R.id.tab_3_layout, R.id.tab_4_layout, R.id.tab_5_layout};
        for (int i = 0; i < tabs.length; i++) {
            if (activity.findViewById(tabs[i]).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Tab clicks post fragment transactions, so the looper must run before the state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean isVisible(Class<?> fragment) {
        // Only the first fragment of the class is checked. A class with no fragment counts as not
        // visible.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void opensOnHomeAndSwitchesTabsBehindTheLoginGate() throws Exception {
        launch(null);
        assertEquals(0, selectedTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ly_content) instanceof HomePageFragment);

        click(R.id.tab_2_layout);
        assertEquals(1, selectedTab());
        // Switching tabs hides the home fragment and keeps it added.
        assertTrue(isVisible(CategoryFragment.class));
        assertFalse(isVisible(HomePageFragment.class));

        click(R.id.tab_5_layout);
        assertEquals(LoginActivity.class.getName(), ApiMock.nextStarted(activity).getComponent().getClassName());
        // While logged out the fifth tab opens login and the selection stays on tab 1.
        assertEquals(1, selectedTab());

        MyApplication.pref.setLogin(true);
        click(R.id.tab_5_layout);
        assertEquals(4, selectedTab());
        assertTrue(isVisible(MineFragment.class));
        assertNull(ApiMock.nextStarted(activity));

        HomePageFragment home = activity.homeFragment;
        controller.recreate();
        // The destroyed activity's home fragment must have left EventBus; otherwise events would
        // reach a dead fragment.
        assertFalse(EventBus.getDefault().isRegistered(home));
        activity = controller.get();
        // The recreated activity comes back on the home tab, not on the tab shown before.
        assertFalse(isVisible(MineFragment.class));
        assertTrue(isVisible(HomePageFragment.class));
    }

    @Test
    public void outsideIntentsAndTabEventsSelectTabs() throws Exception {
        launch(new Intent().putExtra("gotoFragmentIndex", 2));
        assertEquals(2, selectedTab());

        controller.newIntent(new Intent().putExtra("gotoFragmentIndex", 1));
        assertEquals(1, selectedTab());
        // An intent with notifyNews does not change the tab even though it names index 0.
        controller.newIntent(new Intent().putExtra("gotoFragmentIndex", 0).putExtra("notifyNews", true));
        assertEquals(1, selectedTab());
        // Index 4 while logged out leaves the selection unchanged.
        controller.newIntent(new Intent().putExtra("gotoFragmentIndex", 4));
        assertEquals(1, selectedTab());

        MyApplication.pref.setLogin(true);
        EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(4));
        assertEquals(4, selectedTab());
        // Index 5 is past the last tab and is ignored.
        EventBus.getDefault().post(new BaseEvent.PopupCilickToFragmenIndex(5));
        assertEquals(4, selectedTab());
    }

    @Test
    public void firstBackPressAsksForASecond() throws Exception {
        launch(null);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offersAnUpdateOnlyForANewerVersion() throws Exception {
        for (String version : new String[]{"1.0.0", "0.9.9", "1.0", "1.0.0.0", ""}) {
            api.ok("checkAndroidVersion", new JSONObject().put("version", version));
            launch(null);
            api.waitForCalls("checkAndroidVersion", api.count("checkAndroidVersion"));
            assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
        }
        api.ok("checkAndroidVersion", new JSONObject().put("version", "1.0.0.1"));
        launch(null);
        waitForDialog();
        assertEquals("是否升级到1.0.0.1版本？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private void waitForDialog() throws Exception {
        ApiMock.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    @Test
    public void upgradeDownloadsTheApkAndChecksIt() throws Exception {
        // Twenty thousand bytes with a leading 'P' serve as the downloaded file, and its content
        // is compared byte for byte once saved.
        final byte[] apk = new byte[20000];
        apk[0] = 'P';
        api.ok("checkAndroidVersion", new JSONObject().put("version", "2.0")
                .put("url", api.server.url("/files/kakang.apk").toString()));
        // Replaces ApiMock as the dispatcher for this test. The APK path is served here, and every
        // other path still goes to api.dispatch, so replies and the call log keep working.
        api.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/files/kakang.apk")
                        ? new MockResponse().setBody(new Buffer().write(apk)) : api.dispatch(request);
            }
        });
        launch(null);
        waitForDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File file = new File(activity.getExternalCacheDir(), "kakang.apk");
        ApiMock.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The download is done when the last log under tag "tag" starts with "onFinish()
                // apk".
                return !ShadowLog.getLogsForTag("tag").isEmpty()
                        && ShadowLog.getLogsForTag("tag").get(ShadowLog.getLogsForTag("tag").size() - 1).msg.startsWith("onFinish() apk");
            }
        });
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The progress dialog must have reached 100. No screen is started for the downloaded
        // bytes.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        assertNull(ApiMock.nextStarted(activity));
    }

    @Test
    public void daysLayerShowsOnceADayAndOpensTheTipBannerPage() throws Exception {
        JSONObject home = ApiMock.data("homeIndex");
        home.put("TipBanner", new JSONObject().put("Img", "/tip.png").put("Url", "/tip.html"));
        api.ok("homeIndex", home);
        launch(null);
        View layer = activity.findViewById(R.id.show_layout);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // The layer's show date is stored as today's yyyy-MM-dd, so a second launch on the same
        // day skips it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), activity
                .getSharedPreferences("escyPref", Context.MODE_PRIVATE).getString("layerDate", ""));
        activity.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, layer.getVisibility());

        // The layer is made visible again by hand so that the tip image can be tested after close.
        layer.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.tip_img).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        Intent web = ApiMock.nextStarted(activity);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/tip.html", web.getStringExtra("url"));

        launch(null);
        // Same day as the stored date, so the layer stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.show_layout).getVisibility());
    }

    /**
     * Shadows Geocoder with one address whose city depends only on latitude: above 30 gives one
     * city, otherwise the other.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // 30.27, used below, is above 30.
            address.setLocality(latitude > 30 ? "杭州市" : "深圳市");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void foundCityShowsOnTheHomePage() throws Exception {
        launch(null);
        // The activity asks for location permission when launched. The request is granted in the
        // shadow app and answered with two zeros, PERMISSION_GRANTED, one for each permission
        // asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A network fix reaches the activity's location listener, which resolves the city through
        // the shadowed Geocoder.
        shadowOf(manager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("杭州市", ((TextView) activity.findViewById(R.id.city_text)).getText().toString());
    }

    @Test
    public void pushStartsAndItsClientIdAndMessagesArrive() throws Exception {
        launch(null);
        // Launching the activity starts the push service.
        assertEquals(KPushService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        KIntentService service = Robolectric.setupService(KIntentService.class);
        service.onReceiveClientId(service, "cid-42");
        assertEquals("cid-42", MyAppConst.getuiClientIdByAndroid);
        // The client id is expected both in the MyAppConst field and in the stored preferences.
        assertEquals("cid-42", MyApplication.pref.getClienId());

        service.onReceiveMessageData(service, "新订单已发货");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新订单已发货", shadowOf(notification).getContentText());
        // The notification's PendingIntent must open MainActivity with notifyNews set.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notifyNews", false));
    }
}
