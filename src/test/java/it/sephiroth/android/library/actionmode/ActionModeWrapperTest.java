package it.sephiroth.android.library.actionmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.ttpic.util.AppContext;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionModeWrapperTest {

    private final List<String> events = new ArrayList<>();

    private final ActionMode mode = new ActionMode() {
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { events.add("finish"); }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    };

    private final ActionModeCallback callback = new ActionModeCallback() {
        @Override public void onItemCheckedStateChanged(ActionMode m, int position, long id, boolean checked) {
            events.add(position + ":" + checked);
        }
        @Override public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
        @Override public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
        @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
        @Override public void onDestroyActionMode(ActionMode m) { events.add("destroy"); }
    };

    @Test
    public void checksAreForwardedAndTheLastUncheckFinishesTheMode() {
        AbsHListView list = new AbsHListView(AppContext.getContext(), null) { };
        list.setAdapter(new ArrayAdapter<>(AppContext.getContext(), android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ActionModeWrapper wrapper = new ActionModeWrapper(list);
        wrapper.setCallback(callback);
        assertTrue(wrapper.onCreateActionMode(mode, null));
        assertFalse(list.isLongClickable());
        list.setItemChecked(0, true);
        wrapper.onItemCheckedStateChanged(mode, 0, 0, true);
        list.setItemChecked(1, true);
        wrapper.onItemCheckedStateChanged(mode, 1, 1, true);
        list.setItemChecked(0, false);
        wrapper.onItemCheckedStateChanged(mode, 0, 0, false);
        assertEquals("[0:true, 1:true, 0:false]", events.toString());
        list.setItemChecked(1, false);
        wrapper.onItemCheckedStateChanged(mode, 1, 1, false);
        assertEquals("finish", events.get(events.size() - 1));
        list.setItemChecked(0, true);
        wrapper.onDestroyActionMode(mode);
        assertEquals(0, list.getCheckedItemCount());
        assertTrue(list.isLongClickable());
    }
}
