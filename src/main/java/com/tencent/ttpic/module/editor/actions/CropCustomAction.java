/*
 * Crop step with a caller-chosen aspect ratio. start attaches a CropCustomListener, clears the
 * crop rectangle, passes the ratio to the crop view and applies an unapplied CropParam. stop calls
 * apply with its second argument true.
 */
package com.tencent.ttpic.module.editor.actions;

import android.graphics.RectF;

import com.tencent.ttpic.util.param.CropParam;

public class CropCustomAction extends BaseCropAction {
	
	CropParam cropTag;
	private CropView cropView;
	boolean cropActive = false;
	private float aspectRatio;
	
    @Override
	public void start() {
		cropActive = false;
		cropTag = new CropParam();
		cropView = editor.getCropView();
		cropView.setOnCropChangeListener( new CropCustomListener(this) );
		cropView.setCropRect( (RectF) null );
		cropTag.setRect( null );
		// setAspectRatio must run before start to take effect here; an unset ratio is 0, the
		// default for a float field.
		cropView.setAspectRatio( this.aspectRatio );
		cropTag.setApplied( false );
		this.apply( cropTag , false , false );
	}
	
	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	@Override
	public void stop() {
		this.apply( cropTag , true , false );
	}

	public float getAspectRatio()
	{
		return aspectRatio;
	}

}
