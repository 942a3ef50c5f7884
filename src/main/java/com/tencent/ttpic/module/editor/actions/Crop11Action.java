/*
 * Crop step locked to a square. start takes the editor's crop view, attaches a Crop11Listener,
 * clears the crop rectangle, fixes the ratio at 1 and applies an unapplied CropParam. stop calls
 * apply on the same parameter with its second argument true.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

import com.tencent.ttpic.util.param.CropParam;

public class Crop11Action extends BaseCropAction {

	CropParam cropTag;	
	private CropView cropView;
	boolean cropActive = false;
	
	public Crop11Action ()
	{
		super();
		this.actionType = 2;
		this.actionName="Crop11Action";
	}
	
	@Override
	public void start() {
		cropTag = new CropParam();
		cropActive = false;
		cropView = editor.getCropView();
		cropView.setOnCropChangeListener( new Crop11Listener(this) );
		
		cropView.setCropRect( (RectF) null );
		cropTag.setRect( null );
		cropView.setAspectRatio( 1.0f );
		cropTag.setApplied( false );
		this.apply( cropTag , false , false );
	}
	
	@Override
	public void stop() {
		this.apply( cropTag , true , false );
	}
	
	public float getAspectRatio()
	{
		return 1.0f;
	}
	
}
