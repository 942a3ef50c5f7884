/*
 * Tilt view callbacks; TiltActionListener commits the edit when onTiltChanged gets true.
 */
package com.tencent.ttpic.module.editor.actions;

public interface TiltListener {

	public void onReset();

	public void onTiltChanged(boolean isUnDuring);

}
