/*
 * Click handler for the confirm button of the bubble text input dialog. It copies the selected
 * bubble's text into the field, sets the view's touch state to 1, redraws the view and dismisses
 * the dialog.
 */
package com.tencent.ttpic.module.editor.actions;

import android.view.View;
import android.widget.EditText;

import com.tencent.ttpic.common.InputDialog;

class BubbleConfirmListener implements View.OnClickListener {

    final TextBubbleView bubbleView;
    final EditText editText;
    final InputDialog dialog;

    BubbleConfirmListener(final TextBubbleView bubbleView, final EditText editText, final InputDialog dialog) {
        this.bubbleView = bubbleView;
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // A selectedIndex of -1 means no bubble is selected, so the field keeps whatever it holds.
        if (bubbleView.selectedIndex != -1) {
            editText.setText(bubbleView.bubbles.get((int) bubbleView.selectedIndex).text);
        }

        bubbleView.touchState = 1;
        bubbleView.invalidate();
        dialog.dismiss();
    }
}
