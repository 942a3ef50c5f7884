package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

/**
 * Forwards crop changes to a CropCustomAction. Only byKeyEvent changes, while cropActive is false,
 * update the action's rectangle and reapply its crop parameter.
 */
class CropCustomListener implements CropChangeListener {

	final CropCustomAction action;
	
	CropCustomListener ( final CropCustomAction action ) {
		this.action = action;
		
	}
	@Override
	public void onCropChanged ( RectF rect , boolean byKeyEvent ) {
		if ( byKeyEvent ) {
			if ( action.cropActive == false ) {
				action.updateCropRect( rect );
				action.cropTag.setRect( action.getCropRect() );
				action.apply( action.cropTag , false , false );
			}
		}
	}
}
