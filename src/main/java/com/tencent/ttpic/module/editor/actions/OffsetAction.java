/*
 * Shifts the image. setOffset only stores dx and dy, which both start at 0. execute copies them
 * into the OffsetState and commits it, so set the offset before execute.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.util.state.OffsetState;

public class OffsetAction extends EditAction {

    public OffsetState offset = new OffsetState();
    private float dx = 0;
    private float dy = 0;

    public OffsetAction() {

    }

    public void setOffset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void execute() {
        offset.setOffset(dx, dy);
        commit(offset, true, true);
    }

    @Override
    public void release() {

    }
}
