// Stand-in for update-app's ExceptionHandler (Vector's UpdateAppUtils).
package com.vector.update_app.listener;

public interface ExceptionHandler {
    void onException(Exception e);
}
