/*
 * Commits a prepared BufferState and finishes at once; buffer must be set before execute runs.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.util.state.BufferState;

public class FilterAction extends EditAction {

    public BufferState buffer;

    @Override
    public void execute() {
        commit(buffer, true, true);
        finish();
    }

    @Override
    public void release() {

    }
}
