/*
 * Commits an EffectState built with 12, with an adjustable intensity. setIntensity stores a fresh
 * map holding only the key "intensity", and execute sets value to 1 and commits without finishing.
 * release reports onDone(true) to any done callback.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.util.state.EffectState;

import java.util.HashMap;
import java.util.Map;

public class IntensityAction extends EditAction {

    public EffectState state = new EffectState(12);

    @Override
    public void execute() {
        state.value = 1;
        commit(state, true, true);
    }

    public void setIntensity(float intensity) {
        Map<String, Float> param = new HashMap<String, Float>();
        param.put("intensity", intensity);
        state.setParams(param);
    }

    @Override
    public void release() {
        if (doneCallback != null)
            doneCallback.onDone(true);
    }

}
