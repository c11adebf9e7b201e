// Stand-in for update-app's DownloadService (Vector's UpdateAppUtils): here only its callback.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {

    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /**
         * Returns true to have the installer started with the file.
         */
        boolean onFinish(File file);

        void onError(String msg);

        /**
         * Returns true when the caller installs the file itself.
         */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
