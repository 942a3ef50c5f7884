/*
 * Defines the image-side editing model that the controller drives: strokes passed as RegionOption
 * in image pixels, undo and redo, committing, selecting at a point, result and layer images, and
 * FrontBackListener registration for change notifications.
 */
package com.tencent.ttpic.module.editor.regionselect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.tencent.view.PreviewImage;

public interface RegionEditor {

	/**
	 * The controller passes isExtendMode() as the first argument and, when a stroke ends, whether
	 * it moved as the second.
	 */
	void setStatus(boolean dirty, boolean canUndo);

	void previewRegion(final RegionOption opt);

	void updateRegion(final RegionOption opt);

	void addRegion(final RegionOption opt);

	void replaceRegion(final RegionOption opt);

	boolean canUndo();

	boolean canRedo();

	void undo();

	void redo();

	int getWidth();

	int getHeight();

	void commitChanges();

	void selectAt(int x, int y);

	Bitmap getResultBitmap();

	Bitmap getPreviewBitmap();

	Rect getBounds();

	PreviewImage getUndoLayer();

	PreviewImage getRedoLayer();

	boolean isDirty();

	/******************* Listeners *******************/

	public void addListener(FrontBackListener editor);

	public void removeListener(FrontBackListener editor);

	public void clearAll();
}
