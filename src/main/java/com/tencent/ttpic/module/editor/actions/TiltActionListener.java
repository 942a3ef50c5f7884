/*
 * Relays tilt view events to a TiltAction: each event saves the current tag into tagStore and
 * applies it. onReset sets the tag's state to 0 first, and onTiltChanged commits when its flag is
 * true.
 */
package com.tencent.ttpic.module.editor.actions;

class TiltActionListener implements TiltListener
{
	final TiltAction tiltAction;
	TiltActionListener ( final TiltAction tiltAction ) {
		this.tiltAction = tiltAction;
		
	}
	@Override
	public void onReset() {
		tiltAction.saveTag();
		tiltAction.tiltTag.state=0;
		tiltAction.tagStore.setTag(tiltAction.tiltTag);
		tiltAction.apply(tiltAction.tagStore, true,true);
		
	}

	@Override
	public void onTiltChanged( boolean isUpLift ) {
		
		tiltAction.saveTag();
		tiltAction.tagStore.setTag(tiltAction.tiltTag);
		tiltAction.apply(tiltAction.tagStore, true,true);
		if(isUpLift)
		{
			tiltAction.commit();
		}
	}
	
}
