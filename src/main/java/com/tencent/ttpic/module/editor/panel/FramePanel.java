/*
 * Frames the photo and lets the photo be shifted under the frame, keeping the frame as the
 * history's latest edit. The frame buttons come from the material database's frame category, and
 * each one loads its asset into a buffer. Every edit first undoes the current frame if there is
 * one, then applies its own change (a new frame buffer or an offset action), then lays the frame
 * buffer on again as a filter action. Show forgets the frame, so a reopened panel never undoes an
 * edit it did not lay itself.
 */
package com.tencent.ttpic.module.editor.panel;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.FilterAction;
import com.tencent.ttpic.module.editor.actions.OffsetAction;
import com.tencent.ttpic.util.state.BufferState;

import java.io.IOException;
import java.io.InputStream;

/**
 * Frames the photo with a frame material, and moves the photo inside the frame: the frame is the
 * top entry of the history, so a move takes it off, shifts the photo and lays it on again, and
 * another frame takes the place of the one before.
 */
public class FramePanel extends EditorPanel {

    /** A move's share of the photo's width or height. */
    private static final float STEP = 0.05f;

    /**
     * The frame's buffer, reused each time the frame is laid again; null means this panel has no
     * frame on top of the history.
     */
    private BufferState frame;

    public FramePanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_frame);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        row.setId(R.id.frame_list);
        // Cursor over the default frame materials; the loop ends at once if the query returns
        // null.
        Cursor cursor = MaterialDao.queryCategoryResourcesDefault(editor, "frame", null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A new object for each row, so each button's lambda keeps its own material path.
                MaterialMetaData material = new MaterialMetaData();
                material.load(cursor);
                // The label comes from the name column; a missing column throws.
                addButton(row, View.NO_ID, cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        v -> choose(material.path));
            }
        } finally {
            // Closed in finally even if loading a row throws.
            MaterialDao.closeQuietly(cursor);
        }
        LinearLayout moves = addRow(actions);
        // Each move shifts by STEP, 0.05 of a side: left and up pass -0.05, right and down pass
        // 0.05.
        addButton(moves, R.id.frame_left, R.string.frame_left, v -> move(-STEP, 0));
        addButton(moves, R.id.frame_right, R.string.frame_right, v -> move(STEP, 0));
        addButton(moves, R.id.frame_up, R.string.frame_up, v -> move(0, -STEP));
        addButton(moves, R.id.frame_down, R.string.frame_down, v -> move(0, STEP));
    }

    /** The frame art is an asset; its centre is clear. */
    private void choose(String path) {
        Bitmap art;
        // A failed open returns before the undo, leaving the current frame in place.
        try (InputStream in = editor.getAssets().open(path)) {
            art = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return;
        }
        // The old frame comes off before the new one goes on, so one frame replaces another
        // instead of layering on it.
        takeFrameOff();
        frame = new BufferState(art);
        layFrame();
    }

    private void move(float dx, float dy) {
        // Undo, offset, then relay, so the offset lands beneath the frame; with no frame yet, the
        // offset alone is recorded.
        takeFrameOff();
        OffsetAction action = attach(new OffsetAction());
        action.setOffset(dx, dy);
        action.run();
        layFrame();
    }

    private void takeFrameOff() {
        if (frame != null) {
            // Undoes only when this panel has laid a frame, which the steps here keep as the
            // newest entry.
            history.undo(false, null);
        }
    }

    private void layFrame() {
        if (frame != null) {
            FilterAction action = attach(new FilterAction());
            action.buffer = frame;
            action.run();
        }
    }

    @Override
    public void show() {
        // Cleared before super.show so the new showing starts without a frame to take off.
        frame = null;
        super.show();
    }
}
