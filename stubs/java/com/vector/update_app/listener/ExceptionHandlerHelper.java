// Stand-in for update-app's ExceptionHandlerHelper (Vector's UpdateAppUtils): its handler logs.
package com.vector.update_app.listener;

import android.util.Log;

public class ExceptionHandlerHelper {
    private static final ExceptionHandler HANDLER = new ExceptionHandler() {
        @Override
        public void onException(Exception e) {
            Log.e("update_app", "update failed", e);
        }
    };

    public static ExceptionHandler getInstance() {
        return HANDLER;
    }
}
