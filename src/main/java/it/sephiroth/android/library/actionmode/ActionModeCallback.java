package it.sephiroth.android.library.actionmode;

import android.widget.AbsListView;

/**
 * The callback of a list's multi-choice action mode, told of each item checked or unchecked.
 */
public interface ActionModeCallback extends AbsListView.MultiChoiceModeListener {
}
