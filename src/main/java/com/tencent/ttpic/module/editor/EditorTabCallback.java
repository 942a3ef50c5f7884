/*
 * Animation callback for switching editor tabs. At start it lifts the photo container by the top
 * bar height, animated when view animation is supported. On hide it hides the action bar. At end
 * it lays the container out for the tab and selects the tab in the edit panel.
 */
package com.tencent.ttpic.module.editor;

import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.tencent.ttpic.R;
import com.tencent.ttpic.util.AnimationCallback;
import com.tencent.ttpic.util.AnimationUtil;
import com.tencent.ttpic.util.PathUtil;

class EditorTabCallback implements AnimationCallback {
    final PhotoEditor editor;
    final int tabId;

    EditorTabCallback(PhotoEditor editor, int tabId) {
        this.editor = editor;
        this.tabId = tabId;
    }

    @Override
    public void onStart() {
        if (PathUtil.supportsViewAnimation()) {
            ViewPropertyAnimator.animate(editor.photoContainer).setDuration(AnimationUtil.DURATION)
                    .setInterpolator(AnimationUtil.INTERPOLATOR).translationY(-editor.topBarHeight).start();
        } else {
            // Without view animation, the top margin shrinks and the bottom margin grows by
            // topBarHeight, shifting the container upward in one step instead of sliding it.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) editor.photoContainer.getLayoutParams();
            rl.topMargin -= editor.topBarHeight;
            rl.bottomMargin += editor.topBarHeight;
            editor.photoContainer.setLayoutParams(rl);
        }
    }

    @Override
    public void onHide() {
        editor.hideActionBar();
    }

    @Override
    public void onEnd() {
        // horizontal stays true only for id 3, blur and crossflare; every other id, listed or not,
        // ends up false.
        boolean horizontal = true;
        switch (tabId) {
            case 3:
            case R.id.editor_btn_blur:
            case R.id.editor_btn_crossflare:
                break;
            case R.id.editor_btn_adjust:
                horizontal = false;
                break;
            case R.id.editor_btn_filter:
                horizontal = false;
                break;
            default:
                horizontal = false;
                break;
        }
        // Tab 3 keeps the current container layout; only the panel selection below runs for it.
        if (tabId != 3) {
            editor.photoContainer.updateLayout(horizontal, 0);
        }
        editor.editPanel.select(tabId);
    }
}
