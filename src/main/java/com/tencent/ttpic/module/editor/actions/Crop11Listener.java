/*
 * Forwards crop changes to a Crop11Action. Only changes flagged byKeyEvent, while cropActive is
 * false, update the action's rectangle and reapply its crop parameter.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

class Crop11Listener implements CropChangeListener {
	final Crop11Action action;
	
	Crop11Listener ( final Crop11Action action ) {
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
