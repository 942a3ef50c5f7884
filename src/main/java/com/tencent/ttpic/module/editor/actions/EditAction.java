package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.DoneCallback;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.command.EditCommand;
import com.tencent.ttpic.util.state.EditState;

/**
 * One run of an editing tool on the editor's photo. A panel attaches it to the editor and runs
 * it; the action commits its result to the history as a state.
 */
public abstract class EditAction {

    protected boolean recordable = true;

    protected String actionName;

    protected PhotoEditor editor;

    protected boolean modified;

    private PhotoView photoView;

    private HistoryManager history;

    private DoneCallback doneCallback;

    public void attach(PhotoEditor editor, PhotoView photoView, HistoryManager history) {
        this.editor = editor;
        this.photoView = photoView;
        this.history = history;
    }

    /** Runs the action; the panel calls this. */
    public void run() {
        execute();
    }

    protected void execute() {
    }

    protected void release() {
    }

    /** The action is done with its work. */
    protected void finish() {
        release();
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setDoneCallback(DoneCallback callback) {
        doneCallback = callback;
    }

    /**
     * Hands the state to the history: record adds it as a new entry, refresh shows the result;
     * the done callback is told when that has happened.
     */
    protected void commit(EditState state, boolean record, boolean refresh) {
        modified = true;
        if (record) {
            history.pushState(new EditCommand(state));
        }
        if (refresh) {
            history.refresh(doneCallback);
        }
    }
}
