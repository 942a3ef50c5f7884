package com.tencent.ttpic.module.editor;

import android.graphics.Bitmap;

import com.tencent.ttpic.module.editor.command.EditCommand;
import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.view.PreviewImage;

import java.util.Stack;

/**
 * The editor's undo and redo history. The loaded photo is the base; each entry renders its edit
 * onto the image before it. The images after the top entry and after the one below it are kept
 * in two cache slots. Every step runs in order on the photo view's render thread.
 */
public class HistoryManager {

    /** Told on the UI thread when undo or redo becomes possible or impossible. */
    public interface StackListener {
        void onStackChanged(boolean canUndo, boolean canRedo);
    }

    final Stack<EditCommand> undoStack = new Stack<>();
    final Stack<EditCommand> redoStack = new Stack<>();
    final Stack<EditCommand> discardStack = new Stack<>();
    final PhotoView photoView;
    final StackListener stackListener;
    final PreviewImage[] previewCache = new PreviewImage[2];
    PreviewImage currentPreview;
    PreviewImage scaledPreview;
    volatile boolean applying;
    boolean popped;
    boolean released;
    boolean animate;

    public HistoryManager(PhotoView photoView, StackListener stackListener) {
        this.photoView = photoView;
        this.stackListener = stackListener;
    }

    /** Makes the photo the base of the history. */
    public void setBitmap(Bitmap bitmap, DoneCallback callback) {
        photoView.queueTask(new SetBitmapRunnable(this, bitmap, callback));
    }

    /** Adds an edit on top. */
    public void pushState(EditCommand command) {
        photoView.queueTask(new PushStateRunnable(this, command));
    }

    /** Renders the history and shows the result. */
    public void refresh(DoneCallback callback) {
        photoView.queueTask(() -> {
            refreshPreview(false);
            finish(callback, true);
        });
    }

    /** Gives the top edit new parameters. */
    public void applyEffect(EffectParams params, boolean keepHistory, boolean notifyOnly, DoneCallback callback) {
        photoView.queueTask(new ApplyEffectRunnable(this, params, keepHistory, notifyOnly, callback));
    }

    /** Takes the top edit back; without recordRedo it can't be redone, as when a tool is cancelled. */
    public void undo(boolean recordRedo, DoneCallback callback) {
        photoView.queueTask(new PopStateRunnable(this, recordRedo, callback));
    }

    public void redo(DoneCallback callback) {
        photoView.queueTask(new RedoRunnable(this, callback));
    }

    /** The image the top edit works on, or the current one after an undo. */
    public void getBitmap(ImageCallback callback) {
        photoView.queueTask(new PreviewBitmapRunnable(this, callback));
    }

    /** Shows the image before the last edit while the photo is held. */
    public void showBefore() {
        photoView.queueTask(new ApplyStateRunnable(this, false, false));
    }

    /** Shows the current image again. */
    public void showCurrent() {
        photoView.queueTask(new UndoRunnable(this));
    }

    public void clearCache() {
        photoView.queueTask(new ClearCacheRunnable(this));
    }

    public void release() {
        released = true;
        clearCache();
    }

    boolean canUndo() {
        return !undoStack.isEmpty();
    }

    boolean canRedo() {
        return !redoStack.isEmpty();
    }

    int cacheIndex(int stackIndex) {
        return stackIndex % previewCache.length;
    }

    /** Renders the history again and shows the result; notifyOnly also tells the stack listener. */
    void refreshPreview(boolean notifyOnly) {
        updatePreviewCache();
        if (notifyOnly) {
            notifyStateChanged();
        }
    }

    /**
     * Renders every entry from the base up, keeping the last two results, and shows the top, which
     * is then the current image that PreviewBitmapRunnable hands out.
     */
    void updatePreviewCache() {
        if (currentPreview == null) {
            return;
        }
        PreviewImage image = currentPreview;
        for (int i = 0; i < undoStack.size(); i++) {
            image = undoStack.get(i).render(image);
            previewCache[cacheIndex(i)] = image;
        }
        popped = true;
        photoView.setPreview(image, animate);
    }

    void notifyStateChanged() {
        if (stackListener != null) {
            photoView.post(new StackChangedRunnable(this));
        }
    }

    void finish(DoneCallback callback, boolean ok) {
        applying = false;
        if (callback != null) {
            photoView.post(() -> callback.onDone(ok));
        }
    }
}
