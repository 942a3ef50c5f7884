/*
 * Runs one back stroke segment in the processor with MODE_BACK, the counterpart of DrawFrontTask;
 * the option is fixed when the task is built.
 */
package com.tencent.ttpic.module.lazysnap;

import com.garbelix.opencv.LazyPaintSelect;
import com.tencent.ttpic.module.editor.regionselect.RegionOption;

/**
 * Draws a back stroke's segment while the finger moves.
 */
class DrawBackTask implements Runnable {

    final FrontBackProcessor processor;

    final RegionOption option;

    DrawBackTask(FrontBackProcessor processor, RegionOption option) {
        this.processor = processor;
        this.option = option;
    }

    @Override
    public void run() {
        // This only draws the segment; lifting the finger is handled by selectBack.
        processor.drawStroke(option, LazyPaintSelect.MODE_BACK);
    }
}
