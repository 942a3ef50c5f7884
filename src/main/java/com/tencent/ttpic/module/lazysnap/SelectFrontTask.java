/*
 * Runnable that calls the processor's finishStroke with the stroke's RegionOption and
 * LazyPaintSelect.MODE_FRONT when it runs.
 */
package com.tencent.ttpic.module.lazysnap;

import com.garbelix.opencv.LazyPaintSelect;
import com.tencent.ttpic.module.editor.regionselect.RegionOption;

/**
 * Applies a finished front stroke.
 */
class SelectFrontTask implements Runnable {

    final FrontBackProcessor processor;

    final RegionOption option;

    SelectFrontTask(FrontBackProcessor processor, RegionOption option) {
        this.processor = processor;
        this.option = option;
    }

    @Override
    public void run() {
        // The mode constant is the only difference from SelectBackTask; both pass the same
        // processor and option.
        processor.finishStroke(option, LazyPaintSelect.MODE_FRONT);
    }
}
