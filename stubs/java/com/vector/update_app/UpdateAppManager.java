// Stand-in for update-app's UpdateAppManager (Vector's UpdateAppUtils): download() fetches the APK
// through the bean's HttpManager into its target path, reports start, progress and the finished
// file on the main thread, and starts the installer where onFinish returns true.
package com.vector.update_app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public class UpdateAppManager {

    /**
     * In this stub the download runs straight through the HttpManager, with no service and no
     * notification, while the library binds its DownloadService and shows the download's progress
     * in a notification.
     */
    public static void download(final Context context, UpdateAppBean bean, final DownloadService.DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        String url = bean.getApkFileUrl();
        bean.getHttpManager().download(url, bean.getTargetPath(), url.substring(url.lastIndexOf('/') + 1), new HttpManager.FileCallback() {
            private boolean maxSet = false;

            @Override
            public void onBefore() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }

            @Override
            public void onProgress(final float progress, final long total) {
                final boolean first = !maxSet;
                maxSet = true;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (first) {
                            callback.setMax(total);
                        }
                        callback.onProgress(progress, total);
                    }
                });
            }

            @Override
            public void onError(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onResponse(final File file) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file),
                                            "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });
    }
}
