// Stand-in for Umeng's UMShareAPI (a sign-in service, not rebuilt): with no platform app to sign
// in through, it reports an error. Only a test's own call to handProfile gives it a profile to
// report.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private Map<String, String> profile;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * For tests: the profile that the next sign-in reports.
     */
    public void handProfile(Map<String, String> profile) {
        this.profile = profile;
    }

    public void getPlatformInfo(android.app.Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (profile == null) {
            listener.onError(platform, 0, new IllegalStateException("no " + platform + " app to sign in with"));
        } else {
            Map<String, String> data = profile;
            profile = null;
            listener.onComplete(platform, 0, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
