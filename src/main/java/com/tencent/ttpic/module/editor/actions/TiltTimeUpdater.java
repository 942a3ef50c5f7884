/*
 * Reports an in-progress tilt change, then replaces any pending message 3 on the view's handler
 * with a fresh one and records the current time in milliseconds as lastUpdateTime.
 */
package com.tencent.ttpic.module.editor.actions;

class TiltTimeUpdater implements Runnable {
	final TiltTouchView tiltView;
	TiltTimeUpdater (final TiltTouchView tiltView) {
		this.tiltView = tiltView;
	}
	@Override
	public void run() {
		if(tiltView.tiltListener != null)
		{
			tiltView.tiltListener.onTiltChanged(false);
		}
		tiltView.time.setToNow();
		// Removing pending messages before sending means repeated runs leave only one message 3
		// queued.
		tiltView.handler.removeMessages(3);
		long delay = tiltView.time.toMillis(true);
		tiltView.handler.sendEmptyMessage(3);
		tiltView.lastUpdateTime =delay;
	}
}
