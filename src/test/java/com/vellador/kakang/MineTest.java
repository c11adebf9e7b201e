/*
 * Robolectric tests for the Mine tab in MainActivity and for ProfilePicActivity's avatar upload.
 * Each test clicks views, lets the main looper run, and waits on the ApiMock rule for a set number
 * of calls before it checks text, visibility, dialogs or started intents. The userIndex test keeps
 * one activity and pauses and resumes it, so each resume sends a new userIndex request that gets a
 * different reply. The upload tests start from pickPicture, which returns an 8x8 PNG as the
 * picker's result; the test then reads the uploadImg and updateAvatar request bodies and the
 * dialog text that tip returns.
 */
package com.vellador.kakang;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellador.kakang.activity.mine.ProfilePicActivity;
import com.vellador.kakang.base.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public final ApiMock api = new ApiMock();

    /**
     * Any visibility other than VISIBLE (INVISIBLE or GONE) gives "hidden", so one joined string
     * can check the text and the visibility of several counters at once.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "hidden";
    }

    /**
     * Reads the newest dialog, takes the first child of its content frame, and treats that
     * layout's last child as the message. This breaks if no dialog was shown or if the message is
     * not the last view.
     */
    static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void userIndexFillsTheMineTabOnEachReturn() throws Exception {
        // Login is set before the activity is built, and the first userIndex reply fails with code
        // 1 and a message.
        MyApplication.pref.setLogin(true);
        api.reply("userIndex", 1, "请先登录", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_5_layout).performClick();
        // Runs the work the tab click posted to the main thread before the test waits for the
        // request.
        shadowOf(getMainLooper()).idle();
        api.waitForCalls("userIndex", 1);
        // After the failed reply, the settings view starts no activity.
        activity.findViewById(R.id.seting).performClick();
        assertEquals(null, ApiMock.nextStarted(activity));

        // waiteSendCount 150 and sendedCount 99 sit on either side of the limit the assertions
        // below expect: one order counter reads "99+", while peisong_count_3 reads 99.
        api.ok("userIndex", ApiMock.data("userIndex").put("waiteSendCount", 150).put("type", "业务员").put("sendedCount", 99));
        // Each pause and resume sends one more userIndex request, so the call count rises to 2
        // here and to 3 further down.
        controller.pause().resume();
        api.waitForCalls("userIndex", 2);
        assertEquals("卡康用户", text(activity, R.id.nick_name));
        assertEquals("3 2 120", text(activity, R.id.colloection_cout) + " " + text(activity, R.id.quan_cout) + " " + text(activity, R.id.sorce_cout));
        // order_count_4 and order_count_5 are expected to show no number at all.
        assertEquals("1 99+ 2 hidden hidden", text(activity, R.id.order_count_1) + " " + text(activity, R.id.order_count_2) + " "
                + text(activity, R.id.order_count_3) + " " + text(activity, R.id.order_count_4) + " " + text(activity, R.id.order_count_5));
        assertEquals("hidden hidden 99", text(activity, R.id.peisong_count_1) + " " + text(activity, R.id.peisong_count_2)
                + " " + text(activity, R.id.peisong_count_3));
        assertEquals("业务员", text(activity, R.id.tag_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yewu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.apply).getVisibility());

        // Changing only the type moves the screen from the yewu block to the peisong block, and
        // apply stays hidden.
        api.ok("userIndex", ApiMock.data("userIndex").put("type", "配送员"));
        controller.pause().resume();
        api.waitForCalls("userIndex", 3);
        assertEquals(View.GONE, activity.findViewById(R.id.yewu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.peisong).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.apply).getVisibility());

        activity.findViewById(R.id.order_all).performClick();
        Intent web = ApiMock.nextStarted(activity);
        assertEquals("/Order/List.html", web.getStringExtra("url"));
        assertTrue(web.getBooleanExtra("isColorTop", false));
        activity.findViewById(R.id.edit_profile).performClick();
        Intent profile = ApiMock.nextStarted(activity);
        assertEquals(ProfilePicActivity.class.getName(), profile.getComponent().getClassName());
        // The editor receives the avatar path from the userIndex reply.
        assertEquals("/images/avatar.png", profile.getStringExtra("avatar"));
    }

    /**
     * Clicking the profile view must start an ACTION_GET_CONTENT picker. The test keeps that exact
     * intent because receiveResult uses it to route the result back to the activity. PNG is
     * lossless, so the quality value 100 has no effect.
     */
    private ProfilePicActivity pickPicture() throws Exception {
        ProfilePicActivity activity = Robolectric.buildActivity(ProfilePicActivity.class,
                new Intent().putExtra("avatar", "/images/avatar.png")).setup().get();
        activity.findViewById(R.id.profile).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File png = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return activity;
    }

    @Test
    public void pickedPictureIsUploadedAndSavedAsTheAvatar() throws Exception {
        // Built without an avatar extra. Submitting before any pick shows the no-picture message.
        ProfilePicActivity activity = Robolectric.buildActivity(ProfilePicActivity.class).setup().get();
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals("没有选择图片", tip());
        activity = pickPicture();
        // Deleting the cache removes the JPEG that the picker result was compressed into, so the
        // next submit must show the read-failure message.
        for (File file : activity.getCacheDir().listFiles()) {
            file.delete();
        }
        activity.findViewById(R.id.submit_text).performClick();
        assertEquals("图片读取失败", tip());

        activity = pickPicture();
        activity.findViewById(R.id.submit_text).performClick();
        // Waiting for updateAvatar is enough, because updateAvatar only follows a successful
        // uploadImg (see the last test).
        api.waitForCalls("updateAvatar", 1);
        File[] jpeg = activity.getCacheDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        // Exactly one JPEG is expected: the earlier one was deleted, and this pick made a new one.
        assertEquals(1, jpeg.length);
        // The image is sent as a JPEG data URL, Base64-encoded with no line breaks.
        assertEquals("data:image/jpeg;base64," + Base64.encodeToString(Files.readAllBytes(jpeg[0].toPath()), Base64.NO_WRAP),
                api.body("uploadImg").getString("txtFiledata"));
        // This is the same path pickPicture put in the avatar extra.
        assertEquals("/images/avatar.png", api.body("updateAvatar").getString("txtAvatar"));
        assertEquals("头像修改成功！", tip());
        // Moving the clock 1.5 s forward lets the delayed close after the success message run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadErrorShowsTheServersMessage() throws Exception {
        // When the upload fails, its message appears as a toast and updateAvatar is never called.
        api.reply("uploadImg", 1, "图片太大", "");
        ProfilePicActivity activity = pickPicture();
        activity.findViewById(R.id.submit_text).performClick();
        api.waitForCalls("uploadImg", 1);
        assertEquals("图片太大", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.count("updateAvatar"));
    }
}
