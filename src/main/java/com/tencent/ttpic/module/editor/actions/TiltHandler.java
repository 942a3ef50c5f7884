/*
 * Drives the tilt view's overlay animations. Message 1 shows the overlay and 3 hides it unless the
 * user is touching, in which case 3 replays the reset animation; 2 plays reset and calls onReset.
 * animationStarted is set after every message, unknown ones included.
 */
package com.tencent.ttpic.module.editor.actions;

import android.os.Handler;
import android.os.Message;

class TiltHandler extends Handler  {
	final TiltTouchView tiltView;
	TiltHandler (final TiltTouchView tiltView)
	{
		this.tiltView=tiltView;
	}
	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
		case 1:
			if(!tiltView.touching)
			{
				tiltView.startAnimation(tiltView.showAnimation);
			
			}
			break;
		case 2:
			tiltView.startAnimation(tiltView.resetAnimation);
			if(tiltView.tiltListener != null)
			{
				tiltView.tiltListener.onReset();
			}
			break;
		case 3:

			if(!tiltView.touching)
			{
				tiltView.startAnimation(tiltView.hideAnimation);
				
			}
			else
			{
				tiltView.startAnimation(tiltView.resetAnimation);
			}
			
			break;
		default:
			break;
		}
		
		tiltView.animationStarted = true;
	}
}
