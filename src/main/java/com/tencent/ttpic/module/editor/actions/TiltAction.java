/*
 * Tilt-shift edit step that links the editor's tilt view to a stored TiltParam. start must run
 * first: it fetches the view, hands it the last saved tag and the mode, attaches
 * TiltActionListener and records the orientation. saveTag stamps mode, intensity and orientation
 * onto the view's current tag, and callers then store and apply it. stop detaches the listener and
 * disables the tag.
 */
package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.util.ScreenUtil;
import com.tencent.ttpic.util.param.TiltParam;
import com.tencent.ttpic.util.param.TiltTag;

public class TiltAction extends EditAction {

	//调焦模式
	public int mode = 3;
	//调焦区域
	TiltTag tiltTag;

	private TiltListener listener = new TiltActionListener (this);
	private TiltTouchView tiltView;
	TiltParam tagStore;
	private boolean tagActive = true;
    private int startIndex = 0;
    private int endIndex = 0;
	
    private int tagMode = 0;

    private float tagIntensity = 0.5f;
    //当前设备横竖屏状态
    private boolean landscape;

	public TiltAction()
	{
		super();
		tagStore = new TiltParam ();
	}
	
	final void saveTag ()
	{
		tiltTag = tiltView.getCurrentTag();
		tiltTag.tagMode = tagMode;
		tiltTag.intensity = tagIntensity;
        tiltTag.landscape = landscape;
	}
	
	@Override
	public void start() {
        modified = false;
		tiltView = editor.getTiltView();	
		// tiltTag is null on the first start, since only saveTag sets it.
		tiltView.setInitTag(this.tiltTag);
		
		tiltView.setMode(this.mode);
	
		tiltView.setListener(listener);
		tiltView.invalidate();
		tagStore.setTag(tiltTag);
		started = true;
        landscape = ScreenUtil.isLandscape(tiltView.getContext());
	}


    public void setTagIntensity(float tagIntensity) {
        this.tagIntensity = tagIntensity;
    }

    public void setTagMode(int tagMode) {
        this.tagMode = tagMode;
    }

	@Override
	public void stop() {
		if(tiltView!=null)
		{
			tiltView.setListener(null);
			if(tiltTag!=null)
			{	
				tiltTag.enabled=false;
			}
			
		}
		
	}
	
	public void refreshTag()
	{
		this.saveTag();
		tagStore.setTag(tiltTag);
		//Calculate Latest Tilt Photo
		this.apply(tagStore, true,true);	
		
		
	}
	
	

	
}
