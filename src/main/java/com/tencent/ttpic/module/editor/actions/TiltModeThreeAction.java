package com.tencent.ttpic.module.editor.actions;

/**
 * TiltAction set to mode 3, the same value the base field already starts with.
 */
public class TiltModeThreeAction extends TiltAction {

	public TiltModeThreeAction()
	{
		super();
		this.mode=3;
		
		
	}
	
}
