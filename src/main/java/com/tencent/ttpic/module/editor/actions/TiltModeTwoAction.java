package com.tencent.ttpic.module.editor.actions;

/**
 * TiltAction preset to mode 2, which start passes to the tilt view's setMode.
 */
public class TiltModeTwoAction extends TiltAction {

	public TiltModeTwoAction()
	{
		super();
		this.mode=2;
		
		
	}
	
}
