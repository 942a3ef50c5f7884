/*
 * Shows a short save-failed toast using the photo view's context. PreviewBitmapRunnable posts it
 * when it finds no bitmap, and the owner is reached through that parent.
 */
package com.tencent.ttpic.module.editor;

import android.widget.Toast;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.ExToast;

class SaveFailedToastRunnable implements Runnable {

    final PreviewBitmapRunnable parent;

    SaveFailedToastRunnable(PreviewBitmapRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ExToast.makeText(parent.owner.photoView.getContext(), parent.owner.photoView.getContext()
                .getResources().getString(R.string.save_failed_oom), Toast.LENGTH_SHORT).show();
    }
}
