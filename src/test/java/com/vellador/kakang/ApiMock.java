package com.vellador.kakang;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.vellador.kakang.base.MyAppConst;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's API for a test, as a rule: a MockWebServer where BASE_URL points, answering /api/name with the
 * reply set for it (at first the data files) and keeping the calls.
 */
public class ApiMock extends Dispatcher implements TestRule {
    public final MockWebServer server = new MockWebServer();
    public final List<RecordedRequest> calls = new CopyOnWriteArrayList<>();
    private final Map<String, MockResponse> replies = new ConcurrentHashMap<>();

    /**
     * Runs the server around each test and then drops the screens that the test left registered
     * for events.
     */
    @Override
    public Statement apply(final Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                for (String dir : DATA) {
                    for (String file : new File(dir).list()) {
                        ok(file.replace(".json", ""), data(file.replace(".json", "")));
                    }
                }
                server.setDispatcher(ApiMock.this);
                server.start(new URL(MyAppConst.BASE_URL).getPort());
                try {
                    test.evaluate();
                } finally {
                    server.shutdown();
                    Field field = EventBus.class.getDeclaredField("defaultInstance");
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        };
    }

    /**
     * The stand-in API server's data files, then the replies that only the tests give.
     */
    private static final String[] DATA = {"stubs/start/api", "src/test/resources/api"};

    public static JSONObject data(String name) throws Exception {
        File file = new File(DATA[0], name + ".json");
        return new JSONObject(new String(Files.readAllBytes((file.isFile() ? file : new File(DATA[1], name + ".json")).toPath()), StandardCharsets.UTF_8));
    }

    public ApiMock ok(String name, Object data) {
        return reply(name, 0, "ok", data.toString());
    }

    public ApiMock reply(String name, int code, String msg, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("out_code", code);
        reply.addProperty("out_msg", msg);
        reply.addProperty("out_bodydata", data);
        replies.put("/api/" + name, new MockResponse().setBody(reply.toString()));
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        calls.add(request);
        MockResponse reply = replies.get(request.getPath());
        return reply != null ? reply : new MockResponse().setResponseCode(404);
    }

    public int count(String name) {
        int count = 0;
        for (RecordedRequest call : calls) {
            count += call.getPath().equals("/api/" + name) ? 1 : 0;
        }
        return count;
    }

    /**
     * The fields of the last call to the api.
     */
    public JSONObject body(String name) throws Exception {
        String body = null;
        for (RecordedRequest call : calls) {
            body = call.getPath().equals("/api/" + name) ? call.getBody().clone().readUtf8() : body;
        }
        return new JSONObject(body);
    }

    /**
     * The next activity that the screen started, past the platform's permission requests.
     */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * Runs the main looper until done, as replies arrive from other threads.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits until the api has been called count times in all and its replies have been read.
     */
    public void waitForCalls(final String name, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(name) >= count;
            }
        });
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
