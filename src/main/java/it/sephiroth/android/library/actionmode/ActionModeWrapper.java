/*
 * Wraps a caller-supplied ActionModeCallback for AbsHListView choice mode, forwarding each event
 * and adding list bookkeeping. setCallback must run before the action mode starts, because every
 * forwarding method calls callback without a null check; hasCallback lets the list test this.
 * Creating the mode turns off long clicks, and destroying it clears choices, relays out the list
 * and turns long clicks back on.
 */
package it.sephiroth.android.library.actionmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

public class ActionModeWrapper implements ActionModeCallback
{
	private AbsHListView listView;
	private ActionModeCallback callback;
	
	public ActionModeWrapper(AbsHListView hlistview ){
		listView = hlistview;
	}
	
	public void setCallback( ActionModeCallback callback ){
		this.callback = callback;
	}
	
	public boolean hasCallback(){
		return callback != null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		
	    boolean res = callback.onCreateActionMode ( mode, menu );
	    
	    if( res ){
	        // Disabling long clicks while the mode is active keeps a long press from starting
	        // another mode.
	        listView.setLongClickable(false);
	        return true;
	    }
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return callback.onPrepareActionMode ( mode, menu );
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return callback.onActionItemClicked ( mode, item );
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
		callback.onDestroyActionMode ( mode );
		
		listView.mChoiceActionMode = null;
		 
		// Ending selection mode means deselecting everything.
		listView.clearChoices();
	     
		listView.mDataChanged = true;
		listView.rememberSyncState();
		listView.requestLayout();
		
		listView.setLongClickable(true);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
			boolean checked) {
		
		callback.onItemCheckedStateChanged( mode, position, id, checked );
		
		// When the last checked item is unchecked, finishing the mode leads to
		// onDestroyActionMode, which resets the list.
		if( listView.getCheckedItemCount() == 0 ){
			mode.finish ();
		}
	}
}
