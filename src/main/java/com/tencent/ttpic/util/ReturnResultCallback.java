package com.tencent.ttpic.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.ttpic.common.view.ExToast;

/**
 * Tells a screen's save with its result toast and, once the picture is written, returns it as
 * the screen's result and closes the screen.
 */
public class ReturnResultCallback implements ImageSaveCallback {

    private final Activity activity;

    public ReturnResultCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaveStart() {
    }

    @Override
    public void onSaveComplete(String path, Uri uri, Uri resultUri, int code) {
        ExToast toast = PathUtil.makeResultToast(activity, code);
        if (toast != null) {
            toast.show();
        }
        if (uri != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
            activity.finish();
        }
    }
}
