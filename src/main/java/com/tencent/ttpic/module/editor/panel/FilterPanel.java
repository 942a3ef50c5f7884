/*
 * Filters a snapshot of the photo taken when the panel opens: show fetches the history's bitmap
 * into source and routes swipes on the touch view to this panel. Choosing a filter, from a button
 * or a swipe, highlights its button, runs the engine filter over a QImage made from the snapshot,
 * and records the output through a new filter action. Each choice therefore renders from the same
 * snapshot, not from the previous filter's output. Swipes left and right cycle through the list
 * with wrap-around, and the slider records an intensity action when released. Hide detaches the
 * swipe listener and drops the snapshot.
 */
package com.tencent.ttpic.module.editor.panel;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.micro.filter.BaseFilter;
import com.micro.filter.QImage;
import com.tencent.ttpic.R;
import com.tencent.ttpic.common.view.HorizontalButtonView;
import com.tencent.ttpic.module.editor.HistoryManager;
import com.tencent.ttpic.module.editor.PhotoEditor;
import com.tencent.ttpic.module.editor.PhotoView;
import com.tencent.ttpic.module.editor.actions.FilterAction;
import com.tencent.ttpic.module.editor.actions.IntensityAction;
import com.tencent.ttpic.module.editor.actions.SwipeListener;
import com.tencent.ttpic.util.state.BufferState;
import com.tencent.view.ImageEffects;

/**
 * Filters the photo as it was when the panel opened: a choice renders it through the filter into
 * a new history entry, a swipe on the photo chooses the next or the one before, and the slider
 * commits the effect's intensity.
 */
public class FilterPanel extends EditorPanel implements SwipeListener {

    /** The engine's filter ids. */
    private static final int[] FILTERS = {2, 3, 4, 5, 6};

    /**
     * Null until the history's bitmap arrives and again after hide; choose does nothing while it
     * is null.
     */
    private Bitmap source;

    /**
     * Index into FILTERS, or -1 when none has been chosen; the swipe arithmetic treats -1 as lying
     * before the first.
     */
    private int chosen = -1;

    public FilterPanel(PhotoEditor editor, PhotoView photoView, HorizontalButtonView buttonBar,
            ViewGroup actionsContainer, FrameLayout topMask, HistoryManager history) {
        super(editor, photoView, buttonBar, actionsContainer, topMask, history, R.string.editor_filter);
    }

    @Override
    protected void buildActions(LinearLayout actions) {
        super.buildActions(actions);
        LinearLayout row = addRow(actions);
        row.setId(R.id.filter_list);
        for (int i = 0; i < FILTERS.length; i++) {
            final int index = i;
            // Labels count from 1, so the button at index 0 reads as filter 1.
            addButton(row, View.NO_ID, editor.getString(R.string.filter_name, i + 1), v -> choose(index));
        }
        // The slider runs 0 to 100 and starts full; releasing it at 60 sets an intensity of 0.6 on
        // a new intensity action.
        addSlider(actions, R.id.filter_intensity, 100, 100, value -> {
            IntensityAction action = attach(new IntensityAction());
            action.setIntensity(value / 100f);
            action.run();
        });
    }

    private void choose(int index) {
        if (source == null) {
            return;
        }
        chosen = index;
        // Buttons are matched by position in the row, so the row must hold only the filter
        // buttons, in FILTERS order.
        ViewGroup row = actionView.findViewById(R.id.filter_list);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == index);
        }
        // Converted afresh on each choice from the unfiltered snapshot.
        QImage image = QImage.Bitmap2QImage(source);
        BaseFilter filter = ImageEffects.createFilter(FILTERS[index]);
        filter.ApplyFilter(image);
        // The output bitmap has the same size as the source.
        Bitmap filtered = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        image.ToBitmap(filtered);
        // The image and the filter's GLSL are freed once the output has been copied out.
        image.Dispose();
        filter.ClearGLSL();
        FilterAction action = attach(new FilterAction());
        action.buffer = new BufferState(filtered);
        action.run();
    }

    @Override
    public void show() {
        super.show();
        // Reset so the first swipe lands on one end of the list.
        chosen = -1;
        // source fills in when the history answers; a choice made before that is ignored.
        history.getBitmap(bitmap -> source = bitmap);
        editor.getTouchView().setSwipeListener(this);
        editor.getTouchView().setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        editor.getTouchView().setVisibility(View.GONE);
        editor.getTouchView().setSwipeListener(null);
        source = null;
        super.hide();
    }

    @Override
    public void onSwipeLeft() {
        // From -1 this gives 0, and from the last index, 4, it wraps to 0.
        choose((chosen + 1) % FILTERS.length);
    }

    @Override
    public void onSwipeRight() {
        // Both -1 and 0 go to the last index, 4; any other index steps back one.
        choose(chosen <= 0 ? FILTERS.length - 1 : chosen - 1);
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }
}
