// Stand-in for the Getui push SDK's GTIntentService (a push service, not rebuilt): the base of the
// service that receives what the SDK hands on, with the two callbacks that the app uses. An intent
// carries a "clientid" or a "payload".
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, String payload);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra("clientid")) {
            onReceiveClientId(this, intent.getStringExtra("clientid"));
        }
        if (intent.hasExtra("payload")) {
            onReceiveMessageData(this, intent.getStringExtra("payload"));
        }
    }
}
