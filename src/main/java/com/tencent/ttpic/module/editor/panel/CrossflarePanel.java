/*
 * Lays a lens flare or a light cross on the photo through a flare handle that lives only while the
 * panel is shown. Show creates the handle and points it at a pattern image copied from assets into
 * the editor's cache directory, and hide releases it. Buttons switch the handle's op type, and
 * sliders pass it strengths scaled to 0 to 1. Apply fetches the current bitmap from the history,
 * runs the handle over a mutable copy and records the result through a filter action. The handle
 * is captured before that asynchronous fetch, so a result arriving after the panel closed or
 * reopened is dropped.
 */
package com.tencent.ttpic.module.editor.panel;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garbelix.lensFlare.LensFlareHandle;
import com.micro.filter.QImage;
import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.FilterAction;
import com.tencent.ttpic.util.state.BufferState;
import com.tencent.util.StreamUtil;
import com.tencent.view.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lens flare and light cross: the flare's handle, with the app's pattern, runs on the photo, and
 * the result goes into the history. The sliders set the cross's number and size; the handle is
 * released when the panel is left.
 */
public class CrossflarePanel extends EditorPanel {

    /**
     * Asset path of the flare pattern, copied once to a cache file because the handle takes a file
     * path.
     */
    private static final String PATTERN = "lensflare/pattern.png";

    /**
     * Created in show and released and nulled in hide; the buttons and sliders call it directly,
     * so they rely on the panel being shown.
     */
    private LensFlareHandle handle;

    public CrossflarePanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_crossflare);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        // The button labels pair op type 0 with the lens flare and 1 with the cross.
        addButton(row, R.id.flare_lens, R.string.flare_lens, v -> handle.setOpType(0));
        addButton(row, R.id.flare_cross, R.string.flare_cross, v -> handle.setOpType(1));
        addButton(row, R.id.flare_apply, R.string.rotate_apply, v -> apply());
        // Each slider runs 0 to 100 and starts at 50; the value over 100f gives the strength, so
        // 50 becomes 0.5, sent only when the finger lifts.
        addSlider(actions, R.id.flare_number, 100, 50, value -> handle.setCrossNumStrength(value / 100f));
        addSlider(actions, R.id.flare_size, 100, 50, value -> handle.setCrossSizeStrength(value / 100f));
    }

    @Override
    public void show() {
        // A fresh handle for each showing, since hide releases the last one.
        handle = new LensFlareHandle();
        handle.setPatternImage(patternFile().getPath());
        super.show();
    }

    /** The pattern asset as a file, which the handle reads. */
    private File patternFile() {
        // The cache copy is reused on later showings; only a missing file triggers a copy from
        // assets.
        File file = new File(editor.getCacheDir(), "flare_pattern.png");
        if (!file.exists()) {
            try (InputStream in = BitmapLoader.openAsset(PATTERN); OutputStream out = new FileOutputStream(file)) {
                out.write(StreamUtil.readAll(in));
            } catch (IOException e) {
                // A failed copy is only logged, and the path is still returned.
                e.printStackTrace();
            }
        }
        return file;
    }

    private void apply() {
        // Remembers which handle this apply belongs to, since hide nulls the field and the next
        // show replaces it.
        final LensFlareHandle flare = handle;
        history.getBitmap(bitmap -> {
            // With no bitmap, or once the handle is no longer current because it was released or
            // replaced, the apply ends without an edit.
            if (bitmap == null || flare != handle) {
                return;
            }
            // The handle works on a mutable ARGB_8888 copy, so the bitmap the history handed over
            // is not written to.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            QImage image = QImage.BindBitmap(result);
            flare.processImage(image);
            image.UnBindBitmap(result);
            // The processed copy becomes the buffer of a new filter action, which is then run.
            FilterAction action = attach(new FilterAction());
            action.buffer = new BufferState(result);
            action.run();
        });
    }

    @Override
    public void hide() {
        // Guards a hide that comes without a show, when no handle exists.
        if (handle != null) {
            handle.release();
            handle = null;
        }
        super.hide();
    }
}
