package com.tencent.ttpic.module.editor.actions;

/**
 * TiltAction preset to mode 1, which start passes to the tilt view's setMode.
 */
public class TiltModeOneAction extends TiltAction {

	public TiltModeOneAction()
	{
		super();
		this.mode=1;
	}
	
}
