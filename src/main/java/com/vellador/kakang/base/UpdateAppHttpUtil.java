/*
 * Downloads the update file for the update library. It calls onBefore, streams the body to
 * path/fileName in 8 KB chunks and reports progress after each chunk. It then hands over the file,
 * or calls onError on failure. The callbacks run on OkHttp's background thread.
 */
package com.vellador.kakang.base;

import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update's APK with OkHttp, reporting its progress as a fraction of the whole.
 */
public class UpdateAppHttpUtil implements HttpManager {

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        callback.onBefore();
        // A fresh client with no cookie jar, so the app's session cookies are not sent.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An HTTP error status ends the download before any file is written.
                if (!response.isSuccessful()) {
                    callback.onError(response.message());
                    return;
                }
                // A length of -1 means the server gave none.
                long total = response.body().contentLength();
                File file = new File(path, fileName);
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    // read returns -1 at the end of the stream. Each chunk may be shorter than the
                    // buffer, so only the bytes read are written.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Reports the fraction done: 1,000,000 of 4,000,000 bytes gives 0.25. With
                        // an unknown length it stays at 0.
                        callback.onProgress(total > 0 ? (float) done / total : 0, total);
                    }
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                    // Returning here keeps a failed or partial file from reaching onResponse.
                    return;
                }
                // Both streams are closed by this point, so the file is complete.
                callback.onResponse(file);
            }
        });
    }
}
