/*
 * Runs the cut-out painting screen. onCreateView wires the tool buttons and takes the photo Uri
 * from LazySelectFieldActivity. It then posts DeferredLoadRunnable so that loading waits for the
 * views. loadImage shows the loading view, sets the decoded photo on the select view, settles
 * historyKey and hands on to MaskLoadCallback. onMaskReady uses historyKey to find a saved row and
 * applies it on ResourceManager's executor. The processor reports progress from its worker through
 * onProcessingChanged and onWaitingChanged, and both post their view updates to the UI thread. The
 * SelectData getters read straight from the processor, so they need it to be set.
 */
package com.tencent.ttpic.module.lazysnap;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ttpic.R;
import com.tencent.ttpic.logic.db.BuckleHistoryRow;
import com.tencent.ttpic.logic.db.MaterialDao;
import com.tencent.ttpic.logic.manager.ResourceManager;
import com.tencent.ttpic.module.editor.regionselect.FrontBackListener;
import com.tencent.ttpic.util.ImageTasks;
import com.tencent.ttpic.util.SizeConfig;

/**
 * The cut-out's painting: the photo under the select view, the cut-out in the preview, and a tool
 * panel to paint the front or the back, undo, redo, clear and save. The photo's selection saved
 * before is brought back when it opens.
 */
public class LazySnapFragment extends Fragment implements FrontBackListener, LazySelectView.Callback, SelectData {

    /** The photo to load once the views are laid out. */
    Uri pendingSource;

    LazySelectView selectView;

    LazyPreviewView previewView;

    /**
     * Null until assigned from outside this class; while it is null, updateButtons keeps undo,
     * redo, reset and save disabled.
     */
    FrontBackProcessor processor;

    /** Whether the processor is working on a stroke; told from its worker. */
    volatile boolean processing;

    private View root;

    /**
     * Starts in front mode; isFrontMode answers the select view from this field.
     */
    private boolean frontMode = true;

