/*
 * Keeps the selection as two layers. mask is the committed state; pending is a copy of mask that
 * the current stroke paints into, and commitChanges moves it into mask and pushes the old mask for
 * undo. The region controller drives the RegionEditor methods: selectAt sets a seed, the region
 * callbacks paint segments, and undo, redo and commit move bitmaps between mask and the two
 * stacks, each change notifying listeners through stateChanged. show asks the history for the
 * current photo and start resets the layers and stacks around a copy of it; apply commits, adds
 * the blurred result to the history and starts again on it. Reads go through selection(), so
 * previews and results include a stroke in progress.
 */
package com.tencent.ttpic.module.editor.panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.FilterAction;
import com.tencent.ttpic.module.editor.regionselect.FrontBackListener;
import com.tencent.ttpic.module.editor.regionselect.RegionCallback;
import com.tencent.ttpic.module.editor.regionselect.RegionEditor;
import com.tencent.ttpic.module.editor.regionselect.RegionOption;
import com.tencent.ttpic.module.editor.regionselect.RegionSelectController;
import com.tencent.ttpic.util.BitmapUtil;
import com.tencent.ttpic.util.state.BufferState;
import com.tencent.view.PreviewImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Bokeh: the subject is painted over the photo in the select view (select and erase strokes,
 * extend and drag strokes that grow the selection, pinch zoom, pan), and apply keeps it sharp and
 * blurs the rest. The panel is the select controller's region editor: a selection mask over the
 * photo as it was when the panel opened, with undo and redo of its committed changes, and its
 * host.
 */
public class BokehPanel extends EditorPanel implements RegionEditor, RegionCallback {

    private static final int TINT = 0x8000B0FF;

    /**
     * Ordered to match MODE_IDS and MODE_NAMES by index.
     */
    private static final int[] MODES = {RegionSelectController.MODE_SELECT, RegionSelectController.MODE_ERASE,
        RegionSelectController.MODE_EXTEND, RegionSelectController.MODE_DRAG};

    private static final int[] MODE_IDS = {R.id.bokeh_select, R.id.bokeh_erase, R.id.bokeh_extend, R.id.bokeh_drag};

    private static final int[] MODE_NAMES = {R.string.bokeh_select, R.string.bokeh_erase, R.string.bokeh_extend,
        R.string.bokeh_drag};

    private final List<FrontBackListener> listeners = new ArrayList<>();

    /**
     * Whole mask bitmaps are pushed and popped, not copies. Undo and redo swap references between
     * mask and these stacks.
     */
    private final Stack<Bitmap> undoMasks = new Stack<>();

    private final Stack<Bitmap> redoMasks = new Stack<>();

    private RegionSelectController controller;

    private Bitmap image;

    /**
     * Built once in start from the photo as it was, and unchanged by later edits.
     */
    private PreviewImage undoLayer;

    /** The committed selection: opaque where selected. */
    private Bitmap mask;

    /** The selection as the stroke being made leaves it, or null. */
    private Bitmap pending;

    /**
     * -1 means no seed; paint joins a set seed to its first segment and then resets it to -1.
     */
    private int seedX = -1;

    private int seedY;

    /**
     * Whatever the controller last passed to setStatus, returned by isDirty.
     */
    private boolean dirty;

    private boolean panMode;

