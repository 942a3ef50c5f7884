/*
 * Click handler that empties the bubble text input field; it keeps a reference to the bubble view,
 * but a click only clears the edit text.
 */
package com.tencent.ttpic.module.editor.actions;

import android.view.View;
import android.widget.EditText;

class BubbleClearListener implements View.OnClickListener {
    final EditText editText;
    final TextBubbleView bubbleView;

    BubbleClearListener(final TextBubbleView bubbleView, final EditText editText) {
        this.bubbleView = bubbleView;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