    /**
     * The lookup key for a saved selection: the caller's key, or the loaded image's path when the
     * caller gave none.
     */
    private String historyKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.lazy_snap_fragment, container, false);
        selectView = (LazySelectView) root.findViewById(R.id.cutout_select);
        previewView = (LazyPreviewView) root.findViewById(R.id.cutout_preview);
        root.findViewById(R.id.cutout_front).setOnClickListener(v -> setFrontMode(true));
        root.findViewById(R.id.cutout_back).setOnClickListener(v -> setFrontMode(false));
        // The views are refreshed at once, since undo changes the mask without a new stroke.
        root.findViewById(R.id.cutout_undo).setOnClickListener(v -> {
            processor.undo();
            maskChanged();
        });
        root.findViewById(R.id.cutout_redo).setOnClickListener(v -> {
            processor.redo();
            maskChanged();
        });
        root.findViewById(R.id.cutout_reset).setOnClickListener(v -> processor.reset(false, false));
        // The fragment itself goes to the activity, as the SelectData from which the cut-out and
        // mask are read.
        root.findViewById(R.id.cutout_save).setOnClickListener(v -> ((LazySelectFieldActivity) getActivity()).save(this));
        root.findViewById(R.id.cutout_collapse).setOnClickListener(new PanelClickListener(this));
        root.findViewById(R.id.cutout_tools).setOnClickListener(v -> setExpanded(true));
        // Initial state: front mode selected, panel collapsed, and every button except the panel
        // toggles disabled, since processor is still null.
        setFrontMode(true);
        setExpanded(false);
        updateButtons();
        pendingSource = ((LazySelectFieldActivity) getActivity()).photoUri();
        // Posting delays the load until the select view is attached; the flag tells the runnable
        // whether there is a photo at all.
        selectView.post(new DeferredLoadRunnable(this, pendingSource != null));
        return root;
    }

    private void setFrontMode(boolean front) {
        frontMode = front;
        root.findViewById(R.id.cutout_front).setSelected(front);
        root.findViewById(R.id.cutout_back).setSelected(!front);
    }

    @Override
    public boolean isFrontMode() {
        return frontMode;
    }

    /** Loads the photo; its earlier selection is looked up under the key, or its path without one. */
    void loadImage(Uri source, String key) {
        // Set before loading starts, so that the callback sees a null here and can fill in the
        // path instead.
        historyKey = key;
        root.findViewById(R.id.cutout_loading).setVisibility(View.VISIBLE);
        selectView.post(new RefreshRunnable(this));
        ImageTasks.load(getActivity(), source, SizeConfig.MAX_HEIGHT, (bitmap, info, width, height) -> {
            if (bitmap != null) {
                selectView.setImage(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                // Only a missing caller key is replaced by the path, so an explicit key wins.
                if (historyKey == null) {
                    historyKey = info.path;
                }
            }
            // Also runs for a null bitmap, so MaskLoadCallback sees failures too.
            new MaskLoadCallback(this).onLoaded(bitmap, info, width, height);
        });
    }

    void hideLoading() {
        root.findViewById(R.id.cutout_loading).setVisibility(View.GONE);
    }

    /** Undo and redo follow the processor; there is something to save once something is selected. */
    void updateButtons() {
        boolean ready = processor != null;
        // The && short-circuits, so canUndo is never called on a null processor.
        root.findViewById(R.id.cutout_undo).setEnabled(ready && processor.canUndo());
        root.findViewById(R.id.cutout_redo).setEnabled(ready && processor.canRedo());
        root.findViewById(R.id.cutout_reset).setEnabled(ready);
        // Save needs a non-empty selection: empty mask bounds mean nothing is picked yet.
        root.findViewById(R.id.cutout_save).setEnabled(ready && !processor.getMaskBounds().isEmpty());
    }

    void setExpanded(boolean expanded) {
        root.findViewById(R.id.cutout_panel).setVisibility(expanded ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.cutout_tools).setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    /** Brings back the selection saved for this photo, if there is one. */
    void onMaskReady() {
        Cursor cursor = MaterialDao.queryByUrl(historyKey);
        try {
            // Only the first matching row is used; an invalid or empty cursor brings nothing back.
            if (MaterialDao.isCursorValid(cursor) && cursor.moveToFirst()) {
                BuckleHistoryRow row = new BuckleHistoryRow();
                row.fromCursor(cursor);
                // The row is applied off the UI thread over the whole image: a rect from 0,0 to
                // the processor's size.
                ResourceManager.getInstance().execute(new MaskApplyRunnable(this, row, processor,
                        new RectF(0, 0, processor.getWidth(), processor.getHeight())));
            }
        } finally {
            MaterialDao.closeQuietly(cursor);
        }
    }

    String getHistoryKey() {
        return historyKey;
    }

    private void maskChanged() {
        selectView.setDrawing(false);
        selectView.updateMask(true);
        previewView.setImage(processor.getCutoutPreview(), true);
        updateButtons();
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onProcessingChanged(boolean processing) {
        // Written from the processor's worker thread, hence the volatile field.
        this.processing = processing;
        // root is null before onCreateView, so reports that arrive then are only recorded.
        if (!processing && root != null) {
            // maskChanged touches views, so it is posted to the UI thread once processing ends.
            root.post(this::maskChanged);
        }
    }

    @Override
    public void onWaitingChanged(boolean waiting) {
        root.post(() -> root.findViewById(R.id.cutout_loading).setVisibility(waiting ? View.VISIBLE : View.GONE));
    }

    @Override
    public Bitmap getForeBitmap() {
        return processor.getCutoutBitmap();
    }

    @Override
    public Bitmap getSelectBitmap() {
        return processor.getMaskBitmap();
    }

    @Override
    public Rect getSelectPathRect() {
        return processor.getMaskBounds();
    }

    @Override
    public void onDestroy() {
        if (processor != null) {
            // Only a processor that was set has anything to release.
            processor.release();
        }
        super.onDestroy();
    }
}
