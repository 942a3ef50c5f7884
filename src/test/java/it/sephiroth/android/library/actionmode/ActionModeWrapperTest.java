/*
 * Checks that ActionModeWrapper, set as an AbsHListView's multi-choice listener in the modal mode,
 * passes each check change to its callback in order. Unchecking the last item must end the mode,
 * which calls onDestroyActionMode, leaves no items checked and makes the list long-clickable
 * again.
 */
package it.sephiroth.android.library.actionmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionModeWrapperTest {

    /**
     * Record of callback calls, as "position:checked" for each check change and "destroy" when the
     * mode ends.
     */
    private final List<String> events = new ArrayList<>();

    private final ActionModeCallback callback = new ActionModeCallback() {
        @Override public void onItemCheckedStateChanged(ActionMode m, int position, long id, boolean checked) {
            events.add(position + ":" + checked);
        }
        // Returns true from onCreateActionMode so the mode starts on the first check.
        @Override public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
        @Override public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
        @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
        @Override public void onDestroyActionMode(ActionMode m) { events.add("destroy"); }
    };

    @Test
    public void theListsChecksReachTheCallbackAndTheLastUncheckEndsTheMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty anonymous subclass, since the test needs an AbsHListView instance to work with.
        AbsHListView list = new AbsHListView(activity, null) { };
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        ActionModeWrapper wrapper = new ActionModeWrapper(list);
        wrapper.setCallback(callback);
        list.setMultiChoiceModeListener(wrapper);
        list.setItemChecked(0, true);
        // Once the mode has started, the list must no longer be long-clickable.
        assertFalse("in the mode, a long click does not start another", list.isLongClickable());
        list.setItemChecked(1, true);
        list.setItemChecked(0, false);
        assertEquals("[0:true, 1:true, 0:false]", events.toString());
        list.setItemChecked(1, false);
        // Unchecking item 1, the last checked item, ends the mode right after its own event.
        assertEquals("[0:true, 1:true, 0:false, 1:false, destroy]", events.toString());
        assertEquals(0, list.getCheckedItemCount());
        assertTrue(list.isLongClickable());
    }
}
