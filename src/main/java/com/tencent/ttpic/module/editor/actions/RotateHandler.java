/*
 * Handles the two message codes for a RotateImageView. 4097 removes any queued 4098 messages,
 * records 4097 in lastMessage and calls onStartMessage. 4098 records itself and calls
 * onStopMessage. Any other code is ignored.
 */
package com.tencent.ttpic.module.editor.actions;

import android.os.Handler;
import android.os.Message;

class RotateHandler extends Handler {

    final RotateImageView view;

    RotateHandler(RotateImageView view) {
        this.view = view;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
        case 4097:
            // a start message drops any pending stop message
            view.handler.removeMessages(4098);
            view.lastMessage = 4097;
            view.onStartMessage();
            break;
        case 4098:
            view.lastMessage = 4098;
            view.onStopMessage();
            break;
        default:
            break;
        }
    }
}
