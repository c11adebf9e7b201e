// Stand-in for the Getui push SDK's PushManager (a push service, not rebuilt): it starts the
// app's push service. It connects to no server, so no client id or message arrives through it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        context.startService(new Intent(context, pushServiceClass));
    }

    /**
     * Nothing arrives through the stand-in, so nothing is handed on to the class.
     */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
    }
}
