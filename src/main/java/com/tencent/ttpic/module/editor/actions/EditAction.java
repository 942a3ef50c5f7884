package com.tencent.ttpic.module.editor.actions;

import com.tencent.ttpic.module.editor.DoneCallback;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.command.EditCommand;
import com.tencent.ttpic.util.effect.EffectParams;
import com.tencent.ttpic.util.state.EditState;
import com.tencent.ttpic.util.state.ImageState;

/**
 * One run of an editing tool on the editor's photo. A panel attaches it to the editor and runs
 * it; the action commits its result to the history as a state.
 */
public abstract class EditAction {

    protected boolean recordable = true;

    protected String actionName;

    protected int actionType;

    protected PhotoEditor editor;

    protected boolean locked;

    protected boolean started;

    /** False while the action stays open for the user, as the painting tools do. */
    protected boolean immediate = true;

    protected boolean viewReady;

    protected boolean modified;

    private PhotoView photoView;

    private HistoryManager history;

    protected DoneCallback doneCallback;

    /** The state of this action's entry in the history. */
    private EditState committed;

    /** Whether the action's parameters have their entry in the history. */
    private boolean paramsEntry;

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
        start();
    }

    protected void start() {
    }

    protected void stop() {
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
     * Gives the top entry, this action's, new parameters: keepHistory renders them, notifyOnly also
     * tells the stack listener; the done callback is told whether there was an entry. The first
     * apply puts the action's entry, made of its parameters, on top of the history.
     */
    protected void apply(EffectParams params, boolean keepHistory, boolean notifyOnly) {
        if (!paramsEntry) {
            paramsEntry = true;
            history.pushState(new EditCommand(null));
        }
        history.applyEffect(params, keepHistory, notifyOnly, doneCallback);
    }

    /** The parameters applied last are the action's result. */
    protected void commit() {
        commit(null, false, true);
    }

    /** The image state's pixels as they are now, handed to the history as commit does. */
    public void applyRender(ImageState state, boolean record, boolean refresh) {
        commit(state, record, refresh);
    }

    /**
     * Hands the state to the history: record adds it as this action's entry (a state the entry
     * already holds is only rendered again, with what it has now), refresh shows the result; the
     * done callback is told when that has happened.
     */
    protected void commit(EditState state, boolean record, boolean refresh) {
        modified = true;
        if (record && (state == null || state != committed)) {
            committed = state;
            history.pushState(new EditCommand(state));
        }
        if (refresh) {
            history.refresh(doneCallback);
        }
    }
}
