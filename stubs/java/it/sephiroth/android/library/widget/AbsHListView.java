package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the hlistview library's horizontal list base, whose artifacts no registry serves:
 * a ListView with the members ActionModeWrapper uses. ListView does the choice work.
 */
public abstract class AbsHListView extends ListView {

    public Object mChoiceActionMode;

    public boolean mDataChanged;

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rememberSyncState() {
    }
}
