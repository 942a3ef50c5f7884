/*
 * Callbacks from the bubble editor; the touch handler calls onCancel when a touch ends with no
 * bubble selected.
 */
package com.tencent.ttpic.module.editor.actions;

public interface BubbleListener {

    public void onTextEdited(String sourceText);

    public void onCancel();
}
