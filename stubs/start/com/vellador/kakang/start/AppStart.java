// The start of the app here (not a test): runs the stand-in API server where BASE_URL points,
// launches MainActivity under Robolectric, the app's host, lets the home page load, prints what
// the screen shows and writes target/start.png.
package com.vellador.kakang.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vellador.kakang.MainActivity;
import com.vellador.kakang.R;
import com.vellador.kakang.base.MyAppConst;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(new URL(MyAppConst.BASE_URL).getPort());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> categories = activity.findViewById(R.id.category_grid);
        for (int i = 0; i < 100 && categories.getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        server.stop(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View tab = activity.findViewById(R.id.tab_1_layout);
        System.out.println("\nSelected tab: " + ((TextView) ((ViewGroup) tab).getChildAt(1)).getText()
                + (tab.isSelected() ? "" : " (not selected)"));
        print(activity.findViewById(R.id.ly_content), "");
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Prints the shown texts and, for each list or grid, its number of items.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
                    + ": " + ((AdapterView<?>) view).getCount() + " items");
            indent += "  ";
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
