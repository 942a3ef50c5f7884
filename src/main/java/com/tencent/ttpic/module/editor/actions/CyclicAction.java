/*
 * Cycles through effect values. next advances index with wraparound, and execute commits an
 * EffectState of mode and the current value, then finishes. The constructor marks the action as
 * not recordable.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.util.state.EffectState;

public class CyclicAction extends EditAction {

    public int[] values;
    public int[] alternates;
    public int mode;
    public int index = 0;
    public Object tag = null;

    public CyclicAction() {
        recordable = false;
    }

    @Override
    public void execute() {
        commit(new EffectState(mode, values[index]), true, true);
        finish();
    }

    @Override
    protected void release() {

    }

    public boolean hasMultiple() {
        return values.length > 1;
    }

    public int next() {
        int size = values.length;
        // Increments, then wraps: with three values, index goes 0, 1, 2, 0.
        index = ++index % size;
        return index;
    }

    public int currentValue() {
        return values[index];
    }

    public int currentAlternate() {
        // Falls back to 0 when there are no alternates or the list is shorter than values.
        return alternates != null && index < alternates.length ? alternates[index] : 0;
    }

    public void apply() {
        commit(null, true, true);
    }
}
