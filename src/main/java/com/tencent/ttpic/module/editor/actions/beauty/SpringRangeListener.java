package com.tencent.ttpic.module.editor.actions.beauty;

/**
 * Told of the spring's range lines, in the image's rows, as they are dragged and let go.
 */
public interface SpringRangeListener {

    boolean onRangeMove(float top, float bottom);

    boolean onRangeUp(float top, float bottom);
}
