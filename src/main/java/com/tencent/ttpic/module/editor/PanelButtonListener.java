package com.tencent.ttpic.module.editor;

import android.view.View;

import com.tencent.ttpic.common.view.HorizontalButtonView;

/**
 * A tool button hides the open panel and opens the button's tab.
 */
class PanelButtonListener implements HorizontalButtonView.Listener {
    final EditorPanelController controller;

    PanelButtonListener(EditorPanelController controller) {
        this.controller = controller;
    }

    @Override
    public void onButtonClick(View button) {
        controller.hide();
        ((PhotoEditor) button.getContext()).openTab(button.getId());
    }
}
