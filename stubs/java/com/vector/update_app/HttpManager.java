// Stand-in for update-app's HttpManager (Vector's UpdateAppUtils): the download that the app
// supplies.
package com.vector.update_app;

import java.io.File;

public interface HttpManager {

    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);
    }
}
