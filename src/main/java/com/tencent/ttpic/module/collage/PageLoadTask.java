/*
 * Fetches the layout rectangles for one page position and posts them to the activity's handler,
 * wrapped in a PageUpdateTask.
 */
package com.tencent.ttpic.module.collage;

import java.util.ArrayList;

class PageLoadTask implements Runnable {

	final CollageActivity activity;
	final int position;

	PageLoadTask(CollageActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		ArrayList rectList = CollageManager.getInstance()
				.getLayoutRects(activity, activity.collageData, position);
		// The page update then runs later, on the handler's thread.
		activity.handler.post(new PageUpdateTask(this, rectList));
	}
}
