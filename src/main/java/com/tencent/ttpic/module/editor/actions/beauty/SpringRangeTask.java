/*
 * Copies the action's stored range into the spring view; SpringMorphAction.start posts it to run
 * after 200 ms.
 */
package com.tencent.ttpic.module.editor.actions.beauty;

class SpringRangeTask implements Runnable {

    final SpringMorphAction action;

    SpringRangeTask(SpringMorphAction action) {
        this.action = action;
    }


    @Override
    public void run() {
        action.springView.setRange(action.rangeX, action.rangeY);
    }
}