    public BokehPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_bokeh);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout modes = addRow(actions);
        for (int i = 0; i < MODES.length; i++) {
            final int mode = MODES[i];
            addButton(modes, MODE_IDS[i], MODE_NAMES[i], v -> controller.setMode(mode));
        }
        LinearLayout edits = addRow(actions);
        addButton(edits, R.id.bokeh_pan, R.string.bokeh_pan, v -> {
            // The button's selected state mirrors panMode, which the controller reads through
            // isPanMode.
            panMode = !panMode;
            v.setSelected(panMode);
        });
        addButton(edits, R.id.paint_undo, R.string.editor_undo, v -> controller.undo());
        addButton(edits, R.id.paint_redo, R.string.editor_redo, v -> controller.redo());
        addButton(edits, R.id.paint_apply, R.string.rotate_apply, v -> apply());
    }

    @Override
    public void show() {
        super.show();
        editor.getSelectFieldView().setVisibility(View.VISIBLE);
        // start runs when the history delivers a bitmap; a null bitmap leaves the previous state
        // in place.
        history.getBitmap(this::start);
    }

    /** Selects on the photo as it is now, from nothing. */
    private void start(Bitmap photo) {
        if (photo == null) {
            return;
        }
        // A private immutable copy, so later changes to the delivered bitmap do not reach the
        // selection.
        image = photo.copy(Bitmap.Config.ARGB_8888, false);
        undoLayer = PreviewImage.fromBitmap(image);
        // A new ARGB_8888 bitmap starts fully transparent, so nothing is selected.
        mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        pending = null;
        undoMasks.clear();
        redoMasks.clear();
        // The controller is created once and kept across shows; setEditor points it back at this
        // panel on every start.
        if (controller == null) {
            controller = new RegionSelectController(editor, editor.getSelectFieldView(), true);
            controller.setCallback(this);
            controller.setMode(RegionSelectController.MODE_SELECT);
        }
        controller.setEditor(this);
    }

    /** The blurred photo with the subject sharp goes into the history; selecting starts again on it. */
    private void apply() {
        if (image == null) {
            return;
        }
        // Commits first so a stroke still in progress is part of the result.
        commitChanges();
        FilterAction action = attach(new FilterAction());
        action.buffer = new BufferState(getResultBitmap());
        action.run();
        // Starting on the new history bitmap discards the masks and stacks, so selecting begins
        // again from nothing.
        history.getBitmap(this::start);
    }

    @Override
    public void hide() {
        editor.getSelectFieldView().setVisibility(View.GONE);
        super.hide();
    }

    private Bitmap selection() {
        // A stroke in progress wins over the committed mask.
        return pending != null ? pending : mask;
    }

    private void stateChanged() {
        // Iterates over a copy so a listener can add or remove listeners during the call.
        for (FrontBackListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }

    /** A stroke segment into the selection being made, which begins at the seed set by selectAt. */
    private void paint(RegionOption option, boolean select) {
        if (pending == null) {
            // The first segment of a stroke copies mask into a mutable bitmap, so mask stays
            // intact for undo.
            pending = mask.copy(Bitmap.Config.ARGB_8888, true);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The width is twice the extend size, so the stroke reaches that far to each side of the
        // segment; an extend size of 10 gives a 20 px round-capped line.
        paint.setStrokeWidth(2 * option.getExtendSize());
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (!select) {
            // CLEAR turns the stroke into an eraser that makes the selection transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        Canvas canvas = new Canvas(pending);
        // Bridges the gap from the seed set by selectAt to the first segment's start. The seed is
        // then consumed, so later segments join only their own ends.
        if (seedX >= 0) {
            canvas.drawLine(seedX, seedY, option.getSrcX(), option.getSrcY(), paint);
            seedX = -1;
        }
        canvas.drawLine(option.getSrcX(), option.getSrcY(), option.getX(), option.getY(), paint);
        stateChanged();
    }

    @Override
    public void setStatus(boolean dirty, boolean canUndo) {
        this.dirty = dirty;
    }

    @Override
    public void previewRegion(RegionOption opt) {
        paint(opt, true);
    }

    @Override
    public void updateRegion(RegionOption opt) {
        paint(opt, true);
    }

    @Override
    public void addRegion(RegionOption opt) {
        paint(opt, true);
    }

    /**
     * Only replaceRegion erases; preview, update and add all paint into the selection.
     */
    @Override
    public void replaceRegion(RegionOption opt) {
        paint(opt, false);
    }

    @Override
    public boolean canUndo() {
        // A stroke in progress counts as undoable even with an empty stack.
        return pending != null || !undoMasks.isEmpty();
    }

    @Override
    public boolean canRedo() {
        // Redo is blocked while a stroke is in progress, since committing it would clear the redo
        // stack.
        return pending == null && !redoMasks.isEmpty();
    }

    /** Takes back the last change, the stroke being made first. */
    @Override
    public void undo() {
        // Committing first makes undo take back the stroke in progress. With mask A and pending B,
        // the commit leaves mask B and undo stack [A]; the pop then leaves mask A and redo stack
        // [B].
        commitChanges();
        if (!undoMasks.isEmpty()) {
            redoMasks.push(mask);
            mask = undoMasks.pop();
            stateChanged();
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            undoMasks.push(mask);
            mask = redoMasks.pop();
            stateChanged();
        }
    }

    @Override
    public int getWidth() {
        // Only valid after start has set image.
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    /** Keeps the stroke being made as a change that can be undone. */
    @Override
    public void commitChanges() {
        if (pending != null) {
            undoMasks.push(mask);
            mask = pending;
            pending = null;
            // A new change drops the redo history.
            redoMasks.clear();
            stateChanged();
        }
    }

    /** Starts a selection at the point: the stroke that follows is painted from there. */
    @Override
    public void selectAt(int x, int y) {
        // The seed is used by the next paint call only.
        seedX = x;
        seedY = y;
    }

    /** The photo blurred, with the selection sharp. */
    @Override
    public Bitmap getResultBitmap() {
        Bitmap subject = image.copy(Bitmap.Config.ARGB_8888, true);
        subject.setHasAlpha(true);
        Paint keep = new Paint();
        // DST_IN keeps the photo's pixels only where the selection is opaque and scales their
        // alpha by its coverage.
        keep.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(subject).drawBitmap(selection(), 0, 0, keep);
        Bitmap result = BitmapUtil.blur(image, 0.5f);
        // The sharp subject is drawn over the blurred photo, so only unselected areas show the
        // blur.
        new Canvas(result).drawBitmap(subject, 0, 0, null);
        return result;
    }

    /** The photo with the selection tinted. */
    @Override
    public Bitmap getPreviewBitmap() {
        Bitmap preview = image.copy(Bitmap.Config.ARGB_8888, true);
        Paint tint = new Paint();
        // SRC_IN replaces each selection pixel's colour with TINT while keeping the pixel's
        // coverage, and the result is drawn over the photo copy.
        tint.setColorFilter(new PorterDuffColorFilter(TINT, PorterDuff.Mode.SRC_IN));
        new Canvas(preview).drawBitmap(selection(), 0, 0, tint);
        return preview;
    }

    /** The selection's bounds; empty without one. */
    @Override
    public Rect getBounds() {
        Bitmap selection = selection();
        Rect bounds = new Rect();
        // Reads every pixel, so the cost is width x height getPixel calls. A pixel counts when its
        // alpha is above 127. Union starts from an empty Rect, so pixels (3,4) and (7,2) give
        // (3,2,8,5).
        for (int y = 0; y < selection.getHeight(); y++) {
            for (int x = 0; x < selection.getWidth(); x++) {
                if (Color.alpha(selection.getPixel(x, y)) > 127) {
                    bounds.union(x, y, x + 1, y + 1);
                }
            }
        }
        return bounds;
    }

    @Override
    public PreviewImage getUndoLayer() {
        return undoLayer;
    }

    @Override
    public PreviewImage getRedoLayer() {
        // Built fresh on every call from the current selection.
        return PreviewImage.fromBitmap(getPreviewBitmap());
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void addListener(FrontBackListener listener) {
        // A listener added twice is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(FrontBackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearAll() {
        // Clears the committed mask in place, and with both stacks emptied the clear cannot be
        // undone.
        mask.eraseColor(0);
        pending = null;
        undoMasks.clear();
        redoMasks.clear();
        stateChanged();
    }

    @Override
    public void onMappedTouch(MotionEvent event) {
    }

    @Override
    public void onSelectStroke(boolean started) {
    }

    @Override
    public void onExtendStroke(boolean started) {
    }

    @Override
    public void onZoomStateChanged(boolean zoomedIn, boolean canZoomOut) {
    }

    @Override
    public void onHistoryChanged(boolean canRedo, boolean canUndo) {
        // The controller reports redo before undo, and each flag goes to its own button.
        actionView.findViewById(R.id.paint_undo).setEnabled(canUndo);
        actionView.findViewById(R.id.paint_redo).setEnabled(canRedo);
    }

    @Override
    public boolean isPanMode() {
        return panMode;
    }
}
