package it.sephiroth.android.library.actionmode;

import android.view.ActionMode;

/**
 * The callback of a list's multi-choice action mode, told of each item checked or unchecked.
 */
public interface ActionModeCallback extends ActionMode.Callback {

    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
